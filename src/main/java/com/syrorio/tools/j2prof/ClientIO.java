/*
 * Sends requests to the server framed as a four-byte id, a four-byte payload length and then the
 * payload. writeRequest sends a ready payload at once, while beginRequest, writeInt and
 * flushRequest build one in memory first and must be called in that order.
 */
package com.syrorio.tools.j2prof;

import com.syrorio.rt.util.ByteBufferOutputStream;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
   @brief Writes requests to the server, each preceded by its id and
   data length so the server knows what to expect.
   
*/
public class ClientIO
{
    public static final int REQ_HEAPDUMP = 1;
    public static final int REQ_TIMING = 2;
    public static final int REQ_MONITORDUMP = 3;
    public static final int REQ_TIMING_FILTERED = 4;

    /**
     * One shared instance wraps the stream from Main.getClientStream.
     */
    private static final ClientIO g_io =
    new ClientIO(Main.getClientStream());
    
    private DataOutputStream    m_out;
    private DataOutputStream    m_quickout;
    private ByteBufferOutputStream m_bbout;
    private OutputStream        m_server;
    private int                 m_id;

    public static ClientIO  getIO()
        {return g_io;}

    private ClientIO(OutputStream out)
        {
            m_server = out;
            m_quickout = new DataOutputStream
                (new BufferedOutputStream(out));
        }
    
    public void writeRequest (int id) throws IOException
        {writeRequest (id, null, 0, 0);}
    
    public void writeRequest (int id, byte[] data, int offset, int len)
	throws IOException
    {
	m_quickout.writeInt (id);
	m_quickout.writeInt (len);
	if (len > 0)
	    m_quickout.write (data, offset, len);

	// Flushed for every request so the server never waits on buffered bytes.
	m_quickout.flush ();
    }

    public void beginRequest (int id)
    {
        // Each request gets a fresh buffer, so nothing carries over between requests.
        m_bbout = new ByteBufferOutputStream ();
        m_out = new DataOutputStream (m_bbout);
        m_id = id;
    }

    public void writeInt (int value) throws IOException
        {m_out.writeInt (value);}

    public void flushRequest() throws IOException
    {
        m_out.flush ();
        
        // The header is appended after the data, then sent first.
        int datalength = m_bbout.size ();
        m_out.writeInt (m_id);
        m_out.writeInt (datalength);
        m_out.flush ();
        m_out.close ();

        byte[] data = m_bbout.toByteArray ();
        // Three ints give datalength 12 and a 20-byte buffer; bytes 12 to 19 hold the id and
        // length and go out first, then bytes 0 to 11.
        m_server.write (data, datalength, 8);
        
        if (datalength > 0)
        {
            m_server.write (data, 0, datalength);
        }
    }
}
