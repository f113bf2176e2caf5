package com.ZalviVik.Pyramid;

import java.util.Arrays;

/**
 * An edge (a line of coordinates) handed to a tile, or one of the pieces a tile keeps of it. A
 * closed edge is a ring whose last coordinate joins back to its first.
 */
public class STTileEdge implements Cloneable
{
    /**
     * Where the edge came from (may be null).
     */
    private Object      Source = null;
    
    /**
     * True when the last coordinate joins back to the first.
     */
    private boolean     Closed = false;
    
    /**
     * The coordinates.
     */
    private double[]    Xs = new double[0];
    private double[]    Ys = new double[0];
    
    
    /**
     * Creates an edge with no coordinates.
     * 
     * @param NewSource     Where the edge came from (may be null).
     * @param NewClosed     True for a ring.
     */
    public STTileEdge(Object NewSource, boolean NewClosed)
    {
        Source = NewSource;
        Closed = NewClosed;
    }
    
    
    /**
     * Sets the coordinates from the first NumCoordinates values of the arrays (copied).
     * 
     * @param NewXs             The X values.
     * @param NewYs             The Y values.
     * @param NumCoordinates    The number of coordinates to take.
     */
    public void SetCoordinates(double[] NewXs, double[] NewYs, int NumCoordinates)
    {
        // Arrays.copyOf pads with zeros when NumCoordinates is larger than the arrays and throws
        // on a negative count. The edge never shares the caller's arrays.
        Xs = Arrays.copyOf(NewXs, NumCoordinates);
        Ys = Arrays.copyOf(NewYs, NumCoordinates);
    }
    
    
    /**
     * A deep copy.
     * 
     * @return The copy.
     */
    @Override
    public Object clone()
    {
        STTileEdge  TheClone;
        
        TheClone = new STTileEdge(Source, Closed);
        // Only the coordinates are copied. The clone shares the same Source object.
        TheClone.SetCoordinates(Xs, Ys, Xs.length);
        return TheClone;
    }
    
    
    /**
     * These return the held arrays themselves, so writing into them changes this edge.
     */
    double[] GetXs() { return Xs; }
    
    double[] GetYs() { return Ys; }
    
    boolean GetClosed() { return Closed; }
}
