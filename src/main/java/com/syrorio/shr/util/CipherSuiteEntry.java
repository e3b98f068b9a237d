/*
 * Holds a short id with a name and description, each set once at construction.
 */
package com.syrorio.shr.util;

class CipherSuiteEntry
{
    CipherSuiteEntry(short id, String name, String desc)
    {
        m_id = id;
        m_name = name;
        m_desc = desc;
    }

    final short m_id;
    final String m_name;
    final String m_desc;
}
