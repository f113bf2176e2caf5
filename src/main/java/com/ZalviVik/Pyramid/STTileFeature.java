package com.ZalviVik.Pyramid;

import java.util.ArrayList;

/**
 * The part of one area of a layer feature that lies in a tile: closed polys (rings) for polygons,
 * or line pieces for lines. A tile that lies wholly inside the polygon holds no ring of its own
 * but covers the tile (see GetTileIsInsideFeature).
 */
public class STTileFeature implements Cloneable
{
    /**
     * The index of the feature in the layer (its table row).
     */
    int         FeatureIndex = -1;
    
    /**
     * The index of the area (sub-area) in the feature.
     */
    int         AreaIndex = -1;
    
    /**
     * True for polygons (rings), false for lines.
     */
    boolean     Closed = false;
    
    /**
     * True when the tile's own border is one more ring of the feature (an odd number of the
     * feature's rings run all the way around the tile).
     */
    boolean     CoversTile = false;
    
    /**
     * The rings or line pieces, each {Xs, Ys}.
     */
    ArrayList<double[][]>   Polys = new ArrayList<double[][]>();
    
    
    /**
     * Creates an empty part of a feature's area.
     * 
     * @param NewFeatureIndex   The feature (table row) index.
     * @param NewAreaIndex      The area index in the feature.
     * @param NewClosed         True for polygons.
     */
    public STTileFeature(int NewFeatureIndex, int NewAreaIndex, boolean NewClosed)
    {
        FeatureIndex = NewFeatureIndex;
        AreaIndex = NewAreaIndex;
        Closed = NewClosed;
    }
    
    
    /**
     * True when the tile lies wholly inside the feature: the feature covers the whole tile and
     * has no other ring (hole or border) in it.
     * 
     * @return True when the tile is inside the feature.
     */
    public boolean GetTileIsInsideFeature()
    {
        // CoversTile with rings present means the tile is only partly inside, so an empty ring
        // list is required as well.
        return CoversTile && Polys.isEmpty();
    }
    
    
    /**
     * A deep copy.
     * 
     * @return The copy.
     */
    @Override
    public Object clone()
    {
        STTileFeature   TheClone;
        
        TheClone = new STTileFeature(FeatureIndex, AreaIndex, Closed);
        // CoversTile is not a constructor argument, so it has to be copied on its own.
        TheClone.CoversTile = CoversTile;
        for(double[][] ThePoly : Polys)
            TheClone.Polys.add(new double[][] {ThePoly[0].clone(), ThePoly[1].clone()});
        return TheClone;
    }
}
