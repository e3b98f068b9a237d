/*
 * Extends BasicAttribute so that a caller's Vector can serve directly as the value list, and
 * further vectors of name/class tuples can be appended to it.
 */
package com.syrorio.rt.jndi;

import java.util.Enumeration;
import java.util.Vector;

import javax.naming.directory.BasicAttribute;

public class
AgBasicAttribute
extends BasicAttribute
{
    /**
     * @see javax.naming.directory.BasicAttribute#BasicAttribute(java.lang.String)
     */
    public
    AgBasicAttribute(String id)
    {
        super(id);
    }


    /**
     * @see javax.naming.directory.BasicAttribute#BasicAttribute(java.lang.String, java.lang.Object)
     */
    public
    AgBasicAttribute(String id, Object value)
    {
        super(id, value);
    }


    public
    AgBasicAttribute(String id, Vector inValues)
    {
        super(id);
        // Replaces the value list set up by super with the caller's Vector itself, so later
        // changes to inValues show in this attribute.
        this.values = inValues;
    }


    public boolean
    addValues(Vector inValues)
    {
        if (values != null)
        {
            Enumeration eValues = inValues.elements();

            while (eValues.hasMoreElements())
            {
                // Each element must be an AgNameClassTuple; any other type throws
                // ClassCastException after earlier elements were already appended.
                AgNameClassTuple nct =
                                       (AgNameClassTuple)
                                       eValues.nextElement();

                values.addElement(nct);
            }
        }

        // Returns true whether or not anything was added.
        return true;
    }
}
