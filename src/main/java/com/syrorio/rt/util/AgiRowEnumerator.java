package com.syrorio.rt.util;

public interface AgiRowEnumerator
{
	/**
	 * Call this before getNextRow to check that a row remains.
	 */
	public boolean hasMoreRows();

	public AgiRowCursor getNextRow();
}
