/*
 * Gives out text for a fixed set of messages. Each public int constant is an index handed to
 * getString, which passes it on to one shared AgoRsrcMgr. That manager is built by getIC from a
 * package path and a name the first time any text is requested, and is kept in a static field so
 * later lookups reuse it.
 */
package com.syrorio.rt.util;

public class UtilStrings
{
		/**
		 * Returns whatever the shared manager's getString yields for i. Callers pass one of the
		 * constants below; no range check is made here.
		 */
		public static String getString(int i)			{ return getIC().getString(i); }
		/**
		 * The constants run from 0 to 70 with no gaps or repeats, so each names a distinct index.
		 * A new message would take 71 to keep them distinct.
		 */
		public static final int ERR_DESC_FILE_NOT_FOUND	= 0;
		public static final int ERR_DESC_INFO_MISSING	= 1;
		public static final int ERR_DESC_FILE_MISC_ERROR	= 2;
		public static final int ERR_DESC_FILE_NOT_READ	= 3;
		public static final int ERR_DESC_FILE_BAD_ID	= 4;
		public static final int ERR_FILE_IS_WRITE_PROTECTED	= 5;
		public static final int ERR_NETSCAPE_NOT_FOUND_LINUX	= 6;
		public static final int ERR_UNSUPPORTED_OPERATION	= 7;
		public static final int ERR_INVALID_ARGUMENT	= 8;
	public static final int ERR_INAPPROPRIATE_CALL	= 9;
	public static final int ERR_CANT_SET_EXP_PROP	= 10;
	public static final int ERR_UNKNOWN_QUERY_TYPE	= 11;
	public static final int INVALID_NAME		= 12;
	public static final int NAME_CANT_CONTAIN	= 13;
	public static final int NAME_IS_BLANK		= 14;
	public static final int NAME_CANT_START_WITH_NUMBER	= 15;
	public static final int NAME_CONTAINS_INVALID_CHARACTERS	= 16;
	public static final int NAME_ALREADY_USED	= 17;
	public static final int NAME_IS_RESERVED	= 18;
	public static final int NAME_IS_BAD		= 19;
	public static final int MISSING_DOWNLOAD	= 20;
	public static final int ERROR_DURING_UPDATE	= 21;
	public static final int ERROR_GETTING_DATA	= 22;
	public static final int ERROR_GETTING_ERRORS	= 23;
	public static final int ERROR_UH_READ		= 24;
	public static final int ERROR_OPEN_FILE_NOT_SUPPORTED	= 25;
	public static final int ERROR_UH_GET		= 26;
	public static final int ERROR_UH_EXISTCHECK	= 27;
		public static final int ERROR_UH_DETAILS	= 28;
	public static final int ERROR_PARSING		= 29;
	public static final int STR_FAILURE_CODE	= 30;
	public static final int STR_OP_NOT_SUPPORTED	= 31;
	public static final int ERR_BAD_HASHTABLE	= 32;
	public static final int ERR_BAD_META_DATA	= 33;
	public static final int ERR_CLASS_NOT_FOUND	= 34;
	public static final int ERR_BAD_URL		= 35;
	public static final int ERR_OUT_OF_MEMORY	= 36;
	public static final int ERR_ERROR		= 37;       // For Errors (java)
	public static final int ERR_UNSUPPORTED_CLIENT_VERSION	= 38;
	public static final int STR_VERSION_AUTH_PROBLEM	= 39;
	public static final int STR_VERSION_MISC_PROBLEM	= 40;
        public static final int STR_VERSION_MISC_PROBLEM2   = 41;
public static final int STR_VERSION_UNRECOGNIZED      = 42;		
public static final int STR_NOT_IMPLEMENTED			= 43;

/**
 * The groups below only continue the same numbering; the blank lines between them mean nothing for
 * the values.
 */
public static final int ERR_LOADING_METADATA_FROM_STREAM = 44;
public static final int ERR_LOADING_METADATA_FROM_FILE   = 45;
public static final int ERR_METADATA_NOT_FOUND			 = 46;
public static final int ERR_WRITING_METADATA			 = 47;		

public static final int ERR_DELETING_DATASTORE			= 48;
public static final int ERR_UPDATE_DATASTORE			= 49;
public static final int ERR_UPDATE_ROW					= 50;

public static final int ERR_BAD_UID_STRING_FORMAT			= 51;		// Problems with UID parsing
public static final int ERR_BAD_UID_ENCODED_STRING_FORMAT	= 52;
public static final int ERR_BAD_UID_BYTE_ARRAY_FORMAT       = 53;
public static final int ERR_UUID_EXCEPTION                  = 54;
public static final int ERR_UUIDGEN_DLL_NOT_FOUND			= 55;		// Problems with UID generation.
public static final int ERR_UUIDGEN_NOT_ALLOWED				= 56;
public static final int ERR_UUIDGEN_EXCEPTION				= 57;
	
public static final int ERR_PARSE_FAILURE	            = 58;

public static final int ERR_SORTING_INVALID	                = 59;
public static final int ERR_SORTING_BAD_BAND	            = 60;
public static final int ERR_SORTING_UNKNOWN_COLUMN	        = 61;	
	
public static final int ERR_LOADING_XML_CLASS           = 62;

public static final int ERROR_LOGON_USER   				 = 63;
public static final int NOT_INITIALIZED						 = 64;
	
public static final int ERROR_INIT_NAMING = 65;
public static final int ERROR_INIT_RUNTIME = 66;
public static final int DEFAULT_REALM = 67;	
public static final int ERROR_DATA_STORE_CLOSED= 68;
public static final int ERROR_SERIALIZING_OBJECT= 69;
public static final int ERROR_DESERIALIZING_OBJECT= 70;
	
	



  	/**
  	 * Stays null until getIC first runs, then holds the one manager every lookup uses.
  	 */
  	static private AgoRsrcMgr m_IC;

	/**
	 * Public, so code can reach the manager directly rather than only through getString.
	 */
	static public AgoRsrcMgr getIC () 
	{ 
		// The null check means the manager is built only on the first call in ordinary use. The
		// two arguments are the package path and a name whose meaning lies in AgoRsrcMgr.
		if (null == m_IC) m_IC = new AgoRsrcMgr ("com/syrorio/rt/util/", "UtilStrings%1.123");
		return m_IC;
	}
}
