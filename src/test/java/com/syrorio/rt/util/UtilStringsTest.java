package com.syrorio.rt.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class UtilStringsTest
{
	@Test
	public void exceptionMessagesComeFromTheBundle()
	{
		// MalformedMetaDataException's own detail is dropped for the bundle text.
		// ClassNotFoundException keeps its message. Any other exception reads as class name,
		// colon, message.
		assertEquals("The metadata is malformed.",
			AgoException.getExceptionMessage(new MalformedMetaDataException("line 3")));
		assertEquals("Class not found: x.Y", AgoException.getExceptionMessage(new ClassNotFoundException("x.Y")));
		assertEquals("java.lang.IllegalStateException: bad",
			AgoException.getExceptionMessage(new IllegalStateException("bad")));
	}
}
