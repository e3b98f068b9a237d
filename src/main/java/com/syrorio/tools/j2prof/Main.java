package com.syrorio.tools.j2prof;

import com.syrorio.rt.application.AgaApplication;
import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgoCmdLine;

import java.awt.Menu;
import java.awt.MenuBar;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;

public class Main extends AgsSubprogram implements Runnable {
  private DataInputStream m_in;
  private ProfUI m_ui;

  private static String m_filename = null;
  private static PrintStream m_clientstream;
  public static final void main(String[] args) {
	// keep the original error stream for the client; route errors to stdout
	m_clientstream = System.err;
	System.setErr(System.out);

	int oldlen = args.length;
	// One extra slot is reserved for -SS_NOCONSOLE, and a second one when a root is found.
	int newlen = args.length+1;
	System.out.println("CAUTION: BrightwaterLauncher turns off auto updating when +profile applied. \nPlease see release notes for details.");
	AgoCmdLine cmdline = AgoCmdLine.getCmdLine(args,"?","f");
	if (cmdline.hasSwitch('?')) {
		// usage exits with status 1 by itself.
		usage();
		System.exit(0);
	}

	m_filename = cmdline.getSwitchString('f');

	String root = null;		// install root, taken from the class path
	String classpath = System.getProperty("java.class.path");
	// The root is the class path entry ending in \lib\servlet.jar, read from just after the
	// preceding ';'. For example, "a.jar;C:\x\lib\servlet.jar" gives "C:\x". A match at position 0
	// is ignored.
	int end = classpath.indexOf("\\lib\\servlet.jar");
	if (end>0) {
	  int start = classpath.lastIndexOf(";",end)+1;
	  root = classpath.substring(start,end);
	  System.out.println("ROOT: "+root);
	  newlen++;
	}

	String[] argv = new String[newlen];
	System.arraycopy(args,0,argv,0,oldlen);
	argv[oldlen++] = "-SS_NOCONSOLE";
	if (root!=null)
	  argv[oldlen++] = "-SS_ROOT="+root;
	AGC.initFromApplication(null, null, argv);
	AgaApplication.main("com.syrorio.tools.j2prof.Main", argv);
  }

  public Main() {
	// Reads the static m_filename, so main must parse -f before the subprogram is constructed.
	// Stdin is wrapped only when no file is given.
	if (null == m_filename)
	  m_in = new DataInputStream(new BufferedInputStream(System.in));
	setBackground(IProfController.TOOL_BG_COLOR) ;
  }

  public MenuBar getMenuBar( Menu windowmenu ) {
	MenuBar mb = ProfRsrc.getMenu( this, null );
	return mb;
  }

  public static PrintStream getClientStream() { return m_clientstream; }

  // no arguments to process here
  public void processArguments( String argv[] ) throws Exception {
  }

/**
	* Creates the UI, then reads the profiler data from the given file,
	* or from stdin on a separate thread when no file was given.
	*/
  public void startSubprogram() {
	m_ui = new ProfUI(this);
	m_ui.init();
	if (null != m_filename) {
	  File file = new File(m_filename);
	  try {
		m_ui.readFromFile(file);
	  } catch (Exception ex) {
		System.out.println("Exception: "+ex);
		// Any failure reading the file ends the process with status -1.
		System.exit(-1);
	  }
	} else {
	  // Stdin is read on its own thread so startSubprogram returns and the UI stays responsive.
	  new Thread(this,"ProfilerReadLoop").start();
	}
  }

/**
   * Is run on separate thread to prevent blocking
   */
  public void run() {
	try {
	  m_ui.readLoop(m_in);
	} catch (Throwable ex) {
	  ex.printStackTrace(System.out);
	  System.out.println("KILL ME!");
	  System.out.flush();
	  try {
		// After a failure the reader thread waits on this object. Nothing here notifies it, so the
		// thread stays parked.
		synchronized(this) {  // park this thread
		  wait();
		}
	  } catch (Exception exx) { }
	}
  }

/**
   * @return The title of the subprogram.
   */
  public String getTitle() {
	return "Brightwater Profiler";
  }

  public void doAtCommand(int cmdid, Object source) {
	super.doAtCommand(cmdid,source);
  }

  private void dp(String txt) { System.out.println(txt); }

  private static void usage() {
	System.out.println("Usage :\njava com.syrorio.tools.j2prof.Main -f saved_dump_file\n\t-?   - print this message\n");
	System.exit(1);
  }

}
