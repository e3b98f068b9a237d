package com.syrorio.rt.util;

/**
 * Tag Interface to define a transaction handle.
 *
 */
public interface AgiTransactionHandle
{
}
