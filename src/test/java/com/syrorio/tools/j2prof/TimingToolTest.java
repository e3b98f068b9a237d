/*
 * Tests the Timing tool on the run read from events.bin: the run list, the call tree, the
 * per-method summary and its sorting, the repeat and delete commands, and the method picker that
 * requests a new run. Tests that need a run posted to the UI or a dialog are skipped without a
 * display. Requests are compared as bytes captured in REQUESTS against request(code, args).
 */
package com.syrorio.tools.j2prof;

import static com.syrorio.tools.j2prof.ProfFixture.*;
import static org.junit.Assert.*;

import com.syrorio.rt.util.AgiRowCursor;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

import org.junit.Assume;
import org.junit.Test;

public class TimingToolTest
{
	@Test
	public void runFromTheStreamShowsCallTreeAndSummaryAndIsRepeated() throws Exception
	{
		Assume.assumeFalse("the run is posted to the UI by an AWT MenuItem", GraphicsEnvironment.isHeadless());
		ProfFixture f = new ProfFixture();
		f.read("events.bin");
		ToolTiming timing = find(f.m_ui, ToolTiming.class);

		// the only run is listed, selected and shown as a call tree
		FormTimeSelect runs = find(timing, FormTimeSelect.class);
		assertEquals("main(java.lang.String[]) 195\n", rows(runs.m_view.getRootRowCursor(), "description", "duration"));
		assertEquals("main(java.lang.String[])", runs.getSelectedTimingRun().m_description);
		FormTimeTrace trace = find(timing, FormTimeTrace.class);
		// Own time plus the children's totals gives the total: main is 100 + 60 + 5 + 30 = 195,
		// and the first work(int) is 50 + 10 = 60.
		assertEquals("{App}main(java.lang.String[]) 100 195\n"
			+ "  {App}work(int) 50 60\n"
			+ "    {App}helper() 10 10\n"
			+ "  {App}helper() 5 5\n"
			+ "  {App}work(int) 30 30\n",
			rows(trace.m_view.getRootRowCursor(), "fullname", "time_in", "time_all"));

		edt(() -> timing.doAtCommand(ToolTiming.MCMD_TIMING_VIEW_METHODS, null));
		FormTimeSummary summary = find(timing, FormTimeSummary.class);
		String[] cols = { "methodname", "callcount", "time_in", "time_all", "avg_time_in" };
		// Calls of one method are added up: work(int) has 50 + 30 = 80 in and 60 + 30 = 90 in all,
		// and its average is 80 / 2 = 40; for helper() 15 / 2 gives 7, so the average is
		// truncated.
		assertEquals("main(java.lang.String[]) 1 100 195 100\n"
			+ "work(int) 2 80 90 40\n"
			+ "helper() 2 15 15 7\n",
			rows(summary.m_view.getRootRowCursor(), cols));

		// a right click on the "In" header sorts ascending by it, a left click descending
		Component header = summary.m_view.getColumnHeader().getView();
		edt(() -> header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_PRESSED, 0,
			InputEvent.BUTTON3_DOWN_MASK, 25, 5, 1, false, MouseEvent.BUTTON3)));
		// The same rows now come by In ascending: 15, 80, 100.
		assertEquals("helper() 2 15 15 7\n"
			+ "work(int) 2 80 90 40\n"
			+ "main(java.lang.String[]) 1 100 195 100\n",
			rows(summary.m_view.getRootRowCursor(), cols));

		// Cleared so that only the repeat's request is compared.
		REQUESTS.reset();
		edt(() -> timing.doAtCommand(ToolTiming.MCMD_TIMING_REPEAT_RUN, null));
		// Exactly one request: code 2 and a body of the single int 20.
		assertArrayEquals(request(2, 20), REQUESTS.toByteArray());
	}

	@Test
	public void deleteRemovesTheSelectedRun() throws Exception
	{
		Assume.assumeFalse("the run is posted to the UI by an AWT MenuItem", GraphicsEnvironment.isHeadless());
		ProfFixture f = new ProfFixture();
		f.read("events.bin");
		ToolTiming timing = find(f.m_ui, ToolTiming.class);
		// two more runs, of helper(), are added; the last one added is selected and shown
		for (String name : new String[] { "helper()", "helper() again" })
			edt(() -> timing.filterAtCommand(ToolTiming.MCMD_TIMING_RUN_ADDED, new TimingRun(new int[] { 22, 0, 7, 0 }, name)));
		FormTimeSelect runs = find(timing, FormTimeSelect.class);
		assertEquals("helper() again", runs.getSelectedTimingRun().m_description);
		assertNotNull(find(timing, FormTimeTrace.class));

		edt(() -> timing.doAtCommand(ProfUI.AC_EDIT_DELETE, null));
		// The deleted "helper() again" is gone; the other two keep the order they were added in.
		assertEquals("main(java.lang.String[])\nhelper()\n", rows(runs.m_view.getRootRowCursor(), "description"));
		// the lower view no longer shows it
		assertNull(find(timing, FormTimeTrace.class));
	}

	@Test
	public void summaryOfAOneCallRun() throws Exception
	{
		ProfFixture f = new ProfFixture();
		f.read("events.bin");
		CallTree tree = new CallTree(f.m_ui.getClassMgr(), new int[] { 22, 0, 7, 0 });
		// The returned cursor is dropped; the summary is read only after the call tree has been
		// asked for.
		tree.getCallTreeCursor();
		assertEquals("helper() 1 7\n", rows(tree.getSummaryCursor(), "methodname", "callcount", "time_all"));
	}

	@Test
	public void methodPickerListsTheSuperclassThenTheMethodsByName() throws Exception
	{
		ClassMgr classmgr = new ClassMgr();
		classmgr.addClass(1, "java/lang/Object", null, null, null, 0);
		ClassRef cls = classmgr.addClass(2, "a/B", null, null, null, 0);
		MethodInfo[] methods = new MethodInfo[10];
		for (int i = 0; i < methods.length; i++)
			methods[i] = classmgr.addMethodInfo(cls, 100 + i, "m" + i * 2 % 10, "()V");
		cls.setMethods(methods);
		classmgr.setSuperClass(2, 1);
		ClassProxy cp = new ClassProxy();
		cp.init(cls, 2);
		// The first row is the superclass, which has no methodname_nr value; then the ten methods
		// sorted by name.
		assertEquals("null\nm0()\nm0()\nm2()\nm2()\nm4()\nm4()\nm6()\nm6()\nm8()\nm8()\n",
			rows(new PackageNameProxy(cp).getChild(), "methodname_nr"));
	}

	@Test
	public void requestTimingRunPicksAMethodInTheDialog() throws Exception
	{
		Assume.assumeFalse("the method picker is a dialog", GraphicsEnvironment.isHeadless());
		ProfFixture f = new ProfFixture();
		f.read("events.bin");
		ToolTiming timing = find(f.m_ui, ToolTiming.class);
		REQUESTS.reset();
		// The command does not return while the picker is open, so it runs from its own thread
		// while this thread drives the dialog.
		Thread request = new Thread(() -> {
			try
			{
				edt(() -> timing.doAtCommand(ToolTiming.MCMD_TIMING_REQUEST, null));
			}
			catch (Exception ex)
			{
				throw new RuntimeException(ex);
			}
		});
		request.start();
		FormTimeRequest picker = null;
		// Polls every 50 ms, about 5 s at most, until a showing picker is found among all windows.
		for (int i = 0; i < 100 && (picker == null || !picker.isShowing()); i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				picker = picker != null ? picker : find(w, FormTimeRequest.class);
		}
		FormTimeRequest dialog = picker;
		Component body = dialog.m_view.getViewport().getView();
		AgiRowCursor rc = dialog.m_view.getRootRowCursor();
		rc.gotoChild();
		assertEquals("com.", rc.getProperty("classname"));
		edt(() -> dialog.m_view.setSelection(rc));
		// a package gives no method
		assertNull(dialog.getSelectedMethodInfo());
		// Before anything is opened the tree shows just two rows, so half the preferred height is
		// one row.
		int height = body.getPreferredSize().height / 2;	// com., java.
		// open com. > com.acme. > com.acme.App on their handles, 10 px a level; then press
		// work(int), under java.lang.Object, helper(), main()
		int[][] presses = { { 8, 0 }, { 18, 1 }, { 28, 2 }, { 100, 6 } };
		edt(() -> {
			for (int[] press : presses)
				body.dispatchEvent(new MouseEvent(body, MouseEvent.MOUSE_PRESSED, 0, 0, press[0],
					press[1] * height + height / 2, 1, false, MouseEvent.BUTTON1));
			assertEquals("int work(int)", dialog.getSelectedMethodInfo().toString());
			for (Component c : dialog.getComponents())
			{
				if (c instanceof JButton && "OK".equals(((JButton)c).getText()))
					((JButton)c).doClick();
			}
		});
		request.join(5000);
		// 21 is the id that the save test reads back as int work(int), so the request names the
		// picked method.
		assertArrayEquals(request(2, 21), REQUESTS.toByteArray());
	}
}
