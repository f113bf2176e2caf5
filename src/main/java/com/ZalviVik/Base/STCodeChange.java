package com.ZalviVik.Base;

/**
 * A change made to the code of a class (see STBase.GetChanges).
 */
public class STCodeChange {
}
