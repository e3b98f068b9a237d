/*
 * Builds one metadata tree with numbers, booleans, multi-line text, string, int and byte arrays, a
 * Color, and nested children, including a Panel subclass node and a child made by addChild(). The
 * tree is streamed in three forms, and each form is parsed back and expected to equal the
 * original. The middle form value, 0, sets neither the text nor the XML constant.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

public class MetaDataRoundTripTest
{
	/** A metadata class of its own, so that the streams carry a class name. */
	public static class Panel extends AgMetaData
	{
	}

	@Test
	public void textBinaryAndXmlFormsReadBackEqual() throws Exception
	{
		AgMetaData root = new AgMetaData("Form");
		root.setValue("Name", "MyForm");
		root.setValue("Width", 320);
		root.setValue("Ratio", 1.5);
		root.setValue("Big", 1234567890123L);
		root.setValue("Visible", true);
		root.setValue("Hidden", false);
		root.setValue("Text", "line one\nline two");
		root.setValue("Items", new String[] { "alpha", "beta" });
		root.setValue("Sizes", new int[] { 1, 300, 255, -1, -70000 });
		root.setValue("Bytes", new byte[] { 1, 2, -1 });
		root.setValue("Back", new Color(255, 0, 0));
		AgMetaData panel = root.addChild(new Panel());
		panel.setType("Panel");
		panel.addChild(new AgMetaData("Button")).setValue("Name", "OK");
		// addChild() with no argument creates the child itself and returns it, so the name can be
		// set on the new node.
		root.addChild().setValue("Name", "Anonymous");

		int[] forms = { MetaDataStreamer.TO_TEXT, 0, MetaDataStreamer.TO_XML };
		for (int i = 0; i < forms.length; i++)
		{
			AgMetaData back = MetaDataParser.fromStream(MetaDataStreamer.toInputStream(root, null, forms[i]));
			// The message names the form value, so a failure shows which of the three forms broke.
			assertEquals("form " + forms[i], root, back);
		}
	}
}
