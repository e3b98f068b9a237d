/*
 * Adds methods and events to a form's metadata through MethodMDHelper, then finds them again by
 * name. It checks where they are stored, how code strings round-trip, and how case matching works.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.*;

import java.util.Enumeration;

import org.junit.Test;

public class MethodMDHelperTest
{
	@Test
	public void methodsAndTheirCodeAreFoundAgain()
	{
		AgMetaData form = new AgMetaData("Form");
		MethodMDHelper.addMethod(form, "public", "void", "first", null, null, "a();");
		MethodMDHelper.addMethod(form, "public", "int", "second", null, null, "return 1;");

		// Both methods sit under one child of the form, so the form has a single child while
		// getMethods enumerates two.
		assertEquals(1, form.getChildEntryCount());
		int count = 0;
		// The loop advances with nextElement in its update clause and counts one per element.
		for (Enumeration e = MethodMDHelper.getMethods(form); e.hasMoreElements(); e.nextElement())
			count++;
		assertEquals(2, count);
		AgMetaData second = MethodMDHelper.findMethod(form, "second", false);
		assertEquals("return 1;", MethodMDHelper.getCodeString(second));
		// Setting empty code makes getCodeString return null, so "" and no code read back the
		// same.
		MethodMDHelper.setCodeString(second, "");
		assertNull(MethodMDHelper.getCodeString(second));
	}

	@Test
	public void exactCaseFindsOnlyTheSameCase()
	{
		AgMetaData form = new AgMetaData("Form");
		MethodMDHelper.addMethod(form, "public", "void", "doIt", new String[0], null, "");
		MethodMDHelper.addEvent(form, "public", "void", "onClick", new String[0], null, "");
		// The boolean selects exact case: true needs the same case and false ignores case.
		// findEvent behaves the same way.
		assertNotNull(MethodMDHelper.findMethod(form, "doIt", true));
		assertNull(MethodMDHelper.findMethod(form, "DOIT", true));
		assertNotNull(MethodMDHelper.findMethod(form, "DOIT", false));
		assertNull(MethodMDHelper.findEvent(form, "ONCLICK", true));
		assertNotNull(MethodMDHelper.findEvent(form, "ONCLICK", false));
	}
}
