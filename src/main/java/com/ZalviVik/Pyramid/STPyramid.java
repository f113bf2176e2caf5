package com.ZalviVik.Pyramid;

import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegionArea;
import com.ZalviVik.Vector.STRegions;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.FileOutputStream;

/**
 * A pyramid or series of tiles used to represent a large dataset.
 */
public class STPyramid extends STBase 
{
    /**
     * The different types of pyramids.
     */
    public enum TYPE
    {
        NONE("None"),
        REGIONS("Regions"),
        POINTS("Points"),
        RASTER("Raster"),
        RASTER_DATA("Raster Data");
    
        String  Name;
        private TYPE(String NewName) { Name = NewName; } 
    }
    
    /**
     * The parent layer this pyramid belongs to.
     */
    private STLayer     TheParent = null;
    
    /**
     * The type of pyramid.
     */
    private TYPE        Type = TYPE.NONE;
    
    /**
     * The type of region content (Generals, closed elements, edges, etc. See STRegions).
     */
    private STRegion.TYPE   RegionType = STRegion.TYPE.NONE;
    
    /**
     * The resampling method.
     */
    private STSample.METHOD     SampleMethod = STSample.METHOD.BILINEAR;

    
    /**
     * The width of a tile in pixels;
     */
    private int     TileWidthInPixels = 256;
        
    /**
     * The tolerance used for simplifying edges and points;
     */
    private double  ToleranceFactor = 1.0;
    
    
    /**
     * The left border of the pyramid in reference units.
     */
    double  RefLeft = -1.0;
    
    /**
     * The right border of the pyramid in reference units.
     */
    double  RefRight = -1.0;
    
    /**
     * The bottom border of the pyramid in reference units.
     */
    double  RefBottom = -1.0;
    
    /**
     * The top border of the pyramid in reference units.
     */
    double  RefTop = -1.0;
   
    
    /**
     * The zoom level for the top tile.
     */
    private int     TopZoomLevel = 0;
    
    /**
     * The size in reference units of a tile (the pyramid is always square).
     */
    private double  TileRefWidth = 1.0;
    
    /**
     * The minimum global column.
     */
    private int     MinColumn = -1;
    
    /**
     * The number of columns.
     */
    private int     NumColumns = -1;
    
    /**
     * The minimum global row.
     */
    private int     MinRow = -1;
     
    /**
     * The number of rows.
     */
    private int     NumRows = -1;
    
    /**
     * The original bounds of the data in reference units.
     */
    private STBounds   OriginalBounds = null;
    

    /**
     * The array of tiles. The first index is the row and the second index is the column.
     * Some of the entries may be null.
     * Tiles are always saved with the upper left being zero (see GetLocalRow and GetLocalColumn).
     */
    private STTile[][]    Tiles = null;
    
    /**
     * Draw the bounds.
     */
    private boolean     DrawBounds = true;
    
    /**
     * Paint the location of a small tile.
     */
    private boolean     PaintLocation = true;
    
    
    /**
     * Remove tiny areas when creating vector polygons.
     */
    private boolean     RemoveTinyAreas = true;
    
    /**
     * The maximum number of steps to use when creating a tiled pyramid of rasters.
     */
    private int         MaxSteps = 5;
    
    /**
     * The min and max values across all the bands.
     */
    private double[]    OverallMinMaxes = null;
    
    
    
    /**
     * The folder to hold web pages created to debug tiles.
     */
    public static  String    DumpFolder = "C:\\inetpub\\wwwroot\\Temp\\";

    
 
    /**
     * Converts a global row to a local row. 
     * The global row increases upwards whereas the local one starts at the top.
     * 
     * @param GlobalRow     The global row.
     * @return              The local row.
     */
    private int GetLocalRow(int GlobalRow)
    {
        int     MaxRow;
        int     LocalRow;
        
        MaxRow = GetMaxRow();
        // Flips the axis so local row 0 is the top tile. For example, with MinRow 3 and NumRows 4,
        // MaxRow is 6, so global row 6 maps to local row 0 and global row 3 maps to local row 3.
        LocalRow = MaxRow - GlobalRow;
        return LocalRow;
    }
    
    
    /**
     * Converts a local to a global row. 
     * The local row starts at the top whereas the global one increases upwards.
     * 
     * @param LocalRow      The local row.
     * @return              The global row.
     */
    private int GetGlobalRow(int LocalRow)
    {
        int     MaxRow;
        int     GlobalRow;
        
        MaxRow = GetMaxRow();
        // This is the inverse of GetLocalRow. Both use the same MaxRow, so converting a row one
        // way and then back returns the original row.
        GlobalRow = MaxRow - LocalRow;
        return GlobalRow;
    }
        
    
    
    /**
     * Converts a global column to a local column.
     * 
     * @param GlobalColumn
     * @return The local column.
     */
    private int GetLocalColumn(int GlobalColumn)
    {
        int     LocalColumn;
        
        // Columns are not flipped, so local column 0 is MinColumn. For example, with MinColumn -2,
        // global column 0 maps to local column 2.
        LocalColumn = GlobalColumn - MinColumn;
        return LocalColumn;
    }
    
    
    /**
     * Converts a local column to a global column.
     * 
     * @param LocalColumn
     * @return The global column.
     */
    private int GetGlobalColumn(int LocalColumn)
    {
        int     GlobalColumn;
        
        GlobalColumn = MinColumn + LocalColumn;
        return GlobalColumn;
    }
    
    
  
