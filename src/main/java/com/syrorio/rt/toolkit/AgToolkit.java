package com.syrorio.rt.toolkit;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoException;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This is the base class for the toolkits which we use to abstract
 * platform specific functions into a toolkit which the client can create
 * and use to do platform specific things.  Platforms which can't be
 * handled "internally" must make use of either exec'd code or a toolkit
 * to get the jobs done.
 * <p>
 * This class uses the factory pattern in order to create the toolkit
 * which is retrieved by calling static getToolkit ().
 * <p>
 */
public abstract class AgToolkit {
	/**
	 * Cached singleton filled lazily by getToolkit(); it stays null if creation fails, so each
	 * later call tries again.
	 */
	private static AgToolkit m_toolkit = null;

	/** values which map to images inside of MFC resources
	For the Rt. */
	public final static int FORM_ICO = 2;
	/**
	 * Values are indexes into native resources and must match them; EXPLORER_ICO shares 7 with
	 * SSDESIGNER_ICO, so the two cannot be told apart.
	 */
	public final static int JAR_ICO = 3;
	public final static int OBJECT_ICO = 4;
	public final static int PAGE_ICO = 5;
	public final static int RELATIONSHIP_ICO = 6;
	public final static int SSDESIGNER_ICO = 7;
	public final static int EXPLORER_ICO = 7;
	public final static int TABLE_ICO = 8;
	public final static int VIEW_ICO = 9;
	public final static int SCRIPTEDITOR_ICO = 10;
	public final static int DEBUGGER_ICO = 11;

	/**
	 * Return the installed toolkit.  If
	 * one can't be created, the error is printed and null is returned.
	 * @return AgToolkit which supports the current platform
	 */
	public static AgToolkit getToolkit ()
	{
		String toolkitName = null;

		// No synchronization: two threads arriving together can each build a toolkit, and the last
		// assignment wins.
		if (null == m_toolkit)
		{
			// Checks run in order and the first match wins; if none matches, toolkitName stays
			// null and Class.forName throws, which the catch below only prints.
			if (AGC.isOS_AnyWindows)
				toolkitName = "com.syrorio.rt.toolkit.SunWin32Toolkit";
			else if (AGC.isOS_SunSolaris)
				toolkitName = "com.syrorio.rt.toolkit.SunSolarisToolkit";
			else if (AGC.isHPVM)
				toolkitName = "com.syrorio.rt.toolkit.HPUXToolkit";
			else if (AGC.isAIX)
				toolkitName = "com.syrorio.rt.toolkit.AIXToolkit";
			else if (AGC.isOS_Linux)
				toolkitName = "com.syrorio.rt.toolkit.LinuxToolkit";
			else if (AGC.isOS_NetWare)
				toolkitName = "com.syrorio.rt.toolkit.NetWareToolkit";

			try
			{
				// Loaded by name so each platform class is needed only on its own platform; it
				// must be a subclass with a public no-arg constructor.
				m_toolkit = (AgToolkit) Class.forName (toolkitName).newInstance ();
			}
			catch (Exception notYetInstalled)
			{
				// The failure is swallowed, so callers must be ready for a null return.
				notYetInstalled.printStackTrace ();
			}
		}

		return (m_toolkit);
	}

	/**
	 * Get the "root" key used for the registry supported by this platform.
	 * The following roots are recognized: CLASSES_ROOT, LOCALMACHINE_ROOT,
	 * USER_ROOT, and USERS_ROOT.  Which keys are available depends on the
	 * platform's registry.
	 */
	abstract public AgiRegKey getRootKey (int whichRoot);

	/**
	 * Open a new reg key based on root/fullpath.  A new opened key is
	 * created, rather than a reference to an existing key.  All opened
	 * keys must be closed by calling close() on AgiRegKey class.
	 */
	abstract public AgiRegKey openRegKey (String fullPath, int whichRoot, int permissions) throws Exception;

	/**
	 * Open a new reg key based on another key and sub path.
	 */
	abstract public AgiRegKey openRegKey (AgiRegKey root, String subpath, int permissions) throws Exception;

	/**
	 * Delete a file, since it could appear to already exist, but we want it just deleted all the way.
 	 */
	public void deleteAnyFile (File l_toDelete) throws AgoException
	{
		// The result of delete() is ignored, so a file that cannot be removed stays without any
		// error.
		if (l_toDelete.exists ())
			l_toDelete.delete ();
	}

	/**
	 * Restore window to its normal size.
 	 */
	public void restoreWindow (Frame l_window) throws AgoException
	{
	}

	/**
	 * Maximize window.
 	 */
	public void maximizeWindow (Frame l_window) throws AgoException
	{
	}

	/**
	 * Find out if window is maximized.
	 */
	public boolean isWindowMaximized (Frame l_window) throws AgoException
	{
		// Base platforms cannot query window state, so a window is always reported as not
		// maximized.
		return (false);
	}

