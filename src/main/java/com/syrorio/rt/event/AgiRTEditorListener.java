/*
 * Callbacks for HTML anchor selection and detection and for image, object and link button clicks,
 * each receiving an AgoEvent.
 */
package com.syrorio.rt.event;

public interface AgiRTEditorListener
{
	public void htmlAnchorSelected(AgoEvent e);

	public void htmlAnchorDetected(AgoEvent e);

	public void editorImageButtonClicked(AgoEvent e);

	public void editorObjectButtonClicked(AgoEvent e);

	public void editorLinkButtonClicked(AgoEvent e);
}