    /**
     * Gets the tile corresponding to the given global row and column.
     * Create new tiles if necessary.
     * 
     * @param ZoomLevel
     * @param GlobalColumn
     * @param GlobalRow
     * @return The tile.
     */
    private STTile GetTileFromGlobal(int ZoomLevel, int GlobalColumn, int GlobalRow)
    {
        STTile      ResultTile;
        double      TileMinX, TileMaxX;
        double      TileMinY, TileMaxY;
        int         LocalRow, LocalColumn;
        
        // The global row and column must lie inside the pyramid's range, or the index goes out of
        // bounds. Only CreateRasterTiles clamps its range before calling this.
        LocalRow = GetLocalRow(GlobalRow);
        LocalColumn = GetLocalColumn(GlobalColumn);
        
        // Row arrays are created lazily, so any row may still be null until one of its tiles is
        // requested.
        if(Tiles[LocalRow] == null)
            Tiles[LocalRow] = new STTile[NumColumns];
        
        // Each tile is created once and reused afterwards. Its reference bounds come from its
        // global position, not its local one.
        if(Tiles[LocalRow][LocalColumn] == null)
        {
            TileMinX = GetTileRefMinX(GlobalColumn);
            TileMaxX = GetTileRefMaxX(GlobalColumn);
            TileMinY = GetTileRefMinY(GlobalRow);
            TileMaxY = GetTileRefMaxY(GlobalRow);
        
            Tiles[LocalRow][LocalColumn] = new STTile(this, TileMinX, TileMaxX, TileMinY, TileMaxY);
            Tiles[LocalRow][LocalColumn].SetLocation(ZoomLevel, GlobalColumn, GlobalRow);
        }
        
        ResultTile = Tiles[LocalRow][LocalColumn];
        return ResultTile;
    }
    
    
    
