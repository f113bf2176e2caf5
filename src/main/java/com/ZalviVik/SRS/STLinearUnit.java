package com.ZalviVik.SRS;

/**	A unit of length that projected coordinates are measured in.
	Units are shared instances: systems compare them by reference.
**/

public class STLinearUnit {
	public static final STLinearUnit METRE = new STLinearUnit("Metre", "Metres", 1.0);

	private String Name;
	private String PluralName;
	private double ConversionFactor;

	/**
	 * The constructor is private, so units exist only as the constants declared here. Comparing
	 * units by reference relies on that.
	 */
	private STLinearUnit(String NewName, String NewPluralName, double NewConversionFactor) {
		Name = NewName;
		PluralName = NewPluralName;
		ConversionFactor = NewConversionFactor;
	}

	public String GetName() {
		return(Name);
	}

	/**	The number of metres in one of this unit.
	**/
	public double GetConversionFactor() {
		// METRE gives 1.0. A value in this unit times this factor is metres.
		return(ConversionFactor);
	}

	@Override
	public String toString() {
		return(PluralName);
	}
}
