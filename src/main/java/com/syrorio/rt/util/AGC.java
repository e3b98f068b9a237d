package com.syrorio.rt.util;

import com.phaos.fips.FIPS_140_2;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

/**
 * Contains the logic for context sensitive processing. In order to operate correctly
 * SilverStream applications have to understand the context in which they are running.
 * This means the need to understand both their current profile as well as being able
 * to react when a particular profile/context changes. Where the relevant information
 * resides will also vary depending on the profile/context. Some information will need
 * to be dynamic, such as where the images reside, while other information may be part
 * of the application (at least to its point of initialization), such as the location
 * of the SilverStream classes where the internal routines live.
 */
public class AGC
{
    /**
     * Both new and old switch prefixes have the same length, so the substring offsets taken from
     * the new-style constants also strip the old-style prefixes correctly.
     */
    private static final String AGC_SWITCH_PREFIX = "-AS_";
    private static final String AGC_SWITCH_PREFIX_OLD = "-SS_";
    private static final String DIALECT_SWITCH = "-AS_DIALECT=";
    private static final String DIALECT_SWITCH_OLD = "-SS_DIALECT=";
    private static final String RSRC_PATH_SWITCH = "-AS_RSRC=";
    private static final String RSRC_PATH_SWITCH_OLD = "-SS_RSRC=";
    /**
     * Defines the command line switch used to specify where the 
     * application root is located.
     */
    public static final String ROOT_PATH_SWITCH = "-AS_ROOT=";
    /** Defines the old style; Defines the command line switch used to specify where the 
     * application root is located
     * 
     */
    public static final String ROOT_PATH_SWITCH_OLD = "-SS_ROOT=";
    private static final String GESTALT_SWITCH = "-AS_GESTALT";
    private static final String GESTALT_SWITCH_OLD = "-SS_GESTALT";
    private static final String AUTOHOOK_SWITCH = "-AS_AUTOHOOK=";
    private static final String AUTOHOOK_SWITCH_OLD = "-SS_AUTOHOOK=";
    private static final String AGRUNTIME_PACKAGE = "/agruntime/";
    private static final String SYSINI_DEF_NAME = "AgSystemIni.props";
    private static final String SYSINI_PATH = "Resources/";
    private static final String BROWSER_APP_ROOT = "/Dev/";
    private static final String SERVER_APP_ROOT = "/SilverStream/Resources/";
    private static final String USERINI_NAME;
    private static final String APP_DATA_PROPNAME = "Application.Data";
    private static final String RESOURCES_DIR= "Resources";
    private static final String BIN_DIR = "bin";
    private static final String LIB_DIR = "lib";
    private static final String TEMP_DIR = "temp";
    private static final String TOOLS_DESC = "tools.desc";

    private static final String SUPRESS_BUILD_ERRORS = "AGC.suppressBuildErrors"; //$NON-NLS-1$

    private static final String CLOUDSCAPE_DB_DIR = "db";

    private static final String COMMON_DIR = "Common"; //$NON-NLS-1$

    private static final String JMQ_AIX = "aix"; //$NON-NLS-1$
    private static final String JMQ_HP = "hp-ux"; //$NON-NLS-1$
    private static final String JMQ_LINUX = "linux-x86"; //$NON-NLS-1$
    private static final String JMQ_SOLARIS = "solaris"; //$NON-NLS-1$
    private static final String JMQ_SOLARIS_X86 = "solaris-x86"; //$NON-NLS-1$
    private static final String JMQ_WINDOWS = "win32"; //$NON-NLS-1$
    private static final String JMQ_NETWARE = "netware"; //$NON-NLS-1$
    private static final String JMQ_JRE = "jre"; //$NON-NLS-1$
    private static final String JMQ_JAVA = "java"; //$NON-NLS-1$
    private static final String JMQ_BIN = "bin"; //$NON-NLS-1$
    private static final String JMQ_LIB = "lib"; //$NON-NLS-1$
    private static final String JMQ_MP = "MP"; //$NON-NLS-1$

    private static AGC m_programContext;
    private static AGC m_rsrcContext;
    private static Applet m_applet;
    private static File m_applicationRoot;
    private static Properties m_userProps;
    private static Properties m_systemProps;
    
    /**
     * if set, then Gestalt was started
     */
    public static Object m_gestalt;
    private static int m_diagnosticFlags;

    /**
     * Runs once when the class loads, before any init method. USERINI_NAME is built here because
     * it needs File.separator, for example "Resources\AgUserIni.props" on Windows.
     */
    static
    {
        FIPS_140_2.setAllowKeyExport(true);
        USERINI_NAME = new StringBuffer(RESOURCES_DIR).
        				append(File.separator).append("AgUserIni.props").toString();
    }

