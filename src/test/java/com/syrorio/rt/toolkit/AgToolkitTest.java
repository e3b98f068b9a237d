/*
 * Tests the platform toolkit in two ways: the default localhost string, built from a port in
 * Resources/httpd.props under the application root, and, when a display exists, a file dialog
 * answered by a helper thread.
 */
package com.syrorio.rt.toolkit;

import static org.junit.Assert.*;

import com.syrorio.rt.util.AGC;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AgToolkitTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void localhostTakesThePortFromHttpdProps() throws Exception
	{
		File props = new File(tmp.newFolder("Resources"), "httpd.props");
		// The expected result joins localhost with the port 9090 written under this key.
		Files.write(props.toPath(), "http-server.com.syrorio.srv.port=9090\n".getBytes());
		// The application root is a static field of AGC set by reflection and restored in finally.
		// Otherwise later tests would keep pointing at the temporary folder, which the rule
		// deletes.
		Field root = AGC.class.getDeclaredField("m_applicationRoot");
		root.setAccessible(true);
		Object old = root.get(null);
		root.set(null, tmp.getRoot());
		try
		{
			assertEquals("localhost:9090", AgToolkit.getToolkit().getDefaultLocalhost());
		}
		finally
		{
			root.set(null, old);
		}
	}

	/** On Linux there is no native dialog: the AWT file dialog is shown, and its choice returned. */
	@Test(timeout = 20000)
	public void fileDialogFallsBackToAwt() throws Exception
	{
		// The test is skipped without a display, since AWT cannot show a window headless.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		assertEquals("LinuxToolkit", AgToolkit.getToolkit().getClass().getSimpleName());
		Frame parent = new Frame();
		// showFileDialog blocks until the dialog closes, so this thread polls every 50 ms for a
		// showing FileDialog, checks the title, mode and file the toolkit passed, picks the folder
		// and closes the dialog.
		Thread chooser = new Thread(() -> {
			try
			{
				for (;;)
				{
					for (Window w : Window.getWindows())
					{
						if (w instanceof FileDialog && w.isShowing())
						{
							FileDialog box = (FileDialog) w;
							assertEquals("save please", box.getTitle());
							assertEquals(FileDialog.SAVE, box.getMode());
							assertEquals("yyy.txt", box.getFile());
							// The proposed file name is kept and the directory is set, so the
							// returned choice is yyy.txt inside the temporary folder.
							box.setDirectory(tmp.getRoot().getPath());
							box.dispose();
							return;
						}
					}
					Thread.sleep(50);
				}
			}
			catch (InterruptedException e)
			{
			}
		});
		chooser.start();
		try
		{
			// If the helper never finds the dialog, this call never returns, and the 20-second
			// test timeout ends the run.
			File[] files = AgToolkit.getToolkit().showFileDialog("save please", null, parent, true, "yyy.txt", false);
			assertArrayEquals(new File[] { new File(tmp.getRoot(), "yyy.txt") }, files);
		}
		finally
		{
			parent.dispose();
		}
	}
}
