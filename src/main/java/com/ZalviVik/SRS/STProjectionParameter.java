/*
 * Pairs one of five named projection parameters with a numeric value, writes the value as text and
 * compares parameters by type and exact value, which is how STPCSValues matches parameter arrays.
 */
package com.ZalviVik.SRS;

/**	One parameter of a projection method and its value.
**/

public class STProjectionParameter {
	public enum PARAMETER {
		LATITUDE_OF_ORIGIN("Latitude of Origin"),
		CENTRAL_MERIDIAN("Central Meridian"),
		SCALE_FACTOR("Scale Factor"),
		FALSE_EASTING("False Easting"),
		FALSE_NORTHING("False Northing");

		/**
		 * The readable name, kept apart from the constant's own name.
		 */
		private final String Name;

		PARAMETER(String NewName) {
			Name = NewName;
		}

		public String GetName() {
			return(Name);
		}
	}

	private PARAMETER TheParameterType;
	private double Value;

	public STProjectionParameter(PARAMETER NewParameterType, double NewValue) {
		TheParameterType = NewParameterType;
		Value = NewValue;
	}

	public PARAMETER GetParameterType() {
		return(TheParameterType);
	}

	/**	Whole numbers are written without a fraction (500000, not 5.0E5).
	**/
	public String GetStringValue() {
		String Result;

		// Example: 500000.0 equals its rint and is under 1.0E15, so it prints "500000"; 0.9996
		// fails the first test and prints "0.9996".
		if (Value == Math.rint(Value) && Math.abs(Value) < 1.0E15) {
			Result = Long.toString((long)Value);
		} else {
			Result = Double.toString(Value);
		}

		return(Result);
	}

	@Override
	public boolean equals(Object TheTarget) {
		boolean Result = false;

		if (this == TheTarget) {
			Result = true;
		} else if (TheTarget instanceof STProjectionParameter) {
			STProjectionParameter TheOther = (STProjectionParameter)TheTarget;
			// This is an exact double comparison, so values that differ only by rounding do not
			// match.
			Result = (TheOther.TheParameterType == TheParameterType) && (TheOther.Value == Value);
		}

		return(Result);
	}
}