    /**
     * Initializes the context from an application file if it hasn't already been done.
     * The application is expected to be in the resources directory under the application
     * root.
     */
    public static void initFromApplication(File applicationRoot, String srvJarName, String[] args) { initFromApplication(applicationRoot, srvJarName, args, null); }
    /**
     * Initializes the context from an application file. If it hasn't already been done.
     * The application is expected to be in the resources directory under the application
     * root.
     */
    public static void initFromApplication(File applicationRoot, String srvJarName,
                                           String[] args, String dialect)
    {
        // Records whether the dialect came from a command-line switch. Only then is the JVM-wide
        // default Locale replaced; a dialect passed in by the caller or taken from the locale
        // leaves it alone.
        boolean dialectSet = false;
        
        // Initialisation happens only once per JVM. Later calls return at once and ignore their
        // arguments, including any switches.
        if (m_programContext == null)
        {
            String rprop;
            URL rsrcPath = null;
            
            if (null != args)
            {
                for (int i = 0; i < args.length; i++)
                {
                    // Matching is done on an upper-cased copy so switches are case-insensitive.
                    // Values are still cut from the original args[i] so that paths keep their
                    // case.
                    String arg = args[i].toUpperCase();
                    
                    if (arg.equals(GESTALT_SWITCH) || arg.equals(GESTALT_SWITCH_OLD))
                    {
                        try {
                            // The created object must be a Thread subclass. A failure is reported
                            // and parsing of the remaining switches continues.
                            m_gestalt = AGC.createObjectInstanceT("com.syrorio.test.gestalt.GestaltQAP", "java.lang.Thread");
                            ((Thread)m_gestalt).start();
                        } catch (Exception ex) {
                            System.out.println("Unable to load GESTALT object");
                        }
                    }
                    else
                    if (arg.startsWith(AUTOHOOK_SWITCH) || arg.startsWith(AUTOHOOK_SWITCH_OLD))
                    {
                        try {
                            // The class name is whatever follows "=", for example
                            // "-AS_AUTOHOOK=a.b.C" gives "a.b.C". If the class cannot be loaded,
                            // or is not a Thread, only a message is printed.
                            m_gestalt = AGC.createObjectInstanceT(args[i].substring(AUTOHOOK_SWITCH.length()), "java.lang.Thread");
                            ((Thread)m_gestalt).start();
                        } catch (Exception ex) {
                            System.out.println("Unable to load AUTOHOOK object");
                        }
                    }
                    else
                    if (arg.startsWith(ROOT_PATH_SWITCH) || arg.startsWith(ROOT_PATH_SWITCH_OLD))
                    {
                        // A root switch overrides the applicationRoot argument. If the switch is
                        // repeated, the last one wins.
                        applicationRoot = new File(args[i].substring(ROOT_PATH_SWITCH.length()));
                        continue;
                    }
                    else
                    if (arg.startsWith(RSRC_PATH_SWITCH) || arg.startsWith(RSRC_PATH_SWITCH_OLD))
                    {
                        rprop = args[i].substring(RSRC_PATH_SWITCH.length());
                        // http and https values become URLs directly. Anything else is treated as
                        // a local path and turned into a file: URL.
                        if (rprop.startsWith("http://") || rprop.startsWith("https://"))
                            rsrcPath = buildRelativeUrl((URL)null, rprop);
                        else
                            rsrcPath = buildUrlFromFile(new File(rprop));
                        continue;
                    }
                    else
                    if (arg.startsWith(DIALECT_SWITCH) || arg.startsWith(DIALECT_SWITCH_OLD))
                    {
                        dialect = args[i].substring(DIALECT_SWITCH.length());
                        dialectSet = true;
                        continue;
                    }
                }
            }
            
            // Fallback order for the root is the -AS_ROOT switch or argument, then the AS_ROOT
            // system property, then SS_ROOT, then the current working directory.
            if (applicationRoot == null) // Let's determine application root from system properties
            {
                rprop = System.getProperty("AS_ROOT"); //$NON-NLS-1$
                if (null == rprop)
                    rprop = System.getProperty("SS_ROOT"); //$NON-NLS-1$
                applicationRoot = (rprop != null ? new File(rprop) : new File("."));
            }

            m_applicationRoot = applicationRoot;
                                        
            // With no dialect given, one is built from the default Locale's language and country,
            // for example "en" + "US" gives "enUS".
            if (dialect == null) 
                dialect = new StringBuffer().append(Locale.getDefault().getLanguage()).append(Locale.getDefault().getCountry()).toString();
        
            // This must run before initGlobalContext so that the resource manager locale and URL
            // handler language are already set when the properties load.
            setDefaultDialect(dialect);
            if (dialectSet)
                Locale.setDefault(codeToLocale(getDialectCode()));
            
            // The root is passed both as a File, used to find the user ini, and as a file: URL,
            // used as the program context base.
            initGlobalContext(applicationRoot, buildUrlFromFile(applicationRoot), rsrcPath, srvJarName, dialect);
        }
    }
    /**
     * Initializes the context from an application file. If it hasn't already been done.
     * In this case no application is specified.
     */
    public static void initFromApplication(File applicationRoot, String srvJarName) { initFromApplication(applicationRoot, srvJarName, null); }
    /**
     * Initializes the context from an applet. If it hasn't already been done.
     */
    public static void initFromApplet(Applet applet)
    {
        // Only the first initialisation of any kind takes effect. An applet arriving after an
        // application init is not recorded.
        if (m_programContext == null)
        {
            // m_applet must be set before setDefaultDialect, because a non-null applet skips
            // installing the URL handler language.
            m_applet = applet;
            Locale locale = applet.getLocale();
            setDefaultDialect(new StringBuffer().append(locale.getLanguage()).append(locale.getCountry()).toString());
            initGlobalContext(null, applet.getCodeBase(), null, null, null);
        }
    }

    /**
     * Initializes the system context from a specified URL.
     */
    public static void initFromURL(URL url, String srvJarName)
        throws AgoUnrecoverableSystemException
    {
        // If initialisation already happened, the url argument is ignored and only the presence of
        // system properties is checked.
        if (m_programContext == null)
            initGlobalContext(null, url, null, srvJarName, null);
        if (m_systemProps == null)
        {
            // On failure both contexts are cleared, so a later init call can try again. The
            // exception carries status 404.
            m_programContext = null;
            m_rsrcContext = null;
            AgoUnrecoverableSystemException ex = new AgoUnrecoverableSystemException("Unable to access system init properties in URL " + url );
            ex.setStatus(404);
            throw ex;
        }
    }
    /**
     * A bit in the diagnostic flags. When it is set, the stack and trace dumps below are
     * suppressed.
     */
    public static final int CMD_LINE_MODE = 2;
    public static boolean IN_JVM_SHUTDOWN = false;
    
    public static void setDiagnosticFlags(int diagnosticFlags) { m_diagnosticFlags = diagnosticFlags; }
    public static int getDiagnosticFlags() { return m_diagnosticFlags; }

    public static void dumpStack(String msg)
    {
        if ((m_diagnosticFlags & CMD_LINE_MODE) == 0) {
            if (msg != null) 
                dp(msg);
            Thread.dumpStack();
        }
    }
    public static void printStackTrace(Throwable t)
    {
        if ((m_diagnosticFlags & CMD_LINE_MODE) == 0)
            t.printStackTrace();
    }
    static void printStackTraceString(String s)
    {
        if ((m_diagnosticFlags & CMD_LINE_MODE) == 0) {
            dp(s);
        }
    }

