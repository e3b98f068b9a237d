/*
 * Signals a non-fatal optimistic concurrency failure as an AgoDataException. Each constructor only
 * forwards its arguments, and the three-argument form leaves the return code and SQL error detail
 * null.
 */
package com.syrorio.rt.util;

/**
 * A non-fatal optimistic concurrency exception.
 */
public class AgoDataConcurrencyException
	extends AgoDataException
{
public AgoDataConcurrencyException(Throwable interiorException, com.syrorio.rt.util.AgoRsrcMgr mgr, int messageId, String retCode, String sqlerrNfo) {
	super(interiorException, mgr, messageId, retCode, sqlerrNfo);
}
public AgoDataConcurrencyException(Throwable interiorException, com.syrorio.rt.util.AgoRsrcMgr mgr, int messageId)
{
	this(interiorException, mgr, messageId, null, null);
}
public AgoDataConcurrencyException(String developerMessage) {
	super(developerMessage);
}
}
