package com.ZalviVik.Pyramid;

import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Path2D;
import java.awt.image.RenderedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import javax.imageio.ImageIO;

/**
 * One tile of a pyramid: a square of the pyramid's grid at one zoom level, the part of the data
 * that falls in it and, a level down, its four child tiles (each half as wide). A tile is meant
 * to be shown 256 pixels wide, so one pixel of it is a 256th of its width; the tolerance used to
 * merge points and simplify lines is the pyramid's ToleranceFactor times that pixel.
 */
public class STTile implements Cloneable
{
    /**
     * The pyramid this tile belongs to.
     */
    private STPyramid   Parent = null;
    
    /**
     * The borders of the tile in reference units.
     */
    private double      MinX, MaxX, MinY, MaxY;
    
    /**
     * Where the tile is in the pyramid's global grid (global rows increase upwards).
     */
    private int         ZoomLevel = 0;
    private int         GlobalColumn = 0;
    /**
     * Global rows grow upwards while ChildTiles rows count from the top. CreateChildTile and
     * SaveToJSON convert between the two.
     */
    private int         GlobalRow = 0;
    
    /**
     * The pieces of the layer's edges in this tile while the top tiles are built (see
     * ProcessEdgeInTile); dropped when the child tiles are made.
     */
    private ArrayList<STTileEdge>   Edges = new ArrayList<STTileEdge>();
    
    /**
     * The parts of the layer's features (areas) in this tile.
     */
    private ArrayList<STTileFeature>  Features = new ArrayList<STTileFeature>();
    
    /**
     * The points in this tile after merging, with the feature index of the first point of each
     * and the number of points merged into it.
     */
    private int         NumPoints = 0;
    private double[]    PointXs = null;
    private double[]    PointYs = null;
    private double[]    PointZs = null;
    private int[]       PointFeatureIndexes = null;
    private int[]       PointCounts = null;
    
    /**
     * The raster resampled to this tile (null when none).
     */
    private STRaster    TileRaster = null;
    
    /**
     * The image drawn from TileRaster, made when first needed.
     */
    private Image       TileImage = null;
    
    /**
     * The child tiles a level down, [row][column] with row 0 at the top; null entries hold nothing.
     */
    private STTile[][]  ChildTiles = null;

    
    
    /**
     * Creates an empty tile.
     * 
     * @param NewParent     The pyramid the tile is part of.
     * @param NewMinX       The left border in reference units.
     * @param NewMaxX       The right border.
     * @param NewMinY       The bottom border.
     * @param NewMaxY       The top border.
     */
    public STTile(STPyramid NewParent, double NewMinX, double NewMaxX, double NewMinY, double NewMaxY)
    {
        Parent = NewParent;
        MinX = NewMinX;
        MaxX = NewMaxX;
        MinY = NewMinY;
        MaxY = NewMaxY;
    }
    
    
    /**
     * Sets where the tile is in the pyramid.
     * 
     * @param NewZoomLevel      The zoom level.
     * @param NewGlobalColumn   The global column.
     * @param NewGlobalRow      The global row (increasing upwards).
     */
    public void SetLocation(int NewZoomLevel, int NewGlobalColumn, int NewGlobalRow)
    {
        ZoomLevel = NewZoomLevel;
        GlobalColumn = NewGlobalColumn;
        GlobalRow = NewGlobalRow;
    }
    
    
    /**
     * A deep copy of the tile and its child tiles.
     * 
     * @return The copy.
     */
    @Override
    public Object clone()
    {
        STTile      TheClone;
        int         Row, Column;
        
        TheClone = null;
        try
        {
            // super.clone shares every array and list. The steps below replace each mutable part
            // so the copy can be changed on its own.
            TheClone = (STTile) super.clone();
            
            // Edges is null once AddToChildTiles has run.
            if(Edges != null)
            {
                TheClone.Edges = new ArrayList<STTileEdge>();
                for(STTileEdge TheEdge : Edges)
                    TheClone.Edges.add((STTileEdge) TheEdge.clone());
            }
            
            TheClone.Features = new ArrayList<STTileFeature>();
            for(STTileFeature TheFeature : Features)
                TheClone.Features.add((STTileFeature) TheFeature.clone());
            
            // ProcessPoints allocates these four arrays together, so testing PointXs covers all of
            // them. PointZs is null when the points had no Z.
            if(PointXs != null)
            {
                TheClone.PointXs = PointXs.clone();
                TheClone.PointYs = PointYs.clone();
                TheClone.PointFeatureIndexes = PointFeatureIndexes.clone();
                TheClone.PointCounts = PointCounts.clone();
                if(PointZs != null)
                    TheClone.PointZs = PointZs.clone();
            }
            
            if(TileRaster != null)
                TheClone.TileRaster = (STRaster) TileRaster.clone();
            // The copy rebuilds its image from its own raster when the image is first needed.
            TheClone.TileImage = null;
            
            if(ChildTiles != null)
            {
                TheClone.ChildTiles = new STTile[2][2];
                for(Row = 0; Row < 2; ++Row)
                {
                    for(Column = 0; Column < 2; ++Column)
                    {
                        if(ChildTiles[Row][Column] != null)
                            TheClone.ChildTiles[Row][Column] = (STTile) ChildTiles[Row][Column].clone();
                    }
                }
            }
        }
        catch(Exception e)
        {
            STReport.Error(e);
        }
        return TheClone;
    }
    
    
    
    /**
     * Gets the pyramid this tile belongs to.
     * @return The pyramid.
     */
    public STPyramid GetParent() { return Parent; }
    