	/**
	 * Get normal window size (not min or max size)
	 */
	public Rectangle getNormalWindowBounds (Frame l_window) throws AgoException
	{
		// Without native help the current bounds stand in for the normal bounds, even while the
		// window is maximized.
		return (l_window.getBounds ());
	}

	/**
	 * Set focus to an existing window.
 	 */
	public void activateWindow (Window l_activateMe) throws AgoException
	{
		l_activateMe.toFront ();
	}

	/**
	 * Search for window via title passed and activate
 	 */
	public void activateWindow (String windowSubstring) throws AgoException
	{
	}

	/**
	 * Searching for an exact title of the window, close it if found.
	 * Not supported by default.
 	 */
	public void closeWindow (String windowSubstring) throws AgoException
	{
		// Callers must catch this on platforms that do not override it.
		throw new AgoException ("Unable to close window");
	}

	/** Create a classloader to be used by the client application.  This
	 * will always create an AgClassLoader, a platform specific class that
	 * implements an actual class loader.
	 * @param helper Class handler which will analyze bytecode and allow
	 * client application launcher to push D-Loaded objects as they are
	 * discovered.
	 */
	public static ClassLoader getClassLoader (AgClassLoaderHelper helper)
	{
		AgiClassLoader loader = null;

		try
		{
			// Loaded by name so that the platform class is only required at run time; any failure
			// leaves loader null and the method returns null.
			loader = (AgiClassLoader) Class.forName ("com.syrorio.rt.toolkit.AgClassLoader").newInstance ();
			if (loader != null)
				loader.setHelper (helper);
		}
		catch (Exception notYetInstalled)
		{
			notYetInstalled.printStackTrace ();
		}

		// The class loader comes from the AgiClassLoader, not the AgiClassLoader itself.
		return (loader == null ? null : loader.getClassLoader ());
	}

	/** Attempt to retrieve an environment variable.
	*/
	public boolean getEnvironmentVariable (String varName, StringBuffer buf, int sizeOfBuf)
	{
		// No platform support here, so the buffer is never filled and false is returned.
		return (false);
	}

	/** Attempt to set an environment variable.
	*/
	public void setEnvironmentVariable (String varName, String varVal)
	{
	}

	/**
	 * Set the window icon based on the "designer type".  Currently,
	 * this is limited to Form/Page, although we might consider setting other
	 * icons.
	 */
	public void setIconForWindow (AgiDesignerTypeable designer)
	{
	}

	/**
	 * Execute a command on the system.  By default, this uses the
	 * native Java interface.
	 */
	public Process execCommand (String env, String cmd) throws Exception
	{
		// env is joined to cmd with no separator, so it must end with its own space if one is
		// needed.
		if (env != null)
			return (Runtime.getRuntime ().exec (env+cmd)); // executing a default local exec
		else
			return (Runtime.getRuntime ().exec (cmd)); // executing a default local exec
	}

	/**
	* Execute the SilverJRunner for a given client.
	*/
	public Process lauchSilverClient (String client, String opts) throws Exception
	{
		// client is not used; only opts are passed after the runner path, split on whitespace by
		// exec(String).
		return (Runtime.getRuntime ().exec (AGC.getApplicationRoot ()+File.separator+"bin"+File.separator+"SilverJRunner" + " " + opts)); // executing a default local exec
	}

	/** Determine the delimeter for a classpath, specific to the
	 * platform.
	 */
	public char getClassPathDelimeter ()
	{
		// The Unix separator; platforms that use ';' must override this.
		return (':');
	}

	/** Launch an external editor for text or other data.  By
	 * default uses Runtime.exec.
	 */
	public Process launchExternalEditor (String editorName, String editFileName) throws IOException
	{
		// The editor command is split on whitespace; the file name stays one argument.
		String[] editor = editorName.trim ().split ("\\s+");
		String[] cmd = java.util.Arrays.copyOf (editor, editor.length + 1);
		cmd[editor.length] = editFileName;
		return (Runtime.getRuntime ().exec (cmd));
	}

	/**
	 * Return localhost:port.  Falls back to port 8080
	 * if the port can't be loaded from httpd.props.
	 */
	public String getDefaultLocalhost ()
	{
		String httpdPort = getHttpPort ();

 		// A missing file, a read error or a missing property all give null here and fall back to
 		// 8080.
 		if (null == httpdPort)
  		return ("localhost:8080");
  	else
		 return ("localhost:" + httpdPort);
	}

