package com.syrorio.rt.util;

/**
 * Exception used for calls to prohibited / unsupported methods
 * (e.g., Cursor when Advised, Item ctors, etc)
 * 
 */
public class 
AgoUnsupportedOperationException
extends AgoApplicationException {

    /**
     * Creates a new exception
     */
    public 
    AgoUnsupportedOperationException() {
    
        // 7: message id of the unsupported operation text
        super (null, UtilStrings.getIC(), UtilStrings.ERR_UNSUPPORTED_OPERATION);
    }
}
