package com.syrorio.rt.util;

import com.syrorio.rt.toolkit.AgToolkit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class Preferences implements com.syrorio.rt.util.AgiPreferences
{
	public static final String META_EXPLORER                    = "EXPLORER";
	public static final String META_COMPILER                    = "COMPILER";
	public static final String META_DEPLOYER                    = "DEPLOYER";
	public static final String META_EDITOR                      = "EDITOR";
	public static final String META_PRINTING                    = "PRINTING";
	public static final String META_HELPFILES_LOCAL             = "HELPFILES_LOCAL";
	public static final String META_HELPFILES_SERVER            = "HELPFILES_SERVER";
	public static final String META_DESIGNER                    = "DESIGNER";
	public static final String META_DESIGNER_GRID_ON            = "DESIGNER_GRID_ON";
	public static final String META_DESIGNER_GRID_SNAP          = "DESIGNER_GRID_SNAP";
	public static final String META_DESIGNER_GRID_SPACING       = "DESIGNER_GRID_SPACING";
	public static final String META_SOURCE_CONTROL              = "S_CONTROL";
	public static final String META_EJB                         = "EJB";
	public static final String META_FORM_DESIGNER               = "FORM_DESIGNER";
	public static final String META_PAGE_DESIGNER               = "PAGE_DESIGNER";
	public static final String META_VIEW_DESIGNER               = "VIEW_DESIGNER";
	public static final String META_TABLE_DESIGNER              = "TABLE_DESIGNER";
	public static final String META_REL_DESIGNER                = "RELATIONSHIP_DESIGNER";
	public static final String META_BUSOBJ_DESIGNER             = "BUSOBJ_DESIGNER";
	public static final String META_EJB_DEPLOYER_DESIGNER       = "EJB_DEPLOYER_DESIGNER";
	public static final String META_JAR_DESIGNER                = "JAR_DESIGNER";
	public static final String META_DEBUGGER                    = "DEBUGGER";
	public static final String META_INSPECTOR                   = "PROPERTY_INSPECTOR";
	public static final String META_FLOATING_GALLERY            = "FLOATING_GALLERY";
	public static final String META_RELATIONAL_DATA_PALET       = "RELATIONAL_DATA_PALET";
	public static final String META_DESIGNER_X                  = "DESIGNER_X";
	public static final String META_DESIGNER_Y                  = "DESIGNER_Y";
	public static final String META_DESIGNER_WIDTH              = "DESIGNER_WIDTH";
	public static final String META_DESIGNER_HEIGHT             = "DESIGNER_HEIGHT";
	public static final String META_DESIGNER_IS_MAXIMIZED       = "DESIGNER_IS_MAXIMIZED";
	public static final String META_SCRIPT_EDITOR_SPLITTER_RATIO       = "META_DESIGNER_SCRIPT_EDITOR_MAIN_SPLITTER_RATIO";
	public static final String META_SCRIPT_EDITOR_RIGHT_SPLITTER_RATIO = "META_DESIGNER_SCRIPT_EDITOR_RIGHT_SPLITTER_RATIO";
	public static final String META_TOOLBAR_HIDDEN              = "ToolBarHidden";
	public static final String META_GALLERY_HIDDEN              = "ToolGalleryHidden";
	// metadata keys for the EDITOR metadata
	public static final String META_EDITOR_COMMAND_LINE         = "EditorFullName";
	public static final String META_EDITOR_FONT_NAME            = "EditorFontName";
	public static final String META_EDITOR_FONT_STYLE           = "EditorFontStyle";
	public static final String META_EDITOR_FONT_SIZE            = "EditorFontSize";
	public static final String META_EDITOR_SHOW_WFM             = "EditorShowWFM";
	public static final String META_EDITOR_SHOW_SMM_LINENUMBERS = "EditorShowSMMLineNumbers";
	public static final String META_EDITOR_SHOW_WFM_LINENUMBERS = "EditorShowWFMLineNumbers";
	public static final String META_GEN_SIMPLE_ACTIONS          = "GenerateSimplActions";
	// metadata keys for the PRINTING metadata.
	public static final String META_PRINTING_CHROMACODED        = "PrintingMode";
	public static final String META_PRINTING_FONT_SIZE          = "PrintingFontSize";
	public static final String META_PRINTING_LINE_NUMBERS       = "PrintingPrintLineNumbers";
	// metadata keys for the JAR Designer
	public static final String META_JAR_SHOW_LINENUMBERS        = "JarShowLineNumbers";
	public static final String META_JAR_LIST_VIEW               = "JarShowListView";
	// metadata keys for the COMPILER metadata
	public static final String META_DEBUG_MODE                  = "DebugFlags";
	public static final String META_COMPILER_NAME               = "Compiler";
	public static final String META_COMPILER_DIR                = "CompilerDir";
	public static final String META_COMPILER_FLAGS              = "CompilerFlags";
	public static final String COMPILER_SUN_JAVAC_IN_PROC = "SunJavacInProc";
	public static final String DEFAULT_COMPILER         = COMPILER_SUN_JAVAC_IN_PROC;
	// it's more reasonable to make the default compiler directory empty;
	// however, to keep life simple for people upgrading, we leave the default
	// the same as what was installed with previous versions
	public static final String DEFAULT_COMPILER_DIR = "\\SilverStream\\bin\\";
	public  static final String META_THREAD_NUMBER              = "ThreadNumber";

	//the metadata keys for the RMI compiler settings
	public static final String META_RMI_COMPILER                = "RMI_COMPILER";
	public static final String META_RMI2IIOP_INPROC             = "RMI2IIOPCompilerInProc";
	public static final String META_COMPILER_OPTION             = "CompilerOptions";

	//the metadata key for the location of debugger breakpoint file.
	public static final String META_BREAKPOINTLOC               = "Debugger.Breakpoints";

	// Explorer.Preferences
	//
	public  static final String META_TEMP_DIR                   = "TempDir";
	public  static final String META_EJB_TEMPLATE_LOC           = "EJBTemplateLoc";
	public  static final String META_EJB_NAME_TEMPLATE_LOC      = "EJBNamingTemplateLoc";

	// Path to <Home><DEFAULT_CC_DIR> where source+compiled code are
	public  static final String DEFAULT_CC_DIR =
	".appsrv" + File.separator + "compilecache";

	private static final String HOME_ENV_VAR = "HOME";
	private static String       HOME = null;

	private static AgMetaData	m_prefs		= null;
	private static File			m_prefFile	= null;

	/**
	 * Loads the preferences once and caches them; later calls return the same tree. If the file is
	 * missing or unreadable, defaults are built and saved instead, and every path writes back
	 * through savePreferences.
	 */
	public static AgMetaData getPreferences()
	{
		if( m_prefs != null )
			return m_prefs;

        try
        {
            StringBuffer prefUrl = new StringBuffer();
            /* Builds a file name based on a directory and a file name */
            m_prefFile = AGC.buildFileFromUrl(AGC.buildRelativeUrl(AGC.getRsrcUrlFromIni("Explorer.Preferences"), "user.prefs"));

            if (m_prefFile.exists())
            {
                m_prefs = MetaDataParser.fromFile(m_prefFile.toString());
            }
        }
        catch( java.lang.NullPointerException npe ) {}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		if( m_prefs == null )
		{
			// no preferences could be loaded; construct default prefs object
			m_prefs = new AgMetaData();
			// This needs m_prefFile to have been set by the lookup above; if that lookup failed
			// before assigning it, toString throws here.
			setupDefaults( m_prefs, m_prefFile.toString() );
		}
		else
		{
			checkPrefs( m_prefs, m_prefFile.toString() );
		}

		return m_prefs;
	}

    
    /**
     * Reports whether the preferences file exists and parses to a non-null tree; any exception
     * counts as false. It also reassigns m_prefFile as a side effect.
     */
    public static boolean exists()
	{
		try
		{
            StringBuffer prefUrl = new StringBuffer();
            /* Builds a file name based on a directory and a file name */
            m_prefFile = AGC.buildFileFromUrl(AGC.buildRelativeUrl(AGC.getRsrcUrlFromIni("Explorer.Preferences"), "user.prefs"));

            if (m_prefFile.exists())
            {
                if( MetaDataParser.fromFile(m_prefFile.toString()) != null )
					return true;
			}
        }
		catch( Exception e ) {}

		return false;
	}
    
    /**
     * @return boolean return true/false based on OS and Native code availability. 
     *         
     * On a non-server Windows OS returns false; otherwise the call to native code is done.
     */
    private static boolean getEnvironmentVariable(String env, StringBuffer sb, int size)
    {
        /* On a non-server Windows OS return false, otherwise call native code. */
        if ( AGC.isOS_AnyWindows )                  /* this checks any windows */
        {
            if (!AGC.isOS_AnyWindowsServer)         /* this checks windows server */
            {
                return false;
            }
        }
        return AgToolkit.getToolkit().getEnvironmentVariable(env, sb, size);
    }

    
	/**
	 * Copies a classpath resource to filePath only when that file does not exist yet.
	 */
	private static void checkSpecificPrefsFile(String resourcePath, String filePath) throws IOException
	{
		try
		{
			// A missing resource makes getSystemResourceAsStream return null and the
			// InputStreamReader constructor throw NullPointerException, which the catch below
			// swallows, so nothing is written.
			String prefData = readFromStream(new InputStreamReader(ClassLoader.getSystemResourceAsStream(resourcePath)));
			File prefsFile = new File(filePath);
			if (prefData != null)
			{
				// An existing file is never overwritten, so user edits to the copied template
				// survive later starts.
				if ( !prefsFile.exists() )
				{
					FileWriter fw = new FileWriter(prefsFile);
					fw.write(prefData,0,prefData.length());
					fw.flush();
					fw.close();
				}
			}
		}
		catch (NullPointerException ee)
		{}
	}

	/**
	 * Brings a loaded preferences tree up to date: copies missing template files beside the
	 * preferences file, rewrites their paths, fills in missing compiler and RMI defaults, and then
	 * saves.
	 */
	private static void checkPrefs( AgMetaData prefs, String prefsFilePath )
	{
		try
		{
			File prefsFile = new File( prefsFilePath );
			File parentDir = prefsFile.getParentFile();

			// The template files are written into this directory, so it must exist before
			// checkSpecificPrefsFile runs.
			parentDir.mkdirs();

			String parentDirPath = new StringBuffer().append(parentDir.toString()).append(File.separator).toString();

			//check CompilerOptions.xml - used by SSSW Javac
			checkSpecificPrefsFile( "com/syrorio/des/ui/explorer/CompilerOptions.xml",
									new StringBuffer().append(parentDirPath).append("CompilerOptions.xml").toString());

			//get Compiler node
			AgMetaData prefsCompiler = prefs.getTypedMetaData(META_COMPILER, false);

			//check the meta data for compiler settings, if there is nothing,
			//we will grandfather in the older version
			if( prefsCompiler == null )
			{
				// Older files kept the COMPILER node under EXPLORER; it is added at the top level
				// so later lookups find it there.
				AgMetaData pOldPrefs = prefs.getTypedMetaData(META_EXPLORER, false);
				if( pOldPrefs != null )
				{
					prefsCompiler = pOldPrefs.getTypedMetaData(META_COMPILER, false );
					// If EXPLORER has no COMPILER child, null is passed to addChild here; the
					// check below then creates a fresh node.
					prefs.addChild(prefsCompiler);
				}
			}

			if( prefsCompiler == null )
			{
				prefsCompiler = prefs.getTypedMetaData(META_COMPILER, true);
			}

			// The option path is always overwritten with the current directory, so the null check
			// for it further down never fires after this.
			prefsCompiler.setProperty(META_COMPILER_OPTION, new StringBuffer().append(parentDirPath).append("CompilerOptions.xml").toString());

			// Write the EJB template file if it does not exist yet
			checkSpecificPrefsFile( "com/syrorio/des/ui/agentdesigner/EJBTemplate.xml",
									new StringBuffer().append(parentDirPath).append("EJBTemplate.xml").toString());
			//get ejb node

			AgMetaData prefsEjb = prefs.getTypedMetaData(META_EJB, true);

			prefsEjb.setProperty(META_EJB_TEMPLATE_LOC, new StringBuffer().append(parentDirPath).append("EJBTemplate.xml").toString());

			// Write the EJB naming template file if it does not exist yet
			checkSpecificPrefsFile( "com/syrorio/des/ui/agentdesigner/EJBNamingTemplate.xml",
									new StringBuffer().append(parentDirPath).append("EJBNamingTemplate.xml").toString());

			prefsEjb.setProperty(META_EJB_NAME_TEMPLATE_LOC, new StringBuffer().append(parentDirPath).append("EJBNamingTemplate.xml").toString());

			//Update the breakpoint location to new location.
			AgMetaData prefsDebugger = prefs.getTypedMetaData(META_DEBUGGER, true);

			prefsDebugger.setProperty(META_BREAKPOINTLOC, new StringBuffer().append(parentDirPath).append("Breakpoints.meta").toString());

			//check for each of the possible new COMPILER preference settings, and if they don't exist, use defaults
			if( prefsCompiler.getProperty(META_COMPILER_OPTION) == null )
			{
				prefsCompiler.setProperty(META_COMPILER_OPTION, new StringBuffer().append(parentDir).append(File.separator).append("CompilerOptions.xml").toString());
			}

			if( prefsCompiler.getProperty(META_DEBUG_MODE) == null	)
			{
				prefsCompiler.setValue(   META_DEBUG_MODE, false );
			}

			if( prefsCompiler.getProperty(META_COMPILER_NAME) == null )
			{
				prefsCompiler.setProperty(META_COMPILER_NAME, DEFAULT_COMPILER);
			}

			if( prefsCompiler.getProperty(META_COMPILER_DIR) == null )
			{
				prefsCompiler.setProperty(META_COMPILER_DIR, DEFAULT_COMPILER_DIR);
			}

			if( prefsCompiler.getProperty(META_COMPILER_FLAGS) == null )
			{
				prefsCompiler.setProperty(META_COMPILER_FLAGS, "" );
			}

			if( prefsCompiler.getProperty(META_TEMP_DIR) == null )
			{
				prefsCompiler.setProperty(META_TEMP_DIR, AGC.getTempPath("") );
			}

			AgMetaData pPrefsRmi = prefs.getTypedMetaData(META_RMI_COMPILER, true);
			if( pPrefsRmi.getProperty(META_RMI2IIOP_INPROC) == null )
			{
				pPrefsRmi.setProperty(META_RMI2IIOP_INPROC, Boolean.TRUE);
			}

			// Saving here also runs when setupDefaults calls this method, before its own defaults
			// are set; setupDefaults saves again at the end.
			savePreferences();
		} // end try
		catch( IOException e )
		{
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Builds a fresh preferences tree. checkPrefs runs first to create the nodes and template
	 * files; the compiler values are then overwritten unconditionally and the temp dir is pointed
	 * at the compile cache.
	 */
	private static void setupDefaults(AgMetaData prefs, String prefsFileName)
	{
		try
		{
			checkPrefs( prefs, prefsFileName );
			AgMetaData prefsCompiler = prefs.getTypedMetaData(META_COMPILER, true);

			File prefsFile = new File(prefsFileName);
			File parentDir = prefsFile.getParentFile();

			parentDir.mkdirs();

			// create the default compiler options xml file for SilverStream compiler
			String prefData = readFromStream(new InputStreamReader(ClassLoader.getSystemResourceAsStream("com/syrorio/des/ui/explorer/CompilerOptions.xml")));
			File coptsFile = new File( new StringBuffer().append(parentDir.toString()).append(File.separator).append("CompilerOptions.xml").toString());
			// Unlike checkPrefs, this always rewrites CompilerOptions.xml. Opening the writer
			// truncates the file even before the data is known, and a null prefData makes the
			// write throw NullPointerException, which the IOException handler does not catch.
			FileWriter fw = new FileWriter(coptsFile);
			if (prefData != null)
			{
				if ( !coptsFile.exists() )
				{
				}
			}
			fw.write(prefData,0,prefData.length());
			fw.flush();
			fw.close();
			//Update the breakpoint location to new location.
			AgMetaData prefsDebugger = prefs.getTypedMetaData(META_DEBUGGER, true);
			// This path uses "/" rather than File.separator, unlike the one set in checkPrefs.
			prefsDebugger.setProperty(META_BREAKPOINTLOC, new StringBuffer().append(parentDir).append("/Breakpoints.meta").toString());

			prefsCompiler.setProperty(META_COMPILER_OPTION, new StringBuffer().append(parentDir).append(File.separator).append("CompilerOptions.xml").toString());
			prefsCompiler.setValue(   META_DEBUG_MODE, false );
			prefsCompiler.setProperty(META_COMPILER_NAME, DEFAULT_COMPILER);
			prefsCompiler.setProperty(META_COMPILER_DIR, DEFAULT_COMPILER_DIR);
			prefsCompiler.setProperty(META_COMPILER_FLAGS, "" );

			// Hardwire the location where the compiled bytecodes should be stored
			//
			String homepath = HOME;
			// HOME is never assigned in this class, so the application root is used unless
			// something else sets it.
			if ( HOME == null )
			{
				homepath = AGC.getApplicationRoot().toString();
			}

			// Create Suffix<homepath><DEFAULT_CC_DIR>
			//
			File  ccFile = new File( new StringBuffer().append(homepath).append(File.separator).append(DEFAULT_CC_DIR).toString());

			// Create them in the new appserver location
			//
			if ( ccFile.exists() == false )
				ccFile.mkdirs();

			prefsCompiler.setProperty(META_TEMP_DIR, ccFile.toString() );

			prefsFile.createNewFile();

			savePreferences();
		} // end try
		catch( IOException e )
		{
			System.err.println(e.getMessage());
			e.printStackTrace();
		}
	} // end setupDefaults


	private static String readFromStream(InputStreamReader isr)
	{
		try
		{
			byte[] tempbuf = new byte[1024];
			// The first read is stored unchecked, so an empty stream leaves the byte -1 cast to
			// 0xFF at index 0 rather than ending the data there.
			tempbuf[0] = (byte)isr.read();
			int readvalue = 0;
			int bufkey = 1;

			while ((readvalue = isr.read()) != -1)
			{
				// Growing when bufkey + 1 reaches the length keeps at least one zero byte after
				// the data, so the scan for the first zero below always stops; e.g. at length 1024
				// the buffer grows to 2048 when bufkey reaches 1023.
				if (bufkey + 1 >= tempbuf.length)
				{
					byte[] temp2 = tempbuf;
					tempbuf = new byte[tempbuf.length + 1024];
					System.arraycopy(temp2, 0, tempbuf, 0, temp2.length);
				}
				// Each char is cut to its low 8 bits, so only single-byte characters survive the
				// round trip into the returned string.
				tempbuf[bufkey] = (byte)readvalue;
				bufkey++;
			}

			// the data ends at the first zero byte
			int index = 0;

			// The data ends at the first zero byte, so a resource holding a NUL character is cut
			// short there as well.
			while (index < tempbuf.length)
			{
				if (tempbuf[index] == 0)
					break;
				else
					index++;
			}

			byte[] temp = new byte[index];
			System.arraycopy(tempbuf, 0, temp, 0, index);

			// The bytes are decoded with the platform default charset.
			return new String(temp);

		}
		catch (IOException ioe)
		{
			System.err.println(ioe.getMessage());
			ioe.printStackTrace();
			return null;
		}
	}

	/**
	* User Preferences
	*
	* if this workspace does not include what's being requested and we need to squeeze some
	* otherwise-previously-unpopulated new-and-improved data into here, initialize the
	* workspace for a specific application.
	*/
	public static boolean needsInitialization(String sAppName)
	{
		// True when the tree has no node of this type yet. Loading the tree may itself create and
		// save defaults.
		return (getPreferences().getTypedMetaData(sAppName, false) == null);
	}

	/**
	* User Preferences
	*
	* rather than asking the caller about the worst case situation to force-create a default
	* application-specific workspace, let the central call create one for them quietly and routinely
	*/
	public static AgMetaData getPreferences(String sAppName)
	{
		AgMetaData tree = getPreferences();
		// Passing true creates the node when it is absent, so callers never get null for a missing
		// application.
		AgMetaData aplData = tree.getTypedMetaData(sAppName, true);
		return aplData;
	}

	public static void savePreferences()
	{
		try
		{
			// Writes the whole cached tree over the file. It needs getPreferences to have run
			// first, since m_prefs and m_prefFile start out null; any failure is only printed.
			MetaDataStreamer.toFile( m_prefs, m_prefFile.toString(), null, MetaDataStreamer.TO_TEXT );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	public AgMetaData rtGetPreferences()
	{
		return Preferences.getPreferences();
	}

	public AgMetaData rtGetPreferences( String appName )
	{
		return Preferences.getPreferences( appName );
	}

	public void rtSavePreferences()
	{
		Preferences.savePreferences();
	}

	public boolean rtNeedsInitialization( String appName )
	{
		return Preferences.needsInitialization( appName );
	}
}