    /**
     * Gets the left border of the tile in reference units.
     * 
     * @param GlobalColumn      The global column index.
     * @return                  The minX in reference units.
     */
    private double GetTileRefMinX(int GlobalColumn)
    {
        double      TileMinX;
        
        // A tile's left edge is its column times the tile width. For example, column -1 at width
        // 128 starts at -128.
        TileMinX = GlobalColumn * TileRefWidth;
        return TileMinX;
    }
    
    
    /**
     * Gets the right border of the tile in reference units.
     * 
     * @param GlobalColumn      The global column index.
     * @return                  The maxX in reference units.
     */
    private double GetTileRefMaxX(int GlobalColumn)
    {
        double      TileMinX, TileMaxX;
               
        TileMinX = GetTileRefMinX(GlobalColumn);
        TileMaxX = TileMinX + TileRefWidth;
        return TileMaxX;
    }
    
    
    /**
     * Gets the bottom border of the tile in reference units.
     * 
     * @param GlobalRow  The global row index.
     * @return           The minY in reference units.
     */
    private double GetTileRefMinY(int GlobalRow)
    {
        double      TileMinY;
        
        TileMinY = GlobalRow * TileRefWidth;
        return TileMinY;
    }
    
    
    /**
     * Gets the top border of the tile in reference units.
     * 
     * @param GlobalRow  The global row index.
     * @return           The maxY in reference units.
     */
    private double GetTileRefMaxY(int GlobalRow)
    {
        double      TileMinY, TileMaxY;
        
        TileMinY = GetTileRefMinY(GlobalRow);
        TileMaxY = TileMinY + TileRefWidth;
        return TileMaxY;
    }
    
    
    
    
    /**
     * Add regions or polygons to the tiles.
     *      
     * @param TheRegions The regions to process.
     * @throws Exception 
     */
    private void AddRegionsToTiles(STRegions TheRegions) throws Exception
    {
        STTileEdge  TheEdge;
        STRegion    TheRegion;
        STRegionArea    TheRegionArea;
        int         NumPoly;
        int[]       RegionPolyEdgeIndexes;
        boolean[]     RegionPolyEdgeDirections;
        boolean[]     NewEdgeInTiles;
        STTile      TheChildTile;
        STEdgeInfo  TheEdgeInfo;
        boolean     EdgeContainedInChildTile;
        int[][]     NewEdgeIndexArray;
        int[]       NewEdgeIndexes;
        int         NumNewEdgeIndexes;
        int         i;
        int         Row, Column;
        
        int                 MaxAreas;
        int                 PolyIndex;
        
        STEdges             TheRegionEdges;
        int                 MaxEdges, EdgeIndex;
        double[][]          TheEdgeCoordinates;
        double[]            Xs, Ys;
        boolean             Closed;
        
        int             MaxFeatures, LayerFeatureIndex;
        int             LayerAreaIndex;
        
        
        // Note that the zoom row and column have been set so no need to pass them.
        MaxFeatures = TheRegions.GetMaxRegions();
        if(MaxFeatures > 0)
        {
            TheRegionEdges = TheRegions.GetEdges();
            MaxEdges = TheRegionEdges.GetMaxEdges();

            // Loop over all child tiles. 
            // Note that some of these may be blank except for sub-tiles.
            for(Row = MinRow; Row < MinRow + NumRows; ++Row)
            {
                for(Column = MinColumn; Column < MinColumn + NumColumns; ++Column)
                {
                    TheChildTile = GetTileFromGlobal(TopZoomLevel, Column, Row);

                    // Process all the edges contained in the child tile.
                    // These will become sub-elements.
                    NewEdgeIndexArray = new int[MaxEdges][];
                    NewEdgeInTiles = new boolean[MaxEdges];
                    for(EdgeIndex = 0; EdgeIndex < TheRegionEdges.GetMaxEdges(); ++EdgeIndex)
                    {
                        TheEdgeCoordinates = TheRegionEdges.GetCoordinatesInEdge(EdgeIndex);

                        // Edges with no coordinates, or with an empty X array, leave their entries
                        // null or false.
                        if( TheEdgeCoordinates != null)
                        {
                            Closed = TheRegionEdges.GetEdgeClosed(EdgeIndex);
                            
                            Xs = TheEdgeCoordinates[0];
                            Ys = TheEdgeCoordinates[1];

                            if( Xs.length > 0)
                            {
                                TheEdge = new STTileEdge(null, Closed);
                                TheEdge.SetCoordinates(Xs, Ys, Xs.length);
                                
                                TheEdgeInfo = TheChildTile.ProcessEdgeInTile(TheEdge);
                                EdgeContainedInChildTile = TheEdgeInfo.GetEdgeContainedInTile();
                                
                                NewEdgeInTiles[EdgeIndex] = EdgeContainedInChildTile;

                                NumNewEdgeIndexes = TheEdgeInfo.GetNumEdgeIndexes();
                                NewEdgeIndexes = TheEdgeInfo.GetEdgeIndexes();

                                // Only edges that the tile split into one or more pieces get an
                                // index array. The other entries stay null.
                                if( NumNewEdgeIndexes > 0 )
                                {                      
                                    NewEdgeIndexArray[EdgeIndex] = new int[NumNewEdgeIndexes];

                                    for(i=0; i < NumNewEdgeIndexes; ++i)
                                    {
                                        try
                                        {
                                            NewEdgeIndexArray[EdgeIndex][i] = NewEdgeIndexes[i];
                                        }
                                        catch (Exception e)
                                        {
                                            throw e;
                                        }
                                    }
                                }
                            }
                        }
                    }
      
                    Closed = false;
                    // Only ELEMENTS regions are built as closed polygons. All other region types
                    // pass Closed as false.
                    if(RegionType == STRegion.TYPE.ELEMENTS)
                        Closed = true;

                    // Now process the polygons one at a time.
                    for(LayerFeatureIndex = 0; LayerFeatureIndex < MaxFeatures; ++LayerFeatureIndex)
                    {
                        TheRegion = TheRegions.GetRegion(LayerFeatureIndex);
                        
                        // Process the Layer Features.
                        MaxAreas = TheRegion.GetMaxSubareas();
                        for(LayerAreaIndex = 0; LayerAreaIndex < MaxAreas; ++LayerAreaIndex)
                        {
                            TheRegionArea = TheRegion.GetArea(LayerAreaIndex);
                               
                            // Process the Rings or Sub-Areas.
                            if(TheRegionArea != null)
                            {
                                NumPoly = TheRegionArea.GetNumPolys();
                                if(NumPoly > 0 )
                                {
                                    for(PolyIndex=0; PolyIndex < NumPoly; ++PolyIndex)
                                    {
                                        RegionPolyEdgeIndexes = TheRegionArea.GetEdgeIndexes(PolyIndex);
                                        RegionPolyEdgeDirections = TheRegionArea.GetEdgesDirections(PolyIndex);

                                        TheChildTile.AddPolysFromEdgeIndexes(LayerFeatureIndex, 
                                                        LayerAreaIndex, RegionPolyEdgeIndexes, 
                                                        RegionPolyEdgeDirections, NewEdgeIndexArray, 
                                                        NewEdgeInTiles, Closed);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    

    
    
    /**
     * Adds the parent layer features or polygons to the child tiles down to the bottom of the tree.
     * 
     * @param TheProgressDialog  A dialog to track progress.
     * @param TheRegions         The region to process.
     * @throws Exception 
     */
    private void AddToChildTiles(STProgressDialog TheProgressDialog, STRegions TheRegions) throws Exception
    {     
        STTile      TheParentTile;
        int         CurrentTile, MaxTiles;
        int         i;
        int         NumProgressSteps;
        int         Row, Column;
        
        
        // Process all the child tiles below each top tile.
        if(Tiles != null)
        {      
            MaxTiles = 0;
            CurrentTile = 0;
            // The progress estimate always covers 4 levels, whatever SetMaxSteps was given.
            NumProgressSteps = 4;
            
            for(i=0; i < NumProgressSteps; ++i)
            {
                // Estimate the number of tiles over the first few levels for the progress display.
                MaxTiles += NumRows * NumColumns * (int) Math.pow(4.0, i);
            }
            
            for(Row=0; Row < NumRows; ++Row)
            {
                for(Column=0; Column < NumColumns; ++Column)
                {
                    if(Tiles[Row] != null)
                    {
                        TheParentTile = Tiles[Row][Column];
                        if(TheParentTile != null)
                        {
                            // The running CurrentTile count is passed into each tile and returned
                            // by it, so progress carries on from one top tile to the next.
                            CurrentTile = TheParentTile.AddToChildTiles(0, TheProgressDialog, MaxTiles, CurrentTile);                       
                        }
                    }
                }
            }
        }
    }

    
    

   
    /**
     * Create a tiled pyramid of vector tiles from regions.
     * 
     * @param TheProgressDialog A dialog to track progress.
     * @param TheRegions        The regions to process.
     * @throws Exception 
     */
    private void CreateVectorTiles(STProgressDialog TheProgressDialog, STRegions TheRegions) throws Exception
    {
        // Add this layer's regions to the appropriate zoom tiles.
        AddRegionsToTiles(TheRegions);
                
        // Split the regions down further levels.
        AddToChildTiles(TheProgressDialog, TheRegions);
    }
    
  

    /**
     * Add the points to the tiles.
     *      
     * @param TheProgressDialog A dialog to track progress.
     * @param TheLayer          The point layer to process.        
     * @throws Exception 
     */
    private void CreatePointTiles(STProgressDialog TheProgressDialog, STLayerPoint TheLayer) throws Exception
    {
        STTile      TheChildTile;
        int         NumFeatures;
        double[]    Xs, Ys, Zs;
        int[]       FeatureIndexes;
        int         NumClusters;
        int         i;
        int         Row, Column;
        
        // Note that the zoom row and column have been set so no need to pass them.
        NumFeatures = TheLayer.GetNumFeatures();
        if(NumFeatures > 0)
        {
            Xs = TheLayer.GetXs();
            Ys = TheLayer.GetYs();
            Zs = TheLayer.GetZs();
            // NumClusters is taken from the length of the Xs array, not from NumFeatures.
            NumClusters = Xs.length;

            // Every point starts as its own cluster, with its index as its feature index.
            FeatureIndexes = new int[NumClusters];
            for(i=0; i < NumClusters; ++i)
                FeatureIndexes[i] = i;

            for(Row = MinRow; Row < MinRow + NumRows; ++Row)
            {
                for(Column = MinColumn; Column < MinColumn + NumColumns; ++Column)
                {
                    TheChildTile = GetTileFromGlobal(TopZoomLevel, Column, Row);
                    
                    // Process points/features in tile.
                    TheChildTile.ProcessPoints(0, Xs, Ys, Zs, FeatureIndexes, NumClusters);
                }
            }
        }
    }
    
    
    /**
     * Create the raster tiles.
     * 
     * @param TheProgressDialog A dialog to track progress.
     * @param TheRaster
     * @throws Exception 
     */
    private void CreateRasterTiles(STProgressDialog TheProgressDialog, STRaster TheRaster) throws Exception
    {
        STTile      TheTile;
        double[][]  MinMaxes;
               
        int         CurrentTile;
                
        STBounds    TheAreaBounds;
        
        double      AreaRefMinY;
        double      AreaRefMaxY;
        double      AreaRefMinX;
        double      AreaRefMaxX;
        int         GlobalBottomRow, GlobalTopRow;
        int         GlobalLeftColumn, GlobalRightColumn;
        int         GlobalRow, GlobalColumn;
        
        
        // Get overall min maxes.
        MinMaxes = TheRaster.GetMinMaxes();
        // The min and max values are stored before any tile processing, because tiles can read
        // them through GetOverallMinMaxes.
        OverallMinMaxes = STRaster.GetOverallMinMaxes(MinMaxes); 
        
        TheAreaBounds = TheRaster.GetBounds();
        
        AreaRefMinY = TheAreaBounds.GetYMin();
        AreaRefMaxY = TheAreaBounds.GetYMax();
        AreaRefMinX = TheAreaBounds.GetXMin();
        AreaRefMaxX = TheAreaBounds.GetXMax();
        
        // Clip the area to the pyramid bounds.
        if(AreaRefMinY < RefBottom)
            AreaRefMinY = RefBottom;
        if(AreaRefMaxY > RefTop)
            AreaRefMaxY = RefTop;
        if(AreaRefMinX < RefLeft)
            AreaRefMinX = RefLeft;
        if(AreaRefMaxX > RefRight)
            AreaRefMaxX = RefRight;

        GlobalBottomRow = (int) Math.floor(AreaRefMinY / TileRefWidth);
        // A MaxY that lies exactly on RefTop floors to MaxRow + 1, which is outside the local
        // range, so the top row and right column are kept inside it.
        GlobalTopRow = Math.min((int) Math.floor(AreaRefMaxY / TileRefWidth), GetMaxRow());
        
        GlobalLeftColumn = (int) Math.floor(AreaRefMinX / TileRefWidth);
        GlobalRightColumn = Math.min((int) Math.floor(AreaRefMaxX / TileRefWidth), GetMaxColumn());
        
        // This creates the top tile objects as needed, one object per tile.
        for(GlobalRow = GlobalBottomRow; GlobalRow <= GlobalTopRow; ++GlobalRow )
        {
            for(GlobalColumn = GlobalLeftColumn; GlobalColumn <= GlobalRightColumn; ++GlobalColumn)
            {
                TheTile = GetTileFromGlobal(TopZoomLevel, GlobalColumn, GlobalRow);
                TheTile.ProcessRasterInTile(TheRaster, SampleMethod, Type, TileWidthInPixels);  
            }
        }

            
        if(Tiles != null)
        {
            // Child levels are built only when MaxSteps is above 1. Otherwise only the top tiles
            // hold raster data.
            if(MaxSteps > 1)
            {
                int     Row, Column;
                int     NumTiles;

                NumTiles = NumRows * NumColumns;
                
                for(Row=0; Row < NumRows; ++Row)
                {
                    for(Column=0; Column < NumColumns; ++Column)
                    {
                        if(Tiles[Row] != null)
                        {
                            STTile      TheParentTile;

                            TheParentTile = Tiles[Row][Column];
                
                            // Display progress to the user.
                            if(TheProgressDialog != null)
                            {
                                // The progress position is the tile's place in row-major order
                                // over the local grid.
                                CurrentTile = (Row * NumColumns) + Column;
                                TheProgressDialog.SetProgress(0, NumTiles, CurrentTile);
                                TheProgressDialog.SetMessage("Converting top tile " + (CurrentTile + 1) + " of " + NumTiles + " tiles");
                            }
                            
                            if(TheParentTile != null)
                                TheParentTile.AddToChildTiles(0, TheRaster, SampleMethod, Type, TileWidthInPixels);
                        }
                    }
                }
            }
        }
    }
    
    
    
    
    
    /**
     * Clones this object.
     * 
     * @return A copy of this object.
     */
    @Override
    public Object clone()
    {
        STPyramid  TheClone;
        
        int         Row, Column;
        STTile      TheTile;
        
        
        TheClone = null;
        try {
            // This does a shallow copy then copies the non-object members.
            TheClone = (STPyramid) super.clone();

            // Need to deep copy the tiles.
            if(Tiles != null)
            {
                // The clone gets a row array wherever the source has one; null rows stay null.
                TheClone.Tiles = new STTile[Tiles.length][];
                
                for(Row = 0; Row < Tiles.length; ++Row)
                {
                    if(Tiles[Row] != null)
                    {
                        TheClone.Tiles[Row] = new STTile[Tiles[Row].length];
                        for(Column = 0; Column < Tiles[Row].length; ++Column)
                        {
                            TheTile = Tiles[Row][Column];
                            if(TheTile != null)
                                TheClone.Tiles[Row][Column] = (STTile)  TheTile.clone();
                        }
                    }
                }
            }
        } catch (Exception e) {
            STReport.Error(e);
        }
            
        return TheClone;
    }
    
    
    /**
     * Get the parent.
     * 
     * @return The parent or null if top object.
     */
    @Override
    public STBase   GetParent()
    {
        return TheParent;
    }
    
    
    /**
     * Gets the properties of the object specific ones that are not in a dialog but saved to a file.
     * 
     * @param TheProperties     An empty properties structure.
     * @throws Exception 
     */
    @Override
    public void GetProperties(STProperties TheProperties) throws Exception
    {
    }
 
    
    
    /**
     * Gets all the attributes of contained objects as a string.
     * 
     * @param CounterOutput         The current output position of the contained object.
     * @throws Exception 
     */
    @Override
    public String GetContainedObjectsProperties(int CounterOutput) throws Exception
    {
        String      TheContent;
        
        // This method adds nothing of its own to the base class output.
        TheContent = super.GetContainedObjectsProperties(CounterOutput);
        
        return TheContent;
    } 
    

    
    /**
     * Sets the properties of the object specific ones.
     * 
     * @param TheProperties     The new properties.
     * @throws Exception 
     */
    @Override
    public void SetProperties(STProperties TheProperties) throws Exception
    { 
    }
 
    
    /**
     * Sets the attributes of contained objects as a string.
     * 
     * @param ContainedObjectClassName  The name of the object class to set.
     * @param ContainerClassName        The name of the container object class.
     * @param ObjectName                The name of the container object.
     * @param TheString                 A delimited string.
     * @param CounterInput              The current input position of the contained object.
     * @throws Exception 
     */
    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int CounterInput) throws Exception
    {
        // Make sure the container is this object.
        if(ContainerClassName.equals(STRegions.class.getSimpleName()))
        {
            // STRegions.
            if(ContainedObjectClassName.equals(STRegion.class.getSimpleName()))
            {
            }
        }
        else
            CounterInput = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, CounterInput);
            
        return CounterInput;
    }
    
    
    
             
    
    /**
     * Get a string summarizing the information of the tiles for the given bounds.
     * 
     * @param TheView
     * @param TheBounds
     * @return The information.
     * @throws Exception 
     */
    public String GetInfo(STView TheView, STBounds TheBounds) throws Exception
    {
        String      Info;
        
        int         Row, Column;
        STTile      TheTile;
        
        
        Info = "";
        
        if(Tiles != null)
        {
            for(Row = 0; Row < Tiles.length; ++Row)
            {
                if(Tiles[Row] != null)
                {
                    for(Column = 0; Column < Tiles[Row].length; ++Column)
                    {
                        TheTile = Tiles[Row][Column];
                        if(TheTile != null)
                        {
                            Info += TheTile.GetInfo(TheView, TheBounds);
                        }
                    }
                }
            }
        }
            
        return Info;  
    }

 
    
    /**
     * Sets the pyramid region type.
     * @param New 
     */
    public void SetRegionType(STRegion.TYPE New) { RegionType = New; }
    
    
    /**
     * Gets the region type.
     * @return The type.
     */
    public STRegion.TYPE GetRegionType() { return RegionType; }
    
    
    /**
     * The type of pyramid (regions, points, etc.). See STPyramid.
     * @return 
     */
    public STPyramid.TYPE GetType() { return Type; }
 
    /**
     * Sets remove tiny areas (used for vector tile pyramids).
     * @param New 
     */
    public void SetRemoveTinyAreas(boolean New) { RemoveTinyAreas = New; }
    
    /**
     * Gets remove tiny areas (used for vector tile pyramids)
     * @return 
     */
    public boolean GetRemoveTinyAreas() { return RemoveTinyAreas; }
    
    
    /**
     * Sets the maximum number of steps used when processing a raster tile pyramid.
     * @param New 
     */
    public void SetMaxSteps(int New) { MaxSteps = New; }
    
    
    /**
     * Gets the maximum number of steps used when processing a raster tile pyramid.
     * @return 
     */
    public int GetMaxSteps() { return MaxSteps; }
    

    
    /**
     * Sets the resampling method. See STSample.
     * @param New 
     */
    public void SetSampleMethod(STSample.METHOD New) { SampleMethod = New; }
    
    /**
     * Gets the resampling method. See STSample.
     * @return 
     */
    public STSample.METHOD GetSampleMethod() { return SampleMethod; }
    
    
    
    /**
     * Sets draw the bounds.
     * @param New 
     */
    public void SetDrawBounds(boolean New) { DrawBounds = New; }
    
    /**
     * Gets draw the bounds.
     * @return 
     */
    public boolean GetDrawBounds() { return DrawBounds; }

   
    
    /**
     * Sets paint the location of a small tile.
     * @param New 
     */
    public void SetPaintLocation(boolean New) { PaintLocation = New; }
    
    /**
     * Gets paint the location of a small tile.
     * @return 
     */
    public boolean GetPaintLocation() { return PaintLocation; }
    


    
    /**
     * Gets the bounds of the pyramid in reference units.
     * 
     * @return  The bounds.
     */
    public STBounds GetBounds()
    {
        STBounds    TheBounds;
        
        // Bounds are built from the top-left corner, so the height is RefBottom - RefTop, which is
        // negative.
        TheBounds = new STBounds(RefLeft, RefTop, RefRight - RefLeft, RefBottom - RefTop);
        return TheBounds;
    }
    
    
    /**
     * Gets the top level zoom.
     * @return 
     */
    public int GetTopZoomLevel() { return TopZoomLevel; }
    
    /**
     * Gets the tile width in reference units.
     * @return 
     */
    public double GetTileRefWidth() { return TileRefWidth; }
    
    /**
     * Gets the minimum global column.
     * @return 
     */
    public int GetMinColumn() { return MinColumn; }
    
    /**
     * Gets the maximum global column.
     * @return 
     */
    public int GetMaxColumn() { return MinColumn + NumColumns - 1; }
    
    /**
     * Gets the number of local columns.
     * @return 
     */
    public int GetNumColumns() { return NumColumns; }
    
    /**
     * Gets the minimum global row.
     * @return 
     */
    public int GetMinRow() { return MinRow; }
    
    /**
     * Gets the maximum global row.
     * @return 
     */
    public int GetMaxRow() { return MinRow + NumRows - 1; }
    
    /**
     * Gets the number of local rows.
     * @return 
     */
    public int GetNumRows() { return NumRows; }
    
    
    
    /**
     * Sets the tolerance factor used for generalization/simplification.
     * @param NewToleranceFactor 
     */
    public void SetToleranceFactor(double NewToleranceFactor) { ToleranceFactor = NewToleranceFactor; }
    
    /**
     * Get the tolerance factor used for generalization/simplification.
     * @return 
     */
    public double GetToleranceFactor() { return ToleranceFactor; }

    
    /**
     * Gets the minimum and maximum values across all data bands.
     * 
     * @return The overall min and max.
     */
    public double[] GetOverallMinMaxes() { return OverallMinMaxes; }
    
    
    /**
     * Gets the original bounds (in reference units) of the data.
     * 
     * @return  The bounds.
     */
    public STBounds GetOriginalBounds() { return OriginalBounds; }

    
    
    /**
     * Determines the zoom level based on the data bounds.
     *  
     * @param TheInput The data.
     */
    public void ComputeZoomLevel(STContentBounded TheInput) throws Exception
    {
        double  RefWidth, RefHeight;
        double  MaxWidth;
        STBounds    TheBounds;

        // Compute the zoom level based on the larger of width and height of the reference area.
        // The height is negative in the bounds.
        TheBounds = TheInput.GetBounds();  
        RefWidth = TheBounds.GetWidth();
        RefHeight = TheBounds.GetHeight();
        MaxWidth = RefWidth;
        if (MaxWidth < (-RefHeight))
            MaxWidth = (-RefHeight);
        
        // Start at a low zoom and step up until the tile is no wider than the data.
        TopZoomLevel = -20;
        // Steps up from zoom -20 until the tile width 256 / 2^zoom is no more than MaxWidth. For
        // example, with MaxWidth 1000, zoom -2 gives 1024, which is too wide, and zoom -1 gives
        // 512, so TopZoomLevel ends at -1. Data with no width or height, such as a single point,
        // keeps zoom -20.
        while((MaxWidth > 0) && (256 / Math.pow(2.0, TopZoomLevel) > MaxWidth))
            ++TopZoomLevel;

        SetTopZoomLevel(TopZoomLevel, TheInput);
    }
    
    
    /**
     * Sets the top zooms level to the given value.
     * 
     * @param NewZoomLevel
     * @param TheInput  The input that defines the bounds.
     */
    public void SetTopZoomLevel(int NewZoomLevel, STContentBounded TheInput) throws Exception
    {
        STBounds    TheBounds;
        double      MinX,  MaxX;
        double      MinY,  MaxY;
        
        int         MaxColumn, MaxRow;
                
        TopZoomLevel = NewZoomLevel;
        // TileRefWidth halves with each zoom step: zoom 0 gives 256, zoom 1 gives 128 and zoom -1
        // gives 512. The column, row and border values below all depend on it, so TopZoomLevel
        // must be set first.
        TileRefWidth = 256 / Math.pow(2, TopZoomLevel);
        
        // Get the bounds of the data and its top row and column.
        TheBounds = TheInput.GetBounds();
        OriginalBounds = (STBounds) TheBounds.clone();
        MinX = TheBounds.GetXMin();
        MaxX = TheBounds.GetXMax();
        MinY = TheBounds.GetYMin();
        MaxY = TheBounds.GetYMax();
            
        // Get the column and row coordinates for this zoom level.       
        MinColumn = (int) Math.floor(MinX / TileRefWidth);
        MaxColumn = (int) Math.floor(MaxX / TileRefWidth);
        NumColumns = MaxColumn - MinColumn + 1;
        RefLeft = MinColumn * TileRefWidth;
        // The borders snap outward to whole tiles, so RefLeft to RefRight always covers the data.
        // For example, MinX 10 and MaxX 300 at width 128 give columns 0 to 2, and the span runs 0
        // to 384.
        RefRight = (MaxColumn + 1) * TileRefWidth;
            
        MinRow = (int) Math.floor(MinY / TileRefWidth);
        MaxRow = (int) Math.floor(MaxY / TileRefWidth);
        // NumRows sizes the first dimension of Tiles in Setup. Global rows increase upward, so
        // MinRow is the bottom row of the pyramid.
        NumRows = MaxRow - MinRow + 1;
        RefBottom = MinRow * TileRefWidth;
        RefTop = (MaxRow + 1) * TileRefWidth;       
    }
    
 
    
    
    
    /**
     * Populate a tile pyramid by placing each thing in the correct smallest tiles and then summarizing up the levels.
     * 
     * @param TheDialog     The progress dialog if one is being used.
     * @param TheInput      The input data.
     * @param TheOutputLayer The output layer holding this pyramid.
     * @throws Exception 
     */
    public void Setup(STProgressDialog TheDialog, STContentBounded TheInput, STLayer TheOutputLayer) throws Exception
    {
        STTable     TheTable;
        
        
        // Compute the top zoom level if not already set.
        if(OriginalBounds == null)
            ComputeZoomLevel(TheInput);
        
        // Create the new pyramid and add the regions to the small child tiles. Then
        // group the tiles into their summary parents.
   
        Tiles = new STTile[NumRows][];
        
        if( TheInput instanceof STLayerRegions)
        {
            STLayerRegions      TheLayerRegions;
            STRegions           TheRegions;
            
            // Set the type first for subsequent methods.
            Type = STPyramid.TYPE.REGIONS;
            
            TheLayerRegions = (STLayerRegions) TheInput;
            TheRegions = TheLayerRegions.GetRegions();
                        
            SetRegionType(TheRegions.GetType());
                        
            CreateVectorTiles(TheDialog, TheRegions);
            
            // Copy the table.
            TheTable = TheLayerRegions.GetTable();
            if(TheTable != null)
                TheTable = (STTable) TheTable.clone();
            
            TheOutputLayer.SetTable(TheTable);
        }
        else if( (TheInput instanceof STLayerPoint) )
        {
            STLayerPoint    TheLayer;
            
            // Set the type first for subsequent methods.
            Type = STPyramid.TYPE.POINTS;
            
            TheLayer = (STLayerPoint) TheInput;

            CreatePointTiles(TheDialog, TheLayer);   

            // Copy the table.
            TheTable = TheLayer.GetTable();
            if(TheTable != null)
                TheTable = (STTable) TheTable.clone();
            
            TheOutputLayer.SetTable(TheTable);
        }
        else if (TheInput instanceof STRaster)
        {
            STRaster    TheRaster;
             
            TheRaster = (STRaster) TheInput;
            
            // Set the type first for subsequent methods.
            Type = STPyramid.TYPE.RASTER;
            // Only 3-band UINT8 rasters count as image rasters. Any other data type or band count
            // is treated as raster data.
            if( TheRaster.GetDataType() != STRaster.DATA_TYPE.UINT8 || TheRaster.GetNumBands() != 3 )
                Type = STPyramid.TYPE.RASTER_DATA;
            
            CreateRasterTiles(TheDialog, TheRaster);                  
        }
        else
        {
            // Any other input is cast to STLayerRaster, so an unsupported input type throws
            // ClassCastException here.
            STLayerRaster   TheLayerRaster;
            STRaster        TheRaster;
             
            TheLayerRaster = (STLayerRaster) TheInput;
            TheRaster = TheLayerRaster.GetRaster();

            // Set the type first for subsequent methods.
            Type = STPyramid.TYPE.RASTER;
            if( TheRaster.GetDataType() != STRaster.DATA_TYPE.UINT8 || TheRaster.GetNumBands() != 3 )
                Type = STPyramid.TYPE.RASTER_DATA;
            
            CreateRasterTiles(TheDialog, TheRaster);  
            
            // No table in raster.
        }
 
        // The parent is assigned only after tile creation succeeds. If tile creation throws,
        // GetParent still returns the previous parent.
        TheParent = TheOutputLayer;
    }
    
    
    /**
     * Paint each of the tile in the pyramid.
     * 
     * @param TheView    The view.
     * @param ThePainter The output painter.
     * @throws Exception 
     */
    public void Paint(STView TheView, STPainter ThePainter) throws Exception 
    {
        STTile          TheTile;
        STBounds        TheTileBounds;
        STBounds        TheViewBounds;
        
        int             Row, Column;
       
        
        TheViewBounds = TheView.GetBounds();
        if(Tiles != null)
        {
            for(Row = 0; Row < Tiles.length; ++Row)
            {
                if(Tiles[Row] != null)
                {
                    for(Column = 0; Column < Tiles[Row].length; ++Column)
                    {
                        TheTile = Tiles[Row][Column];
                        if(TheTile != null)
                        {
                            TheTileBounds = TheTile.GetBounds();
                            // Only tiles that overlap the view are painted.
                            if(TheViewBounds.Overlaps(TheTileBounds))
                                TheTile.Paint(TheView, ThePainter);
                        }          
                    }
                }
            }
        }
    }
    
    
    
    /**
     * Saves the tiled pyramid to JSON. TheProcess provides progress feedback and a way to stop.
     * 
     * @param TheProcess    The process/progress displayer.
     * @param OutputFolderPath  The path to the folder for the tiles.
     * @throws java.lang.Exception
     */
    public void SaveToJSON(STProcess TheProcess, String OutputFolderPath) throws Exception
    {
        int     TotalTiles;
        int     NumTiles;
        int     Row, Column;
        int     GlobalRow, GlobalColumn;
        
        NumTiles = 0;
        TotalTiles = 0;
        try
        {
            TheProcess.StartProgress("Saving to tiles", "");
            TheProcess.UpdateProgress("Determining the number of tiles", 0, 100, 1);

            // All tiles are counted first so the progress total is known before any file is
            // written.
            for(Row = 0; Row < NumRows; ++Row)
            {
                for(Column = 0; Column < NumColumns; ++Column)
                {
                    // Row arrays are created lazily, so a row may still be null.
                    if( (Tiles[Row] != null) && (Tiles[Row][Column] != null))
                        TotalTiles += Tiles[Row][Column].GetNumTiles();
                }
            }
            
            for(Row = 0; Row < NumRows; ++Row)
            {
                for(Column = 0; Column < NumColumns; ++Column)
                {
                    // Get the global row and column.
                    GlobalRow = GetGlobalRow(Row);
                    GlobalColumn = GetGlobalColumn(Column);
                    
                    if( (Tiles[Row] != null) && (Tiles[Row][Column] != null))
                        NumTiles = Tiles[Row][Column].SaveToJSON(OutputFolderPath, TopZoomLevel, GlobalColumn, GlobalRow, TheProcess, TotalTiles, NumTiles);
                }
            }
        }
        finally
        {
            // Progress is always ended, even when saving throws.
            TheProcess.EndProgress();
        }
    }
    
    
    
    
    
    /**
     * For debugging.
     * 
     * @param ChildTiles
     * @param TheDataStream
     * @throws Exception 
     */
    private static void WriteChildTilesToHTML(STTile[][] ChildTiles, DataOutputStream TheDataStream) throws Exception
    {
        int     Row, Column;
        
        STStyle TempStyle = new STStyle(Color.RED, Color.WHITE);

        // Print out pyramid.
        if(ChildTiles != null)
        {
            TheDataStream.writeBytes("<table border='1'>\r\n");
            for(Row = 0; Row < ChildTiles.length; ++Row)
            {
                TheDataStream.writeBytes("<tr>\r\n");

                if(ChildTiles[Row] != null)
                {
                    for(Column = 0; Column < ChildTiles[Row].length; ++Column)
                    {
                        if( ChildTiles[Row][Column] != null)
                            ChildTiles[Row][Column].DumpTableTile(TheDataStream, TempStyle);
                    }
                }

                TheDataStream.writeBytes("</tr>\r\n");
            }
            TheDataStream.writeBytes("</table>\r\n");
        }
    }
    
    
    
    /**
     * For debugging.
     * Save the full page for each child.
     * @param TheTiles
     * @throws Exception 
     */
    protected static void SaveChildWebPages(STTile[][] TheTiles) throws Exception
    {
        STTile      TheTile;
        STTileFeature  TheFeature;
        
        int         Row, Column;

        if(TheTiles != null)
        {
            for(Row = 0; Row < TheTiles.length; ++Row)
            {
                if(TheTiles[Row] != null)
                {
                    for(Column = 0; Column < TheTiles[Row].length; ++Column)
                    {
                        if(TheTiles[Row][Column] != null)
                        {
                            TheTile = TheTiles[Row][Column];
                           
                            // REGIONS tiles are dumped when they have more than one subarea, or
                            // when their single subarea does not fully cover the tile. Other tiles
                            // are dumped only if they hold a raster.
                            if( (TheTile.GetParent().GetType() == STPyramid.TYPE.REGIONS))
                            {
                                if(TheTile.GetMaxSubareas() != 0)
                                {
                                    if(TheTile.GetMaxSubareas() == 1)
                                    {
                                        TheFeature = TheTile.GetSubarea(0);
                                        if(!TheFeature.GetTileIsInsideFeature())
                                            TheTile.SaveTileWebPage();
                                    }
                                    else
                                        TheTile.SaveTileWebPage();
                                }
                            }
                            else
                            {
                                if(TheTile.HaveRaster())
                                    TheTile.SaveTileWebPage();
                            }
                        }
                    }
                }
            }
        }
    }
    
    
    
    
    /**
     * For debugging.
     * Save the page for the tile and then the pages for its children.
     * @param TheTile
     * @param TheTiles
     * @throws Exception 
     */
    protected static void SaveTileWebPage(STTile TheTile, STTile[][] TheTiles) throws Exception
    {          
        FileOutputStream        TheFileStream;
        DataOutputStream        TheDataStream;
        String                  TheOutputPath;
                
        // File names use zoom, column and row, so a second tile with the same location overwrites
        // the first file.
        TheOutputPath = DumpFolder + "Tile_" + TheTile.GetZoomLevel() + "_" + TheTile.GetGlobalColumn() + "_" + TheTile.GetGlobalRow() + ".html";
        TheFileStream = new FileOutputStream(TheOutputPath);
        TheDataStream = new DataOutputStream(TheFileStream);

        // Start page
        TheDataStream.writeBytes("<html>\r\n");
        TheDataStream.writeBytes("<head>\r\n");
        TheDataStream.writeBytes("</head>\r\n");
        TheDataStream.writeBytes("<body>\r\n");

        TheTile.WriteTileHeaderToHTML(TheDataStream);      
        WriteChildTilesToHTML(TheTiles, TheDataStream);
            
        // End page
        TheDataStream.writeBytes("</body>\r\n");
        TheDataStream.writeBytes("</html>\r\n");

        TheDataStream.close();
        TheFileStream.close();

        // The child pages are written after this page is closed, so each file is complete before
        // the next is opened.
        SaveChildWebPages(TheTiles);
    }
   
    /**
     * For debugging.
     * 
     * @throws Exception 
     */
    public void SaveTopStepWebPage() throws Exception
    {
        FileOutputStream        TheFileStream;
        DataOutputStream        TheDataStream;
        String                  TheOutputPath;
       
        
        TheOutputPath = DumpFolder + "_TopStep.html";
        TheFileStream = new FileOutputStream(TheOutputPath);
        TheDataStream = new DataOutputStream(TheFileStream);

        // Start page
        TheDataStream.writeBytes("<html>\r\n");
        TheDataStream.writeBytes("<body>\r\n");

        TheDataStream.writeBytes("<h1>Top Step</h1>\r\n");
        TheDataStream.writeBytes("<ul>\r\n");
        TheDataStream.writeBytes("<li>Zoom Level: dev - Fix this</li>\r\n");
        TheDataStream.writeBytes("<li>Min Column: " + MinColumn + "</li>\r\n");
        TheDataStream.writeBytes("<li>Num Columns: " + NumColumns + "</li>\r\n");
        TheDataStream.writeBytes("<li>Min Row: " + MinRow + "</li>\r\n");
        TheDataStream.writeBytes("<li>Num Rows: " + NumRows + "</li>\r\n");
        TheDataStream.writeBytes("</ul>\r\n");
        WriteChildTilesToHTML(Tiles, TheDataStream);

        // End page
        TheDataStream.writeBytes("</body>\r\n");
        TheDataStream.writeBytes("</html>\r\n");

        TheDataStream.close();
        TheFileStream.close();

        // Starts the dump from the top tiles. SaveChildWebPages then writes a page for each tile
        // that passes its checks.
        SaveChildWebPages(Tiles);
    }
}
