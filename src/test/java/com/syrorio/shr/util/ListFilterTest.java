package com.syrorio.shr.util;

import static org.junit.Assert.*;

import com.syrorio.MainOutput;
import org.junit.Test;

public class ListFilterTest
{
	@Test
	public void mainListsTheStringsThatMatch() throws Exception
	{
		String out = MainOutput.of("", () -> ListFilter.main(new String[] { "a.txt", "b.java", "src/x.txt", "*.txt" }));
		assertEquals("Matches:\n\ta.txt\n\tsrc/x.txt\n", out);
	}
}