    public static void dp(String s)
    {
        System.out.println(s);
    }
	/**
	 * Returns the Applet associated with this context if any.
	 */
    public static Applet getApplet() { return m_applet; }
    
    private static int g_defaultdialectcode;
    private static Hashtable g_l2c = new Hashtable();
    private static Hashtable g_c2l = new Hashtable();
    
	/**
	 * Sets the default dialect used.
     * 
	 * @param dialect is a string in the form <lang><country-code>[<variant>] (ex.: enUS, zhCN, zhTW, esMX, ...)
	 **/
	public static void setDefaultDialect(String dialect)
	{
		// A null dialect makes dialectToLocale throw. Callers must pass a non-null string.
		Locale locale = dialectToLocale(dialect);
		// Any failure in setting the resource locale or URL handler language is swallowed. The
		// dialect code is still updated below.
		try {
			AgoRsrcMgr.setRsrcLocale(locale);
			if (m_applet == null)
				((AgiURLStreamHandlerFactory) AGC.createObjectInstanceT("com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory", AgiURLStreamHandlerFactory.class.getName())).setLanguage(dialect);
		} catch (Throwable e) {
		}
		// Computing the code also registers the locale in the lookup tables, so codeToLocale can
		// map it back afterwards.
		g_defaultdialectcode = localeToCode(locale);
	}
	
	/** @return the default Dialect code (lower 16 bits for the language, higher 16 bits for the country).
     */
	public static int getDialectCode()
	{
		return g_defaultdialectcode;
	}
    
    /**
     Converts a dialect string from the locale (language, country, variant) to a code (lower 16 bits for
     the  language, higher 16 bits for the country). 
	 @param dialect The dialect specified as <lang><country-code>[<variant>] (ex: enUS)
     */
	public static int dialectToCode (String dialect)
	{
		return localeToCode(dialectToLocale(dialect));
	}
	/**
	 * Packs a two-letter language into the low 16 bits and a two-letter country into the high 16
	 * bits, one character per byte. For en_US: 'e'=0x65 and 'n'=0x6E give 0x6E65, 'U'=0x55 and
	 * 'S'=0x53 give 0x5355, so the code is 0x53556E65. A language that is not two letters gives 0
	 * and ignores the country. The variant is not encoded, so two locales that differ only by
	 * variant share one code, and the reverse table keeps whichever was registered last.
	 */
	public static int localeToCode (Locale locale)
	{
		int code = 0;
		Integer c = (Integer) g_l2c.get(locale);
		if (c != null)
		{
			code = c.intValue();
		}
		else
		{
			String s = locale.getLanguage();
			if (s.length() == 2)
			{
				code = (s.charAt(0) | (s.charAt(1)<<8));
				s = locale.getCountry();
				if (s.length() == 2)
					code |= (s.charAt(0)<<16 | (s.charAt(1)<<24));
			}
			// Results are cached in both directions. The reverse map only knows locales that have
			// passed through here.
			c = new Integer(code);
			g_l2c.put(locale, c);
			g_c2l.put(c, locale);
		}
		return code;
	}
	public static Locale codeToLocale (int code)
	{
		// A code of 0, or a code that was never registered, falls back to the JVM default Locale.
		if (code != 0)
		{
			Locale locale = (Locale) g_c2l.get(new Integer(code));
			if (locale != null)
				return locale;
		}
		return Locale.getDefault();
	}
	/**
	 * Parses <lang><country>[<variant>] with an optional '_' or '-' between the parts. "enUS"
	 * gives en/US/"". "zh_TW_x" gives zh/TW/x. A single character such as "e" is used as the
	 * language with no country. The country is not upper-cased here.
	 */
	public static Locale dialectToLocale (String dialect)
	{
		String language = dialect;
		String country = "";
		String variant = "";
		if (dialect.length() > 1)
		{
			language = dialect.substring(0,2).toLowerCase();
			country = dialect.substring(2);
		}
		if (country.length() > 0)
		{
			if (country.charAt(0) == '_' || country.charAt(0) == '-')
				country = country.substring(1);
			if (country.length() > 2)
			{
				if (country.charAt(2) == '-' || country.charAt(2) == '_')
					variant = country.substring(3);
				else
					variant = country.substring(2);
				country = country.substring(0,2);
			}
		}
		return new Locale (language, country, variant);
	}
    private static void initGlobalContext(File applicationRoot, URL rootPath, URL rsrcPath, String srvJarName, String dialect)
    {
        try
        {
            if (m_programContext == null)
            {
                // The program context is created before the system properties are read, because
                // getSystemProps uses its class and its context base.
                m_programContext = new AGC(AgoURLHelper.redirectURL(rootPath));
                getSystemProps(applicationRoot, rsrcPath, srvJarName);
            }
        }
        catch (Exception ex)
        {
            System.out.println("Could not load SilverStream properties.");
            printStackTrace(ex);
            // Failure to load the base properties ends the JVM with status 1. No init method
            // returns in a half-initialised state through this path.
            System.exit(1);
        }
    }

    /**
     * Display Java System properties to the given stream, printing out the supplied properties or all if none.
     */
    public static void showSystemProperties(PrintStream outStream, String[] propsNeeded)
    {
        Properties props = System.getProperties();
        if (null == propsNeeded || propsNeeded.length == 0)
        {
            for (Enumeration e = props.propertyNames(); e.hasMoreElements(); )
                showProp(outStream, props, (String)e.nextElement());
        }
        else
        {
            for (int i = 0; i < propsNeeded.length; i++)
                showProp(outStream, props, propsNeeded[i]);
        }
    }

    private static final String blanks = "                                       ";
    private static final int    WIDTH  = 40;

