package com.syrorio.rt.util;

public interface AgiPropertyBag
{
    /**
     * Retrieve a property from the bag.
     *
     * @param propName The name of the property to retrieve.
     * @return The object associated with propName. Null is returned if the
     * property name doesn't exist or is otherwise invalid.
     */
    public Object getProperty( String propName );

    /**
     * Set a property in the bag.
     *
     * @param propName The name of the property.
     * @param propValue The object associated with propName.
     * @return True if successful; false otherwise.
     */
    public boolean setProperty( String propName, Object propValue );
}
