/*
 * Exercises STXMLParser's index-based walk over tag text. It covers skipping the declaration,
 * reading a tag and its attributes, telling content from a self-closing tag, spotting an end tag
 * and moving past it, and failing when the end tag is missing.
 */
package com.ZalviVik.Utility;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class STXMLParserTest {

	// Walks a parent with one child the way STBase.LoadFromString does; a quoted value holds a
	// space and a '>'.
	@Test
	void WalksNestedContentAsSTBaseDoes() throws Exception {
		String Text = "<?xml version='1.0'?>\n<STA Name='A b>c' >\n <STB ContainerClass='STA' />\n</STA>\n<STNext />";
		// SkipFirstTag steps over the declaration, so the next tag read is STA.
		int Index = STXMLParser.SkipFirstTag(Text);
		assertTrue(STXMLParser.HaveContentInXMLTag(Text, Index));
		Index = STStringUtil.SkipWhiteSpace(Text, Index);
		String Tag = STXMLParser.GetTagFromXML(Text, Index);
		assertEquals("STA", STXMLParser.GetNameFromXMLTag(Tag));
		String[] Attributes = new String[10];
		assertEquals(1, STXMLParser.GetAttributesFromXMLTag(Tag, Attributes));
		// The quoted '>' does not end the tag, and the space inside the quotes does not split the
		// attribute.
		assertEquals("Name='A b>c'", Attributes[0]);
		Index += Tag.length();
		assertFalse(STXMLParser.HaveEndXMLTag(Text, Index));
		assertNotEquals(-1, STXMLParser.FindNextTagInContent(Text, Index));
		// The next tag, STB, closes itself, so it has no content.
		assertFalse(STXMLParser.HaveContentInXMLTag(Text, Index));
		Index = STStringUtil.SkipWhiteSpace(Text, Index);
		Index += STXMLParser.GetTagFromXML(Text, Index).length();
		assertTrue(STXMLParser.HaveEndXMLTag(Text, Index));
		// MovePastTagEnd returns the index just after </STA>, where the newline before STNext
		// starts.
		assertEquals(Text.indexOf("\n<STNext"), STXMLParser.MovePastTagEnd(Text, Index));
	}

	@Test
	void SelfClosingTagWithoutAttributes() throws Exception {
		String Text = "<STFoo  />";
		assertFalse(STXMLParser.HaveContentInXMLTag(Text, 0));
		assertEquals(0, STXMLParser.GetAttributesFromXMLTag(Text, new String[10]));
	}

	// A file cut short must stop the load, not leave STBase.LoadFromString looping.
	@Test
	void ContentWithoutEndTagThrows() throws Exception {
		String Text = "<STA >\n <STB ContainerClass='STA' />";
		int Index = Text.indexOf("/>") + 2;
		// Index sits at the end of the text, where no end tag follows.
		assertThrows(Exception.class, () -> STXMLParser.HaveEndXMLTag(Text, Index));
	}
}
