/*
 * Each test builds a fresh ProfFixture, feeds it profiler input and checks what the UI then shows
 * or holds. One checks the status line after the records of events.bin, one checks that a record
 * of an unknown code is passed over whole when the stream skips less than asked, and one checks
 * that saved data read back give the same classes, superclass and methods, with the method objects
 * shared between the class and the method table.
 */
package com.syrorio.tools.j2prof;

import static com.syrorio.tools.j2prof.ProfFixture.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfUITest
{
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	@Test
	public void statusLineShowsGarbageCollections() throws Exception
	{
		ProfFixture f = new ProfFixture();
		f.read("events.bin");
		assertEquals("GC Done [10, 200, 1000]", f.status());
	}

	@Test
	public void unknownRecordIsSkippedWhole() throws Exception
	{
		// Records are written as code, body length and body; code 99 with a 20000-byte body is
		// followed by a GC-started record whose 4-byte body holds 1.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(99);
		out.writeInt(20000);
		byte[] payload = new byte[20000];
		java.util.Arrays.fill(payload, (byte)1);
		out.write(payload);
		out.writeInt(4);	// GC started
		out.writeInt(4);
		out.writeInt(1);
		ProfFixture f = new ProfFixture();
		// a stream that skips less than asked, as a buffered pipe does
		f.read(new ByteArrayInputStream(bytes.toByteArray())
		{
			public synchronized long skip(long n)
			{
				// Each skip passes at most 8192 bytes, so the 20000-byte body needs at least three
				// calls (8192, 8192, 3616); the status set by the next record shows that none of
				// the body was read as records.
				return super.skip(Math.min(n, 8192));
			}
		});
		assertEquals("Started  GC", f.status());
	}

	@Test
	public void savedDataOpensWithItsClassesAndMethods() throws Exception
	{
		ProfFixture none = new ProfFixture();
		File empty = m_tmp.newFile();
		// saveToFile is private, so it is reached by reflection, on the event thread like the UI's
		// own calls.
		edt(() -> call(none.m_ui, "saveToFile", empty));
		new ProfFixture().m_ui.readFromFile(empty);	// a session with nothing read saves too

		ProfFixture f = new ProfFixture();
		f.read("events.bin");
		File file = m_tmp.newFile();
		edt(() -> call(f.m_ui, "saveToFile", file));
		ProfFixture g = new ProfFixture();
		g.m_ui.readFromFile(file);
		ClassMgr classmgr = g.m_ui.getClassMgr();
		ClassRef app = classmgr.findClass(2);
		assertEquals("com.acme.App", app.getClassname());
		assertEquals("java.lang.Object", app.m_superclass.getClassname());
		assertEquals(3, app.getMethods().length);
		// Method id 21 and the class's second method must be one object, not equal copies.
		assertSame(classmgr.getMethodInfo(21), app.getMethods()[1]);
		assertEquals("int work(int)", classmgr.getMethodInfo(21).toString());
		assertSame(app, classmgr.getMethodInfo(21).getClassRef());
	}
}
