package com.syrorio.rt.event;

/* This interface is implemented to allow a class to participate in the data
 * binding system.
 */
public interface AgiBindable
{
	/* This is called by the editable data / row object to allow the
	 * value to be validated before changed.  If value is invalid,
	 * this should return an error message telling the reason for
	 * invalidity.
     */
	public String validateValue(String key, Object aValue);

	/* This is called after a value has been successfully set.
	 * It gives the control the ability to "accept" the value and
	 * act much like a transaction has just been committed.
     */
	public void acceptValues();
}