    /**
     * Display the property name, value pair to the supplied stream.
     */
    private static void showProp(PrintStream outStream, Properties props, String name)
    {
        String nameBuffer = name;
        int length = nameBuffer.length();
        if (length < WIDTH)
            nameBuffer = nameBuffer + blanks.substring(0, WIDTH - length);

        String value = props.getProperty(name);
        outStream.println(nameBuffer + "= " + value);
    }

	private static boolean m_setURLFactory = false;
	/**
	 * The JVM allows a URL stream handler factory to be set only once. The Error thrown when one
	 * is already present is ignored, and the flag stops further attempts either way.
	 */
	public static synchronized void setURLStreamHandlerFactory(URLStreamHandlerFactory factory) {
		 try {
			 if (!m_setURLFactory) {
				try {
					URL.setURLStreamHandlerFactory(factory);
				} catch (java.lang.Error e) {
				}
			 	m_setURLFactory = true;
			 }
		 } catch (java.lang.Error e) {
			  System.err.println(e.getMessage());
			  e.printStackTrace();
		 }
	}
	
    public static AGC getRsrcContext() { return m_rsrcContext; }
    public static AGC getProgramContext() { return m_programContext; }
    public static URL getRsrcUrlFromPath(String path)
    {
        if (m_rsrcContext == null)
            return null;
        // A null path returns the context base itself instead of resolving anything.
        return (null == path ? m_rsrcContext.getContextBase() : m_rsrcContext.getUrlFromPath(path));
    }
    public static URL getProgramUrlFromPath(String path)
    {
        if (m_programContext == null)
            return null;
        return (null == path ? m_programContext.getContextBase() : m_programContext.getUrlFromPath(path));
    }
    public static URL getRsrcUrlFromIni(String key)
    {
        String value = getStringFromIni(key);
        return (null == value ? null : getRsrcUrlFromPath(value));
    }
    public static URL getProgramUrlFromIni(String key)
    {
        String value = getStringFromIni(key);
        return (null == value ? null : getProgramUrlFromPath(value));
    }

    /**
     * Creates an instance of the indicated class that is a subclass/implementor
     * of the specified class.  The object may have a public no-arg constructor or
     * be a Java bean that has been previously serialized. The object's class is
     * loaded from the user's class path.
     *
     * @param className     The fully qualified name of the class to instantiate.
     * @param instanceType  The name of a base class the instance is expected to
     *                      be a subclass/implementor of.
     *
     * @return an instance of the class or null if unsuccessful
     */
    public static Object createObjectInstance(String className, String instanceType)
    {
        return createObjectInstance(className, null, instanceType);
    }

    /**
     * Creates an instance of the indicated class that is a subclass/implementor
     * of the specified class.  The object may have a public no-arg constructor or
     * be a Java bean that has been previously serialized.
     *
     * @param classFile     The class file from which the class is to be created.
     * @param instanceType  The name of a base class the instance is expected to
     *                      be a subclass/implementor of.
     *
     * @return an instance of the class or null if unsuccessful
     */
    public static Object createObjectInstance(File classFile, String instanceType)
    {
        return createObjectInstance(null, classFile, instanceType);
    }

    /**
     * Creates an instance of the indicated class that is a subclass/implementor
     * of the specified class.  The object may have a public no-arg constructor or
     * be a Java bean that has been previously serialized.
     * If className is null, the class is loaded from classFile.
     *
     * @param className     The fully qualified name of the class to instantiate.
     * @param classFile     The class file from which the class is to be created.
     * @param instanceType  The name of a base class the instance is expected to
     *                      be a subclass/implementor of.
     *
     * @return an instance of the class or null if unsuccessful
     */
    private static Object createObjectInstance(String className, File classFile, String instanceType )
    {
        try
        {
            if(className != null)
                return createObjectInstanceT(className, instanceType);
            else
                return createObjectInstanceT(null,
                                            FileClassLoader.getLoader().loadClass( classFile ),
                                            instanceType);
        }
        catch(ClassNotFoundException ex)
        {
            System.out.println("ClassNotFound: "+className);
            printStackTrace(ex);
            return null;
        }
        catch(ClassCastException ce)
        {
            System.out.println(className + " is not a " + instanceType);
            printStackTrace(ce);
            return null;
        }
        catch(Exception ex)
        {
            System.out.println(className + " could not be instantiated");
            printStackTrace(ex);
            return null;
        }
    }


    /**
     * Creates an instance of the indicated class that is a subclass/implementor
     * of the specified class.  The object may have a public no-arg constructor or
     * be a Java bean that has been previously serialized. The object's class is
     * loaded from the user's class path.
     *
     * If an error or exception occurs during the creation of the class an exception
     * is thrown rather than a null returned from the method.
     *
     * @param className     The fully qualified name of the class to instantiate.
     * @param instanceType  The name of a base class the instance is expected to
     *                      be a subclass/implementor of.
     *
     * @return an instance of the class
     */
	public static Object createObjectInstanceT(String className, String instanceType)
    throws InstantiationException, ClassNotFoundException, IllegalAccessException
	{
        return createObjectInstanceT(null, className, instanceType);
    }

    /**
     * Creates an instance of the indicated class that is a subclass/implementor
     * of the specified class using specified AgiObjectCreator. The object may have
     * a public no-arg constructor or be a Java bean that has been previously serialized.
     * The object's class is loaded from the user's class path.
     *
     * If an error or exception occurs during the creation of the class an exception
     * is thrown rather than a null returned from the method.
     *
     * @param creator       The AgiObjectCreator used to create the object instance.
     * @param className     The fully qualified name of the class to instantiate.
     * @param instanceType  The name of a base class the instance is expected to
     *                      be a subclass/implementor of.
     *
     * @return an instance of the class
     */
    public static Object createObjectInstanceT(AgiObjectCreator creator, String className, String instanceType)
    throws InstantiationException, ClassNotFoundException, IllegalAccessException
    {
        try {
            // A null className fails here with a NullPointerException, not a
            // ClassNotFoundException.
            Assert.isTrue(className.length() != 0, "instantiate(): Empty Classname"); //$NON-NLS-1$

            Class classname;
            if (creator == null)
                classname = Thread.currentThread().getContextClassLoader().loadClass(className);
            else
                classname = creator.classForName(className);

            return createObjectInstanceT(creator, classname, instanceType);
        } catch (ClassNotFoundException e) {
            // Setting the AGC.suppressBuildErrors system property to any value silences the
            // diagnostic output. The exception is rethrown in either case.
            if (System.getProperty(SUPRESS_BUILD_ERRORS) == null) {
                System.out.println(e.getMessage());
                System.out.println("className: " + className); //$NON-NLS-1$
                System.out.println("AgiObjectCreator: " + creator); //$NON-NLS-1$
                System.out.println("Thread.currentThread().getContextClassLoader(): " + Thread.currentThread().getContextClassLoader()); //$NON-NLS-1$
                e.printStackTrace();
            }
            throw e;
        }
    }

