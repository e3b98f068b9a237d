package com.syrorio.orb.util;

import com.syrorio.jbroker.api.transport.TCPAddress;
import com.syrorio.rt.util.AgiDumpable;

import java.io.PrintStream;
import java.io.Serializable;

/*
 * An AgoCustomPolicyEntry is an entry for a set of addresses which indicates
 * which address is currently preferred and the last working address.
 *
 */

class AgoCustomPolicyEntry implements Serializable, AgiDumpable {

    /**
     * Set once by the constructor and never changed by this class; equality compares it element by
     * element and in order.
     */
    TCPAddress[] m_addrs;
    int m_current;
    int m_lastWorking;
    
    public AgoCustomPolicyEntry (TCPAddress[] addrs, int current) {
        m_addrs = addrs;
        m_current = current;
        // A new entry counts its starting address as working, so a first failure then tries every
        // other address once.
        m_lastWorking = current;
    }
    
    public TCPAddress getAddress () { return m_addrs[m_current]; }
    public void setCurrent(int current) { m_current = current; }


    /** Marks the next possible address and returns true unless it has
     * wrapped around to the last working address */
    public boolean nextAddress() { 
        m_current++;
        // E.g. with 3 addresses, current 2 wraps to 0; reaching lastWorking means all have been
        // tried.
        if (m_current == m_addrs.length) m_current = 0;
        return (m_current != m_lastWorking);
    }

    /** Set the entry to working and return true if that changed it */
    public boolean markWorking () {
        if (m_lastWorking != m_current) {
            m_lastWorking = m_current;
            return true;
        }
        return false;
    }

    /**
     * Order matters: the same addresses in another order form a different entry.
     */
    public boolean equalsAddress(TCPAddress[] remote) {
        if( m_addrs.length != remote.length ) return false;
        for( int i = 0; i < m_addrs.length; i++ ) {
            if (!(m_addrs[i].equals(remote[i])) ) {
                return false;
            }
        }
        return true;
    }
    
    public void dump (PrintStream out) {
        out.println(" DUMP of AgoCustomPolicyEntry:");
        for (int i=0; i<m_addrs.length; i++) {
            out.print("  "+m_addrs[i]);
            if (i == m_current)     out.print (" << current");
            if (i == m_lastWorking) out.print (" < lastWorking");
            out.println();
        }
    }
}
