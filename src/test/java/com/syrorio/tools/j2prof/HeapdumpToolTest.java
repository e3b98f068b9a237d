/*
 * Drives the heap dump tool of the profiler UI from recorded event files. The first case requests
 * a dump and reads it, then makes it the baseline. It drills from dumps to classes to the objects
 * of one class with their referrers, steps back up, and shows monitor contention. The second case
 * builds HeapDump objects directly to check the change in instance count against a baseline,
 * including a class the baseline lacks.
 */
package com.syrorio.tools.j2prof;

import static com.syrorio.tools.j2prof.ProfFixture.*;
import static org.junit.Assert.*;

import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.RepaintManager;

import org.junit.Test;

public class HeapdumpToolTest
{
	@Test
	public void requestedHeapDumpShowsClassesObjectsAndMonitors() throws Exception
	{
		// Reading events.bin brings up the profiler, and tool 1 is the heap dump tool looked up
		// below.
		ProfFixture f = new ProfFixture();
		f.read("events.bin");
		f.activateTool(1);
		ToolHeapdump heap = find(f.m_ui, ToolHeapdump.class);
		// The request command sends the request bytes to the profiled side and waits for the next
		// garbage collection to take the dump.
		edt(() -> heap.doAtCommand(ToolHeapdump.MCMD_HW_REQUESTDUMP, null));
		assertArrayEquals(request(1), REQUESTS.toByteArray());
		assertEquals("Waiting for Next Garbage Collection", f.status());
		// The dump holds 5 objects of 144 bytes in all.
		f.read("heapdump.bin");
		assertEquals("Objects: 5/5, Bytes: 144/144", f.status());

		// the dump is listed; selected, it is made the baseline with the toggle button
		FormHeapDump dumps = find(heap, FormHeapDump.class);
		AgiRowCursor rc = dumps.m_view.getRootRowCursor();
		// The one dump row shows those same totals.
		assertEquals("5 144\n", rows(rc, "instancecount", "bytes"));
		// Moving the cursor to its first child selects the dump itself for the baseline command.
		rc.gotoChild();
		edt(() -> dumps.m_view.setSelection(rc));
		AgcButtonImage baseline = heap.getButton(ToolHeapdump.MCMD_HW_SETBASELINE);
		assertFalse(baseline.getState());
		// Turning the toggle on and sending its command marks the selected dump as the baseline.
		edt(() -> {
			baseline.setState(true);
			dumps.doAtCommand(ToolHeapdump.MCMD_HW_SETBASELINE, null);
		});
		assertTrue(dumps.getSelectedHeapDumpProxy().m_baseline);

		edt(() -> heap.doAtCommand(ToolHeapdump.MCMD_HW_SELECT_RUN, dumps.getSelectedHeapDumpProxy()));
		FormClasses classes = find(heap, FormClasses.class);
		// Counts sum to 5 objects (1+2+1+1) and bytes to 144 (24+64+16+40), as in the status line.
		// The change column is 0 because the dump is compared against itself as baseline.
		assertEquals("com.acme.App 1 24 0 1\ncom.acme.Node 2 64 0 2\njava.lang.Class 1 16 0 1\ncom.acme.Node[] 1 40 0 1\n",
			rows(classes.m_view.getRootRowCursor(), "classname", "instancecount", "bytes", "d_instancecount", "watermark"));

		// the objects of Node, each with the objects that refer to it
		AgiRowCursor node = classes.m_view.getRootRowCursor();
		// Steps to the second class row, com.acme.Node, and opens its objects.
		node.gotoChild();
		node.gotoNext();
		edt(() -> heap.doAtCommand(ToolHeapdump.MCMD_HW_SELECT_CLASS, node.getProperty("_NODE_")));
		FormObjects objects = find(heap, FormObjects.class);
		String tree = rows(objects.m_view.getRootRowCursor(), "description", "reffield", "[Bandname]");
		// Each object is followed by the objects that refer to it, indented two spaces per level.
		// Each referrer shows the field or array index used, down to a GC root such as a JNI
		// global or a Java frame.
		assertTrue(tree, tree.startsWith("node-a 768 AnchoredObject\n"
			+ "  com.acme.App head AnchoredObject\n"
			+ "    class com.acme.App INSTANCE AnchoredObject\n"
			+ "      [1]ROOT_JNI_GLOBAL -- AnchoredObject\n"));
		assertTrue(tree, tree.contains("\n  node-b next AnchoredObject\n"));
		assertTrue(tree, tree.contains("\n  com.acme.Node[] [0] AnchoredObject\n    [3]ROOT_JAVA_FRAME  : main -- AnchoredObject\n"));
		assertTrue(tree, tree.contains("\nnode-b 769 AnchoredObject\n"));

		// up one level puts the classes back in the objects' place, at the same bounds: the tool
		// must be repainted for them to show
		Vector<Component> repainted = new Vector<>();
		// A RepaintManager that records each component marked dirty shows whether the tool asks
		// for a repaint. Setting null in the finally block lets Swing make a fresh default
		// manager.
		RepaintManager.setCurrentManager(new RepaintManager()
		{
			public void addDirtyRegion(JComponent c, int x, int y, int w, int h)
			{
				repainted.add(c);
			}
		});
		try
		{
			edt(() -> heap.doAtCommand(ToolHeapdump.MCMD_HW_UPLEVEL, null));
		}
		finally
		{
			RepaintManager.setCurrentManager(null);
		}
		// The classes form is back in the tool, and the tool itself was marked for repaint.
		assertTrue(f.m_ui.isAncestorOf(classes));
		assertTrue(repainted.contains(heap));
		edt(() -> heap.doAtCommand(ToolHeapdump.MCMD_HW_VIEW_MONITORS, null));
		edt(() -> heap.doAtCommand(ToolHeapdump.MCMD_HW_SELECT_RUN, dumps.getSelectedHeapDumpProxy()));
		FormMonitors monitors = find(heap, FormMonitors.class);
		// Removing the indented child rows leaves only the top-level monitor: com.acme.App,
		// contended 3 times for 10.
		assertEquals("com.acme.App 3 10\n", rows(monitors.m_view.getRootRowCursor(), "description", "contendcount", "contendtime")
			.replaceAll("(?m)^  .*\n", ""));
		edt(() -> heap.doAtCommand(ToolHeapdump.MCMD_HW_UPLEVEL, null));
		assertTrue(f.m_ui.isAncestorOf(dumps));
	}

