/*
 * Callbacks for view selection changes, double clicks, row expand and collapse, column resizes and
 * header row clicks, each receiving an AgoEvent.
 */
package com.syrorio.rt.event;

public interface AgiViewListener
{
	public void viewSelectionChange(AgoEvent e);

	public void viewDoubleClick(AgoEvent e);

	public void viewRowExpand(AgoEvent e);

	public void viewRowCollapse(AgoEvent e);

	public void viewColumnResize(AgoEvent e);

	public void viewHeaderRowClick(AgoEvent e);
}
