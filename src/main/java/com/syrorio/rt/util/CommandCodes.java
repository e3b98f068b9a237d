package com.syrorio.rt.util;

/**
 * This class holds the command code characters and error code values.
 */
public class CommandCodes
{

    /**
    * Constant used to flag a database update.
    */
    public static final char CCUPDATE = 'U';

    /**
     * Single-character command codes; each must stay distinct because callers dispatch on the char
     * value.
     */
    public static final char CCDELETE = 'D';
	
    public static final char CCINSERT = 'I';
	public static final char CCTRANSCTION = 'T';
	public static final char CCSYSTEM = 'S';
	public static final char CCPUBVERSION = 'P';
	public static final char CCSELECT = 'C';

    /**
     * Error codes are offsets from this base, so UNSPECIFIED_ERROR is 0x01000000 and TOO_MANY_ROWS
     * is 0x01000006.
     */
    private static final int ERROR_CODE_BASE = 0x01000000;
    
	/**
	 * unspecified error
	 */
    public static final int UNSPECIFIED_ERROR = ERROR_CODE_BASE;

    /**
     * Validation failed
     */
	public static final int VALIDATION_FAILED = ERROR_CODE_BASE + 1;

	/**
	 * Required field missing
	 */
	public static final int REQD_FIELD_MISSING = ERROR_CODE_BASE + 2;

	/**
	 * Concurrency failure
	 */
	public static final int CONCURRENCY_FAILURE = ERROR_CODE_BASE + 3;

	/**
	 * Security access denied
	 */
	public static final int ACCESS_DENIED = ERROR_CODE_BASE + 4;

	/**
	 * Database error
	 */
	public static final int DATABASE_ERROR = ERROR_CODE_BASE + 5;

	/**
	 * Too many rows
	 */
	public static final int TOO_MANY_ROWS = ERROR_CODE_BASE + 6;


}