    /**
     * Creates an instance of the indicated class that is a subclass/implementor
     * of the specified class using specified AgiObjectCreator.
     * 
     * The object may have a public no-arg constructor or be a Java bean that has
     * been previously serialized.
     *
     * @param creator       The AgiObjectCreator used to create the object instance.
     * @param classname     Classname object used to create the object.
     * @param instanceType  The name of a base class the instance is expected to
     *                      be a subclass/implementor of.
     *
     * @return an instance of the class
     */
    public static Object createObjectInstanceT(AgiObjectCreator creator, Class classname, String instanceType)
    throws InstantiationException, ClassNotFoundException, IllegalAccessException
    {
        // The instance is created before its type is checked, so constructor side effects happen
        // even when a ClassCastException follows.
        Object obj;
        if (creator == null)
            obj = classname.newInstance();
            
        else
            obj = creator.createInstance(classname);

        if(instanceType != null)
        {
            // make sure that the instantiated object is either a subclass or
            // implementor of the passed in class name
            for (Class cls=classname;;)
            {
                if (cls.getName().equals(instanceType) ||
                    classImplements(cls, instanceType))
                    break;

                if ((cls = cls.getSuperclass()) == null){
					throw new java.lang.ClassCastException();
				}
            }
        }

        return obj;
    }
    
    static private boolean classImplements (Class cc, String iname)
    {
        Class[] ii = cc.getInterfaces();
        for (int i=0; i < ii.length; i++)
        {
            if (ii[i].getName().equals(iname))
                return true;
        }
        return false;
    }
    
    private URL m_contextURL;

    public AGC()                { this((URL)null);                                             }
    /**
     * A null path copies the base URL of the existing program context, or leaves it null if there
     * is none.
     */
    public AGC(URL path)
    {
        if (null != path)
            setContextBase(path);
        else if (null != m_programContext)
            m_contextURL = m_programContext.m_contextURL;
    }

    public String toString()    { return getClass().getName() + '[' + m_contextURL + ']';      }

    public void setContextBase(URL path)    { m_contextURL = path;                             }
    public URL getContextBase()                 { return m_contextURL;                         }
    public static File getApplicationRoot()         { return m_applicationRoot;                    }
    /**
     * When the path cannot be resolved, this falls back to the context base instead of returning
     * null.
     */
    public URL getUrlFromPath(String relURL)    { URL url = buildRelativeUrl(m_contextURL, relURL);
                                                  if (null == url) url = m_contextURL;
                                                  return url;
                                                }
    public static URL buildUrlFromFile(File f)
    {
        try
        {
            // Separators are normalised to '/' and a leading '/' is forced. For example, "C:\app"
            // becomes "/C:/app/" when it is a directory, giving "file:/C:/app/".
            String ps = f.getAbsolutePath().replace(File.separatorChar, '/');
            if (f.isDirectory() && !ps.endsWith("/")) //$NON-NLS-1$
                ps += "/"; //$NON-NLS-1$
            if (!ps.startsWith("/")) //$NON-NLS-1$
                ps = "/"+ps; //$NON-NLS-1$
            return AgoURLHelper.createAgHttpURL("file:" + ps); //$NON-NLS-1$
        }
        catch (MalformedURLException ex)
        {
            return null;
        }
    }
    public static File buildFileFromUrl(URL path)
    {
        File f = null;
        if ("file".equals(path.getProtocol())) //$NON-NLS-1$
        {
            String spath = path.toString();
            int colon = spath.indexOf(":"); //$NON-NLS-1$
            if (colon != -1)
            {
                spath = spath.substring(colon + 1);
                spath.replace('/', File.separatorChar);
                f = new File(spath);
            }
        }
        return f;
    }
    /**
     * An absolute URL string is used as is. Only when it fails to parse is it resolved against the
     * context, so a null context with a relative string throws a NullPointerException.
     */
    public static URL buildRelativeUrl(URL context, String relative)
    {
        try
        {
            return AgoURLHelper.createAgHttpURL(relative);
        }
        catch (MalformedURLException ex)
        {
            try
            {
                // Non-file contexts are resolved directly; file URLs are built by hand
                // with File.separatorChar "\" replaced by "/"
                if (!context.getProtocol().equalsIgnoreCase("file") || relative.length() == 0)     //$NON-NLS-1$
                    return new URL(context,
                                   relative,
                                   AgoURLStreamHandlerFactory.getURLStreamHandler(context.getProtocol()));

                String tempURL = context.toExternalForm();
                tempURL.replace(File.separatorChar, '/');

                // A drive-letter path such as "D:x/y" is treated as absolute and becomes
                // "file:/D:x/y". An empty relative string never reaches here, because of the check
                // above.
                if (relative.length() > 2 && relative.charAt(1) == ':')
                    tempURL = "file:/" + relative;
                else if (relative.charAt(0) == '/' || relative.charAt(0) == File.separatorChar)
                    tempURL = (File.separatorChar == '/' ? "file:" : tempURL.substring(0, 8)) + relative;
                else
                    tempURL = tempURL.substring(0, tempURL.lastIndexOf('/') + 1) + relative;

                tempURL = tempURL.replace(File.separatorChar, '/');

                return AgoURLHelper.createAgHttpURL(tempURL);
            }
            catch (MalformedURLException ex1)
            {
                return null;
            }
        }
    }
    
