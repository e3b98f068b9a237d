/*
 * Callbacks dispatched by AgoRowSetSupport for row deletes and inserts (before and after), reloads
 * and async data, plus row data changes carried in an AgoPropertyChangeEvent.
 */
package com.syrorio.rt.event;

public interface AgiRowSetListener
{
	public void rowPreDelete(AgoEvent evt);

	public void rowDeleted(AgoEvent evt);

	public void rowPreInsert(AgoEvent evt);

	public void rowInserted(AgoEvent evt);

	public void dataReloaded(AgoEvent evt);

	public void dataReceivedAsync(AgoEvent evt);

	public void rowDataChanged(AgoPropertyChangeEvent evt);
}
