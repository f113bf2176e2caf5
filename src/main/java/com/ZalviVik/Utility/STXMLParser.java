package com.ZalviVik.Utility;

/**
 * Static helpers that read the XML written to stx files: a declaration, then tags like
 * "<STName Key='Value' />" (no content) or "<STName Key='Value' >" ... "</STName>".
 * Quoted attribute values may hold spaces, '<', '>' and the other quote character.
 */
public class STXMLParser {

	/**
	 * Returns the index of the '>' that closes the tag whose '<' is at TagStart, skipping quoted
	 * attribute values, or -1 when the tag is not closed.
	 */
	private static int FindTagEnd(String TheString, int TagStart) {
		int Result = -1;
		// Quote is 0 outside a quoted value; inside one, only the same quote character closes it,
		// so a '>' or the other quote within it is passed over.
		char Quote = 0;
		for (int i = TagStart + 1; (i < TheString.length()) && (Result == -1); i++) {
			char TheChar = TheString.charAt(i);
			if (Quote != 0) {
				if (TheChar == Quote) {
					Quote = 0;
				}
			} else if ((TheChar == '\'') || (TheChar == '"')) {
				Quote = TheChar;
			} else if (TheChar == '>') {
				Result = i;
			}
		}
		return (Result);
	}

	/**
	 * Returns the index just after the "<?xml ...?>" declaration (0 when there is none).
	 */
	public static int SkipFirstTag(String TheString) throws Exception {
		int Result = 0;
		int Index = STStringUtil.SkipWhiteSpace(TheString, 0);
		if (TheString.startsWith("<?", Index)) {
			// For "<?xml version='1.0'?><A/>" End is 19, so the result is 21, the index of the
			// following '<'.
			int End = TheString.indexOf("?>", Index);
			if (End == -1) {
				throw new Exception("Sorry, the XML declaration is not closed");
			}
			Result = End + 2;
		}
		return (Result);
	}

	/**
	 * Returns the tag from the first '<' at or after IndexStart through its '>'.
	 */
	public static String GetTagFromXML(String TheString, int IndexStart) throws Exception {
		int TagStart = TheString.indexOf('<', IndexStart);
		if (TagStart == -1) {
			throw new Exception("Sorry, no XML tag was found");
		}
		int TagEnd = FindTagEnd(TheString, TagStart);
		if (TagEnd == -1) {
			throw new Exception("Sorry, an XML tag is not closed");
		}
		return (TheString.substring(TagStart, TagEnd + 1));
	}

	/**
	 * Returns the tag's name, e.g. "STFoo" for "<STFoo Key='1' />" and "/STFoo" for "</STFoo>".
	 */
	public static String GetNameFromXMLTag(String TheTag) {
		int Index = 0;
		// The leading '<' is optional, so a tag without it is read from its first character.
		if ((Index < TheTag.length()) && (TheTag.charAt(Index) == '<')) {
			Index++;
		}
		int End = Index;
		while (End < TheTag.length()) {
			char TheChar = TheTag.charAt(End);
			// A '/' ends the name only after its first character, so "</STFoo>" gives "/STFoo"
			// while "<STFoo/>" gives "STFoo".
			if (Character.isWhitespace(TheChar) || (TheChar == '>') || ((TheChar == '/') && (End > Index))) {
				break;
			}
			End++;
		}
		return (TheTag.substring(Index, End));
	}

	/**
	 * Fills TheAttributes with the tag's attributes as "Key='Value'" entries, in order, and
	 * returns how many were found (at most TheAttributes.length).
	 */
	public static int GetAttributesFromXMLTag(String TheTag, String[] TheAttributes) throws Exception {
		int NumAttributes = 0;
		String TheName = GetNameFromXMLTag(TheTag);
		// The '+ 1' steps over the '<' that GetNameFromXMLTag passed over, so Index starts just
		// after the name.
		int Index = TheTag.startsWith("<") ? TheName.length() + 1 : TheName.length();
		for (;;) {
			Index = STStringUtil.SkipWhiteSpace(TheTag, Index);
			// Once the array is full, later attributes are neither read nor checked.
			if ((Index >= TheTag.length()) || (NumAttributes >= TheAttributes.length)) {
				break;
			}
			char TheChar = TheTag.charAt(Index);
			// '?' ends the attributes of a declaration such as "<?xml version='1.0' ?>".
			if ((TheChar == '/') || (TheChar == '>') || (TheChar == '?')) {
				break;
			}
			int Equals = TheTag.indexOf('=', Index);
			if (Equals == -1) {
				throw new Exception("Sorry, the XML attribute at '" + TheTag.substring(Index) + "' has no value");
			}
			String Key = TheTag.substring(Index, Equals).trim();
			int ValueStart = STStringUtil.SkipWhiteSpace(TheTag, Equals + 1);
			char Quote = TheTag.charAt(ValueStart);
			if ((Quote != '\'') && (Quote != '"')) {
				throw new Exception("Sorry, the value of the XML attribute '" + Key + "' is not quoted");
			}
			int ValueEnd = TheTag.indexOf(Quote, ValueStart + 1);
			if (ValueEnd == -1) {
				throw new Exception("Sorry, the value of the XML attribute '" + Key + "' is not closed");
			}
			// The stored value keeps its quotes: key A with value 1 in single quotes gives
			// "A='1'".
			TheAttributes[NumAttributes] = Key + "=" + TheTag.substring(ValueStart, ValueEnd + 1);
			NumAttributes++;
			Index = ValueEnd + 1;
		}
		return (NumAttributes);
	}

	/**
	 * True when the tag at (or after) IndexStart is an opening tag with content, that is, not
	 * self-closing.
	 */
	public static boolean HaveContentInXMLTag(String TheString, int IndexStart) throws Exception {
		String TheTag = GetTagFromXML(TheString, IndexStart);
		// Dropping the '>' and trimming leaves "<STFoo Key='1' /" for a self-closing tag, which
		// ends with '/'.
		String Inside = TheTag.substring(0, TheTag.length() - 1).trim();
		return (!Inside.endsWith("/"));
	}

	/**
	 * True when the next tag at or after IndexStart is an end tag ("</...>"). Throws when no tag
	 * is left, as the content was not closed.
	 */
	public static boolean HaveEndXMLTag(String TheString, int IndexStart) throws Exception {
		int TagStart = TheString.indexOf('<', IndexStart);
		if (TagStart == -1) {
			throw new Exception("Sorry, the XML ends before the end tag of its content");
		}
		// Only the next '<' is looked at; any text before it is passed over.
		return (TheString.startsWith("</", TagStart));
	}

	/**
	 * Returns the index of the next tag's '<' at or after IndexStart, or -1 when there is none.
	 */
	public static int FindNextTagInContent(String TheString, int IndexStart) {
		return (TheString.indexOf('<', IndexStart));
	}

	/**
	 * Returns the index just after the '>' of the next tag at or after IndexStart.
	 */
	public static int MovePastTagEnd(String TheString, int IndexStart) throws Exception {
		int TagStart = TheString.indexOf('<', IndexStart);
		if (TagStart == -1) {
			throw new Exception("Sorry, no XML end tag was found");
		}
		int TagEnd = FindTagEnd(TheString, TagStart);
		if (TagEnd == -1) {
			throw new Exception("Sorry, an XML tag is not closed");
		}
		// Any kind of tag is passed, not only an end tag.
		return (TagEnd + 1);
	}
}
