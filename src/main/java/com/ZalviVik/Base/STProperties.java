/*
 * Stores an object's settings as text under keys of the form SimpleClassName.Name and converts
 * typed values to and from that text. The whole set can be read from, or written as, XML tag
 * attributes, and written out as JSON. Each typed Get parses what the matching Add wrote and
 * returns its default when the key is absent.
 */
package com.ZalviVik.Base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The properties of an object as text values, each under a key scoped by the class that wrote it
 * (for example "STColorRamp.NumPoints"), so two levels of one class chain never collide.
 */
public class STProperties {

	/**
	 * LinkedHashMap keeps first-insertion order, so Get() and the JSON writer emit entries in the
	 * order they were added. Adding a key again replaces its value in place.
	 */
	private Map<String, String> TheValues = new LinkedHashMap<String, String>();

	public STProperties() {
	}

	/**
	 * Builds the properties from XML attributes, each of the form Key='Value'.
	 */
	public STProperties(String[] Attributes, int NumAttributes) {
		for (int i = 0; i < NumAttributes; i++) {
			// The split is at the first '=', so a value may itself contain '='. An attribute with
			// no '=' is skipped.
			int Index = Attributes[i].indexOf('=');
			if (Index != -1) {
				String TheKey = Attributes[i].substring(0, Index).trim();
				String TheValue = Attributes[i].substring(Index + 1).trim();
				// Quotes are stripped only when the value both starts and ends with one.
				if (TheValue.length() >= 2 && TheValue.startsWith("'") && TheValue.endsWith("'")) {
					TheValue = TheValue.substring(1, TheValue.length() - 1);
				}
				TheValues.put(TheKey, TheValue);
			}
		}
	}

	/**
	 * The properties as the attributes of one XML tag.
	 */
	public String Get() {
		String Result = "";
		for (Map.Entry<String, String> TheEntry : TheValues.entrySet()) {
			if (!Result.equals("")) {
				Result += " ";
			}
			// For example, Add(STColorRamp.class, "NumPoints", 5) becomes
			// STColorRamp.NumPoints='5'.
			Result += TheEntry.getKey() + "='" + TheEntry.getValue() + "'";
		}
		return(Result);
	}

	public void WritePropertiesToJSON(STJSONWriter TheWriter) throws Exception {
		for (Map.Entry<String, String> TheEntry : TheValues.entrySet()) {
			TheWriter.WriteStringValueWithQuotes(TheEntry.getKey(), TheEntry.getValue());
		}
	}

	private static String GetKey(Class TheClass, String Name) {
		// The key uses the simple name, without the package.
		return(TheClass.getSimpleName() + "." + Name);
	}

	private String GetValue(Class TheClass, String Name) {
		return(TheValues.get(GetKey(TheClass, Name)));
	}

	//**	Add

	public void Add(Class TheClass, String Name, String Value) {
		TheValues.put(GetKey(TheClass, Name), Value);
	}

	public void Add(Class TheClass, String Name, boolean Value) {
		Add(TheClass, Name, Boolean.toString(Value));
	}

	public void Add(Class TheClass, String Name, int Value) {
		Add(TheClass, Name, Integer.toString(Value));
	}

	public void Add(Class TheClass, String Name, double Value) {
		// Text made by Double.toString parses back to the same double, so values round-trip
		// exactly.
		Add(TheClass, Name, Double.toString(Value));
	}

	public void Add(Class TheClass, String Name, double[] Values) {
		String TheText = "";
		for (int i = 0; i < Values.length; i++) {
			// For example, {1.5, 2} is stored as "1.5,2.0". An empty array is stored as "", which
			// ParseDoubles reads back as an empty array.
			TheText += (i > 0 ? "," : "") + Double.toString(Values[i]);
		}
		Add(TheClass, Name, TheText);
	}

	public void Add(Class TheClass, String Name, Enum Value) {
		Add(TheClass, Name, Value.name());
	}

	public void Add(Class TheClass, String Name, STBounds Value) {
		Add(TheClass, Name, Value.toString());
	}

	//**	Get

	public String Get(Class TheClass, String Name, String Default) {
		String TheValue = GetValue(TheClass, Name);
		return(TheValue == null ? Default : TheValue);
	}

	public boolean Get(Class TheClass, String Name, boolean Default) {
		String TheValue = GetValue(TheClass, Name);
		// Any text other than "true", in any letter case, reads as false.
		return(TheValue == null ? Default : Boolean.parseBoolean(TheValue));
	}

	public int Get(Class TheClass, String Name, int Default) {
		String TheValue = GetValue(TheClass, Name);
		// Malformed text throws NumberFormatException instead of giving the default.
		return(TheValue == null ? Default : Integer.parseInt(TheValue));
	}

	public double Get(Class TheClass, String Name, double Default) {
		String TheValue = GetValue(TheClass, Name);
		return(TheValue == null ? Default : Double.parseDouble(TheValue));
	}

	public double[] Get(Class TheClass, String Name, double[] Default) {
		double[] Result = Default;
		String TheValue = GetValue(TheClass, Name);
		if (TheValue != null) {
			Result = ParseDoubles(TheValue);
		}
		return(Result);
	}

	public Enum Get(Class TheClass, String Name, Enum Default) {
		String TheValue = GetValue(TheClass, Name);
		// Default must not be null, because the enum type is taken from it. An unknown name throws
		// IllegalArgumentException.
		return(TheValue == null ? Default : Enum.valueOf(Default.getDeclaringClass(), TheValue));
	}

	public STBounds Get(Class TheClass, String Name, STBounds Default) {
		STBounds Result = Default;
		String TheValue = GetValue(TheClass, Name);
		if (TheValue != null) {
			// The text must hold at least four comma-separated numbers, in the order the STBounds
			// constructor takes them. Fewer numbers throw.
			double[] TheNumbers = ParseDoubles(TheValue);
			Result = new STBounds(TheNumbers[0], TheNumbers[1], TheNumbers[2], TheNumbers[3]);
		}
		return(Result);
	}

	private static double[] ParseDoubles(String TheValue) {
		// Without this check, "".split(",") gives one empty part and parseDouble would throw.
		if (TheValue.equals("")) {
			return(new double[0]);
		}
		String[] TheParts = TheValue.split(",");
		double[] Result = new double[TheParts.length];
		for (int i = 0; i < TheParts.length; i++) {
			Result[i] = Double.parseDouble(TheParts[i]);
		}
		return(Result);
	}
}
