/*
 * Sends a request body to a URL and reads back the reply and status. The static put, putWithResult
 * and post helpers create an instance, copy an InputStream into its output stream and then call a
 * completion method. Callers can also construct one, write to getOutputStream() and then call one
 * completion method. The constructor opens the connection and its output stream, so the method and
 * headers are fixed before it returns. Completion closes the output stream, reads the reply (or
 * the HTTP error body) as text, parsed metadata or a deserialized object, and either returns the
 * status or throws on any status outside 200–299.
 */
package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class AgoUpload {
    private static final String s_HTTP = "http";
    private static final String s_HTTPS = "https";
    private static final String s_PUT = "PUT";
    private static final String s_POST = "POST";

    /**
     * Selectors for the private completeWithResult(int, ClassLoader): META fills m_meta, OBJECT
     * fills m_object.
     */
    private static final int RESULT_TYPE_META = 0;
    private static final int RESULT_TYPE_OBJECT = 1;

    /**
     * Passing -1 as the length means "unknown", so the constructor sets no Content-Length header.
     */
    public static void put(URL url, InputStream input, String contentType) throws Error, IOException, AgoHTTPStatusException {
        put(url, input, contentType, -1);
    }

    public static void put(URL url, InputStream input, String contentType, int contentLength)
        throws Error, IOException, AgoHTTPStatusException {
        // A null message array means the reply text is kept only in m_message; false selects PUT
        // for http and https URLs.
        AgoUpload upload = new AgoUpload(url, null, false, contentType, contentLength);
        StreamHelper.copyOut(input, upload.m_outputStream);
        upload.complete();
    }

    /**
     * Unlike put, this returns the raw status without throwing on a non-2xx reply; when msgs is
     * non-null the reply text goes to msgs[0], so it needs at least one slot.
     */
    public static int putWithResult(URL url, InputStream input, String[] msgs, String contentType, int contentLength)
        throws Error, IOException {
        AgoUpload upload = new AgoUpload(url, msgs, false, contentType, contentLength);
        StreamHelper.copyOut(input, upload.m_outputStream);
        return upload.completeWithResult();
    }

    public static void post(URL url, InputStream input, String contentType, int contentLength)
            throws Error, IOException, AgoHTTPStatusException {
        // With doPost true no method is set, and HttpURLConnection sends a request with output
        // enabled as POST.
        AgoUpload upload = new AgoUpload(url, null, true, contentType, contentLength);
        StreamHelper.copyOut(input, upload.m_outputStream);
        upload.complete();
    }

    public AgoUpload(URL url, String[] msgs, boolean doPost, String contentType) throws IOException {
        this(url, msgs, doPost, contentType, -1, null);
    }

    public AgoUpload(URL url, String[] msgs, boolean doPost, String contentType, int contentLength)
            throws IOException {
        this(url, msgs, doPost, contentType, contentLength, null);
    }

    /**
     * Headers are only applied for http and https URLs; for any other protocol only output is
     * enabled. A non-null timeStamp becomes If-Unmodified-Since, so the server can refuse the
     * write if the resource has changed since then.
     */
    public AgoUpload(URL url, String[] msgs, boolean doPost, String contentType, int contentLength, String timeStamp)
        throws IOException {
        m_userMessages = msgs;
        m_urlConn = url.openConnection();
        m_urlConn.setDoOutput(true);
        // standard http/https specifics
        if (s_HTTP.equalsIgnoreCase(url.getProtocol()) || s_HTTPS.equalsIgnoreCase(url.getProtocol())) {
            // set timestamp if present
            if (null != timeStamp)
                m_urlConn.setRequestProperty("If-Unmodified-Since",timeStamp);
            // use PUT unless a post was requested
            if (!doPost)
                ( (HttpURLConnection)m_urlConn).setRequestMethod(s_PUT);
            // modify content type
            if (contentType != null)
                m_urlConn.setRequestProperty("Content-Type",contentType);
            // add length when known
            if (contentLength != -1)
                m_urlConn.setRequestProperty("Content-Length",Integer.toString(contentLength));
        }
        // Opening the output stream comes last because it starts the request, after which the
        // method and request headers can no longer be changed.
        m_outputStream = m_urlConn.getOutputStream();
    }

    public void setContentType(String contentType) {
        if(m_urlConn != null)
            m_urlConn.setRequestProperty("content-type",contentType);
    }

    public OutputStream getOutputStream() {
        return m_outputStream;
    }

    public String getResultMessage() {
        return m_message;
    }

    public AgMetaData getResultMeta() {
        return m_meta;
    }

    public Object getResultObject() {
        return m_object;
    }

    /**
     * Any status outside 200–299 is a failure; for example, a 404 throws an AgoHTTPStatusException
     * carrying the connection URL and the reply text as its HTML.
     */
    public void complete() throws AgoHTTPStatusException, IOException {
        int status = completeWithResult();
        if (status < 200 || status > 299) {
            URL url = (m_urlConn != null ? m_urlConn.getURL() : null);
            AgoHTTPStatusException agohttpstatus = new AgoHTTPStatusException(status, url);
            agohttpstatus.setHTML(m_message);
            throw agohttpstatus;
        }
    }

    /**
     * The parsed reply is then read with getResultMeta().
     */
    public void completeWithMeta() throws IOException, AgoHTTPStatusException, MalformedMetaDataException, AgoException {
        int status = completeWithResult(RESULT_TYPE_META, null);
        if (status < 200 || status > 299) {
            URL url = (m_urlConn != null ? m_urlConn.getURL() : null);
            AgoHTTPStatusException agohttpstatus = new AgoHTTPStatusException(status, url);
            agohttpstatus.setHTML(m_message);
            throw agohttpstatus;
        }
    }

    /**
     * The loader resolves classes while the reply is deserialized; read the result with
     * getResultObject().
     */
    public void completeWithObject(ClassLoader loader) throws IOException, AgoHTTPStatusException,
        MalformedMetaDataException, AgoException {
        int status = completeWithResult(RESULT_TYPE_OBJECT, loader);
        if (status < 200 || status > 299) {
            URL url = (m_urlConn != null ? m_urlConn.getURL() : null);
            AgoHTTPStatusException agohttpstatus = new AgoHTTPStatusException(status, url);
            agohttpstatus.setHTML(m_message);
            throw agohttpstatus;
        }
    }

    public int completeWithResult() throws IOException {
        // Closing the output stream ends the request body and must come before reading the reply.
        m_outputStream.close();
        if (m_urlConn != null) {
            InputStream in = resultStream();
            // The body is read only if bytes are available at once; otherwise m_message keeps its
            // prior value (null on a fresh instance).
            if (in.available() > 0) {
                // The charset comes from the reply's Content-Type; without one, StreamHelper's
                // default decoding is used.
                String charEncoding = getCharEncoding();
                if (charEncoding == null)
                    m_message = StreamHelper.getString(in);
                else
                    m_message = StreamHelper.getString(in, charEncoding);
            }
            in.close();
            // save message to user-specified save-array
            // index is 0 point of saved string[]
            if (null != m_userMessages)
                m_userMessages[0] = m_message;
            // extract actual HTTP status code
            return AgoURLHelper.getStatus(m_urlConn);
        } else
            return 200;
    }

    /** The reply body, or for an HTTP error status the error body, so the status can be checked. */
    private InputStream resultStream() throws IOException {
        // getInputStream throws for an HTTP error status; the error stream is used instead, so the
        // body can still be read and the status returned.
        try {
            return m_urlConn.getInputStream();
        } catch (IOException e) {
            // For non-HTTP connections, and when there is no error body, the original exception is
            // rethrown.
            if (!(m_urlConn instanceof HttpURLConnection))
                throw e;
            InputStream in = ((HttpURLConnection)m_urlConn).getErrorStream();
            if (in == null)
                throw e;
            return in;
        }
    }

    /**
     * Worked example: the value "text/html; charset=UTF-8; q=1" yields "=UTF-8; q=1" after
     * "charset", "UTF-8; q=1" after the '=', and "UTF-8" after cutting at ';' and trimming. It
     * returns null when there is no "charset" or no '=' after it.
     */
    private String getCharEncoding() {
        if (m_urlConn != null) {
            String contentTypePlus = m_urlConn.getContentType();
            if (contentTypePlus != null) {
                int charsetPos = contentTypePlus.indexOf("charset");
                if (charsetPos != -1) {
                    String charsetName = contentTypePlus.substring(charsetPos + 7);
                    int equalPos = charsetName.indexOf("=");
                    if (equalPos != -1) {
                        charsetName = charsetName.substring(equalPos + 1);
                        int semiPos = charsetName.indexOf(";");
                        if (semiPos != -1)
                            charsetName = charsetName.substring(0, semiPos);
                        charsetName = charsetName.trim();
                        return charsetName;
                    }
                }
            }
        }
        return null;
    }

    private int completeWithResult(int resultType, ClassLoader loader)throws IOException, MalformedMetaDataException,
        AgoException {
        // The result is only parsed from the reply, unlike completeWithResult(); msgs[0] is not
        // filled here.
        m_outputStream.close();
        if (m_urlConn != null) {
            InputStream in = resultStream();
            try {
                if (resultType == RESULT_TYPE_META) {
                    m_meta = MetaDataParser.parseStream(in,null,null);
                } else if (resultType == RESULT_TYPE_OBJECT) {
                    AgoObjectInputStream oin = new AgoObjectInputStream(in,loader);
                    m_object = oin.readObject();
                }
            } catch (Exception ex) {
                 // On any parse or deserialization failure, whatever is left unread in the stream
                 // becomes the message, and the status is still returned for the caller to check.
                 m_message = StreamHelper.getString(in);
            }
            in.close();
            return AgoURLHelper.getStatus(m_urlConn);
        } else
            return 200;
    }

    /**
     * Opened once per instance in the constructor; m_outputStream belongs to it and is closed by
     * whichever completion method runs.
     */
    private URLConnection m_urlConn;
    private OutputStream m_outputStream;
    /**
     * Caller-owned array; only slot 0 is written.
     */
    private String[] m_userMessages;

    /** cached response message */
    private String m_message;
    /**
     * Set only by completeWithMeta; m_object only by completeWithObject.
     */
    private AgMetaData m_meta;
    private Object m_object;
}
