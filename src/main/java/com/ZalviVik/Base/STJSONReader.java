/*
 * Loads a UTF-8 file whose whole text must be one JSON object and builds a tree of
 * STJSONReaderNode from it. The lines are joined into one string, and three recursive methods each
 * consume a prefix of that string and return the rest: ParseObjectContents, ParseArray and
 * ParseValue. Object members become children carrying TheName, array elements become unnamed
 * children, and strings and numbers keep their raw text in ScalarValue. Read must run before
 * GetFirstNode returns a tree.
 */
package com.ZalviVik.Base;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class STJSONReader
{
	/**
	 * Kinds of parsed value; only STRING and NUMBER nodes get a ScalarValue from the parser.
	 */
	public enum VALUE_TYPE
	{
		STRING,
		NUMBER,
		OBJECT,
		ARRAY,
		TRUE,
		FALSE,
		NULL
	};


	/**
	 * Nameless root whose children are the top-level members; null until Read runs.
	 */
	private STJSONReaderNode FirstNode = null;


	/**
	 * Trims, picks the value kind from the first character, fills NewNode and returns the text
	 * after the value; for example "  \"ab\", 3" sets ScalarValue "ab" and returns ", 3".
	 */
	private String ParseValue(String Content, STJSONReaderNode NewNode) throws Exception
	{
		int Index = 0;
		String Temp = null;

		Content = Content.trim();
		try
		{
			switch( Content.charAt(0) )
			{
				case '"':
					NewNode.ValueType = VALUE_TYPE.STRING;
					// The string ends at the next quote character and the text between the quotes
					// is kept as written.
					Index = Content.indexOf("\"", 1);
					Temp = Content.substring(1, Index);
					NewNode.ScalarValue = Temp;
					Content = Content.substring(Index + 1);
					break;
				case '{':
					NewNode.ValueType = VALUE_TYPE.OBJECT;
					Content = ParseObjectContents(Content, NewNode);
					break;
				case '[':
					NewNode.ValueType = VALUE_TYPE.ARRAY;
					Content = ParseArray(Content, NewNode);
					break;
				// Literals are recognised by their first letter alone, then a fixed 4 or 5
				// characters are skipped without checking them.
				case 't':
					NewNode.ValueType = VALUE_TYPE.TRUE;
					Content = Content.substring(4);
					break;
				case 'f':
					NewNode.ValueType = VALUE_TYPE.FALSE;
					Content = Content.substring(5);
					break;
				case 'n':
					NewNode.ValueType = VALUE_TYPE.NULL;
					Content = Content.substring(4);
					break;
				// Scans an optional minus, digits, an optional fraction and an optional signed
				// exponent; "-1.5e+3]" stops at index 7, keeps "-1.5e+3" and returns "]". A number
				// that ends the string makes charAt throw StringIndexOutOfBoundsException.
				default:
					NewNode.ValueType = VALUE_TYPE.NUMBER;
					Index = 0;

					if( Content.charAt(Index) == '-' )
					{
						Index++;
					}

					while( (Content.charAt(Index) >= '0') && (Content.charAt(Index) <= '9') )
					{
						Index++;
					}

					if( Content.charAt(Index) == '.')
					{
						Index++;
						while( (Content.charAt(Index) >= '0') && (Content.charAt(Index) <= '9') )
						{
							Index++;
						}
					}

					if( (Content.charAt(Index) == 'e') || (Content.charAt(Index) == 'E') )
					{
						Index++;
						if( Content.charAt(Index) == '-' )
						{
							Index++;
						}
						else if( Content.charAt(Index) == '+' )
						{
							Index++;
						}

						while( (Content.charAt(Index) >= '0') && (Content.charAt(Index) <= '9') )
						{
							Index++;
						}
					}

					Temp = Content.substring(0, Index);
					Content = Content.substring(Index);
					NewNode.ScalarValue = Temp;
					break;
			}
		}
		catch(Exception Error)
		{
			 throw Error;
		}

		return(Content);
	}

	/**
	 * Appends each element as a new unnamed child of CurrentNode in order, and returns the text
	 * after the closing ']'.
	 */
	private String ParseArray(String Content, STJSONReaderNode CurrentNode) throws Exception
	{
		boolean InArray;

		if( Content.charAt(0) != '[' )
		{
			throw new Exception("Sorry, this not an array");
		}
		Content = Content.substring(1);

		InArray = true;
		while( InArray )
		{
			Content = Content.trim();
			if( Content.charAt(0) == ']' )
			{
				Content = Content.substring(1);
				InArray = false;
			}
			else
			{
				STJSONReaderNode TempNode = new STJSONReaderNode();

				Content = ParseValue(Content, TempNode);
				CurrentNode.AddNode(TempNode);

				Content = Content.trim();

				// A comma after an element is consumed when present; its absence is not rejected.
				if( Content.charAt(0) == ',' )
				{
					Content = Content.substring(1);
				}

			}
		}

		return(Content);
	}

	/**
	 * Each member's name runs to the next quote; the child is added before its value is parsed, so
	 * members keep file order. Anything other than a quote or '}' at a member start throws.
	 */
	private String ParseObjectContents(String Content, STJSONReaderNode CurrentNode) throws Exception
	{
		boolean InObject;

		if( Content.charAt(0) != '{' )
		{
			throw new Exception("Sorry, this not an object");
		}
		Content = Content.substring(1);

		InObject = true;
		while( InObject )
		{
			Content = Content.trim();
			if( Content.charAt(0) == '"' )
			{
				int Index;
				String Name;
				STJSONReaderNode NewNode;

				Index = Content.indexOf('"', 1);

				Name = Content.substring(1, Index);

				NewNode = new STJSONReaderNode();
				NewNode.TheName = Name;
				CurrentNode.AddNode(NewNode);

				// Skip the quoted name, any white space and the following colon
				Content = Content.substring(Index + 1).trim().substring(1);

				Content = ParseValue(Content, NewNode);

				Content = Content.trim();

				if( Content.charAt(0) == ',' )
				{
					Content = Content.substring(1);
				}

			}
			else if( Content.charAt(0) == '}' )
			{
				Content = Content.substring(1);
				InObject = false;
			}
			else
			{
				throw new Exception("whoops");
			}
		}

		return(Content);
	}

	private FileInputStream TheFileStream;
	private DataInputStream TheDataStream;
	/**
	 * readLine drops line terminators, so the lines are concatenated directly with nothing between
	 * them before parsing.
	 */
	public void Read(String TheFilePath) throws Exception
	{
		// Each call starts a new root, so a second Read replaces the tree GetFirstNode returns.
		FirstNode = new STJSONReaderNode();

		TheFileStream = new FileInputStream(TheFilePath);
		TheDataStream = new DataInputStream(TheFileStream);
		BufferedReader TheReader = null;
		TheReader = new BufferedReader(new InputStreamReader(TheDataStream, StandardCharsets.UTF_8));

		try
		{
			String Line;
			String Content = "";

			while( (Line = TheReader.readLine()) != null )
			{
				Content += Line;
			}

			Content = Content.trim();
			// An empty or all-blank file makes charAt(0) throw StringIndexOutOfBoundsException
			// before this check can report anything.
			if( ( Content.charAt(0) == '{' ) && ( Content.charAt(Content.length() - 1) == '}' ) )
			{
				Content = ParseObjectContents(Content, FirstNode);
			}
			else
			{
				throw new Exception("This does not look like a JSON object");
			}
		}
		finally
		{
			// Runs even when parsing throws, closing the reader and both streams.
			TheReader.close();
			TheDataStream.close();
			TheFileStream.close();
		}

		return;
	}

	public STJSONReaderNode GetFirstNode()
	{
		return( FirstNode );
	}
}
