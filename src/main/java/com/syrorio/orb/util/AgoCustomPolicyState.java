/*
 * Keeps one route entry per distinct address array, plus a nonce fixed at construction. The
 * controller moves this state in and out of ContextCurrent in serialized form. Lookups compare
 * address arrays element by element in order, so the same addresses in another order form a
 * separate entry.
 */
package com.syrorio.orb.util;

import com.syrorio.jbroker.api.transport.TCPAddress;
import com.syrorio.rt.util.AgiDumpable;

import java.io.PrintStream;
import java.io.Serializable;

/*
 * An AgoCustomPolicyState is kept by the custom policy controller
 * to remember the route entries for each set of addresses.
 *
 */

public class AgoCustomPolicyState implements Serializable, AgiDumpable {

    /**
     * Grows by copying into an array one slot longer for each new entry; entries are never
     * removed.
     */
    private AgoCustomPolicyEntry[]  m_routes;
    private int                     m_nonce;    

    public AgoCustomPolicyState (int nonce) {
        m_routes = new AgoCustomPolicyEntry[0];
        m_nonce = nonce;
    }
    
    public AgoCustomPolicyEntry lookupEntry(TCPAddress[] remote) {
        for(int i = 0; i < m_routes.length; i++ ) {
            if( m_routes[i].equalsAddress(remote) ) 
                return m_routes[i];
        }
        return null;
    }

    /**
     * For a known address set, only the current index is reset and the last working index is left
     * as it was. Otherwise a new entry is appended whose current and last working indexes both
     * start at current.
     */
    public AgoCustomPolicyEntry addEntry(TCPAddress[] remote, int current) {
        AgoCustomPolicyEntry result = lookupEntry(remote);
        if( result != null ) {
            // modify the already created entry
            result.setCurrent( current );
        } else {
            AgoCustomPolicyEntry[] routes = new AgoCustomPolicyEntry[m_routes.length+1];
            System.arraycopy( m_routes, 0, routes, 0, m_routes.length );
            result = new AgoCustomPolicyEntry( remote, current );
            routes[m_routes.length] = result;
            m_routes = routes;
        }
        return result;
    }

    public int getNonce() {
        return m_nonce;
    }

    public void dump (PrintStream out) {
        out.println(" DUMP OF AgoCustomPolicyState:");
        out.println(" nonce = " + m_nonce );
        out.println(" Entries:" );
        for( int i = 0; i < m_routes.length; i++ )
            m_routes[i].dump(out);
    }
}
