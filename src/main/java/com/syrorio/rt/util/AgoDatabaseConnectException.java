/*
 * Reports that a data source could not be connected, as a transient system exception. The
 * constructors only forward to the superclass; the no-argument form passes null.
 */
package com.syrorio.rt.util;

/**
 * AgoDatabaseConnectException is thrown when the datasource could 
 * not be connected.
 */

public class AgoDatabaseConnectException
	extends 
	    AgoTransientSystemException
{

public AgoDatabaseConnectException() {
	super(null);
}
public AgoDatabaseConnectException(Throwable interiorException, com.syrorio.rt.util.AgoRsrcMgr mgr, int messageId) {
	this(interiorException, mgr, messageId, null, null);
}
public AgoDatabaseConnectException(Throwable interiorException, com.syrorio.rt.util.AgoRsrcMgr mgr, int messageId, String retCode, String sqlerrNfo) {
	super(interiorException, mgr, messageId, retCode, sqlerrNfo);
}
public AgoDatabaseConnectException(String developerMessage) {
	super(developerMessage);
}
}
