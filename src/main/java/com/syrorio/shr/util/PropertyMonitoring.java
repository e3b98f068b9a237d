package com.syrorio.shr.util;

/**
    This interface defines a mechanism for an engine to get feedback as to
    whether a value has changed.
*/

public interface PropertyMonitoring
{
        /**
            Returns true if the property named by 'name' has changed.

            @param  name    Name of the property to check.

            @return True if the property has changed else false.
        */

        public boolean propertyChanged(String name);
}