    public static InputStream getRuntimeResourceAsStream( String resourceName) throws IOException
    {
        // The resource is looked up through the program context's class, so this must not be
        // called before initialisation.
        return m_programContext.getClass().getResourceAsStream(AGRUNTIME_PACKAGE + resourceName);
    }
    private static void getSystemProps(File ap, URL rsrcPath, String srvJarName) throws IOException
    {
        // System properties are read only once. The lookup of the resource context below is
        // skipped as well on later calls.
        if (m_systemProps != null)
            return;
        
        InputStream stream = getRuntimeResourceAsStream(SYSINI_DEF_NAME);
        Assert.isNonNull(stream, "Expected '" + SYSINI_DEF_NAME + "' to be in the classpath!"); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            m_systemProps = new Properties();
            m_systemProps.load(stream);
        }
        finally
        {
            stream.close();
        }

        URL data = null;
        URL codeBase = m_programContext.getContextBase();
        // An explicit resource path switch takes precedence over the user ini "Application.Data"
        // entry.
        if (null != rsrcPath)
            data = rsrcPath;
        URL appDataPath;
        if (ap != null)
        {
            appDataPath = getLocalAppURL(ap, codeBase, data);
        }
        else 
            appDataPath = buildRelativeUrl(codeBase, SERVER_APP_ROOT);

