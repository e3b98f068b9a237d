/*
 * Chooses which of several TCP addresses a remote call should use, and fails over to the next
 * address when a call reports a system exception. The choice is remembered per address set in a
 * serialized state that is kept in the ORB's ContextCurrent. getAddress reads that state, finds or
 * creates the entry for the offered addresses, then advances or confirms it, and writes the state
 * back only when it changed. A new entry prefers an address that matches this host; otherwise it
 * picks one using the state's random nonce. While a transaction is active, failover is refused and
 * the exception is rethrown.
 */
package com.syrorio.orb.util;

import com.syrorio.jbroker.api.cluster.CustomPolicyContext;
import com.syrorio.jbroker.api.cluster.CustomPolicyController;
import com.syrorio.jbroker.api.context.ContextCurrent;
import com.syrorio.jbroker.api.transport.TCPAddress;
import com.syrorio.rt.util.AgoApplicationException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

import org.omg.CORBA.ORB;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.SystemException;
import org.omg.CosTransactions.Current;
import org.omg.CosTransactions.Status;

public class AgoCustomPolicyController implements CustomPolicyController {

    /**
     * Holds the resolved addresses of the configured host. It is null after the no-argument
     * constructor, which turns off the preference for local addresses.
     */
    private InetAddress[] m_localAddresses;
    private Random m_random;
    private ORB m_orb;
    private Current m_transCurrent;
    private ContextCurrent m_contextCurrent;
    /**
     * A value above 0 prints a message before an exception is rethrown; a value above 1 also
     * prints traces and state dumps.
     */
    private int m_debug = 0;
    
    public AgoCustomPolicyController() {
        initialize ();
        m_localAddresses = null;
    }
    
    /**
     * A null, empty or "localhost" name is replaced by this machine's host name before all its
     * addresses are resolved. A resolution failure becomes AgoApplicationException.
     */
    public AgoCustomPolicyController(String hostname) {
        initialize ();
        try {
            if( hostname == null || hostname.length() == 0 || hostname.equalsIgnoreCase("localhost") )
                hostname = InetAddress.getLocalHost().getHostName();
            m_localAddresses = InetAddress.getAllByName(hostname);
        } catch (UnknownHostException e) {
            throw new AgoApplicationException (e.getMessage());
        }
    }

    /**
     * Seeds the random source from the clock and takes the ORB from the singleton to resolve
     * ContextCurrent, where the policy state lives. An unknown reference name becomes
     * AgoApplicationException.
     */
    private void initialize () {
        m_random = new Random (System.currentTimeMillis());
        m_orb = AgoOrbSingleton.getOrbSingleton().getOrb();
        try {
            m_contextCurrent = (ContextCurrent)m_orb.resolve_initial_references("ContextCurrent");
        } catch (InvalidName e) {
            throw new AgoApplicationException (e.getMessage());
        }
    }
    
    public void setDebug( int dbg) {
        m_debug = dbg;
    }
    
    public TCPAddress getAddress( TCPAddress[] addrs, CustomPolicyContext ctx) 
        throws SystemException
    {
        boolean updateState = false;

        if( m_debug > 1 ) {
            System.out.println( "In AgoCustomPolicyController.getAddress from thread " + 
                                Thread.currentThread() + "!" +
                                " addrs.length = " + addrs.length);
            for( int i = 0; i < addrs.length; i++) 
                System.out.println("        addrs["+i+"] = "+addrs[i]);
        }

        // get the state
        AgoCustomPolicyState state = getCustomPolicyState();


        // create a fresh state if none is stored yet
        if (state == null) {

            // The nonce lies in 0 to 2^30-1 and is fixed for the life of this state, so every new
            // entry made from it derives its starting index from the same number.
            state = new AgoCustomPolicyState (m_random.nextInt(0x40000000));
            updateState = true;
        }

        // the relevant addresses are all but the first one
        TCPAddress[] gotAddrs = new TCPAddress[addrs.length-1];
        // The first offered address is dropped and the rest become the lookup key, so addrs must
        // hold at least one address.
        System.arraycopy( addrs, 1, gotAddrs, 0, gotAddrs.length);

        // look up the entry for these addresses
        AgoCustomPolicyEntry entry = state.lookupEntry(gotAddrs);

        // handle exception...
        SystemException ex = ctx.getException();
        // After a failed call, an active transaction makes the exception go back unchanged;
        // otherwise the entry moves to its next address.
        if( ex != null ) {
            if( transactionPresent() ) {
                if( m_debug > 0 )
                    System.out.println( "In AgoCustomPolicyController.getAddress -- transaction present, thowing:" + ex);
                throw ex; // just rethrow it
            }
            updateState = true;
            // Example: with three addresses and current and last-working both at 0, successive
            // failures move current to 1, then 2, then back to 0. At that point nextAddress
            // returns false and the exception is thrown, and the throw skips the state save below.
            if( entry.nextAddress() ) {
                // move on to the next address; it is not marked as working yet
                if( m_debug > 1 ) {
                    System.out.println( " AgoCustomPolicyController got next address!");
                    state.dump( System.out );
                }
            } else {
                // throw the exception if no more there...
                if( m_debug > 0 )
                    System.out.println( "In AgoCustomPolicyController.getAddress -- no more hosts, thowing:" + ex);
                throw ex;
            }
        } else {

            // handle case where there was not an address found yet
            if( entry == null ) {
                // For an address set seen for the first time, the start is the first address
                // matching a local one. Failing that, it is nonce modulo the count: nonce 1000003
                // with 4 addresses and no local match gives index 3.
                int newCur ;
                newCur = gotAddrs.length;
                if( m_localAddresses != null ) {
                    int i;
                    for( i = 0; i < gotAddrs.length; i++ ) {
                        if( localAddressIndex(gotAddrs[i].getHost()) != -1 ) {
                            newCur = i;
                            if( m_debug > 1 )
                                System.out.println( "In AgoCustomPolicyController.getAddress! selecting local address: " + gotAddrs[i].getHost());
                            break;
                        }
                    }
                }
                // newCur still equal to the length serves as the marker that no local address
                // matched.
                if( newCur == gotAddrs.length ) {
                    newCur = state.getNonce() % gotAddrs.length;
                    if( m_debug > 1 )
                        System.out.println( "In AgoCustomPolicyController.getAddress! selecting random address: " + gotAddrs[newCur].getHost());
                }
                entry = state.addEntry( gotAddrs, newCur); // prefer a local address, otherwise a random one
                updateState = true;
            }

            // On success the current index becomes the last working one. A change sets updateState
            // so that the new choice is saved.
            if (entry.markWorking())
                updateState = true;
        }

        // see if the route need be updated
        if (updateState)
            setCustomPolicyState(state);

        // return the entry
        return entry.getAddress();
    }

