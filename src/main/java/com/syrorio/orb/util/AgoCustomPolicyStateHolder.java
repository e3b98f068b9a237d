/*
 * Wraps a policy state and its serialized bytes, builds whichever side is missing on first
 * request, and caches it. Deserialization resolves a class from the stream only if it is a
 * primitive, String, one of the two policy classes, a TCPAddress type, or an array of these; any
 * other class is rejected. A failure in either direction becomes a CORBA DATA_CONVERSION.
 */
package com.syrorio.orb.util;

import com.syrorio.jbroker.api.transport.TCPAddress;
import com.syrorio.rt.util.ByteBufferOutputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;

import org.omg.CORBA.DATA_CONVERSION;
import org.omg.CORBA.SystemException;

/**
 * An AgoCustomPolicyStateHolder is a class that can be used as a broker
 * to maintain encapsulations without burdening the system (too much)
 * with having to (de/re)serialize the state too many times.
 */
public class AgoCustomPolicyStateHolder {

    private AgoCustomPolicyState m_state;
    private byte[] m_serialized;
    
    /**
     * Each constructor sets exactly one side, and the other side is computed on demand.
     */
    public AgoCustomPolicyStateHolder( AgoCustomPolicyState state ) {
        m_state = state;
        m_serialized = null;
    }

    public AgoCustomPolicyStateHolder( byte[] serialized ) {
        m_state = null;
        m_serialized = serialized;
    }
    
    /**
     * Decodes once, and later calls return the same object. Once getSerialized has run, changes
     * made to this object are not reflected in the cached bytes.
     */
    public AgoCustomPolicyState getState()
        throws SystemException
    {
        if( m_state == null ) {
            m_state = deserializeState( m_serialized );
        }
        return m_state;
    }
    
    public byte[] getSerialized() 
        throws SystemException 
    {
        if( m_serialized == null ) {
            m_serialized = serializeState( m_state );
        }
        return m_serialized;
    }

    /**
     * A holder built from a state that was never serialized has no cached bytes, so it always
     * yields a new holder here.
     */
    public AgoCustomPolicyStateHolder getCustomPolicyStateHolder( byte[] serialized ) {
        if( m_serialized != null &&
            Arrays.equals(m_serialized, serialized) ) {
            return this; // the state was already equal!
        }
        return new AgoCustomPolicyStateHolder( serialized );
    }

    protected static AgoCustomPolicyState deserializeState( byte[] serialized ) 
        throws SystemException
    {
    	try
    	{
    		ObjectInputStream ois =
    			new ObjectInputStream(
    				new ByteArrayInputStream(serialized)) {
    				protected Class resolveClass( ObjectStreamClass desc )
    					throws IOException, ClassNotFoundException
    				{
    					Class cls = super.resolveClass( desc );
    					if( !isStateClass( cls ) )
    						throw new InvalidClassException( desc.getName(), "unexpected class in policy state" );
    					return cls;
    				}
    			};
    		return (AgoCustomPolicyState) ois.readObject();
    	} 
    	catch( Exception x)
    	{
    		throw new DATA_CONVERSION(x.getMessage());
    	}
    }

    private static boolean isStateClass( Class cls ) {
        // Array classes are unwrapped to their component type, so TCPAddress[][] is judged as
        // TCPAddress. Subclasses of TCPAddress are also accepted.
        while( cls.isArray() )
            cls = cls.getComponentType();
        return cls.isPrimitive()
            || cls == String.class
            || cls == AgoCustomPolicyState.class
            || cls == AgoCustomPolicyEntry.class
            || TCPAddress.class.isAssignableFrom( cls );
    }

    protected static byte[] serializeState( AgoCustomPolicyState state )  
        throws SystemException
    {
    	try
    	{
    		// A non-serializable object reachable from the state makes writeObject throw, and that
    		// failure is reported as DATA_CONVERSION.
    		ByteBufferOutputStream bbos = 
    			new ByteBufferOutputStream();

    		ObjectOutputStream oos = 
    			new ObjectOutputStream(bbos);

    		oos.writeObject(state);
    		return bbos.toByteArray();
    	} 
    	catch( Exception x )
    	{
      		throw new DATA_CONVERSION(x.getMessage());
    	}
    }
    
}
