package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiRowCursorListener;

public interface AgiRowCursor
{
	/**
	 * Name of the band to retrieve relevant properties.
	 */
	public static final String BANDNAME = "[Bandname]";
	/**
	 * Index of row.
	 */
	public static final String ORDINAL = "[_AgOrdinal_]";

	/**
	 * Each navigation method returns false when the move is not possible, and the cursor position
	 * is then left to the implementation.
	 */
	public boolean gotoFirst() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public boolean gotoLast() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public boolean gotoNext() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public boolean gotoPrevious() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public boolean allowsChildren();

	public boolean hasChildren();

	public boolean gotoChild() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public boolean gotoParent() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	public boolean gotoRoot() throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;

	/**
	 * Properties can be reached by name or by index. getPropertyIndex and getPropertyName map
	 * between the two, over the range 0 to getPropertyCount() - 1.
	 */
	public Object getProperty(String name);

	public boolean setProperty(String name, Object value);

	public Object getProperty(int index);

	public boolean setProperty(int index, Object value);

	public int getPropertyCount();

	public String getPropertyName(int propertyIndex);

	public int getPropertyIndex(String propertyName);

	public void delete();

	public void insertBefore();

	public void insertAfter();

	public void appendChild();

	public void makePrimaryVersion();

	public void addAgiRowCursorListener(AgiRowCursorListener l);

	public void removeAgiRowCursorListener(AgiRowCursorListener l);

	/**
	 * Returns an independent cursor over the same rows.
	 */
	public AgiRowCursor copy();

	public AgiRowSetEventProducer getRowSetEventProducer();


}
