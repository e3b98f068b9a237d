package com.syrorio.rt.util;

/**
 * Exception that represents all system exceptions from database operations
 *
 */
public class 
AgoSystemDatabaseException
extends AgoUnrecoverableSystemException {

    /**
     * The field name defaults to "-1" rather than null until setFieldName is called.
     */
    private String m_field = "-1";

    private String m_rowKey;

    /**
     * The command code defaults to the zero char and the error code to 0 until set.
     */
    private char m_commandCode;

    private int m_errorCode;

    /**
     * Creates a new exception
     *
     * @param parent the parent of this exception
     * @param rsrcMgr resource mgr for localized message text
     * @param msgId base for resource IDs for message / FFDC formatting
     */
    public 
    AgoSystemDatabaseException (final Throwable parent, final AgoRsrcMgr rsrcMgr, final int msgId) {
    
        // Passes null for both format arguments, the same as the five-argument form with no args.
        super (parent, rsrcMgr, msgId, null, null);
    }

    /**
     * Creates a new exception
     *
     * @param parent the parent of this exception
     * @param rsrcMgr resource mgr for localized message text
     * @param msgId base for resource IDs for message / FFDC formatting
     * @param arg1 arg used in FFDC step formatting
     * @param arg2 arg used in FFDC step formatting
     */
    public 
    AgoSystemDatabaseException (final Throwable parent, final AgoRsrcMgr rsrcMgr, final int msgId, final String arg1, final String arg2) {
    
        super (parent, rsrcMgr, msgId, arg1, arg2);
    }

    /**
     * Creates a new exception
     *
     * @param message message for this exception
     */
    public 
    AgoSystemDatabaseException (final String message) {
    
        super (message);
    }

    /**
     * Creates a new exception
     *
     * @param parent the parent of this exception
     * @param message message for this exception
     */
    public 
    AgoSystemDatabaseException (final Throwable parent, final String message) {
    
        super (parent, message);
    }

    /**
     * Sets the error code for this exception
     *
     * @param code the error code for this exception
     */
    public void 
    setErrorCode (final int code) {
    
        m_errorCode = code;
    }

    /**
     * Gets the error code for this exception
     *
     * @return int the error code for this exception
     */

    public int 
    getErrorCode() {
    
        return m_errorCode;
    }

    /**
     * Sets the rowkey for this exception
     *
     * @param rowKey the rowKey for the exception
     */
    public void 
    setRowKey (final String rowKey) {
    
        m_rowKey = rowKey;
    }

    /**
     * Gets the rowkey for this exception
     *
     * @return String the rowkey for the rowkey
     */
    public String 
    getRowKey() {
    
        return  m_rowKey;
    }

    /**
     * Sets the command code for this exception
     *
     * @param commandCode the command code for the exception
     */
    public void 
    setCommandCode (final char commandCode) {
    
        m_commandCode = commandCode;
    }

    /**
     * Gets the command code for this exception
     *
     * @return char the command code for this exception
     */

    public char 
    getCommandCode() {
    
        return  m_commandCode;
    }

    /**
     * Gets the field name
     *
     * @return the field name
     */
    public String 
    getFieldName() {
    
        return  m_field;
    }

    /**
     * Sets the the field name
     *
     * @param field set the field name
     */
    public void 
    setFieldName (final String field) {
    
        // Null is accepted and replaces the "-1" default.
        m_field = field;
    }
}
