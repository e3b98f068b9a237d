package com.syrorio.rt.util;

/**
 * AgoValidationException is thrown by components when the new value being
 * assigned to their backing store does not meet or match the constraints
 * dictated by the component.  As part of the exception, a corrected value
 * can be assigned to cover for the value that was not accepted.
 **/
public class AgoValidationException extends AgoException {
    /**
     * Disposition values. The failure factories use VALIDATION_FAIL; success and correction use
     * VALIDATION_SUCCEED.
     */
    public static int VALIDATION_FAIL = 1;
    public static int VALIDATION_SUCCEED = 2;


    /**
     * Generates a simple validation failure with no error message
     */
    public static AgoValidationException failure() {
        return new AgoValidationException(VALIDATION_FAIL, null, null);
    }


    /**
     * Generates a simple validation failure with the given error message
     */
    public static AgoValidationException failure(String errorMsg) {
        return new AgoValidationException(VALIDATION_FAIL, errorMsg, null);
    }


    /**
     * Generates a validation failure with an error message and a corrected value
     */
    public static AgoValidationException failure(String errorMsg, Object newValue) {
        return new AgoValidationException(VALIDATION_FAIL, errorMsg, newValue);
    }


    /**
     * Generates a simple validation success exception with no new value.
     */
    public static AgoValidationException success() {
        return new AgoValidationException(VALIDATION_SUCCEED, null, null);
    }


    /**
     * Generates a simple validation success exception that will succeed
     * with the newValue as given.
     */
    public static AgoValidationException correction(Object newValue) {
        return new AgoValidationException(VALIDATION_SUCCEED, null, newValue);
    }

    /**
     * constructs a new exception with the specified string
     */
    public AgoValidationException(String message) {
        // Leaves the disposition at VALIDATION_FAIL and isNewValueSet() false.
        super(message);
    }

    /**
     * Constructs a new exception with the specified disposition.
     */
    public AgoValidationException(int disposition) {
        // No new value is set, so isNewValueSet() stays false.
        this.m_disposition = disposition;
    }

    /**
     * Constructs a new exception with the specified disposition.  This
     * allows for you to specify the message, exception disposition and
     * value to use when the exception is thrown.
     */
    public AgoValidationException(int disposition, String message, Object newValue) {
        super(message);
        this.m_disposition = disposition;
        this.m_newValue = newValue;
        // This is marked even when newValue is null, so callers can tell "replace with null" from
        // "no replacement". Every static factory goes through this constructor, so even failure()
        // and success() report a value as set.
        m_newValueSet = true;
    }

    /**
     * Obtains the new value that was set
     */
    public Object getNewValue() {
        return m_newValue;
    }
    
    /**
     * True only for exceptions built with the three-argument constructor.
     */
    public boolean isNewValueSet() {
        return m_newValueSet;
    }

    /**
     * Obtains the disposition of the exception in question.
     */
    public int getDisposition() {
        return m_disposition;
    }

    /**
     * The value assigned to the exception, which will be applied to the
     * backing property if no one stops it
     */
    private Object m_newValue = null;
    private boolean m_newValueSet = false;

    /**
     * The reason for this exception, which, by default is to show an error
     */
    private int m_disposition = VALIDATION_FAIL;
}
