package com.syrorio.rt.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class MethodMDHelperTest
{
	@Test
	public void exactCaseFindsOnlyTheSameCase()
	{
		AgMetaData form = new AgMetaData("Form");
		MethodMDHelper.addMethod(form, "public", "void", "doIt", new String[0], null, "");
		MethodMDHelper.addEvent(form, "public", "void", "onClick", new String[0], null, "");
		assertNotNull(MethodMDHelper.findMethod(form, "doIt", true));
		assertNull(MethodMDHelper.findMethod(form, "DOIT", true));
		assertNotNull(MethodMDHelper.findMethod(form, "DOIT", false));
		assertNull(MethodMDHelper.findEvent(form, "ONCLICK", true));
		assertNotNull(MethodMDHelper.findEvent(form, "ONCLICK", false));
	}
}