    /**
     * Returns the index of the first local address whose host name or textual IP equals host. It
     * returns -1 when none match or no local addresses are set.
     */
    private int localAddressIndex(String host) {
        if( m_localAddresses == null )
            return -1;
        for( int i = 0; i < m_localAddresses.length; i++ ) {
            if( host.equals(m_localAddresses[i].getHostName()) ||
                host.equals(m_localAddresses[i].getHostAddress()) )
                return i;
        }
        return -1;
    }

    /**
     * TransactionCurrent is resolved once and cached, and a missing reference means false. Only a
     * null status, rolled back, committed or no transaction count as no transaction; any other
     * status, such as marked rollback or preparing, counts as active.
     */
    private boolean transactionPresent() {
        if( m_transCurrent == null ) {
            try {
                m_transCurrent = (Current)m_orb.resolve_initial_references("TransactionCurrent" );
            } catch (InvalidName x ) {
                if( m_debug > 1 )
                    System.out.println( "In AgoCustomPolicyController.transactionPresent(), ex = " + x);
                return false;  // if can't get it, clearly isn't set
            }
        }
        Status transStatus = m_transCurrent.get_status();
        if( transStatus == null || 
            transStatus == Status.StatusRolledBack ||
            transStatus == Status.StatusCommitted ||
            transStatus == Status.StatusNoTransaction ) {
            if( m_debug > 1 )
                System.out.println( "In AgoCustomPolicyController trans status = " + transStatus );
            // no active transaction
            return false;
        } else {
            // any other status means a transaction is active
            return true;
        }
    }
    
    /** Returns the stored state, or null if none is present. */
    public AgoCustomPolicyState getCustomPolicyState() throws SystemException {
        // A null context means no state has been stored yet. Otherwise the bytes are deserialized,
        // and bad data surfaces as DATA_CONVERSION.
        byte[] ctx = m_contextCurrent.getContext();
        
        if( ctx == null ) {
            return null;
        }
        AgoCustomPolicyState state = 
            AgoCustomPolicyStateHolder.deserializeState( ctx );

        if( m_debug > 1 ) {
            System.out.println( "In AgoCustomPolicyController.getCustomPolicyState, returning state from ContextCurrent:");
            state.dump( System.out );
        }
        
        return state;
    }
    
    /** Stores the state in the context; a fresh state is stored if null is given. */
    public void setCustomPolicyState( AgoCustomPolicyState state) throws SystemException {        
        // Passing null replaces the stored state with an empty one that has a new nonce, which
        // discards all entries.
        if( state == null )
            state = new AgoCustomPolicyState( m_random.nextInt(0x40000000) );
        if( m_debug > 1 ) {
            System.out.println( "In AgoCustomPolicyController.setCustomPolicyState, entering" );
            state.dump( System.out );
        }
        m_contextCurrent.setContext( AgoCustomPolicyStateHolder.serializeState(state) );
    }

    /** Returns a holder for the stored state, or null if none is present. */
    public AgoCustomPolicyStateHolder getCustomPolicyStateHolder( AgoCustomPolicyStateHolder holder ) throws SystemException {
        // The given holder is reused when its cached bytes equal the context bytes by content,
        // which avoids decoding again. Otherwise a new holder wraps the bytes and decodes them
        // only when asked.
        byte[] ctx = m_contextCurrent.getContext();
        
        if( ctx == null ) {
            return null;
        }
        // get the holder
        AgoCustomPolicyStateHolder holdState;
        if( holder == null )
            holdState = new AgoCustomPolicyStateHolder(ctx);
        else
            holdState = holder.getCustomPolicyStateHolder( ctx );

        // return the holder
        if( m_debug > 1 ) {
            System.out.println( "In AgoCustomPolicyController.getCustomPolicyStateHolder, returning state from ContextCurrent:");
            // getState forces the bytes to be decoded here, even for a freshly wrapped holder.
            holdState.getState().dump( System.out );
        }
        
        return holdState;
    }
    
    /** Stores the holder's state in the context; a fresh state is stored if null is given. */
    public void setCustomPolicyStateHolder( AgoCustomPolicyStateHolder holder ) throws SystemException {        
        if( holder == null ) {
            AgoCustomPolicyState state = new AgoCustomPolicyState( m_random.nextInt(0x40000000) );
            holder = new AgoCustomPolicyStateHolder( state );
        }
        if( m_debug > 1 ) {
            System.out.println( "In AgoCustomPolicyController.setCustomPolicyStateHolder, entering" );
            holder.getState().dump( System.out );
        }
        // getSerialized serializes only when the holder has no cached bytes, so a holder read from
        // the context is written back without reserializing.
        m_contextCurrent.setContext( holder.getSerialized() );
    }
    
}
