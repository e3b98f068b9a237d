package com.syrorio.rt.event;

import com.syrorio.rt.util.AgoValidationException;

import java.util.Locale;

/* Implemented by the target of a binding manager to let the
 * binding manager do transactional stuff, such as global validation,
 * etc.
 */
public interface AgiBindingManagerOwner
{
	/* If the global validation applies, the binding manager
	 * will call this method to validate global data.  If global
	 * data is valid, return silently; otherwise throw
	 * AgoValidationException whose MESSAGE might describe the
	 * validation failure.
	 */
	public void globalValidationTest() throws AgoValidationException;

	/* A validation test failed.  if the corrected value is
	 * provied, then use it, otherwise, the bound data will
	 * be reverted. return without throwing an exception to consume
	 * the event.
	 */
	public void globalValidationFailed(AgoPropertyChangeEvent evt) throws AgoValidationException;

	/* Return the binding manager
	 */
	public AgoBindingManager getAgoBindingManager();

	/* Return the intermediate object bound to IBM, if any.  This definitely
	 * applies when the target of the validation manager is a DTO.  This
	 * should be null if this does not apply.
     */
	public AgiBindingManagerOwner getProxyParent();

	/* This is called by the Bindig manager when something fails that
	 * the user really needs to know what the problem is.
	 * 		theMessage < the message to display
	 */
	public void doValidationFailedUI(String theMessage);
    
    /**
     * The locale and time zone are those the binding manager works in for this owner.
     */
    public Locale getLocale();
    public String getTimeZoneID();
}
