package com.ZalviVik.Pyramid;

/**
 * What a tile made of an edge: whether the edge lies wholly inside the tile and the indexes of the
 * pieces the tile keeps of it after clipping (in the tile's own edge list).
 */
public class STEdgeInfo 
{
    /**
     * True when every coordinate of the edge is inside the tile.
     */
    private boolean     EdgeContainedInTile = false;
    
    /**
     * The indexes of the pieces in the tile.
     */
    private int[]       EdgeIndexes = null;
    
    /**
     * The number of indexes used in EdgeIndexes.
     */
    private int         NumEdgeIndexes = 0;
    
    
    /**
     * Creates the information for one edge.
     * 
     * @param NewEdgeContainedInTile    True when the edge is wholly inside the tile.
     * @param NewEdgeIndexes            The indexes of the pieces.
     * @param NewNumEdgeIndexes         The number of indexes used.
     */
    public STEdgeInfo(boolean NewEdgeContainedInTile, int[] NewEdgeIndexes, int NewNumEdgeIndexes)
    {
        EdgeContainedInTile = NewEdgeContainedInTile;
        EdgeIndexes = NewEdgeIndexes;
        // The array is kept as given, not copied. Only its first NumEdgeIndexes entries count,
        // which may be fewer than its length.
        NumEdgeIndexes = NewNumEdgeIndexes;
    }
    
    public boolean GetEdgeContainedInTile() { return EdgeContainedInTile; }
    
    public int GetNumEdgeIndexes() { return NumEdgeIndexes; }
    
    /**
     * The stored array itself, so changing it changes this information.
     */
    public int[] GetEdgeIndexes() { return EdgeIndexes; }
}
