/*
 * Holds one parsed JSON value: its member name, kind, raw scalar text and children in a growable
 * array. The typed Get overloads find a child by member name and convert it, using Default only
 * when no child has that name; a child that is present replaces Default even if its kind does not
 * fit.
 */
package com.ZalviVik.Base;

import com.ZalviVik.Utility.STStringUtil;

public class STJSONReaderNode
{
	public String TheName;
	public STJSONReader.VALUE_TYPE ValueType = null;
	/**
	 * Only the first NumContent slots are filled; the rest are null.
	 */
	public STJSONReaderNode[] Values = null;
	private int NumContent = 0;
	public String ScalarValue;

	public int GetNumContent()
	{
		return( NumContent );
	}


	/**
	 * Allocates 100 slots on first use and doubles when full (the 101st add grows it to 200),
	 * returning the new child's index.
	 */
	public int AddNode(STJSONReaderNode NewNode)
	{
		STJSONReaderNode[] Temp;

		if( Values == null )
		{
			Values = new STJSONReaderNode[100];
		}

		if( NumContent == Values.length )
		{
			Temp = new STJSONReaderNode[NumContent * 2];

			for(int i=0; i<NumContent; i++)
			{
				Temp[i] = Values[i];
			}

			Values = Temp;
		}

		Values[NumContent] = NewNode;
		NumContent++;
		return( NumContent - 1 );
	}


	/**
	 * Searches by the class's simple name, so a class Foo matches member "Foo".
	 */
	public STJSONReaderNode GetChildNode(Class TheClass)
	{
		STJSONReaderNode Result = null;

		String ClassName = TheClass.getSimpleName();
		Result = GetChildNode(ClassName);

		return( Result );
	}


	/**
	 * Linear scan returning the first match, so a repeated name finds only its earliest member.
	 * Array elements have a null TheName, so calling this on an array node with elements throws
	 * NullPointerException.
	 */
	public STJSONReaderNode GetChildNode(String Name)
	{
		STJSONReaderNode Result = null;

		for(int i=0; (i<NumContent) && (Result==null); i++)
		{
			if( Values[i].TheName.equals( Name ) )
			{
				Result = Values[i];
			}
		}

		return( Result );
	}


	/**
	 * Index must be below GetNumContent(); slots past that, up to the capacity, return null.
	 */
	public STJSONReaderNode GetChildNode(int Index)
	{
		STJSONReaderNode Result = null;

		Result = Values[Index];

		return( Result );
	}


	/**
	 * A present child holding an object, array or literal returns its null ScalarValue, not
	 * Default.
	 */
	public String Get(String Name, String Default) throws Exception
	{
		String Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);

		if( ChildNode != null )
		{
			Result = ChildNode.ScalarValue;
		}

		return( Result );
	}


	/**
	 * A present child of any other kind leaves Default unchanged.
	 */
	public boolean Get(String Name, boolean Default) throws Exception
	{
		boolean Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);

		if( ChildNode != null )
		{
			if( ChildNode.ValueType == STJSONReader.VALUE_TYPE.TRUE )
			{
				Result = true;
			}
			else if( ChildNode.ValueType == STJSONReader.VALUE_TYPE.FALSE )
			{
				Result = false;
			}
		}

		return( Result );
	}


	public double Get(String Name, double Default) throws Exception
	{
		double Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);

		if( ChildNode != null )
		{
			Result = STStringUtil.ParseDouble(ChildNode.ScalarValue, false);
		}

		return( Result );
	}


	public int Get(String Name, int Default) throws Exception
	{
		int Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);

		if( ChildNode != null )
		{
			Result = STStringUtil.ParseInt(ChildNode.ScalarValue, false);
		}

		return( Result );
	}


	/**
	 * Default must be non-null; ScalarValue must equal a constant's name exactly, or Enum.valueOf
	 * throws IllegalArgumentException.
	 */
	public Enum Get(String Name, Enum Default) throws Exception
	{
		STJSONReaderNode ChildNode = GetChildNode(Name);

		if( ChildNode != null )
		{
			Default = Enum.valueOf(Default.getDeclaringClass(), ChildNode.ScalarValue);
		}

		return( Default );
	}


	/**
	 * Expects an array of numeric arrays; [[1,2],[3]] yields rows {1.0,2.0} and {3.0}, which may
	 * differ in length.
	 */
	public double[][] Get(String Name, double[][] Default) throws Exception
	{
		double[][] Result = Default;
		STJSONReaderNode ChildNode = GetChildNode(Name);

		if( ChildNode != null )
		{
			Result = new double[ChildNode.NumContent][];
			for(int i=0; i<ChildNode.NumContent; i++)
			{
				STJSONReaderNode ArrayNode = ChildNode.Values[i];
				Result[i] = new double[ArrayNode.NumContent];

				for(int j=0; j<ArrayNode.NumContent; j++)
				{
					STJSONReaderNode InnerArrayNode = ArrayNode.Values[j];
					Result[i][j] = Double.parseDouble(InnerArrayNode.ScalarValue);
				}
			}
		}

		return( Result );
	}
}