    /**
     * Gets the bounds of the tile in reference units.
     * @return The bounds.
     */
    public STBounds GetBounds() { return new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY); }
    
    public int GetZoomLevel() { return ZoomLevel; }
    
    public int GetGlobalColumn() { return GlobalColumn; }
    
    public int GetGlobalRow() { return GlobalRow; }
    
    /**
     * Gets the number of feature parts (sub-areas) in the tile.
     * @return The number.
     */
    public int GetMaxSubareas() { return Features.size(); }
    
    /**
     * Gets a feature part (sub-area) of the tile.
     * @param Index The index.
     * @return The feature part.
     */
    public STTileFeature GetSubarea(int Index) { return Features.get(Index); }
    
    /**
     * True when the tile holds a raster.
     * @return True with a raster.
     */
    public boolean HaveRaster() { return TileRaster != null; }
    
    
    /**
     * Gets the number of tiles: this one and all below it.
     * 
     * @return The number of tiles.
     */
    public int GetNumTiles()
    {
        int     NumTiles;
        
        // Counts this tile, then each existing child with everything below it.
        NumTiles = 1;
        if(ChildTiles != null)
        {
            for(STTile[] TheRow : ChildTiles)
            {
                for(STTile TheChild : TheRow)
                {
                    if(TheChild != null)
                        NumTiles += TheChild.GetNumTiles();
                }
            }
        }
        return NumTiles;
    }
    
    
    
    //
    // Vector data
    //
    
    /**
     * Clips an edge to the tile and keeps its pieces. For polygons (the pyramid's region type is
     * ELEMENTS) the edge is pressed onto the tile instead: its parts outside run along the tile's
     * border, so the polys built from the pieces are closed along the border (see
     * AddPolysFromEdgeIndexes). For lines the pieces are the parts inside the tile, split where
     * the line crosses the border.
     * 
     * @param TheEdge   The edge.
     * @return          Whether the edge lies wholly in the tile and the indexes of its pieces.
     */
    public STEdgeInfo ProcessEdgeInTile(STTileEdge TheEdge)
    {
        double[]        Xs, Ys;
        boolean         Contained;
        ArrayList<double[][]>   Pieces;
        int[]           Indexes;
        int             i;
        
        Xs = TheEdge.GetXs();
        Ys = TheEdge.GetYs();
        
        // Checks the vertices only, borders included. The tile is convex, so every segment between
        // inside vertices is then inside too.
        Contained = true;
        for(i = 0; i < Xs.length; ++i)
        {
            if(Xs[i] < MinX || Xs[i] > MaxX || Ys[i] < MinY || Ys[i] > MaxY)
                Contained = false;
        }
        
        // Pressing always gives exactly one piece, even for an edge wholly outside the tile; that
        // piece then runs along the border.
        if(Parent.GetRegionType() == STRegion.TYPE.ELEMENTS)
        {
            Pieces = new ArrayList<double[][]>();
            Pieces.add(PressOntoTile(Xs, Ys, TheEdge.GetClosed()));
        }
        else
            Pieces = ClipLine(Xs, Ys, TheEdge.GetClosed());
        
        Indexes = new int[Pieces.size()];
        for(i = 0; i < Pieces.size(); ++i)
        {
            STTileEdge      ThePiece;
            
            ThePiece = new STTileEdge(TheEdge, false);
            ThePiece.SetCoordinates(Pieces.get(i)[0], Pieces.get(i)[1], Pieces.get(i)[0].length);
            // The index is the piece's place in Edges, and AddPolysFromEdgeIndexes reads pieces by
            // it. Edges must only grow until then.
            Indexes[i] = Edges.size();
            Edges.add(ThePiece);
        }
        
        return new STEdgeInfo(Contained, Indexes, Indexes.length);
    }
    
    
    /**
     * Adds a poly of a feature's area to the tile from the pieces of its edges (see
     * ProcessEdgeInTile). A closed poly becomes one ring closed along the tile's border; when
     * that ring runs all the way around the tile, the tile is inside the poly. An open poly
     * adds each of its pieces as a line.
     * 
     * @param FeatureIndex      The feature (table row) index.
     * @param AreaIndex         The area index in the feature.
     * @param EdgeIndexes       The layer's edges that make the poly.
     * @param Directions        For each edge, true to follow it forwards.
     * @param NewEdgeIndexArray For each layer edge, the indexes of its pieces in this tile (or null).
     * @param NewEdgeInTiles    For each layer edge, true when it lies wholly in this tile.
     * @param Closed            True for polygons.
     */
    public void AddPolysFromEdgeIndexes(int FeatureIndex, int AreaIndex, int[] EdgeIndexes, boolean[] Directions, 
            int[][] NewEdgeIndexArray, boolean[] NewEdgeInTiles, boolean Closed)
    {
        ArrayList<double[]>     Ring;
        int[]       PieceIndexes;
        boolean     Forward;
        int         i, j, k, Piece;
        double[]    Xs, Ys;
        
        Ring = new ArrayList<double[]>();
        for(i = 0; i < EdgeIndexes.length; ++i)
        {
            // Null when the layer edge left no piece in this tile.
            PieceIndexes = NewEdgeIndexArray[EdgeIndexes[i]];
            if(PieceIndexes != null)
            {
                // Without Directions every edge is followed forwards.
                Forward = (Directions == null) || Directions[i];
                for(j = 0; j < PieceIndexes.length; ++j)
                {
                    // An edge followed backwards takes its pieces in reverse order and reverses
                    // each one, so the ring runs on without a jump.
                    Piece = Forward ? PieceIndexes[j] : PieceIndexes[PieceIndexes.length - 1 - j];
                    Xs = Edges.get(Piece).GetXs();
                    Ys = Edges.get(Piece).GetYs();
                    if(!Forward)
                    {
                        // Reverse returns a new array, so the stored piece keeps its direction for
                        // other polys that use it.
                        Xs = Reverse(Xs);
                        Ys = Reverse(Ys);
                    }
                    
                    if(Closed)
                    {
                        // Points are appended as they come. Repeats where pieces meet are taken
                        // out by CleanRing in AddRing.
                        for(k = 0; k < Xs.length; ++k)
                            Ring.add(new double[] {Xs[k], Ys[k]});
                    }
                    else
                        GetFeature(FeatureIndex, AreaIndex, false).Polys.add(new double[][] {Xs, Ys});
                }
            }
        }
        
        // Fewer than three points enclose no area.
        if(Closed && Ring.size() >= 3)
        {
            AddRing(FeatureIndex, AreaIndex, Ring);
            // AddRing creates the feature part even when it drops the ring, so an empty part is
            // removed here.
            RemoveLastFeatureIfEmpty();
        }
    }
    
    
    /**
     * Splits the tile's features into its four child tiles, and so on down while Level + 1 is
     * under the pyramid's MaxSteps.
     * 
     * @param Level             The level of this tile (0 for the top tiles).
     * @param TheProgressDialog The progress dialog (may be null).
     * @param MaxTiles          The estimated number of tiles, for the progress.
     * @param CurrentTile       The number of tiles done so far.
     * @return                  The number of tiles done, this one and those below it included.
     */
    public int AddToChildTiles(int Level, STProgressDialog TheProgressDialog, int MaxTiles, int CurrentTile)
    {
        STTile          TheChild;
        STTileFeature   ChildFeature;
        int             Row, Column;
        
        // The pieces were only needed to build this tile's features.
        Edges = null;
        
        // After this the tile has no Edges, so ProcessEdgeInTile and AddPolysFromEdgeIndexes must
        // not be called on it again. This tile is counted before its children.
        ++CurrentTile;
        if(TheProgressDialog != null)
        {
            // MaxTiles is only an estimate, so the progress is capped at it.
            TheProgressDialog.SetProgress(0, MaxTiles, Math.min(CurrentTile, MaxTiles));
            TheProgressDialog.SetMessage("Splitting tile " + CurrentTile + " of about " + MaxTiles);
        }
        
        // A tile with no features gets no children.
        if(Level + 1 < Parent.GetMaxSteps() && !Features.isEmpty())
        {
            for(Row = 0; Row < 2; ++Row)
            {
                for(Column = 0; Column < 2; ++Column)
                {
                    TheChild = CreateChildTile(Row, Column);
                    
                    for(STTileFeature TheFeature : Features)
                    {
                        if(TheFeature.Closed)
                        {
                            // The child part is created first and takes the parent's CoversTile,
                            // since a child of a tile inside the feature is inside it too. Rings
                            // pressed onto the child that equal its outline then flip it.
                            ChildFeature = TheChild.GetFeature(TheFeature.FeatureIndex, TheFeature.AreaIndex, true);
                            ChildFeature.CoversTile = TheFeature.CoversTile;
                            for(double[][] TheRing : TheFeature.Polys)
                                TheChild.AddRing(TheFeature.FeatureIndex, TheFeature.AreaIndex, ToPoints(TheChild.PressOntoTile(TheRing[0], TheRing[1], true)));
                            // Drops the part when nothing of it reached this child.
                            TheChild.RemoveLastFeatureIfEmpty();
                        }
                        else
                        {
                            for(double[][] TheLine : TheFeature.Polys)
                            {
                                // Stored lines are clipped as open lines.
                                for(double[][] ThePiece : TheChild.ClipLine(TheLine[0], TheLine[1], false))
                                    TheChild.GetFeature(TheFeature.FeatureIndex, TheFeature.AreaIndex, false).Polys.add(ThePiece);
                            }
                        }
                    }
                    
                    // A child with nothing in it is dropped and not split further.
                    if(!TheChild.Features.isEmpty())
                    {
                        SetChildTile(Row, Column, TheChild);
                        CurrentTile = TheChild.AddToChildTiles(Level + 1, TheProgressDialog, MaxTiles, CurrentTile);
                    }
                }
            }
        }
        return CurrentTile;
    }
    
    
    /**
     * Gets the feature part for a feature's area, adding it when it is not the last one.
     * Features are added in order, so the one wanted, when present, is the last.
     */
    private STTileFeature GetFeature(int FeatureIndex, int AreaIndex, boolean Closed)
    {
        STTileFeature   TheFeature;
        
        TheFeature = null;
        if(!Features.isEmpty())
        {
            TheFeature = Features.get(Features.size() - 1);
            // Only the last part is compared, so all calls for one feature's area must come
            // together. A call after another area has started adds a second part.
            if(TheFeature.FeatureIndex != FeatureIndex || TheFeature.AreaIndex != AreaIndex)
                TheFeature = null;
        }
        if(TheFeature == null)
        {
            // Closed counts only when the part is created; a part that is found keeps its own
            // flag.
            TheFeature = new STTileFeature(FeatureIndex, AreaIndex, Closed);
            Features.add(TheFeature);
        }
        return TheFeature;
    }
    
    
    /**
     * Removes the last feature part when nothing of it is in the tile.
     */
    private void RemoveLastFeatureIfEmpty()
    {
        STTileFeature   TheFeature;
        
        if(!Features.isEmpty())
        {
            TheFeature = Features.get(Features.size() - 1);
            // A part with no polys but with CoversTile is kept, because the whole tile is inside
            // it.
            if(TheFeature.Polys.isEmpty() && !TheFeature.CoversTile)
                Features.remove(Features.size() - 1);
        }
    }
    
    
    /**
     * Adds a ring pressed onto the tile to a feature's area: spikes along the border are taken
     * out, a ring with no area is dropped and a ring around the whole tile flips CoversTile (two
     * such rings, an outer ring and a hole, cancel).
     */
    private void AddRing(int FeatureIndex, int AreaIndex, ArrayList<double[]> ThePoints)
    {
        STTileFeature   TheFeature;
        double[][]      TheRing;
        double          Area, TileArea;
        boolean         OnBorder;
        int             i;
        
        // Created before the ring is checked, so a dropped ring can leave an empty part. Callers
        // then call RemoveLastFeatureIfEmpty.
        TheFeature = GetFeature(FeatureIndex, AreaIndex, true);
        TheRing = CleanRing(ThePoints);
        if(TheRing != null)
        {
            Area = Math.abs(GetArea(TheRing));
            TileArea = (MaxX - MinX) * (MaxY - MinY);
            // Relative to the tile, so rounding leftovers are dropped at any scale. For a 1000 by
            // 1000 tile, rings under 1e-6 square units are dropped.
            if(Area > TileArea * 1.0e-12)
            {
                OnBorder = true;
                for(i = 0; i < TheRing[0].length; ++i)
                {
                    // Exact comparisons work because PressOntoTile and GetBorderPoint set border
                    // points to exactly MinX, MaxX, MinY or MaxY.
                    if(TheRing[0][i] != MinX && TheRing[0][i] != MaxX && TheRing[1][i] != MinY && TheRing[1][i] != MaxY)
                        OnBorder = false;
                }
                
                // A ring on the border with the tile's area is the tile's outline. It toggles
                // CoversTile instead of being kept, so an outer ring and a hole that both enclose
                // the tile leave the tile outside the feature.
                if(OnBorder && Area >= TileArea * (1.0 - 1.0e-9))
                    TheFeature.CoversTile = !TheFeature.CoversTile;
                else
                    TheFeature.Polys.add(TheRing);
            }
        }
    }
    
    
    /**
     * Clips a line to the tile (Liang-Barsky on each segment).
     * 
     * @return The pieces inside the tile, each {Xs, Ys}; a piece that leaves the tile ends on its
     *         border, where the next tile's piece starts.
     */
    private ArrayList<double[][]> ClipLine(double[] Xs, double[] Ys, boolean Closed)
    {
        ArrayList<double[][]>   Pieces;
        ArrayList<double[]>     ThePiece;
        int         NumSegments, Segment, Next, i;
        double      X0, Y0, DX, DY;
        double      T0, T1, Ratio;
        int         Side0, Side1;
        boolean     Visible;
        double[]    P, Q;
        
        Pieces = new ArrayList<double[][]>();
        ThePiece = null;
        // A closed line adds the segment from its last point back to the first. An open line with
        // fewer than two points has no segments.
        NumSegments = Closed ? Xs.length : Xs.length - 1;
        for(Segment = 0; Segment < NumSegments; ++Segment)
        {
            Next = (Segment + 1) % Xs.length;
            X0 = Xs[Segment];
            Y0 = Ys[Segment];
            DX = Xs[Next] - X0;
            DY = Ys[Next] - Y0;
            
            // P and Q are ordered left, right, bottom, top, matching the Side numbers
            // GetBorderPoint uses.
            P = new double[] {-DX, DX, -DY, DY};
            Q = new double[] {X0 - MinX, MaxX - X0, Y0 - MinY, MaxY - Y0};
            T0 = 0.0;
            T1 = 1.0;
            Side0 = -1;
            Side1 = -1;
            Visible = true;
            for(i = 0; i < 4 && Visible; ++i)
            {
                // A segment parallel to this side is outside when it starts beyond the side.
                if(P[i] == 0.0)
                {
                    if(Q[i] < 0.0)
                        Visible = false;
                }
                else
                {
                    Ratio = Q[i] / P[i];
                    // Negative P means the segment enters across this side at Ratio; positive P
                    // means it leaves there.
                    if(P[i] < 0.0)
                    {
                        if(Ratio > T1)
                            Visible = false;
                        else if(Ratio > T0)
                        {
                            T0 = Ratio;
                            Side0 = i;
                        }
                    }
                    else
                    {
                        if(Ratio < T0)
                            Visible = false;
                        else if(Ratio < T1)
                        {
                            T1 = Ratio;
                            Side1 = i;
                        }
                    }
                }
            }
            
            if(!Visible)
            {
                ThePiece = EndPiece(Pieces, ThePiece);
            }
            else
            {
                // A new piece starts when none is open or the segment enters from outside. A
                // segment starting exactly on the border has Ratio 0, which is not above T0, so
                // Side0 stays -1 and the segment continues the open piece.
                if(ThePiece == null || Side0 != -1)
                {
                    ThePiece = EndPiece(Pieces, ThePiece);
                    ThePiece = new ArrayList<double[]>();
                    ThePiece.add(GetBorderPoint(X0 + T0 * DX, Y0 + T0 * DY, Side0));
                }
                ThePiece.add(GetBorderPoint(X0 + T1 * DX, Y0 + T1 * DY, Side1));
                // Leaving the tile ends the piece, so re-entering starts another one.
                if(Side1 != -1)
                    ThePiece = EndPiece(Pieces, ThePiece);
            }
        }
        // Keeps the piece still open at the end.
        EndPiece(Pieces, ThePiece);
        return Pieces;
    }
    
    
    /**
     * Adds a piece of a clipped line to the pieces when it has two points or more.
     * @return null, for the next piece.
     */
    private static ArrayList<double[]> EndPiece(ArrayList<double[][]> Pieces, ArrayList<double[]> ThePiece)
    {
        double[][]  ThePoints;
        
        // One-point pieces, from a segment that only touches the tile, are dropped.
        if(ThePiece != null && ThePiece.size() >= 2)
        {
            ThePoints = ToArrays(ThePiece);
            Pieces.add(ThePoints);
        }
        return null;
    }
    
    
    /**
     * A point where a line crosses a side of the tile, set exactly on that side so that the
     * pieces of the tiles on either side meet (-1: not on a side).
     */
    private double[] GetBorderPoint(double X, double Y, int Side)
    {
        switch(Side)
        {
            // Set exactly to the side's value so neighbouring tiles compute the same coordinate.
            // The clamp pulls rounding overshoot on the other axis back inside.
            case 0: X = MinX; break;
            case 1: X = MaxX; break;
            case 2: Y = MinY; break;
            case 3: Y = MaxY; break;
            default: break;
        }
        return new double[] {Clamp(X, MinX, MaxX), Clamp(Y, MinY, MaxY)};
    }
    
    
    /**
     * Presses a line onto the tile: it is cut where it crosses the lines through the tile's
     * sides and every point is then moved to the nearest point of the tile. The parts outside
     * the tile run along its border, so a ring stays a ring whose area inside the tile is the
     * same (what lies outside becomes border lines with no area).
     * 
     * @return {Xs, Ys} of the pressed line, with repeated points left out.
     */
    private double[][] PressOntoTile(double[] Xs, double[] Ys, boolean Closed)
    {
        ArrayList<double[]>     ThePoints;
        int         NumSegments, Segment, Next;
        double      X0, Y0, X1, Y1;
        double[]    Crossings;
        int         NumCrossings, i, j;
        double      Swap, T;
        double[]    Lines;
        
        ThePoints = new ArrayList<double[]>();
        // An empty line gives empty arrays.
        if(Xs.length > 0)
            AddPressedPoint(ThePoints, Xs[0], Ys[0]);
        
        Lines = new double[] {MinX, MaxX, MinY, MaxY};
        NumSegments = Closed ? Xs.length : Xs.length - 1;
        for(Segment = 0; Segment < NumSegments; ++Segment)
        {
            Next = (Segment + 1) % Xs.length;
            X0 = Xs[Segment];
            Y0 = Ys[Segment];
            X1 = Xs[Next];
            Y1 = Ys[Next];
            
            // Where the segment crosses the four lines, in order along it.
            Crossings = new double[4];
            NumCrossings = 0;
            for(i = 0; i < 4; ++i)
            {
                // Only strict crossings count. A segment that ends on a line adds its end point
                // below instead.
                if(i < 2 && (X0 - Lines[i]) * (X1 - Lines[i]) < 0.0)
                    Crossings[NumCrossings++] = (Lines[i] - X0) / (X1 - X0);
                else if(i >= 2 && (Y0 - Lines[i]) * (Y1 - Lines[i]) < 0.0)
                    Crossings[NumCrossings++] = (Lines[i] - Y0) / (Y1 - Y0);
            }
            // There can be up to four crossings; they are sorted by position along the segment so
            // the pressed points follow it.
            for(i = 0; i < NumCrossings; ++i)
            {
                for(j = i + 1; j < NumCrossings; ++j)
                {
                    if(Crossings[j] < Crossings[i])
                    {
                        Swap = Crossings[i];
                        Crossings[i] = Crossings[j];
                        Crossings[j] = Swap;
                    }
                }
            }
            
            // Cutting at the crossings keeps the inside part exact. In a tile from 0 to 10 each
            // way, the segment (-1,5) to (5,-1) gives (0,5), (0,4), (4,0), (5,0); clamping only
            // its ends would give (0,5) to (5,0), a different line.
            for(i = 0; i < NumCrossings; ++i)
            {
                T = Crossings[i];
                AddPressedPoint(ThePoints, X0 + T * (X1 - X0), Y0 + T * (Y1 - Y0));
            }
            // For a closed line the last segment ends at the first point again. CleanRing removes
            // that repeat.
            AddPressedPoint(ThePoints, X1, Y1);
        }
        return ToArrays(ThePoints);
    }
    
    
    /**
     * Adds a point moved onto the tile, unless it repeats the last one.
     */
    private void AddPressedPoint(ArrayList<double[]> ThePoints, double X, double Y)
    {
        double[]    Last;
        
        X = Clamp(X, MinX, MaxX);
        Y = Clamp(Y, MinY, MaxY);
        if(!ThePoints.isEmpty())
        {
            Last = ThePoints.get(ThePoints.size() - 1);
            // Exact equality is enough because clamping gives the very same values, as when
            // several outside points are pressed onto one corner.
            if(Last[0] == X && Last[1] == Y)
                return;
        }
        ThePoints.add(new double[] {X, Y});
    }
    
    
    /**
     * Takes repeated points and spikes (a point where the ring turns straight back) out of a
     * ring, around its end too.
     * 
     * @return {Xs, Ys} of the ring, or null when fewer than 3 points are left.
     */
    private static double[][] CleanRing(ArrayList<double[]> ThePoints)
    {
        ArrayList<double[]>     TheRing;
        boolean     Changed;
        int         Size;
        
        TheRing = new ArrayList<double[]>();
        for(double[] ThePoint : ThePoints)
        {
            // Takes back-tracking out as points arrive. A, B, A becomes A: B is a spike, and the
            // second A repeats the first.
            while(TheRing.size() >= 2 && IsSpike(TheRing.get(TheRing.size() - 2), TheRing.get(TheRing.size() - 1), ThePoint))
                TheRing.remove(TheRing.size() - 1);
            if(TheRing.isEmpty() || !IsSame(TheRing.get(TheRing.size() - 1), ThePoint))
                TheRing.add(ThePoint);
        }
        
        // The ring wraps round, so repeats and spikes across the join between its last and first
        // points are removed until nothing changes.
        Changed = true;
        while(Changed && TheRing.size() >= 3)
        {
            Changed = false;
            Size = TheRing.size();
            if(IsSame(TheRing.get(Size - 1), TheRing.get(0)) || IsSpike(TheRing.get(Size - 2), TheRing.get(Size - 1), TheRing.get(0)))
            {
                TheRing.remove(Size - 1);
                Changed = true;
            }
            else if(IsSpike(TheRing.get(Size - 1), TheRing.get(0), TheRing.get(1)))
            {
                TheRing.remove(0);
                Changed = true;
            }
        }
        
        if(TheRing.size() < 3)
            return null;
        return ToArrays(TheRing);
    }
    
    
    private static boolean IsSame(double[] A, double[] B)
    {
        return A[0] == B[0] && A[1] == B[1];
    }
    
    
    /**
     * True when the way from A through B to C turns straight back at B.
     */
    private static boolean IsSpike(double[] A, double[] B, double[] C)
    {
        double  Cross, Dot;
        
        Cross = (B[0] - A[0]) * (C[1] - B[1]) - (B[1] - A[1]) * (C[0] - B[0]);
        Dot = (B[0] - A[0]) * (C[0] - B[0]) + (B[1] - A[1]) * (C[1] - B[1]);
        // Only exactly collinear points make a spike, as on pressed border lines with equal
        // coordinates. A repeated point gives a zero dot product and is not a spike.
        return Cross == 0.0 && Dot < 0.0;
    }
    
    
    /**
     * The signed area of a ring (positive counter-clockwise).
     */
    private static double GetArea(double[][] TheRing)
    {
        double  Area;
        int     i, Next;
        
        Area = 0.0;
        for(i = 0; i < TheRing[0].length; ++i)
        {
            Next = (i + 1) % TheRing[0].length;
            // Shoelace sum. The unit square (0,0), (1,0), (1,1), (0,1) sums to 2, halved to 1.
            Area += TheRing[0][i] * TheRing[1][Next] - TheRing[0][Next] * TheRing[1][i];
        }
        return Area / 2.0;
    }
    
    
    /**
     * Simplifies a ring or line for the tile's scale: points closer than the tolerance to the
     * last one kept are left out. 
     * 
     * @return The simplified {Xs, Ys}, or null when a ring has no area left (or, with the
     *         pyramid's RemoveTinyAreas, less than a square of the tolerance).
     */
    private double[][] Simplify(double[][] ThePoly, boolean Closed)
    {
        ArrayList<double[]>     ThePoints;
        double[]    Last;
        double      Tolerance;
        double[][]  Result;
        int         i, Num;
        
        Tolerance = GetTolerance();
        Num = ThePoly[0].length;
        ThePoints = new ArrayList<double[]>();
        ThePoints.add(new double[] {ThePoly[0][0], ThePoly[1][0]});
        for(i = 1; i < Num; ++i)
        {
            Last = ThePoints.get(ThePoints.size() - 1);
            // The last point of an open line is always kept, like the first, so a line piece still
            // ends where the next tile's piece starts.
            if(i == Num - 1 && !Closed)
                ThePoints.add(new double[] {ThePoly[0][i], ThePoly[1][i]});
            else if(Math.hypot(ThePoly[0][i] - Last[0], ThePoly[1][i] - Last[1]) >= Tolerance)
                ThePoints.add(new double[] {ThePoly[0][i], ThePoly[1][i]});
        }
        
        Result = ToArrays(ThePoints);
        if(Closed)
        {
            if(ThePoints.size() < 3)
                Result = null;
            else if(Math.abs(GetArea(Result)) == 0.0 || (Parent.GetRemoveTinyAreas() && Math.abs(GetArea(Result)) < Tolerance * Tolerance))
                Result = null;
        }
        return Result;
    }
    
    
    /**
     * The rings and lines of a feature part as saved and drawn: the tile's border first when the
     * feature covers the tile, then its own polys, simplified.
     */
    private ArrayList<double[][]> GetOutputPolys(STTileFeature TheFeature, boolean Simplify)
    {
        ArrayList<double[][]>   ThePolys;
        double[][]  ThePoly;
        
        ThePolys = new ArrayList<double[][]>();
        if(TheFeature.CoversTile)
            ThePolys.add(new double[][] {{MinX, MaxX, MaxX, MinX}, {MinY, MinY, MaxY, MaxY}});
        for(double[][] TheSource : TheFeature.Polys)
        {
            ThePoly = Simplify ? Simplify(TheSource, TheFeature.Closed) : TheSource;
            if(ThePoly != null)
                ThePolys.add(ThePoly);
        }
        return ThePolys;
    }
    
    
    
    //
    // Points
    //
    
    /**
     * Adds the points that fall in the tile (left and bottom borders included): points closer
     * than the tolerance to the first point of a group are merged into it. The child tiles then
     * get the tile's points (unmerged) while Level + 1 is under the pyramid's MaxSteps.
     * 
     * @param Level             The level of this tile (0 for the top tiles).
     * @param Xs                The X values of the points.
     * @param Ys                The Y values.
     * @param Zs                The Z values (may be null).
     * @param FeatureIndexes    The feature index of each point.
     * @param NumClusters       The number of points in the arrays.
     */
    public void ProcessPoints(int Level, double[] Xs, double[] Ys, double[] Zs, int[] FeatureIndexes, int NumClusters)
    {
        double[]    InXs, InYs, InZs;
        int[]       InFeatureIndexes;
        int         NumIn, i, j;
        double      Tolerance;
        HashMap<Long, ArrayList<Integer>>   TheGrid;
        int         CellX, CellY, DX, DY;
        int         Cluster;
        ArrayList<Integer>  TheCell;
        STTile      TheChild;
        int         Row, Column;
        
        // The points in the tile.
        InXs = new double[NumClusters];
        InYs = new double[NumClusters];
        InZs = (Zs != null) ? new double[NumClusters] : null;
        InFeatureIndexes = new int[NumClusters];
        NumIn = 0;
        for(i = 0; i < NumClusters; ++i)
        {
            // Left and bottom borders are in and right and top borders are out, so a point on a
            // shared border falls in one tile only.
            if(Xs[i] >= MinX && Xs[i] < MaxX && Ys[i] >= MinY && Ys[i] < MaxY)
            {
                InXs[NumIn] = Xs[i];
                InYs[NumIn] = Ys[i];
                if(InZs != null)
                    InZs[NumIn] = Zs[i];
                InFeatureIndexes[NumIn] = FeatureIndexes[i];
                ++NumIn;
            }
        }
        
        // Nothing is allocated and NumPoints stays 0, so the parent does not keep this tile.
        if(NumIn == 0)
            return;
        
        // Merge the points closer than the tolerance, finding the groups near a point through a
        // grid of cells as wide as the tolerance.
        Tolerance = GetTolerance();
        PointXs = new double[NumIn];
        PointYs = new double[NumIn];
        PointZs = (InZs != null) ? new double[NumIn] : null;
        PointFeatureIndexes = new int[NumIn];
        PointCounts = new int[NumIn];
        NumPoints = 0;
        TheGrid = new HashMap<Long, ArrayList<Integer>>();
        for(i = 0; i < NumIn; ++i)
        {
            Cluster = -1;
            CellX = 0;
            CellY = 0;
            // With a zero tolerance no points are merged.
            if(Tolerance > 0.0)
            {
                // Cells are as wide as the tolerance, so every group start within the tolerance
                // lies in the 3 by 3 cells around this one. CellX + DX can be -1.
                CellX = (int) Math.floor((InXs[i] - MinX) / Tolerance);
                CellY = (int) Math.floor((InYs[i] - MinY) / Tolerance);
                for(DX = -1; DX <= 1 && Cluster == -1; ++DX)
                {
                    for(DY = -1; DY <= 1 && Cluster == -1; ++DY)
                    {
                        TheCell = TheGrid.get(GetCellKey(CellX + DX, CellY + DY));
                        if(TheCell != null)
                        {
                            for(j = 0; j < TheCell.size() && Cluster == -1; ++j)
                            {
                                // Compared with the group's first point, not its centre, so the
                                // input order decides the groups.
                                if(Math.hypot(InXs[i] - PointXs[TheCell.get(j)], InYs[i] - PointYs[TheCell.get(j)]) < Tolerance)
                                    Cluster = TheCell.get(j);
                            }
                        }
                    }
                }
            }
            
            if(Cluster != -1)
                PointCounts[Cluster]++;
            else
            {
                PointXs[NumPoints] = InXs[i];
                PointYs[NumPoints] = InYs[i];
                if(PointZs != null)
                    PointZs[NumPoints] = InZs[i];
                PointFeatureIndexes[NumPoints] = InFeatureIndexes[i];
                PointCounts[NumPoints] = 1;
                if(Tolerance > 0.0)
                    TheGrid.computeIfAbsent(GetCellKey(CellX, CellY), k -> new ArrayList<Integer>()).add(NumPoints);
                ++NumPoints;
            }
        }
        
        // The children
        if(Level + 1 < Parent.GetMaxSteps())
        {
            for(Row = 0; Row < 2; ++Row)
            {
                for(Column = 0; Column < 2; ++Column)
                {
                    TheChild = CreateChildTile(Row, Column);
                    // Children get this tile's unmerged points, so each level merges from the
                    // original points.
                    TheChild.ProcessPoints(Level + 1, InXs, InYs, InZs, InFeatureIndexes, NumIn);
                    if(TheChild.NumPoints > 0)
                        SetChildTile(Row, Column, TheChild);
                }
            }
        }
    }
    
    
    private static Long GetCellKey(int CellX, int CellY)
    {
        // X goes in the upper 32 bits and Y is masked into the lower 32, so a negative Y does not
        // sign-extend over X. Cell (1, -1) gives 0x00000001ffffffff.
        return ((long) CellX << 32) ^ (CellY & 0xffffffffL);
    }
    
    
    
    //
    // Rasters
    //
    
    /**
     * Resamples the raster into a square raster of TileWidthInPixels pixels each way covering the
     * tile; pixels outside the raster (or masked in it) are masked. A RASTER pyramid's tiles are
     * 3-band UINT8 RGB; a RASTER_DATA pyramid's keep the raster's data type, bands and palette.
     * When no pixel of the raster is in the tile, the tile gets no raster.
     * 
     * @param TheRaster         The raster.
     * @param TheMethod         The resampling method (palette rasters are sampled NEAREST).
     * @param TheType           The pyramid's type.
     * @param TileWidthInPixels The width and height of the tile's raster.
     * @throws Exception 
     */
    public void ProcessRasterInTile(STRaster TheRaster, STSample.METHOD TheMethod, STPyramid.TYPE TheType, int TileWidthInPixels) throws Exception
    {
        STRaster    NewRaster;
        STBounds    RasterBounds;
        byte[][]    Mask;
        double      PixelWidth, PixelHeight;
        double      RefX, RefY, PixelX, PixelY;
        double      TilePixelSize;
        double      Value;
        boolean     HaveData;
        int         x, y, Band, NumBands;
        
        NewRaster = new STRaster();
        if(TheType == STPyramid.TYPE.RASTER)
        {
            NewRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
            NewRaster.SetPixelType(STRaster.PIXEL_TYPE.RGB);
        }
        else
        {
            NewRaster.CopyPropertiesButNotData(TheRaster);
            NewRaster.SetPalette(TheRaster.GetPalette());
            // Interpolating palette indexes would give indexes of unrelated colours.
            if(TheRaster.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE)
                TheMethod = STSample.METHOD.NEAREST;
        }
        NewRaster.SetWidthInPixels(TileWidthInPixels);
        NewRaster.SetHeightInPixels(TileWidthInPixels);
        NewRaster.Allocate();
        NewRaster.SetBounds(GetBounds());
        NumBands = NewRaster.GetNumBands();
        
        RasterBounds = TheRaster.GetBounds();
        PixelWidth = TheRaster.GetPixelWidth();
        PixelHeight = TheRaster.GetPixelHeight();
        // Square pixels. A tile 1000 units wide at 256 pixels gives 3.90625 units per pixel.
        TilePixelSize = (MaxX - MinX) / TileWidthInPixels;
        
        Mask = new byte[TileWidthInPixels][TileWidthInPixels];
        HaveData = false;
        for(y = 0; y < TileWidthInPixels; ++y)
        {
            // The centre of tile row y, counted down from the top.
            RefY = MaxY - (y + 0.5) * TilePixelSize;
            for(x = 0; x < TileWidthInPixels; ++x)
            {
                RefX = MinX + (x + 0.5) * TilePixelSize;
                // The raster's left and top edges count as inside, and its right and bottom edges
                // as outside.
                if(RefX < RasterBounds.GetXMin() || RefX >= RasterBounds.GetXMax() || RefY <= RasterBounds.GetYMin() || RefY > RasterBounds.GetYMax())
                    continue;
                
                // The position in the raster's pixels, pixel x's centre at x.
                PixelX = (RefX - RasterBounds.GetXMin()) / PixelWidth - 0.5;
                PixelY = (RefY - RasterBounds.GetYMax()) / PixelHeight - 0.5;
                
                Mask[y][x] = 1;
                // A tile pixel is masked as soon as one band has no value.
                for(Band = 0; Band < NumBands && Mask[y][x] != 0; ++Band)
                {
                    // A raster with fewer bands repeats its last one, so a one-band raster fills
                    // all three bands of an RGB tile.
                    Value = STSample.Sample(TheRaster, PixelX, PixelY, Math.min(Band, TheRaster.GetNumBands() - 1), TheMethod, Double.NaN);
                    if(Double.isNaN(Value))
                        Mask[y][x] = 0;
                    else
                        NewRaster.SetSample(x, y, Band, Value);
                }
                if(Mask[y][x] != 0)
                    HaveData = true;
            }
        }
        NewRaster.SetMaskMatrix(Mask);
        
        // No raster when every pixel is masked. AddToChildTiles uses this to skip the child.
        TileRaster = HaveData ? NewRaster : null;
        TileImage = null;
    }
    
    
    /**
     * Makes the four child tiles that overlap the raster, each with the raster resampled at twice
     * this tile's resolution, and so on down while Level + 1 is under the pyramid's MaxSteps.
     * 
     * @param Level             The level of this tile (0 for the top tiles).
     * @param TheRaster         The raster.
     * @param TheMethod         The resampling method.
     * @param TheType           The pyramid's type.
     * @param TileWidthInPixels The width and height of a tile's raster.
     * @throws Exception 
     */
    public void AddToChildTiles(int Level, STRaster TheRaster, STSample.METHOD TheMethod, STPyramid.TYPE TheType, int TileWidthInPixels) throws Exception
    {
        STBounds    RasterBounds;
        STTile      TheChild;
        int         Row, Column;
        
        if(Level + 1 < Parent.GetMaxSteps())
        {
            RasterBounds = TheRaster.GetBounds();
            for(Row = 0; Row < 2; ++Row)
            {
                for(Column = 0; Column < 2; ++Column)
                {
                    TheChild = CreateChildTile(Row, Column);
                    // Strict overlap, so a child that only touches the raster's edge is not made.
                    if(TheChild.MinX < RasterBounds.GetXMax() && TheChild.MaxX > RasterBounds.GetXMin() 
                            && TheChild.MinY < RasterBounds.GetYMax() && TheChild.MaxY > RasterBounds.GetYMin())
                    {
                        TheChild.ProcessRasterInTile(TheRaster, TheMethod, TheType, TileWidthInPixels);
                        if(TheChild.HaveRaster())
                        {
                            SetChildTile(Row, Column, TheChild);
                            TheChild.AddToChildTiles(Level + 1, TheRaster, TheMethod, TheType, TileWidthInPixels);
                        }
                    }
                }
            }
        }
    }
    
    
    /**
     * The tile's raster as an image: RASTER tiles as their colours, RASTER_DATA tiles through
     * their palette or as gray between the pyramid's overall minimum and maximum.
     */
    private Image GetTileImage() throws Exception
    {
        double[]    MinMax;
        
        if(TileImage == null)
        {
            MinMax = Parent.GetOverallMinMaxes();
            // RASTER tiles already hold 0 to 255. The same range is used when the pyramid has no
            // overall minimum and maximum.
            if(Parent.GetType() == STPyramid.TYPE.RASTER || MinMax == null)
                MinMax = new double[] {0, 255};
            // Kept until ProcessRasterInTile resets it.
            TileImage = TileRaster.GetDrawingImage(true, MinMax[0], MinMax[1], null, 255, 1.0, 1.0);
        }
        return TileImage;
    }
    
    
    
    //
    // Child tiles
    //
    
    /**
     * Creates (but does not add) the child tile at a row (0 at the top) and column.
     */
    private STTile CreateChildTile(int Row, int Column)
    {
        STTile      TheChild;
        double      MidX, MidY;
        
        MidX = (MinX + MaxX) / 2.0;
        MidY = (MinY + MaxY) / 2.0;
        // Row 0 is the upper half and Column 0 the left half.
        TheChild = new STTile(Parent, Column == 0 ? MinX : MidX, Column == 0 ? MidX : MaxX, 
                Row == 0 ? MidY : MinY, Row == 0 ? MaxY : MidY);
        // Global rows grow upwards, so parent row r gives rows 2r+1 (upper) and 2r (lower). Tile
        // 3_2_5 has children 4_4_11 and 4_5_11 above, and 4_4_10 and 4_5_10 below.
        TheChild.SetLocation(ZoomLevel + 1, GlobalColumn * 2 + Column, GlobalRow * 2 + 1 - Row);
        return TheChild;
    }
    
    
    private void SetChildTile(int Row, int Column, STTile TheChild)
    {
        // Made on the first child, so a tile without children keeps null, which UseChildTiles,
        // GetNumTiles and the saving read as having none.
        if(ChildTiles == null)
            ChildTiles = new STTile[2][2];
        ChildTiles[Row][Column] = TheChild;
    }
    
    
    /**
     * The tolerance at this tile's scale: the pyramid's ToleranceFactor times one of the 256
     * pixels across the tile.
     */
    private double GetTolerance()
    {
        // A ToleranceFactor of 2 on a tile 512 units wide gives 4 units.
        return Parent.GetToleranceFactor() * (MaxX - MinX) / 256.0;
    }
    
    
    /**
     * True when the view shows finer detail than this tile has and there are child tiles.
     */
    private boolean UseChildTiles(STView TheView) throws Exception
    {
        // A tile 1024 units wide hands over to its children once a view pixel is under 4 units.
        return ChildTiles != null && TheView.GetPixelSize() < (MaxX - MinX) / 256.0;
    }
    
    
    
    //
    // Painting, information
    //
    
    /**
     * Paints the tile, or its child tiles when the view shows finer detail than this tile. The
     * tile's border is drawn when the pyramid's DrawBounds is set; a tile only a few pixels wide
     * is painted as a dot at its place when PaintLocation is set.
     * 
     * @param TheView       The view.
     * @param ThePainter    The painter.
     * @throws Exception 
     */
    public void Paint(STView TheView, STPainter ThePainter) throws Exception
    {
        Graphics2D  TheGraphics;
        int         Left, Top, Right, Bottom;
        Path2D.Double   ThePath;
        int         i;
        
        if(UseChildTiles(TheView))
        {
            for(STTile[] TheRow : ChildTiles)
            {
                for(STTile TheChild : TheRow)
                {
                    // Only children overlapping the view are painted.
                    if(TheChild != null && TheView.GetBounds().Overlaps(TheChild.GetBounds()))
                        TheChild.Paint(TheView, ThePainter);
                }
            }
            return;
        }
        
        TheGraphics = ThePainter.GetGraphics();
        Left = ThePainter.GetPixelX(MinX);
        Right = ThePainter.GetPixelX(MaxX);
        Top = ThePainter.GetPixelY(MaxY);
        Bottom = ThePainter.GetPixelY(MinY);
        
        // A tile under 4 pixels wide becomes a 3 by 3 pixel dot at its centre.
        if(Parent.GetPaintLocation() && Right - Left < 4)
        {
            TheGraphics.setColor(Color.GRAY);
            TheGraphics.fillRect((Left + Right) / 2 - 1, (Top + Bottom) / 2 - 1, 3, 3);
            return;
        }
        
        if(TileRaster != null)
            ThePainter.DrawImage(GetTileImage(), GetBounds());
        
        for(STTileFeature TheFeature : Features)
        {
            // Even-odd, so holes and the outline of a covering feature combine into one path.
            ThePath = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            for(double[][] ThePoly : GetOutputPolys(TheFeature, false))
            {
                // Points are whole pixels from GetPixelX and GetPixelY. Features are drawn
                // unsimplified.
                ThePath.moveTo(ThePainter.GetPixelX(ThePoly[0][0]), ThePainter.GetPixelY(ThePoly[1][0]));
                for(i = 1; i < ThePoly[0].length; ++i)
                    ThePath.lineTo(ThePainter.GetPixelX(ThePoly[0][i]), ThePainter.GetPixelY(ThePoly[1][i]));
                if(TheFeature.Closed)
                    ThePath.closePath();
            }
            ThePainter.DrawFeature(ThePath, TheFeature.Closed);
        }
        
        for(i = 0; i < NumPoints; ++i)
            ThePainter.DrawPoint(PointXs[i], PointYs[i]);
        
        if(Parent.GetDrawBounds())
        {
            TheGraphics.setColor(Color.GRAY);
            TheGraphics.drawRect(Left, Top, Right - Left, Bottom - Top);
        }
    }
    
    
    /**
     * Describes the tiles at the view's scale that overlap the bounds, one line each.
     * 
     * @param TheView       The view.
     * @param TheBounds     The bounds (e.g. where the user clicked).
     * @return              The information.
     * @throws Exception 
     */
    public String GetInfo(STView TheView, STBounds TheBounds) throws Exception
    {
        String      Info;
        
        Info = "";
        // Children lie inside their parent, so a tile away from the bounds is not searched
        // further.
        if(TheBounds.Overlaps(GetBounds()))
        {
            if(UseChildTiles(TheView))
            {
                for(STTile[] TheRow : ChildTiles)
                {
                    for(STTile TheChild : TheRow)
                    {
                        if(TheChild != null)
                            Info += TheChild.GetInfo(TheView, TheBounds);
                    }
                }
            }
            else
                Info = "Tile " + GetName() + ": " + GetSummary() + "\n";
        }
        return Info;
    }
    
    
    /**
     * The zoom level, column and row, e.g. "3_-2_5".
     */
    private String GetName()
    {
        return ZoomLevel + "_" + GlobalColumn + "_" + GlobalRow;
    }
    
    
    /**
     * A short description of what the tile holds.
     */
    private String GetSummary()
    {
        String      Summary;
        int         NumInside, NumMerged, i;
        
        NumInside = 0;
        for(STTileFeature TheFeature : Features)
        {
            if(TheFeature.GetTileIsInsideFeature())
                ++NumInside;
        }
        NumMerged = 0;
        for(i = 0; i < NumPoints; ++i)
            NumMerged += PointCounts[i];
        
        Summary = Features.size() + " features (" + NumInside + " covering the tile), " + NumPoints + " points (from " + NumMerged + ")";
        if(TileRaster != null)
            Summary += ", raster " + TileRaster.GetWidthInPixels() + " x " + TileRaster.GetHeightInPixels();
        return Summary;
    }
    
    
    
    //
    // Saving
    //
    
    /**
     * Saves the tile to Tile_Zoom_Column_Row.js in the folder (its raster to a .png of the same
     * name), then its child tiles, and reports the progress.
     * 
     * @param OutputFolderPath  The folder.
     * @param Zoom              The tile's zoom level.
     * @param Column            The tile's global column.
     * @param Row               The tile's global row.
     * @param TheProcess        The process showing the progress.
     * @param TotalTiles        The number of tiles to save.
     * @param NumTiles          The number of tiles saved so far.
     * @return                  The number of tiles saved, this one and those below it included.
     * @throws Exception 
     */
    public int SaveToJSON(String OutputFolderPath, int Zoom, int Column, int Row, STProcess TheProcess, int TotalTiles, int NumTiles) throws Exception
    {
        STJSONWriter    TheWriter;
        String          TheName, ThePath;
        ArrayList<double[][]>   ThePolys;
        int             i, ChildRow, ChildColumn;
        
        // Named from the arguments, not from the tile's own location.
        TheName = "Tile_" + Zoom + "_" + Column + "_" + Row;
        ThePath = STFileUtil.AppendPaths(OutputFolderPath, TheName + ".js");
        // Creates any missing folders.
        STFileUtil.MakeSureFilePathExists(ThePath);
        
        TheWriter = new STJSONWriter();
        TheWriter.Open(ThePath);
        // The file is closed even when writing fails.
        try
        {
            TheWriter.OpenObject();
            TheWriter.WriteValue("Zoom", Zoom);
            TheWriter.WriteValue("Column", Column);
            TheWriter.WriteValue("Row", Row);
            TheWriter.WriteValue("Type", Parent.GetType());
            
            TheWriter.OpenObject("Bounds");
            TheWriter.WriteValue("XMin", MinX);
            TheWriter.WriteValue("XMax", MaxX);
            TheWriter.WriteValue("YMin", MinY);
            TheWriter.WriteValue("YMax", MaxY);
            TheWriter.CloseObject();
            
            if(Parent.GetType() == STPyramid.TYPE.REGIONS)
            {
                TheWriter.WriteValue("NumFeatures", Features.size());
                TheWriter.OpenArray("Features");
                for(STTileFeature TheFeature : Features)
                {
                    TheWriter.OpenObject();
                    TheWriter.WriteValue("FeatureIndex", TheFeature.FeatureIndex);
                    TheWriter.WriteValue("AreaIndex", TheFeature.AreaIndex);
                    TheWriter.WriteValue("Closed", TheFeature.Closed);
                    TheWriter.WriteValue("Inside", TheFeature.GetTileIsInsideFeature());
                    
                    // Saved polys are simplified for the tile's scale, while Paint draws them
                    // unsimplified.
                    ThePolys = GetOutputPolys(TheFeature, true);
                    TheWriter.OpenArray("Polys");
                    for(double[][] ThePoly : ThePolys)
                    {
                        TheWriter.OpenObject();
                        WriteArray(TheWriter, "Xs", ThePoly[0]);
                        WriteArray(TheWriter, "Ys", ThePoly[1]);
                        TheWriter.CloseObject();
                    }
                    TheWriter.CloseArray();
                    TheWriter.CloseObject();
                }
                TheWriter.CloseArray();
            }
            
            if(Parent.GetType() == STPyramid.TYPE.POINTS)
            {
                TheWriter.WriteValue("NumPoints", NumPoints);
                TheWriter.OpenArray("Points");
                for(i = 0; i < NumPoints; ++i)
                {
                    TheWriter.OpenObject();
                    TheWriter.WriteValue("FeatureIndex", PointFeatureIndexes[i]);
                    TheWriter.WriteValue("X", PointXs[i]);
                    TheWriter.WriteValue("Y", PointYs[i]);
                    if(PointZs != null)
                        TheWriter.WriteValue("Z", PointZs[i]);
                    TheWriter.WriteValue("Count", PointCounts[i]);
                    TheWriter.CloseObject();
                }
                TheWriter.CloseArray();
            }
            
            if(TileRaster != null)
            {
                // The PNG is written next to the .js file under the same name.
                ImageIO.write((RenderedImage) GetTileImage(), "png", new File(STFileUtil.AppendPaths(OutputFolderPath, TheName + ".png")));
                TheWriter.WriteStringValueWithQuotes("Image", TheName + ".png");
                TheWriter.WriteValue("WidthInPixels", TileRaster.GetWidthInPixels());
                TheWriter.WriteValue("HeightInPixels", TileRaster.GetHeightInPixels());
            }
            TheWriter.CloseObject();
        }
        finally
        {
            TheWriter.Close();
        }
        
        // This tile is counted before its children.
        ++NumTiles;
        TheProcess.UpdateProgress("Saved tile " + NumTiles + " of " + TotalTiles, 0, TotalTiles, NumTiles);
        
        if(ChildTiles != null)
        {
            for(ChildRow = 0; ChildRow < 2; ++ChildRow)
            {
                for(ChildColumn = 0; ChildColumn < 2; ++ChildColumn)
                {
                    if(ChildTiles[ChildRow][ChildColumn] != null)
                        NumTiles = ChildTiles[ChildRow][ChildColumn].SaveToJSON(OutputFolderPath, Zoom + 1, 
                                Column * 2 + ChildColumn, Row * 2 + 1 - ChildRow, TheProcess, TotalTiles, NumTiles);
                }
            }
        }
        return NumTiles;
    }
    
    
    private static void WriteArray(STJSONWriter TheWriter, String Name, double[] Values) throws Exception
    {
        TheWriter.OpenArray(Name);
        for(double Value : Values)
            TheWriter.WriteValue(Value);
        TheWriter.CloseArray();
    }
    
    
    
    //
    // Debug pages
    //
    
    /**
     * For debugging: writes the tile as a cell of an HTML table, in the style's colours, linked to
     * the tile's own page.
     * 
     * @param TheDataStream     The page.
     * @param TheStyle          The colours of the cell's border (line) and background (fill).
     * @throws Exception 
     */
    public void DumpTableTile(DataOutputStream TheDataStream, STStyle TheStyle) throws Exception
    {
        String      Style;
        
        Style = "border: 2px solid " + GetHTMLColor(TheStyle.GetLineColor()) + ";";
        if(TheStyle.GetFillColor() != null)
            Style += " background-color: " + GetHTMLColor(TheStyle.GetFillColor()) + ";";
        TheDataStream.writeBytes("<td style='" + Style + "'><a href='Tile_" + GetName() + ".html'>" + GetName() + "</a><br>" + GetSummary() + "</td>\r\n");
    }
    
    
    private static String GetHTMLColor(Color TheColor)
    {
        // Alpha is left out. Color(255, 128, 0) gives "#ff8000".
        return String.format("#%02x%02x%02x", TheColor.getRed(), TheColor.getGreen(), TheColor.getBlue());
    }
    
    
    /**
     * For debugging: writes the tile's heading, bounds and contents, and a drawing of its
     * features and points.
     * 
     * @param TheDataStream     The page.
     * @throws Exception 
     */
    public void WriteTileHeaderToHTML(DataOutputStream TheDataStream) throws Exception
    {
        double      Scale;
        String      ThePathData;
        int         i;
        
        TheDataStream.writeBytes("<h1>Tile " + GetName() + "</h1>\r\n");
        TheDataStream.writeBytes("<ul>\r\n");
        TheDataStream.writeBytes("<li>Zoom Level: " + ZoomLevel + "</li>\r\n");
        TheDataStream.writeBytes("<li>Column: " + GlobalColumn + ", Row: " + GlobalRow + "</li>\r\n");
        TheDataStream.writeBytes("<li>Bounds: " + MinX + ", " + MinY + " to " + MaxX + ", " + MaxY + "</li>\r\n");
        TheDataStream.writeBytes("<li>" + GetSummary() + "</li>\r\n");
        TheDataStream.writeBytes("</ul>\r\n");
        
        // The tile drawn 256 pixels wide, Y upwards.
        Scale = 256.0 / (MaxX - MinX);
        TheDataStream.writeBytes("<svg width='256' height='256' style='border: 1px solid gray'>\r\n");
        for(STTileFeature TheFeature : Features)
        {
            ThePathData = "";
            for(double[][] ThePoly : GetOutputPolys(TheFeature, true))
            {
                for(i = 0; i < ThePoly[0].length; ++i)
                    ThePathData += (i == 0 ? "M" : " L") + ((ThePoly[0][i] - MinX) * Scale) + " " + ((MaxY - ThePoly[1][i]) * Scale);
                if(TheFeature.Closed)
                    ThePathData += " Z ";
            }
            TheDataStream.writeBytes("<path d='" + ThePathData + "' fill-rule='evenodd' fill='" + (TheFeature.Closed ? "#b4c8e6" : "none") + "' stroke='black'/>\r\n");
        }
        for(i = 0; i < NumPoints; ++i)
            TheDataStream.writeBytes("<circle cx='" + ((PointXs[i] - MinX) * Scale) + "' cy='" + ((MaxY - PointYs[i]) * Scale) + "' r='3' fill='red'/>\r\n");
        TheDataStream.writeBytes("</svg>\r\n");
    }
    
    
    /**
     * For debugging: saves the tile's page and those of its child tiles into STPyramid.DumpFolder.
     * 
     * @throws Exception 
     */
    public void SaveTileWebPage() throws Exception
    {
        STPyramid.SaveTileWebPage(this, ChildTiles);
    }
    
    
    
    //
    // Helpers
    //
    
    private static double Clamp(double Value, double Min, double Max)
    {
        return Math.max(Min, Math.min(Max, Value));
    }
    
    
    private static double[] Reverse(double[] Values)
    {
        double[]    Result;
        int         i;
        
        Result = new double[Values.length];
        for(i = 0; i < Values.length; ++i)
            Result[i] = Values[Values.length - 1 - i];
        return Result;
    }
    
    
    private static double[][] ToArrays(ArrayList<double[]> ThePoints)
    {
        double[][]  Result;
        int         i;
        
        // The layout is {Xs, Ys}: points (1,2) and (3,4) give {{1,3},{2,4}}.
        Result = new double[2][ThePoints.size()];
        for(i = 0; i < ThePoints.size(); ++i)
        {
            Result[0][i] = ThePoints.get(i)[0];
            Result[1][i] = ThePoints.get(i)[1];
        }
        return Result;
    }
    
    
    private static ArrayList<double[]> ToPoints(double[][] TheArrays)
    {
        ArrayList<double[]>     Result;
        int         i;
        
        Result = new ArrayList<double[]>();
        for(i = 0; i < TheArrays[0].length; ++i)
            Result.add(new double[] {TheArrays[0][i], TheArrays[1][i]});
        return Result;
    }
}
