/*
 * Hosts the profiler's main panel: a toolbar of tool buttons at the top left, the active tool's
 * own toolbar at the top right, and the active tool filling the area below. Tools are named by
 * class, created by reflection on first activation, and switched from menu items, toolbar buttons
 * or keys, all dispatched by command code through doAtCommand. The panel also decodes an event
 * stream: readLoop reads a command code and size for each event and hands it to the reader
 * registered for that code, which by default is this panel, updating the shared ClassMgr. That
 * ClassMgr can be serialized to a file or replaced from one.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtMenuItem;
import com.syrorio.rt.atlas.AtPanel;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AgiTabstopHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ProfUI
   extends                            AtPanel
   implements                        IProfController, IEventReader, AgiTabstopHandler
{
   public ProfUI (Main main)
   {
      m_main = main;
      m_classmgr = new ClassMgr();

      m_inbuf = new byte[8192];

      // Holds one reader slot per command code, 0 through NUM_CMDS-1. Every slot starts as this
      // panel, so codes no tool has claimed through setEventReader are parsed by readEvent here.
      m_reader = new IEventReader[NUM_CMDS];
      setBackground(TOOL_BG_COLOR);

      for(int i=0; i< m_reader.length; i++) {
         m_reader[i] = this;
      }
      main.setIconImage(ProfRsrc.getImage(ProfRsrc.ProfilerIcon));
   }

   /**
    * One-time initialization of this bean.
    * All children components are instantiated here.
    */
   public void init ()
   {
      // Order matters here: the tool list must exist before menu items and buttons are built from
      // it, and the toolbar must exist before activateTool looks up its button.
      setSize (600, 300);
      m_main.addPrimaryComponent(this);
      loadTools();
      addToolItems();
      addToolbar();
      activateTool(0);
   }

   public Component[] getTabOrder()
   {
      // Only the active tool takes part in tab traversal.
      Component[] order = { m_toolbase };
      return order;
   }

   /**
    * Compares labels exactly and returns null when no top-level menu matches.
    */
   private Menu findTopLevelMenu(String name)
   {
      Frame frame = AtHelper.getFrame(this);
      MenuBar menubar = frame.getMenuBar();
      int count = menubar.getMenuCount();
      for(int i=0; i< count; i++) {
         Menu menu = menubar.getMenu(i);
         if(name.equals(menu.getLabel()) == true) {
            return menu;
         }
      }
      return null;
   }

   /**
    * Places the active tool's toolbar at the top right and the
    * active tool below the toolbars.
    */
   public void doLayout() {
      int height = getHeight();
      int width = getWidth();
      // The main toolbar keeps the bounds set in addToolbar; only the sub-toolbar and the tool
      // area are placed here.
      int ytool = m_toolbar.getHeight();

      if(m_subtoolbar != null) {
         int ystool = m_subtoolbar.getHeight();
         // The band is as tall as the taller toolbar, and the sub-toolbar is aligned to its right
         // and bottom; heights 32 and 24 put the sub-toolbar at y = 8.
         ytool = Math.max(ytool,ystool);
         m_subtoolbar.setLocation(width - m_subtoolbar.getWidth(), ytool - ystool);
      }
      int httool = height - ytool;
      if(m_toolbase != null) {
         m_toolbase.setBounds(0, ytool, width, httool);
      }
   }
   
   /**
    * Loads the tool on its first use, then swaps it and its toolbar in for the current ones,
    * presses its toolbar button and gives it focus. If loading yields null, an error is printed
    * and the current tool stays.
    */
   private void activateTool(int index)
   {
      ToolBase toolbase = m_toolinfo[index].loadToolBase(this);
      if(toolbase instanceof ToolHeapdump) {
         m_hwtool = (ToolHeapdump)toolbase;
      }
      if(toolbase == null) {
         System.out.println("ERROR!!! Unable to load tool! " + m_toolinfo[index]);
         return;
      }
      // The old tool and its toolbar are removed first so that only one tool area and one
      // sub-toolbar are ever children.
      if(m_toolbase != null) {
         remove(m_toolbase);
      }
      if(m_subtoolbar != null) {
         remove(m_subtoolbar);
      }
      m_toolbase = toolbase;
      m_subtoolbar = toolbase.getToolbar();
      add(m_toolbase);
      if(m_subtoolbar != null) {
         add(m_subtoolbar);
      }
      // Tool buttons carry the same command codes as the tool menu items, AC_EVENT_BASE + index,
      // so this selects the matching button.
      AgcButtonImage b = m_toolbar.getButton(AC_EVENT_BASE + index);
      if(b != null) {
         b.setState(true);
      }
      repaint();
      // validate lays the container out again, which calls doLayout to position the new tool and
      // its toolbar.
      validate();
      m_toolbase.requestFocus();
   }

   private void loadTools()
   {
      // Each tool is recorded by class name, menu label, shortcut character and image id; nothing
      // is loaded until activateTool.
      m_toolinfo = new ToolInfo[RELEASE_TOOLCOUNT];
      m_toolinfo[0] = new ToolInfo("com.syrorio.tools.j2prof.ToolTiming", "Timing Tool", 'T', ProfRsrc.TimingTool_u);
      m_toolinfo[1] = new ToolInfo("com.syrorio.tools.j2prof.ToolHeapdump","Heapdump Tool", 'H', ProfRsrc.HeapwalkTool_u);
      if(m_toolinfo.length == 3) {
         m_toolinfo[2] = new ToolInfo("com.syrorio.tools.j2prof.ToolMonitor","Monitor Tool", 'M', ProfRsrc.MonitorTool_u);
      }
   }

   private void addToolItems()
   {
      Menu menu = findTopLevelMenu("Tools");
      for(int i=0; i< m_toolinfo.length; i++) {
         ToolInfo ti = m_toolinfo[i];
         if(ti != null) {
            // Ends as the code of the last non-null tool and bounds the tool command range; two
            // tools give codes 330 and 331, so the value is 331.
            m_lasttoolid = AC_EVENT_BASE + i;
            MenuItem mi = AtMenuItem.add(menu, ti.getMenuString(), m_lasttoolid, this);
            int key = ti.getMenuShortcutChar();
            // A shortcut character of zero means the item gets no shortcut.
            if(key != 0) {
               mi.setShortcut(new MenuShortcut(key));
            }
         }
      }
   }
   private void addToolbar()
   {
      m_toolbar = new ProfToolbar();
      PvIC ic = ProfRsrc.getIC();
      String toolsgroup = "tools";
      int cmdid = AC_EVENT_BASE;
      for(int i=0; i< m_toolinfo.length; i++) {
         ToolInfo ti = m_toolinfo[i];
         // All tool buttons join one radio group named "tools", with codes counting up from
         // AC_EVENT_BASE.
         m_toolbar.addImageButton(cmdid, ic, ti.getImageId(), toolsgroup);
         cmdid++;
      }
      // The first tool's button starts pressed, to match activateTool(0) in init.
      AgcButtonImage b = m_toolbar.getButton(AC_EVENT_BASE);
      b.setState(true);
      Dimension sz = m_toolbar.getPreferredSize();
      // Sized once to its preferred size at the top left; doLayout never moves it.
      m_toolbar.setBounds(0, 0, sz.width, sz.height);
      add(m_toolbar);
   }

   public Dimension getPreferredSize()
   {
      return new Dimension(700,400);
   }
   /**
    * Dispatches an &#64;AtCommandCode event to this container's client.
    *
    * <p>Tool commands activate the matching tool; file commands are
    * handled here.  Otherwise, the event is passed to the superclass.
    *
    */
   public void doAtCommand (int id, Object arg)
   {
      // Codes from AC_EVENT_BASE through m_lasttoolid map to tool indices, so 331 selects index 1.
      // A null entry is taken without any action.
      if(id >= AC_EVENT_BASE && id <= m_lasttoolid ) {
         int index = id - AC_EVENT_BASE;
         ToolInfo ti = m_toolinfo[index];
         if(ti != null) {
            activateTool(index);
         }
         return;
      }
      switch (id) {
         // Open failures are printed here, so they never leave command dispatch.
         case AC_FILE_OPEN:
            try {
               doFileOpen ();
            } catch (Exception ex) {
               System.out.println("Exception: "+ ex);
            }
            return;
         case AC_FILE_SAVE:
            doFileSave ();
            return;
         case AC_FILE_PROPERTIES:
            System.out.println("Preferences");
            return;
      }
      // Codes not handled above go to the superclass.
      super.doAtCommand (id, arg);
   }

   public static final int[] ALWAYS_ENABLED =
   {
      ProfUI.AC_FILE_SAVE,
      ProfUI.AC_FILE_EXIT
   };

   public static final int[] ENABLE_WITH_DATA =
   {
      ProfUI.AC_FILE_OPEN
   };


   /**
    * Enable client AtCommands.
    */
   public void enableAtCommands (AtCommandStateMgr statemgr)
   {
      // Enables the whole tool command range, then lets the superclass enable its own commands.
      statemgr.enableAtCommands(AC_EVENT_BASE,m_lasttoolid);
      super.enableAtCommands (statemgr);
   }

   /**
    * Intercept keys, call doAtCommand also.
    */
   public boolean preprocessKeyEvent (KeyEvent e)
   {
      int id = e.getID ();
      int key = e.getKeyCode ();
      int mod = e.getModifiers ();

      // Acts only on key presses whose modifiers match exactly, so Ctrl+Shift+T is not taken for
      // Ctrl+T. Ctrl+T and Ctrl+H fire the first two tool codes, F3 and Ctrl+Shift+O both open,
      // and F4 and Ctrl+S both save. Unmatched keys go to the superclass.
      if (id == KeyEvent.KEY_PRESSED) {
         if (key == KeyEvent.VK_T && mod == KeyEvent.CTRL_MASK ) {
            AtHelper.fireAtCommand(AC_EVENT_BASE,null);
            return true;
         }
         if (key == KeyEvent.VK_H && mod == KeyEvent.CTRL_MASK ) {
            AtHelper.fireAtCommand(AC_EVENT_BASE+1,null);
            return true;
         }
         if (key == KeyEvent.VK_O && mod == (KeyEvent.CTRL_MASK | KeyEvent.SHIFT_MASK)) {
            AtHelper.fireAtCommand(AC_FILE_OPEN,null);
            return true;
         }
         if (key == KeyEvent.VK_S && mod == KeyEvent.CTRL_MASK) {
            AtHelper.fireAtCommand(AC_FILE_SAVE,null);
            return true;
         }
         if (key == KeyEvent.VK_F3 && mod == 0) {
            AtHelper.fireAtCommand(AC_FILE_OPEN,null);
            return true;
         }
         if (key == KeyEvent.VK_F4 && mod == 0) {
            AtHelper.fireAtCommand(AC_FILE_SAVE,null);
            return true;
         }
      }
      return super.preprocessKeyEvent(e);
   }

   void doFileOpen () throws Exception
   {
      // FileDialog is modal, so show blocks until the user closes it. On cancel the file or
      // directory is null and nothing is read.
      FileDialog fc = new FileDialog(AtHelper.getFrame(this), "Open Profile Data File", FileDialog.LOAD);
      fc.show();
      if(null != fc.getFile() && null != fc.getDirectory()) {
         File file = new File(fc.getDirectory() + fc.getFile());
         readFromFile(file);
      }
   }

   void doFileSave()
   {
      FileDialog fd = new FileDialog(AtHelper.getFrame(this), "Save Profile Data File", FileDialog.SAVE);
      fd.setVisible(true);
      if (fd.getFile() == null) {
        return;
        }
      String fileName = fd.getDirectory() + fd.getFile();
      File file = new File(fileName);
      saveToFile(file);
   }

   // ------------------------------------------------------------------
   // IProfController API

   public void displayStatus(String status)
   {
      m_main.displayStatus(null,status);
   }

   public ClassMgr getClassMgr()
   {
      return m_classmgr;
   }
   
   /**
    * cmdcode must lie in 0..NUM_CMDS-1, or the array store throws. After this call, readLoop
    * passes every later event with that code to the given reader.
    */
   public void setEventReader(IEventReader reader, int cmdcode)
   {
      m_reader[cmdcode] = reader;
   }
   
   /**
    * Writes the code and then each argument as an int within one request. I/O failures are
    * printed, not thrown, so callers get no sign of them.
    */
   public void writeRequest(int code, int[] args)
   {
      try {
         ClientIO io = ClientIO.getIO();
         io.beginRequest(code);
         for(int i=0; i< args.length; i++) {
            io.writeInt(args[i]);
         }
         io.flushRequest();
      } catch (IOException ex) {
         ex.printStackTrace(System.out);
      }
   }
   
   public void writeRequest(int code)
   {
      try {
         ClientIO.getIO().writeRequest(code);
      } catch (IOException ex) {
         ex.printStackTrace(System.out);
      }
   }

   private void saveToFile (File outFile)
   {
      try (ObjectOutputStream oos = new ObjectOutputStream (new FileOutputStream (outFile))) {
         oos.writeObject (m_classmgr);
      } catch (Exception ex) {
         System.out.println ("  saveToFile Caught exception: " + ex);
         ex.printStackTrace ();
      }
   }

   /**
    * m_classmgr is replaced only after a ClassMgr has been read in full; on any failure the old
    * one is kept and the exception is printed and rethrown.
    */
   public void readFromFile (File inFile) throws Exception
   {
      try (ObjectInputStream ois = new ObjectInputStream (new FileInputStream (inFile))) {
         m_classmgr = (ClassMgr) ois.readObject ();
        return;
      } catch (Exception ex) {
         System.out.println ("  readFromFile Caught exception: " + ex);
         throw ex;
      }
   }

   /**
    * Describes one tool and creates it at most once. The first loadToolBase instantiates the class
    * by name and initializes it with the controller. Because m_loadattempted is set before the
    * attempt, a failed load is printed once and later calls return null without retrying.
    */
   class ToolInfo {
      private String m_classname;
      private ToolBase m_toolbase;
      private int m_imageid;
      private boolean m_loadattempted;
      private char m_shortcut;
      private String m_menustring;

      ToolInfo(String classname, String menustring, char shortcut, int imageid) {
         m_classname = classname;
         m_imageid = imageid;
         m_shortcut = shortcut;
         m_menustring = menustring;
      }
      ToolBase getToolBase() {
         return m_toolbase;
      }
      ToolBase loadToolBase(IProfController controller) {
         if(m_loadattempted == false) {
            try {
               m_loadattempted = true;
               Class cl = Class.forName(m_classname);
               m_toolbase = (ToolBase)cl.newInstance();
               m_toolbase.initialize(controller);
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
         }
         return m_toolbase;
      }
      int getImageId() {
         return m_imageid;
      }
      Image getImage() {
         return ProfRsrc.getImage(m_imageid);
      }
      public String getMenuString() {
         return m_menustring;
      }
      public char getMenuShortcutChar() {
         return m_shortcut;
      }
      public String toString() {
         return "ToolInfo for " + m_classname;
      }

   }
   private Main m_main;
   private ClassMgr m_classmgr;

   private ToolBase m_toolbase;
   private ToolInfo[] m_toolinfo;
   private ToolHeapdump m_hwtool;
   private ProfToolbar m_toolbar;
   private ProfToolbar m_subtoolbar;
   private int m_lasttoolid;
   private IEventReader[] m_reader;

   private byte[] m_inbuf;

   public void cmdGarbageCollect(boolean start, int objs, int bytes, int max) {
      if (start) {
         displayStatus("Started  GC");
      } else {
         displayStatus("GC Done [" + objs + ", " + bytes + ", " + max + "]");
      }
   }
   
   //------------------------------------------------------------------
   // Raw event reading

   void readLoop(DataInputStream in)
      throws IOException
   {
     // Each event is a header of command code and data size, followed by its payload. Codes
     // outside the reader table fall back to this panel. The loop ends only when a read throws,
     // for example an EOFException at the end of the stream.
     while (true) {
        int cmdcode = in.readInt();
        int datasize = in.readInt();
        IEventReader reader = (cmdcode >= 0 && cmdcode < m_reader.length) ? m_reader[cmdcode] : this;
        reader.readEvent(in, cmdcode, datasize);
     }
  }

   public String readString(DataInputStream in)
      throws IOException
   {
      // A length of -1 encodes null and 0 the empty string; any other negative length is rejected.
      int len = in.readInt();
      if (len == -1) {                 //  null
         return null;
      }
      if (len == 0) {
        return "";
     }
      if (len < 0) {
         throw new IOException("Invalid string length: " + len);
      }
      if (len > m_inbuf.length) {
         // round up to a multiple of 1024
         int sz = (len + 1023) & ~1023;
         // Near Integer.MAX_VALUE the sum wraps negative, so the exact length is used instead.
         if (sz < len) {
            sz = len;
         }
         m_inbuf = new byte[sz];
      }
      in.readFully(m_inbuf, 0, len);
      // With hibyte 0, each byte becomes one char holding the same eight bits, so values 0-255 map
      // one to one.
      return new String(m_inbuf,0,0,len);
   }

   /**
    * Each case must consume exactly the bytes its event carries, because readLoop reads the next
    * header immediately afterwards. Unknown codes are skipped by their datasize.
    */
   public void readEvent(DataInputStream in, int cmdcode, int datasize)
      throws IOException
   {
      switch (cmdcode) {
         case CMD_CLASS_DEFINE: {
            // The payload is: class id, name, source name, static field count, instance field
            // count and method count; then a name and signature for each field, with nstatic also
            // passed to addClass; then an id, name and signature for each method.
            int fixedid = in.readInt();
            String classname = readString(in);
            String sourcename = readString(in);
            int nstatic = in.readInt();
            int ninstance = in.readInt();
            int nmethod = in.readInt();
            String[] fnames = null;
            String[] sigs = null;
            int count = nstatic + ninstance;
            if (count > 0) {
               fnames = new String[count];
               sigs = new String[count];
               for (int i = 0; i < count; i++) {
                  fnames[i] = readString(in);
                  // Field signatures are unmangled as they are read, while method signatures are
                  // stored as received.
                  sigs[i] = ClassMgr.unmangleType(readString(in), 0);
               }
            }
            ClassRef cref = m_classmgr.addClass(fixedid, classname, sourcename,
                                                fnames, sigs, nstatic);
            if(nmethod > 0) {
               MethodInfo[] mp = new MethodInfo[nmethod];
               for(int i=0; i< nmethod; i++) {
                  int id = in.readInt();
                  String name = readString(in);
                  String sig = readString(in);
                  mp[i] = m_classmgr.addMethodInfo(cref, id, name, sig);
               }
               cref.setMethods(mp);
            }
            break;
         }

         case CMD_GARBAGE_COLLECT: {
            int flag = in.readInt();
            int objs = 0;
            int bytes = 0;
            int max = 0;
            // A nonzero flag marks the start of a collection and carries no counts; zero marks its
            // end and is followed by objs, bytes and max.
            if (flag == 0) {
               objs = in.readInt();
               bytes = in.readInt();
               max = in.readInt();
            }
            cmdGarbageCollect(flag != 0, objs, bytes, max);
            break;
         }
         case CMD_ARRAY_CLASS_DEFINE: {
            {
               int fixedid = in.readInt();
               int elementid = in.readInt();
               // Links an array class id to its element class id.
               m_classmgr.addArray(fixedid, elementid);
               break;
            }
          }
         case CMD_SUPER_CLASS: {
            int fixedid = in.readInt();
            int superid = in.readInt();
            m_classmgr.setSuperClass(fixedid, superid);
            break;
         }
         case CMD_COMPILED_METHOD: {
            // The flag is a two-byte short: nonzero prints as JIT and zero as UNJIT. The event is
            // only printed.
            int flag = in.readShort();
            int methodid = in.readInt();
            MethodInfo mi = m_classmgr.getMethodInfo(methodid);
            System.out.println((flag != 0 ? "JIT   [" : "UNJIT [")+methodid+"]"+mi);
            break;
         }
         default: {
            System.out.println("Skip CmdId " + cmdcode + ", Size = " + datasize);
            // The skipped payload is read into a fresh array of datasize bytes; a negative size
            // throws NegativeArraySizeException.
            in.readFully(new byte[datasize]);
            break;
         }
      }
   }

   /** File commands */
   final static int             AC_FILE_OPEN = 122; // Open Document
   final static int             AC_FILE_SAVE = 123; // Save As
   final static int             AC_FILE_EXIT = 126; // Exit
   final static int             AC_FILE_PROPERTIES = 320; // Preferences menu item

   /** Edit commands */
   final static int             AC_EDIT_DELETE = 115; // Delete

   /** Tool commands */
   final static int             AC_EVENT_BASE = 330;

   /**
    * Sets the length of m_toolinfo; with 2, only the Timing and Heapdump tools are listed.
    */
   final static int             RELEASE_TOOLCOUNT = 2;


}
