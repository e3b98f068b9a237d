package com.syrorio.shr.util;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoHTTPStatusException;
import com.syrorio.rt.util.AgoUpload;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.shr.http.UrlStrings;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringBufferInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

/**
 * Class to deal with getting displayio through Server Output view.
 */
public class AgoServerOutputHandler implements Runnable
{
  /*
   * Constants
   */

  private static final String g_localport =
        AGC.getStringFromIni(AgoServerOutputHandler.class.getName()+".localport", "0");

  /*
   * Instance variables
   */

  /** thread to handle the server activity. */
  private Thread m_thread;

  /** The URL of the server. */
  private URL m_serverURL;

  /**
   * Socket accepted from the server once it connects back; closed by close() or when run() ends.
   */
  private Socket m_socket;
  /**
   * Listening socket with a backlog of 1; run() closes it after the first accept, so only one
   * server connection is ever taken.
   */
  private ServerSocket m_ssocket;
  /**
   * Set by close() or at end of stream; run() checks it only between reads, so a blocked read ends
   * only when the socket is closed.
   */
  private boolean m_done;
  /**
   * Guards the restore request so the server is asked to restore its output at most once, even
   * though run() also calls close().
   */
  private boolean m_closed = false;

  private PrintStream m_out;

  /*
   * Constructors
   */

  /**
   * Creates a new AgoServerOutputHandler.
   *
   * @param server The URL of the server on which display is being executed.
   *
   * @exception java.io.IOException Thrown if an input, output, or network problem
   * occurs.
   * @exception com.syrorio.rt.util.AgoHTTPStatusException Thrown when an HTTP
   * error is detected.
   * @exception com.syrorio.rt.util.AgoException Thrown when other errors are
   * detected.
   */
  public AgoServerOutputHandler
  (
    URL server
  )
  throws IOException, AgoHTTPStatusException, AgoException
  {
    this(server, System.out);
  }

  /**
   * Creates a new AgoServerOutputHandler.
   *
   * @param server The URL of the server on which display is being executed.
   * @param out The PrintStream to which displayio will be written.
   *
   * @exception java.io.IOException Thrown if an input, output, or network problem
   * occurs.
   * @exception com.syrorio.rt.util.AgoHTTPStatusException Thrown when an HTTP
   * error is detected.
   * @exception com.syrorio.rt.util.AgoException Thrown when other errors are
   * detected.
   */
  public AgoServerOutputHandler
  (
    URL server,
    PrintStream out
  )
  throws IOException, AgoHTTPStatusException, AgoException
  {
    // The ini value defaults to "0", which lets the system pick a free port; a non-numeric ini
    // value throws NumberFormatException here.
    this(server, out, new Integer(g_localport).intValue());
  }

  /**
   * Creates a new AgoServerOutputHandler.
   *
   * @param server The URL of the server on which display is being executed.
   * @param out The PrintStream to which displayio will be written.
   * @param localPort The port to be used for server output.
   *
   * @exception java.io.IOException Thrown if an input, output, or network problem
   * occurs.
   * @exception com.syrorio.rt.util.AgoHTTPStatusException Thrown when an HTTP
   * error is detected.
   * @exception com.syrorio.rt.util.AgoException Thrown when other errors are
   * detected.
   */
  public AgoServerOutputHandler
  (
    URL server,
    PrintStream out,
    int localPort
  )
  throws IOException, AgoHTTPStatusException, AgoException
  {
    // The thread is created first but started only after the server has been told where to
    // connect, so accept() never runs before registration.
    m_thread = new Thread(this, "Server Output Handler");

    m_serverURL = server;
    m_socket = null;
    m_done = false;
    m_out = out;

    // Ask the server to redirect its output to us.
    String request = UrlStrings.buildActionRequest("SilverStream/Administration", "redirectio");
    URL url = AGC.buildRelativeUrl(m_serverURL, request);
    // Binding may pick an ephemeral port when localPort is 0, so the real port is read back below
    // before it is sent to the server.
    m_ssocket = new ServerSocket(localPort, 1);

      // Tell the server which port we opened locally to be used.
    localPort = m_ssocket.getLocalPort();

    // Tell the server which address to connect to
    InetAddress localAddr = InetAddress.getLocalHost();

    // A throwaway connection to the server finds the local interface that routes to it;
    // getLocalHost() alone may give an address the server cannot reach. Port 80 is used when the
    // URL has no explicit port (-1).
    Socket s = new Socket(InetAddress.getByName(server.getHost()), (server.getPort() > 0 ? server.getPort() : 80));
    localAddr = s.getLocalAddress();
    s.close();

    // The server is expected to connect back to this host and port; if this request fails the
    // listening socket stays open and the thread is never started.
    AgMetaData meta = new AgMetaData();
    meta.setValue("Host", localAddr.getHostAddress());
    meta.setValue("Port", localPort);
    MetaDataStreamer.toURL(meta, url, null, 0);

    // Started last so that a constructor failure leaves no running thread behind.
    m_thread.start();
  }