        Assert.isNonNull(appDataPath, "AGC: Invalid Data Directory Specification");
        if (null != appDataPath)
        {   // relocate so that the URL reflects where the system init may reside
            // The URL is redirected before it becomes the resource context, so resource lookups
            // use the relocated base.
            appDataPath = AgoURLHelper.redirectURL(appDataPath);

            m_rsrcContext = new AGC(appDataPath);
        }
    }

    private static Properties getPropertiesFromURL(URL url) throws IOException
    {
        InputStream stream = url.openStream();
        Properties props = new Properties();
        props.load(stream);
        stream.close();
        
        return props;
    }
    /**
     * The application specific data path is determined based on the following rules:
     *
     *      URL = data-path or applet-code-base
     *      then
     *          if application - to be run locally
     *              1. get User Init Properties
     *              2. get override path from User Init property "Application.Data"
     *              
     */
    private static URL getLocalAppURL(File ap, URL codeBase, URL data)
    {
        // The user ini sits at <root>/Resources/AgUserIni.props. If it is unreadable, it is
        // skipped and the code base is used.
        File userIni = new File(ap, USERINI_NAME);
        if (userIni.canRead())
        {
            try
            {
                InputStream stream = new FileInputStream(userIni);
                if (stream != null)
                {
                    m_userProps = new Properties();
                    m_userProps.load(stream);
                    stream.close();
    
                    // An Application.Data value is used only when no resource path switch was
                    // given. It is resolved relative to the code base.
                    if (data == null)
                    {
                        String prop = m_userProps.getProperty(APP_DATA_PROPNAME);
                        if (prop != null)
                            data = buildRelativeUrl(codeBase, prop);
                    }
                }
            }
            catch(SecurityException e)
            {
                URL secureData = buildRelativeUrl(codeBase, BROWSER_APP_ROOT);
                System.out.println("Security Exception, try: "+secureData);
                return secureData;
            }
            catch(IOException e) 
            {
                // A read failure discards any partly loaded user properties, so lookups fall
                // through to the system properties.
                m_userProps = null;
            }
        }
        if (data == null)
            data = codeBase;

        return data;
    }

    public URL getUrlFromIni(String key)
    {
        String name = getStringFromIni(key);
        if (name != null)
            return buildRelativeUrl(m_contextURL, name);
        return null;
    }

    public static String getStringFromIni(String key)
    {
        return getStringFromIni(key, null);
    }

    /**
     * User ini values override system ini values. The default is used only when neither set has
     * the key, or when the key is null.
     */
    public static String getStringFromIni(String key, String defaultValue)
    {
        if (null == key)
            return defaultValue;
                    
        if (null != m_userProps)
        {
            String retval = m_userProps.getProperty(key);
            if (null != retval)
                return retval;
        }
        if (null != m_systemProps)
        {
            return m_systemProps.getProperty(key, defaultValue);
        }
        return defaultValue;
    }
    
    public static String getOSType()
    {
        // The order matters only when several flags are true. Windows is tested first, and HP is
        // not mapped, so it returns null.
        if (isOS_AnyWindows)
            return OS_WINDOWS;
        else if (isOS_SunSolaris) 
            return OS_SOLARIS;
        else if (isOS_Linux)
            return OS_LINUX;
        else if (isAIX)
            return OS_AIX;
        return null;
    }

    public static final boolean isMSVM = "Microsoft Corp.".equals(System.getProperty("java.vendor")); //$NON-NLS-1$ //$NON-NLS-2$
    
    public static final boolean isSunVM = "Sun Microsystems Inc.".equals(System.getProperty("java.vendor")); //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * This throws during class initialisation if "os.name" is absent.
     */
    public static final boolean isOS_AnyWindows = System.getProperty("os.name").startsWith("Windows"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final String OS_WINDOWS = "AnyWindows"; //$NON-NLS-1$
    public static final boolean isOS_NT = "Windows NT".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final boolean isWindows2000 = "Windows 2000".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final boolean isWindows2003 = "Windows 2003".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final boolean isOS_WindowsXP = "Windows XP".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final boolean isOS_AnyWindowsServer = isOS_NT || isWindows2000 || isWindows2003 || isOS_WindowsXP;

    public static final boolean isOS_SunSolaris = "Solaris".equals(System.getProperty("os.name")) || "SunOS".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String OS_SOLARIS = "Solaris"; //$NON-NLS-1$
    public static final boolean isOS_SolarisIntel = ("Solaris".equals(System.getProperty("os.name"))|| "SunOS".equals(System.getProperty("os.name"))) && "x86".equals(System.getProperty("os.arch")); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
    public static final boolean isOS_SolarisSparc = ("Solaris".equals(System.getProperty("os.name")) || "SunOS".equals(System.getProperty("os.name"))) && "sparc".equals(System.getProperty("os.arch"));
    public static final boolean isOS_Linux = "Linux".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final boolean isOS_NetWare = "netware".equals(System.getProperty("os.name", "").toLowerCase());  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    public static final String OS_LINUX = "Linux"; //$NON-NLS-1$
    public static final boolean isOS_LinuxIntel = "Linux".equals(System.getProperty("os.name")) && "i386".equals(System.getProperty("os.arch")); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$

    public static final boolean isHPVM = "Hewlett-Packard Co.".equals(System.getProperty("java.vendor")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final boolean isAIX = "AIX".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
    public static final String OS_AIX = "AIX"; //$NON-NLS-1$

    /**
     * HP is detected by the JVM vendor, not by os.name.
     */
    public static final boolean isOS_AnyUNIX = isOS_SunSolaris || isOS_Linux || isHPVM || isAIX;

    private static int javaVersionMajor; // Major Java version number
    private static int javaVersionMinor; // Minor Java version number
    private static int javaVersionBugfix; // Release microversion number

    /**
     * Returns a boolean if the Java version is compatible with the given major,
     * minor and bugfix levels. That means <= than the current Java version.
     *
     * @param major The major level of the java version to check
     * @param minor The minor level of the java version to check
     * @param bugfix The bugfix level of the java version to check
     * @return A boolean if the Java version is compatible with the given
     * major, minor and bugfix levels. False indicates a problem
     */
    public static final boolean javaVersionIsCompatible(int major, int minor, int bugfix)
    {
        // 0 means not yet parsed. A failed parse stores -1, so it is not retried, and every check
        // with major >= 0 then returns false.
        if (javaVersionMajor == 0)
            parseJavaVersion();

        // is required major <= current major?
        if (major > javaVersionMajor)
            return false;
        else if (major < javaVersionMajor)
            return true;

        // major matches, is required minor <= current minor?
        if (minor > javaVersionMinor)
            return false;
        else if (minor < javaVersionMinor)
            return true;

        // Major and minor same, is the requires release <= current release?
        if (bugfix > javaVersionBugfix)
            return false;

        // Requested major.minor.release <= current major.minor.release
        return true;
    }

    /**
     * Parses the java version and then generates three integers used for
     * compatibility testing.  These are the major, minor and bugfix levels
     * derived from the parsed java version.
     */
    private static void parseJavaVersion()
    {
        // Each call to parseJavaVersionPart consumes one number. For "1.4.2_05" the parts are 1, 4
        // and 2. A missing part gives 0, for example "9" gives 9.0.0.
        String javaVersion = System.getProperty("java.version");
        try
        {
            StringBuffer version = new StringBuffer(javaVersion);

            javaVersionMajor = parseJavaVersionPart(version);
            javaVersionMinor = parseJavaVersionPart(version);
            javaVersionBugfix = parseJavaVersionPart(version);
        }
        catch (Exception ex)
        { // Don't want to prevent application from running if version check fails
            System.out.println("Failed to parse Java version " + javaVersion);
            printStackTrace(ex);
            javaVersionMajor = -1;
        }
    }

    /**
     * Parses out a number from the java version. This is broken down into major,
     * minor and microversions
     *
     * @param version The string buffer used to parse the version string from
     *
     * @return The parsed out major, minor or micro version as an integer
     */
    private static int parseJavaVersionPart(StringBuffer version)
    {
        int start = 0;

        // skip all non-digits
        while ((start < version.length()) && !Character.isDigit(version.charAt(start)))
            start++;

        if (start == version.length()) // entire string was exhausted w/o finding digits
            return 0;

        int end = start;
        while ((end < version.length()) && Character.isDigit(version.charAt(end)))
            end++;

        if (end == start) // Nothing was found before reaching non-digits
            return 0;

        // A run of digits too large for an int throws here. The caller catches it.
        int result = Integer.parseInt(version.substring(start, end));
        // remove all characters up to the end
        version.delete(0, end);

        return result;
    }

    public static String getFormsPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Forms", "SilverStream/Meta/Forms/"); }
    public static String getViewsPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Views", "SilverStream/Meta/Views/"); }
    public static String getPagesPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Pages", "SilverStream/Pages/"); }
    public static String getGeneralPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.General", "SilverStream/Objectstore/General/"); }
    public static String getImagesPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Images", "SilverStream/Objectstore/Images/"); }
    public static String getSoundsPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Sounds", "SilverStream/Objectstore/Sounds/"); }
    public static String getBeansDescPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.BeansDesc", "SilverStream/Objectstore/JavaBeans/"); }
    public static String getMediaPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Media", "SilverStream/Objectstore/"); }
    public static String getJarObjectsPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.JarObjects", "SilverStream/Objectstore/Jars/"); }
    public static String getJarsPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Jars", "SilverStream/Classes/Jars/"); }
    public static String getWebbasesPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Webbases", "SilverStream/Meta/Webbases/"); }
    public static String getEntitiesPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Entities", "SilverStream/Meta/Entities/"); }
    public static String getTablesPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Tables", "SilverStream/Meta/Tables/"); }
    public static String getInvokedAgentsPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.InvokedAgents", "SilverStream/Meta/Agents/Types/"); }
    public static String getClassPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Classes", "SilverStream/Classes"); }
    public static String getAdministrationPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Admin", "SilverStream/Administration"); }
    public static String getStatisticsPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Statistics", "SilverStream/Statistics"); }
    public static String getDynamicPagesPath() { return AGC.getStringFromIni("com.syrorio.srv.ambry.Location.DynamicPages", "SilverStream/Pages/"); }
    public static String getResourcesPath(String filename) 
    {
        // These helpers require an initialised application root. Before initialisation, or after
        // an applet init, they throw a NullPointerException.
        String path = m_applicationRoot.toString();
        if (!path.endsWith(File.separator))
            path = path + File.separator;
        return path + AGC.RESOURCES_DIR + File.separator + filename;
    }

    public static String getExecutablePath(String filename)
    {
        File path = new File(m_applicationRoot, BIN_DIR + File.separator + filename);
        try {
            return path.getCanonicalPath();
        } catch (java.io.IOException ee) {
        }
        return null;
    }

    public static String getLibraryPath(String filename)
    {
        File path = new File(m_applicationRoot, LIB_DIR + File.separator + filename);
        try {
            return path.getCanonicalPath();
        } catch (java.io.IOException ee) {
        }
        return null;
    }

    public static String getCommonLibraryPath(String filename)
    {
        // The shared Common/lib next to the application root is preferred. If the library is not
        // there, the product's own lib directory is used.
        File path = new File(m_applicationRoot, ".." + File.separator + COMMON_DIR + File.separator + LIB_DIR + File.separator + filename);
        try {
            if (path.exists())
                return path.getCanonicalPath();

            // Otherwise, look for the library in this product.
            return AGC.getLibraryPath(filename);
        } catch (java.io.IOException ee) {
        }
        return null;
    }

    public static String getTempPath(String filename)
    {
        File path = new File(m_applicationRoot, TEMP_DIR + File.separator + filename);
        try {
            return path.getCanonicalPath();
        } catch (java.io.IOException ee) {
        }
        return null;
    }

    public static String getToolsDescPath()
    {
        String path = m_applicationRoot.toString();
        if (!path.endsWith(File.separator))
            path = path + File.separator;
        return path + AGC.RESOURCES_DIR + File.separator + TOOLS_DESC;
    }

    public static String getCloudscapePath()
    {
        String path = m_applicationRoot.toString();
        if (!path.endsWith(File.separator))
            path = path + File.separator;
        return path + AGC.CLOUDSCAPE_DB_DIR;
    }

    public static String getTempDirectory() { return getTempPath(""); } //$NON-NLS-1$

    public static String getJavaDir()
    {
        // On Windows the path is wrapped in double quotes so that it survives spaces when used on
        // a command line.
        if (AGC.isOS_AnyWindows)
            return ("\"" + AGC.getApplicationRoot()
                    + File.separator + ".." + File.separator + AGC.COMMON_DIR
                    + File.separator + AGC.JMQ_JRE + File.separator
                    + AGC.JMQ_BIN + File.separator + AGC.JMQ_JAVA + '\"');

        return (AGC.getApplicationRoot() + File.separator + ".."
                + File.separator + AGC.COMMON_DIR + File.separator + AGC.JMQ_JRE
                + File.separator + AGC.JMQ_BIN + File.separator + AGC.JMQ_JAVA);
    }

    private static String getJbrokerMQBaseDir()
    {
        return (AGC.getApplicationRoot() + File.separator + ".."
                + File.separator + AGC.JMQ_MP + File.separator);
    }

    public static String getJbrokerMQLibPath()
    {
        return (getJbrokerMQBaseDir() + JMQ_LIB);
    }

    public static String getJbrokerMQExecPath(String execName)
    {
        return (getJbrokerMQBaseDir() + JMQ_BIN + File.separator
                + getJbrokerMQPlatform() + File.separator + execName);
    }

    // determine which sub directory is associated with the platform for
    // locating the executable
    private static String getJbrokerMQPlatform()
    {
        String platform = null;

        // The first match wins. Solaris x86 is tested before the general Solaris check so that
        // it is not shadowed by it. Returns null on an unrecognised platform,
        // which then shows up as "null" inside the executable path.
        if (AGC.isOS_AnyWindows)
            platform = AGC.JMQ_WINDOWS;
        else if (AGC.isOS_NetWare)
            platform = AGC.JMQ_NETWARE;
        else if (AGC.isOS_SolarisIntel)
            platform = AGC.JMQ_SOLARIS_X86;
        else if (AGC.isOS_SunSolaris)
            platform = AGC.JMQ_SOLARIS;
        else if (AGC.isHPVM)
            platform = AGC.JMQ_HP;
        else if (AGC.isOS_Linux)
            platform = AGC.JMQ_LINUX;
        else if (AGC.isAIX)
            platform = AGC.JMQ_AIX;

        return platform;
    }

    public static String getJbrokerMQLibJarsZips()
    {
        String libPath = getJbrokerMQLibPath() + File.separator;
        File file = new File(libPath);
        // The array returned by list() is null if the directory is missing, and that case gives
        // "". Otherwise each entry is followed by the path separator, including the last one.
        String [] fileNames = file.list (new ZipJarFilter());

        StringBuffer sb = new StringBuffer();
        if (fileNames == null)
            return sb.toString();

        for (int i = 0; ; i++) {
            try {
                if (fileNames[i] == null)
                    break;
                sb.append(libPath + fileNames[i] + File.pathSeparator);
            }
            catch (ArrayIndexOutOfBoundsException e) {
                // Ignore.  Just finishing the loop and catching right there.
                break;
            }
        }
        return sb.toString();
    }
    
    public static final boolean isAnAgcArg (String arg)
    {
        // This is a case-insensitive prefix test on "-AS_" or "-SS_". An argument shorter than the
        // prefix does not match.
        return (AGC_SWITCH_PREFIX.regionMatches (true, 0, arg, 0, AGC_SWITCH_PREFIX.length()) ||
                AGC_SWITCH_PREFIX_OLD.regionMatches (true, 0, arg, 0, AGC_SWITCH_PREFIX_OLD.length()));
    }

    // Profiling timer hooks; both are no-ops.
    public  static final void profTimerOn() {}
    public  static final void profTimerOff( ) {}

    private static boolean m_keepalive = false;
    public static void setTCPKeepalive(boolean onoff) { m_keepalive = onoff; }
    public static boolean getTCPKeepalive() { return m_keepalive; }
}
