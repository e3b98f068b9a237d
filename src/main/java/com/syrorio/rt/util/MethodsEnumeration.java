/*
 * Walks the "Methods" children of a node and yields only real methods, skipping entries whose Name
 * is Declarations, Imports or UserCode. One element of lookahead is kept in m_current, so
 * hasMoreElements just reports whether that lookahead exists.
 */
package com.syrorio.rt.util;

import java.util.Enumeration;

class MethodsEnumeration implements Enumeration
{
    private MetaDataTypeEnumeration m_enum;
    private AgMetaData m_current;
    private boolean m_hasMore;
    
    public MethodsEnumeration (AgMetaData containingNode)
    {
        m_enum = new MetaDataTypeEnumeration (containingNode, "Methods", false, false, true);
        if (m_enum.hasMoreElements())
            m_current = (AgMetaData)m_enum.nextElement();
        else 
            m_current = null;
        // Skip ahead to the first real method
        if (m_current != null && !isMethod(m_current)) {
            // Advancing here discards the non-method first entry; m_current then holds the next
            // real method or null.
            nextElement();
	}
        m_hasMore = m_current != null;
    }

    public boolean hasMoreElements()
    {
        return m_hasMore;
    }
    
    public Object nextElement()
    {
        if (m_current == null)
            return null;
        AgMetaData cur = m_current;
        // Pulls from the inner enumeration until a real method or null turns up; null ends this
        // enumeration.
        do
        {
            m_current = (AgMetaData)m_enum.nextElement();
        } while (m_current != null && !isMethod(m_current));
        if (m_current == null)
            m_hasMore = false;
        return cur;
    }
    
    private boolean isMethod(AgMetaData md)
    {
        String name = md.getStringValue ("Name", "");
        return !name.equals("Declarations") && !name.equals("Imports") && !name.equals("UserCode");
    }
}