  /*
   * Public methods
   */

  /**
   * Closes the output stream from the server.
   *
   * @exception java.io.IOException Thrown if unable to close socket.
   * @exception com.syrorio.rt.util.AgoHTTPStatusException Thrown when an HTTP error
   * occurs
   *
   */
  public void close()
  throws IOException, AgoHTTPStatusException
  {
    // The finally block always releases both sockets, even when the restore request throws, so
    // callers still see the exception but lose no sockets.
    try
    {
      if (!m_closed)
      {
        // Restore the server's output.
        String request = UrlStrings.buildActionRequest("SilverStream/Administration",
                                                       "restore");
        URL url = AGC.buildRelativeUrl(m_serverURL, request);
        // The restore request needs a body; a one-space text stream is sent as a placeholder.
        InputStream dummy = new StringBufferInputStream(" ");
        AgoUpload.put(url, dummy, "text/plain",
                      1);
        // Set only after the put succeeds, so a failed restore is retried on the next close().
        m_closed = true;
      }
    }
    finally
    {
      // Setting the flag and closing the sockets makes a read blocked in run() fail or end, which
      // in turn stops the copy loop.
      m_done = true;
      if (m_ssocket != null)
      {
        m_ssocket.close();
      }
      m_ssocket = null;
      if (m_socket != null)
      {
        m_socket.close();
      }
      m_socket = null;
    }
  }

  /*
   * Interface Runnable
   */

  /**
   * run - runs in a separate thread
   */
  public void run()
  {
    // Any failure is printed to the output stream rather than thrown, since run() cannot throw
    // checked exceptions; close() then always runs.
    try
    {
      try
      {
        // Blocks until the server connects back; after one connection the listener is closed so no
        // second client can attach.
        m_socket = m_ssocket.accept();
        m_ssocket.close();
        m_ssocket = null;
        InputStream in = m_socket.getInputStream();

        byte[] buf = new byte[8192];
        do
        {
          if (m_done)
          {
            break;
          }

          // A count of 0 is only possible for a zero-length buffer, so every non-negative count is
          // written as is.
          int count = in.read(buf);

          // End of stream means the server closed the connection, which ends copying.
          if (count < 0)
          {
            m_done = true;
            break;
          }

          m_out.write(buf, 0, count);
        } while (true);
      }
      catch (Exception ex)
      {
        // A socket closed by close() lands here as well, so the message may just report that
        // shutdown.
        m_out.println(ex.getMessage());
      }
    }
    finally
    {
      try
      {
        // Restores the server's output whether the loop ended normally, by error, or by close();
        // the m_closed flag stops a second restore.
        close();
      }
      catch (Exception ex)
      {
        m_out.println(ex.getMessage());
      }
    }
  }

  /*
   * Public methods
   */

  /**
   * Gets the thread that copies the server output.
   *
   * @return The Thread
   */
  public Thread getThread()
  {
    // Lets callers join or interrupt the copying thread.
    return m_thread;
  }
}
