/*
 * Walks the entries that MetaDataTypeEnumeration yields for a node and hands back only those whose
 * type is "Parameter" or "Parameters", keeping one matching element read ahead in m_current so
 * hasMoreElements can answer without consuming anything.
 */
package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * An Enumeration implementation for iterating parameter 
 * AgMetaData directly under a particular node.
 */
class ParameterEnumeration implements Enumeration {

    private MetaDataTypeEnumeration m_enum;
    private AgMetaData m_current;
    private boolean m_hasMore;

    public
    ParameterEnumeration(AgMetaData data)
    {
        m_enum = new MetaDataTypeEnumeration(data, null, false, false, true);

        if (m_enum.hasMoreElements()) {
            m_current = (AgMetaData) m_enum.nextElement();
        }else{
            m_current = null;
        }
        
        if (m_current != null && !isParameter(m_current)) {
            nextElement(); // The first element wasn't a parameter, so keep looking
        }
        
        m_hasMore = (m_current != null);
    }

    /** {@inheritDoc} */
    public boolean hasMoreElements() {
        return m_hasMore;
    }

    /** {@inheritDoc} */
    public Object nextElement() {
    
        // Once exhausted, further calls return null instead of throwing NoSuchElementException.
        if (m_current == null) {
            return null;
        }
        
        AgMetaData current = m_current;
        
        // Skips non-parameter entries; the search ends when the inner enumeration yields null,
        // which also clears m_hasMore.
        do {
            m_current = (AgMetaData) m_enum.nextElement();
        }while (m_current != null && !isParameter(m_current));
        
        if (m_current == null) {
            m_hasMore = false;
        }
        
        return current;
    }

    private boolean
    isParameter(AgMetaData data)
    {
        String type = data.getType();
        // The comparison is exact and case-sensitive, and getType must not return null or equals
        // throws.
        return type.equals("Parameter") || type.equals("Parameters");
    }
}