	/**
	 * Get the http port number for this server
	 * The port can't be found, null is returned
	 * instead.
	*/
	protected String getHttpPort ()
	{
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream (AGC.getApplicationRoot ()+File.separator+"Resources"+File.separator+"httpd.props");
			Properties p = new Properties ();
			p.load (fis);
			// The port is returned as text and is never checked to be a number.
			return (p.getProperty ("http-server.com.syrorio.srv.port", null));
		} 
		catch (Exception e) 
		{
			return (null);
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close ();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Prompts the user for a file to open.
	 * @param title The title of the dialog.
	 * @param filter File type filters. This is an array of String pairs. The first entry in a pair is the label (i.e., what you see on the file type combo) and the second entry is the pattern used to match files.
	 * @param chain The parent frame.
	 * @param isSave true indicates use a save dialog. false indicates use an open file dialog.
	 * @param fileName The default file name.
	 * @param multiSelect If using an "open" dialog, this flag indicates that multiple selection is OK.
	 * @return an array of File. If no files were selected then null is returned.
	 */
	public File[] showFileDialog (String title, String filter[], Frame chain, boolean isSave, String fileName, boolean multiSelect) throws Exception
	{
		try
		{
			Vector files = showNativeFileDialog (title, filter, chain, isSave, fileName, multiSelect);
			int numResults;
			// Null or empty from the native dialog both mean the user chose nothing.
			if (files == null || files.size () == 0)
				return (null);
			numResults = files.size ();
			// With several entries the first is the directory and the rest are file names, so the
			// file count is one less: 4 entries give 3 files.
			if (numResults > 1)
				numResults--;
			File []	results = new File[numResults];
			// A single entry is taken as a full path. A directory plus one file (2 entries) goes
			// to the branch below, which joins the file name to the directory.
			if (files.size () == 1)
			{
				results[0] = new File ((String) files.elementAt (0));
			}
			else
			{
				//	prepend the directory to all files found
				String dir = (String) files.elementAt (0);
				for (int i = 0; i < numResults; i++)
					results[i] = new File (dir, (String) files.elementAt (i + 1));
			}
			return (results);
		} 
		catch (Throwable e) 
		{
			//	native dialog unavailable: fall back to the AWT file dialog
			return (showOldFileDialog (title, chain, isSave, fileName));
		}
	}

	/**
	 * Show the native file dialog.  Not supported by default.
	 */
	protected Vector showNativeFileDialog (String l_fileOpen, String filter[], Frame l_chain, boolean isSave, String fileName, boolean multiSelect) throws AgoException
	{
		// Always throws, so by default showFileDialog falls back to the AWT dialog.
		throw new AgoException ();
	}

	/**
	 * The old file dialog, based on the AWT FileDialog.
	 */
	private static File[] showOldFileDialog (String l_fileOpen, Frame l_chain, boolean isSave, String fileName)
	{
		int mode = (isSave) ? FileDialog.SAVE : FileDialog.LOAD;

		FileDialog box = new FileDialog (l_chain, l_fileOpen, mode);

		// The default name is applied only in save mode; open dialogs ignore it.
		if (mode == FileDialog.SAVE && fileName != null)
			box.setFile (fileName);

		// setVisible blocks until the modal dialog closes, so getFile() is ready after it returns.
		box.setVisible (true); // blocking window so will have file here...
		// A null file means the user cancelled.
		if (box.getFile () == null)
			return (null);

		File []	result = new File[1];
		result[0] = new File (box.getDirectory (), box.getFile ());
		return (result);
	}

	/**
	 * Manual test driver for the file dialogs; it exits the VM when done.
	 */
	public static void main (String []l_args)
	{
		try
		{
			JFrame theParent = new JFrame ("hi");
			theParent.setBounds (100, 100, 100, 100);
			theParent.show ();

			JPanel contentPane = new JPanel ();
			theParent.getContentPane ().add (contentPane);

			String filter[] = {
				"Text Files (*.txt)", "*.txt",
				"Images (*.gif;*.jpg)", "*.gif;*.jpg;*.jpeg",
				"All Files (*.*)", "*.*"};

			File []		result;
			result = getToolkit ().showFileDialog ("open!", filter, theParent, false, "xxx.jpg",	true);
			// showFileDialog returns null when the user cancels, so this loop then throws; the
			// Throwable catch prints it.
			for (int i = 0; i < result.length; i++)
				System.out.println (result[i]);
			result = getToolkit ().showFileDialog ("save please", filter, theParent, true, "yyy.txt", false);
			for (int i = 0; i < result.length; i++)
				System.out.println (result[i]);
			result = getToolkit ().showFileDialog (null, filter, theParent, false, "xxx.jpg", false);
			for (int i = 0; i < result.length; i++)
				System.out.println (result[i]);
			result = getToolkit ().showFileDialog (null, null, theParent, true, "yyy.txt", false);
			for (int i = 0; i < result.length; i++)
				System.out.println (result[i]);
		}
		catch (Throwable t)
		{
			t.printStackTrace ();
		}
		System.exit (0);
	}
}
