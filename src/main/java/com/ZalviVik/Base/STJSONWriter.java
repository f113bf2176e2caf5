/*
 * Writes JSON text straight to a file as calls arrive, without building a tree. Level sets how
 * many tabs start each new line. WroteSomething says whether the current container already holds
 * an entry, so the next one is preceded by a comma. LastOperation decides which opens and closes
 * start a new line. Callers must Open first, balance every OpenObject/OpenArray with its close,
 * then Close, which resets the state so the writer can be reused.
 */
package com.ZalviVik.Base;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class STJSONWriter
{
	private enum OPERATION
	{
		OPEN_ARRAY,
		OPEN_OBJECT,
		CLOSE_ARRAY,
		CLOSE_OBJECT,
		WRITE_VALUE
	};

	/**
	 * Current nesting depth; each open adds one and each close removes one.
	 */
	private int Level = 0;
	/**
	 * False right after an open, true after any value or close, so commas go only between
	 * siblings.
	 */
	private boolean WroteSomething = false;
	private FileOutputStream TheFileStream;
	private DataOutputStream TheDataStream;
	private OPERATION LastOperation;

	/**
	 * writeBytes keeps only the low byte of each char, so it is used for ASCII punctuation; names
	 * and values go through UTF-8 getBytes.
	 */
	private void WriteTabs() throws Exception
	{
		for(int i=0; i<Level; i++)
		{
			TheDataStream.writeBytes("\t");
		}
	}

	public void Open(String TheOutputPath) throws Exception
	{
		TheFileStream = new FileOutputStream(TheOutputPath);
		TheDataStream = new DataOutputStream(TheFileStream);
	}


	public void Close() throws Exception
	{
		TheDataStream.close();
		TheFileStream.close();
		TheDataStream = null;
		TheFileStream = null;
		LastOperation = null;
		Level = 0;
		WroteSomething = false;
	}


	/**
	 * Unnamed writes serve array elements and stay on the current line, giving "[1,2,3]".
	 */
	public void WriteValue(byte Value) throws Exception
	{
		WriteStringValueWithoutQuotes(Byte.toString(Value));
	}


	public void WriteValue(boolean Value) throws Exception
	{
		WriteStringValueWithoutQuotes(Boolean.toString(Value));
	}


	public void WriteValue(int Value) throws Exception
	{
		WriteStringValueWithoutQuotes( Integer.toString(Value));
	}


	public void WriteValue(double Value) throws Exception
	{
		WriteStringValueWithoutQuotes( Double.toString(Value));
	}


	/**
	 * Adds quotes unless the text already starts with one; an empty string makes charAt(0) throw.
	 */
	public void WriteStringValueWithQuotes(String Value) throws Exception
	{
		if( Value.charAt(0) != '"' )
		{
			Value = '"' + Value + '"';
		}
		WriteStringValueWithoutQuotes(Value);
	}


	public void WriteStringValueWithoutQuotes(String Value) throws Exception
	{
		if( WroteSomething )
		{
			TheDataStream.writeBytes(",");
		}
		TheDataStream.write(Value.getBytes(StandardCharsets.UTF_8));
		WroteSomething = true;
		LastOperation = OPERATION.WRITE_VALUE;
	}


	public void WriteValue(String Name, boolean Value) throws Exception
	{
		WriteStringValueWithoutQuotes(Name, Boolean.toString(Value));
	}


	public void WriteValue(String Name, byte Value) throws Exception
	{
		WriteStringValueWithoutQuotes(Name, Byte.toString(Value));
	}


	public void WriteValue(String Name, int Value) throws Exception
	{
		WriteStringValueWithoutQuotes(Name, Integer.toString(Value));
	}


	public void WriteValue(String Name, double Value) throws Exception
	{
		WriteStringValueWithoutQuotes(Name, Double.toString(Value));
	}


	public void WriteValue(String Name, Enum Value) throws Exception
	{
		WriteStringValueWithQuotes(Name, Value.name());
	}


	/**
	 * Builds the whole nested array as text, e.g. {{1,2},{3}} becomes [[1.0,2.0],[3.0]], then
	 * writes it as one raw value the reader's double[][] Get can read back.
	 */
	public void WriteValue(String Name, double Values[][]) throws Exception
	{
		String Temp = "[";
		for(int i=0; i<Values.length; i++)
		{
			if( i != 0)
			{
				Temp += ",";
			}
			Temp += "[";

			for(int j=0; j<Values[i].length; j++)
			{
				if( j != 0)
				{
					Temp += ",";
				}

				Temp += Double.toString( Values[i][j] );
			}

			Temp += "]";
		}
		Temp += "]";

		WriteStringValueWithoutQuotes(Name, Temp);
	}


	public void WriteStringValueWithQuotes(String Name, String Value) throws Exception
	{
		// The length check lets an empty string be written as "".
		if( ( Value.length() == 0 ) || ( Value.charAt(0) != '"' ) )
		{
			Value = '"' + Value + '"';
		}
		WriteStringValueWithoutQuotes(Name, Value);
	}


	/**
	 * Each named entry starts a new line indented by Level tabs, after a comma when it has a
	 * preceding sibling.
	 */
	public void WriteStringValueWithoutQuotes(String Name, String Value) throws Exception
	{
		if( WroteSomething )
		{
			TheDataStream.writeBytes(",");
		}
		TheDataStream.writeBytes("\r\n");
		WriteTabs();
		TheDataStream.write(('"' + Name + "\":").getBytes(StandardCharsets.UTF_8));
		TheDataStream.write(Value.getBytes(StandardCharsets.UTF_8));
		WroteSomething = true;
		LastOperation = OPERATION.WRITE_VALUE;
	}


	public void OpenObject() throws Exception
	{
		OpenObject(null);
	}


	/**
	 * A line break comes before a sibling or the first entry of a container; at the very start
	 * nothing has been written, so the file begins with "{".
	 */
	public void OpenObject(String Name) throws Exception
	{
		if( WroteSomething )
		{
			TheDataStream.writeBytes(",");
		}

		if( WroteSomething || (LastOperation == OPERATION.OPEN_ARRAY) || (LastOperation == OPERATION.OPEN_OBJECT) )
		{
			TheDataStream.writeBytes("\r\n");
			WriteTabs();
		}
		if( Name != null )
		{
			TheDataStream.write(('"' + Name + "\":").getBytes(StandardCharsets.UTF_8));
		}
		TheDataStream.writeBytes("{");
		WroteSomething = false;
		Level++;
		LastOperation = OPERATION.OPEN_OBJECT;
	}


	/**
	 * Level drops first so the closer lines up with its opener; OpenObject, WriteValue("a",1),
	 * CloseObject gives "{", then a line with a tab and "a":1, then "}". Straight after an open no
	 * break is added, giving "{}".
	 */
	public void CloseObject() throws Exception
	{
		Level--;

		if( ( LastOperation == OPERATION.CLOSE_ARRAY ) || ( LastOperation == OPERATION.CLOSE_OBJECT ) || ( LastOperation == OPERATION.WRITE_VALUE ) )
		{
			TheDataStream.writeBytes("\r\n");
			WriteTabs();
		}

		TheDataStream.writeBytes("}");
		WroteSomething = true;
		LastOperation = OPERATION.CLOSE_OBJECT;
	}


	public void OpenArray() throws Exception
	{
		OpenArray(null);
	}


	public void OpenArray(String Name) throws Exception
	{
		if( WroteSomething )
		{
			TheDataStream.writeBytes(",");
		}

		if( WroteSomething || (LastOperation == OPERATION.OPEN_ARRAY) || (LastOperation == OPERATION.OPEN_OBJECT) )
		{
			TheDataStream.writeBytes("\r\n");
			WriteTabs();
		}

		if( Name != null )
		{
			TheDataStream.write(('"' + Name + "\":").getBytes(StandardCharsets.UTF_8));
		}
		TheDataStream.writeBytes("[");
		WroteSomething = false;
		Level++;
		LastOperation = OPERATION.OPEN_ARRAY;
	}


	/**
	 * Unlike CloseObject, no break follows a value, so a numeric array closes inline while an
	 * array of objects or arrays gets its ']' on its own line.
	 */
	public void CloseArray() throws Exception
	{
		Level--;

		if( ( LastOperation == OPERATION.CLOSE_ARRAY ) || ( LastOperation == OPERATION.CLOSE_OBJECT) )
		{
			TheDataStream.writeBytes("\r\n");
			WriteTabs();
		}

		TheDataStream.writeBytes("]");
		WroteSomething = true;
		LastOperation = OPERATION.CLOSE_ARRAY;
	}
}
