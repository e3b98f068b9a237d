package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * A filtering enumeration which extracts from an
 * enumeration only the PviPatternMatchObjects matching a 
 * given pattern.
 */
public class PatternEnumeration implements Enumeration {

    private PatternMatcher m_matcher;
    private Enumeration m_enum;
    private boolean m_hasMoreElements;
    private Object m_current;

    /**
     * Constructs an enumeration which extracts the PviPatternMatchObjects
     * from the given enumeration whose names match the given pattern (shell
     * style, with * and |), case-sensitive.
     */
    public 
    PatternEnumeration (Enumeration enumeration, String pattern)
    {
        this(enumeration, pattern, false);
    }

    /**
     * Constructs an enumeration which extracts the PviPatternMatchObjects
     * from the given enumeration whose names match the given pattern (shell
     * style, with * and |), case-insensitive if ignoreCase is set.
     */
    public 
    PatternEnumeration (Enumeration enumeration, String pattern, boolean ignoreCase)
    {
        m_matcher = new PatternMatcher(pattern, ignoreCase);
        
        // A null source leaves hasMoreElements false, and m_enum stays null, so nextElement would
        // throw.
        if (enumeration != null) {
            m_enum = enumeration;
            m_hasMoreElements = true;
            // The flag is set before the first lookahead; the next match is always found one step
            // ahead, so hasMoreElements is exact.
            m_current = findNext();
            m_hasMoreElements = (m_current != null);
        }
        
    }
    
    /** {@inheritDoc} */
    public boolean
    hasMoreElements()
    {
        return m_hasMoreElements;
    }
    
    /** {@inheritDoc} */
    public Object
    nextElement()
    {   
        // After the end, further calls return null instead of throwing NoSuchElementException.
        Object returnMe = m_current;
        m_current = findNext(); 
        m_hasMoreElements = (m_current != null);
        return returnMe;
    }
    
    private Object
    findNext()
    {
        // Skip ahead to the next object whose name matches the pattern.
        while(m_enum.hasMoreElements()) {

            // Every element of the source must be a PviPatternMatchObject, or this cast throws.
            PviPatternMatchObject object = (PviPatternMatchObject)m_enum.nextElement();
            String name = object.getName();
            if(m_matcher.isMatch(name)) {
                return object;
            }
        }

        return null;
    }
}
