package com.syrorio.rt.util;

public interface AgiNameSpaceInitializer
{
	/**
	 * Receives the startup arguments, and it may fail with any exception.
	 */
	public void initialize(String[] args) throws Exception;
}