	@Test
	public void changeAgainstABaselineWithAClassTheDumpLacks() throws Exception
	{
		// Two classes, ids 3 and 5, shared by all three dumps below.
		ClassMgr classmgr = new ClassMgr();
		classmgr.addClass(3, "C3", null, null, null, 0);
		classmgr.addClass(5, "C5", null, null, null, 0);
		HeapDump baseline = new HeapDump(classmgr);
		// The baseline has one C3 object and three C5 objects, with ids 2 to 4.
		baseline.newObject(1, 3, 0, 8, 1, "");
		for (int id = 2; id <= 4; id++)
			baseline.newObject(id, 5, 0, 8, 1, "");
		HeapDump dump = new HeapDump(classmgr);
		for (int id = 2; id <= 6; id++)
			dump.newObject(id, 5, 0, 8, 1, "");
		// The dump has five C5 objects, so against three in the baseline the change is 2.
		ClassProxy c5 = (ClassProxy)dump.getDifferenceList(baseline)[0];
		assertEquals("2", c5.getProperty(ClassProxy.PROPID_D_INSTANCECOUNT));
		// against a baseline with only C3, C5 has nothing to compare with
		HeapDump c3only = new HeapDump(classmgr);
		c3only.newObject(1, 3, 0, 8, 1, "");
		// Recomputing against a baseline without C5 updates the same ClassProxy. With nothing to
		// subtract, the change equals the whole count, 5.
		dump.getDifferenceList(c3only);
		assertEquals("5", c5.getProperty(ClassProxy.PROPID_D_INSTANCECOUNT));
	}
}
