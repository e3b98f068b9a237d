/*
 * Reads, uploads, copies, deletes, renames and inspects resources addressed by URLs. For file:
 * URLs it works on local files, and otherwise it sends HTTP requests built with the stream handler
 * that AgoURLStreamHandlerFactory supplies for the protocol. HTTP calls set no-cache headers, and
 * most pass the connection through checkForServerError, which turns any non-2xx status into an
 * AgoSecurityException (401/403) or an AgoUnrecoverableSystemException that carries the response
 * body. splitWebbaseURL breaks a URL into host, webbase and path, and the server-root, webbase,
 * renamer and invoker URLs are built from those parts. Content types come from the server, then a
 * cached registry lookup, then a fixed extension table.
 */
package com.syrorio.rt.util;

import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;
import org.w3c.www.mime.MimeType;
import com.syrorio.srvtools.smc.util.SMCConstants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Helper class for getting web resources using <code>URL</code>s.
 */
public class AgoURLHelper {


	/** this is the resource property POSTed for presentation deployment */
	public final static String PRESENTATION_RESOURCE =
		"com.syrorio.srv.ambry.ResourceClass.Presentation";
	/** this is the resource property POSTed for agent deployment */
	public final static String AGENT_RESOURCE =
		"com.syrorio.srv.ambry.ResourceClass.Agent";
	public final static String EJB_CUSTOMIZATION_RESOURCE =
		"com.syrorio.srv.ambry.ResourceClass.EJBCustomization";
	public final static String DYNAMIC_PAGE_RESOURCE =
		"com.syrorio.srv.ambry.ResourceClass.DynamicPage";
	/**
	 * These resource paths and action names are read from the ini once, at class load, with the
	 * defaults shown, so ini changes made later do not reach this class.
	 */
	private final static String VERSION_CHECK_RESOURCE = 
			AGC.getStringFromIni("com.syrorio.srv.ambry.Location.VersionCheck","SilverStream" + '/' + "VersionCheck");
	private final static String RENAMER_RESOURCE = 
			AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Renamer","SilverStream" + '/' + "Renamer");
	private final static String SESSION_ID_RESOURCE =
			AGC.getStringFromIni("com.syrorio.srv.ambry.Location.SessionID","SilverStream" + '/' + "SessionID");
	private final static String REMOTE_ACCESS_PROTOCOL_RESOURCE =
			AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.GetRemoteAccessProtocol","getRemoteAccessProtocol");
	private final static String NAMING_SERVICE_PORT_RESOURCE =
			AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.GetNameServicePort","getNameServicePort");
	private final static String INVOKER_RESOURCE =
			AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Invoker","SilverStream" + '/' + "Invoker");
	private final static String SERVER_UUID_RESOURCE =
			AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.GetServerUUID","getServerUUID");
    private final static String SERVER_CSIV2_REALM_MAP_RESOURCE =
            AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.GetCsiv2RealmMap","getCsiv2RealmMap");
	/**
	 * exists() appends this value as the access-mode query parameter of its HEAD request.
	 */
	private final static String ACCESS_MODE_NOFOLLOW =
			AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.AccessModeNoFollow", "nofollow");	
	/**
	 * getResourceName compares a URL path against these prefixes, which are captured once at class
	 * load.
	 */
	private static final String AG_OBJECTSTORE = AGC.getMediaPath();
	private static final String AG_CLASSES     = AGC.getClassPath();
	private static final String MANIFEST_FILE  = AGC.getGeneralPath() + "MANIFEST.MF";
	/**
	 * Upper bound on the initial buffer size that read() passes when the server reports a content
	 * length.
	 */
	private static int size64K = 64 * 1024;

	/**
	 * Gets the resource at a URL.
	 * 
	 * @return An <code>Object</code> array containing
	 *  an <code>AgByteBuffer</code> and a <code>String</code>.
	 */
	public static Object[] read(URL url) throws IOException, AgoHTTPStatusException,AgoUnrecoverableSystemException, AgoSecurityException
	{
		// The stream is declared outside the try so the finally can close it whether reading
		// succeeds or an exception is thrown.
		InputStream is = null;
		try {
			URLConnection urlc = url.openConnection();
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			is = urlc.getInputStream();
			// This throws for any non-2xx status before the body is treated as content. Key 24
			// selects the message text from UtilStrings, because no resource manager is passed.
			AgoURLHelper.checkForServerError(url,urlc, is,null,24);

			int contentLength = urlc.getContentLength();
			AgByteBuffer bb = null;
			// A length of -1 (unknown) or 0 takes the unsized constructor. For a reported 200000
			// bytes, min(200000, 65536) passes 65536, and for 1000 bytes it passes 1000.
			if ( contentLength > 0 ) {
				// known length: size the buffer, up to 64K
				bb = new AgByteBuffer(is,Math.min(contentLength,size64K));
			} else { // unknown length
				bb = new AgByteBuffer(is);
			}
			// The content type comes from the response header and may be null. The caller gets it
			// as the second element of the array.
			String contentType = urlc.getContentType();
			return new Object[] { bb, contentType };
		} finally {
			if ( is != null )
				is.close();
		}
	}

	/**
	 * Delegates with isPost false, so the destination receives a PUT.
	 */
	public static void copyToURL(URL srcURL,URL dstURL,String contentType) throws IOException, AgoHTTPStatusException,AgoUnrecoverableSystemException, AgoSecurityException
	{
		copyToURL(srcURL,dstURL,contentType,false);
	}

	/**
	 * The content type is resolved in this order: the explicit argument, then the source response
	 * header, then the extension table. The last step never yields null, because it falls back to
	 * application/octet-stream.
	 */
	public static void copyToURL(URL srcURL,URL dstURL,String contentType,boolean isPost) throws IOException, AgoHTTPStatusException,AgoUnrecoverableSystemException, AgoSecurityException
	{
		InputStream is = null;
		try {
			URLConnection urlc = srcURL.openConnection();
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			is = urlc.getInputStream();
			// The source status is checked before anything is sent, so a failed read never starts
			// an upload.
			AgoURLHelper.checkForServerError(srcURL,urlc, is,null,24);
			if ( contentType == null )
				contentType = urlc.getContentType();
			if ( contentType == null )
				contentType = getContentTypeFromExtension(srcURL);
			if ( isPost ) {
				AgoUpload.post(dstURL,is,contentType,-1);
			} else {
				AgoUpload.put(dstURL,is,contentType);
			}
		} finally {
			if ( is != null )
				is.close();
		}
	}

	/**
	 * Uploads a local file with PUT through the InputStream overload.
	 */
	public static void copyToURL(File srcFile, URL dstURL, String contentType) throws IOException, AgoHTTPStatusException,AgoUnrecoverableSystemException, AgoSecurityException
	{
		InputStream is = null;
		try {
			is = new FileInputStream( srcFile );
			if ( contentType == null ) {
				// try to divine it from the extension
				String fileName = srcFile.getName();
				// The extension keeps its dot and case, so "Report.PDF" looks up ".PDF", which the
				// table fallback lowercases. A name with no dot leaves contentType null for the
				// upload.
				int extOffset = fileName.lastIndexOf('.');
				if ( extOffset >= 0 )
					contentType = getContentTypeFromExtension(fileName.substring(extOffset));
			}
			// The callee closes the stream itself. This finally covers failures before that call,
			// and closing an already closed stream has no effect.
			copyToURL(is,dstURL,contentType);
		} finally {
			if ( is != null )
				is.close();
		}
	}

	/**
	 * Takes ownership of input and closes it even when the PUT throws, so callers must not reuse
	 * the stream afterwards.
	 */
	public static void copyToURL(InputStream input, URL dstURL, String contentType) throws IOException, AgoHTTPStatusException,AgoUnrecoverableSystemException, AgoSecurityException
	{
		try {
			AgoUpload.put(dstURL,input,contentType);
		} finally {
			if ( input != null )
				input.close();
		}
	}

	/**
	 * No close is needed here, because ByteArrayInputStream holds no system resource.
	 */
	public static void copyToURL(byte[] content, URL dstURL, String contentType) throws IOException, AgoHTTPStatusException,AgoUnrecoverableSystemException, AgoSecurityException
	{
		AgoUpload.put(dstURL,new ByteArrayInputStream(content),contentType);
	}

	/**
	 * Downloads a URL into a local file, replacing its contents.
	 */
	public static void copyToFile(URL srcURL, File dstFile) throws IOException, AgoUnrecoverableSystemException, AgoSecurityException
	{
		// An existing read-only target is rejected with a localized message before any network
		// traffic starts.
		if ( dstFile.exists() ) {
			if ( dstFile.canWrite() == false )
				throw new IOException( UtilStrings.getIC().buildMessage(UtilStrings.ERR_FILE_IS_WRITE_PROTECTED,dstFile.getAbsolutePath(),null) );
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			URLConnection urlc = srcURL.openConnection();
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			is = urlc.getInputStream();
			AgoURLHelper.checkForServerError(srcURL,urlc, is,null,24);
			// The file is opened only after the server status passes, so a server error leaves an
			// existing file untouched instead of truncated.
			os = new FileOutputStream(dstFile);
			StreamHelper.copyOut(is,os);
		} finally {
			// The finally blocks are nested so the output file is still closed if closing the
			// input stream throws.
			try {
				if ( is != null )
					is.close();
			} finally {
				if ( os != null )
					os.close();
			}
		}
	}

	/**
	 * Gets the extension for a path like name.
	 * <br/><br/>
	 * @param  file_name The file name.
	 * @return The extension or <code>null</code> if none.
	 */
	public static String getExtension(String file_name) {

		// The name is cut at the earlier of '?' and '#', so a query or fragment never supplies the
		// extension.
		int i_qs = file_name.lastIndexOf('?');
		int i_hash = file_name.lastIndexOf('#');
		int l = file_name.length();

		if (i_qs != -1)
			l = Math.min(i_qs,l);
		if (i_hash != -1)
			l = Math.min(i_hash,l);

		// The search runs backward from the cut point, so for "dir/Page.HTML?x=a.b" the cut is at
		// 13, the slash is at 3, the name is "/Page.HTML" and the result is ".html".
		int i_slash = file_name.lastIndexOf('/',l);

		// The slash is kept in name and Math.max covers the no-slash case. Either way a period in
		// a directory segment cannot be found.
		String name = file_name.substring(Math.max(0,i_slash),l);
		int i_period = name.lastIndexOf('.');

		if (i_period == -1) {
			return null;
		} else {
			return name.substring(i_period).toLowerCase();
		}

	}

	/**
	 * Gets the extension for a <code>URL</code>.
	 * <br/><br/>
	 * @param  url The URL.
	 * @return The extension or <code>null</code> if none.
	 */
	public static String getExtension(URL url) {

		// Unlike the String overload, getFile keeps any query here, so "/a/b.gif?v=1" yields
		// ".gif?v=1".
		String file = url.getFile();
		int i_slash = file.lastIndexOf('/'); 
		file = file.substring(Math.max(0,i_slash));
		int i_period = file.lastIndexOf('.');

		if (i_period == -1) {
			return null;
		} else {
			return file.substring(i_period).toLowerCase();
		}

	}

	/** Table of common MIME types if they can't be picked up from web server. */
	public static Hashtable commonMimeTypes = new Hashtable(64);
	static {
		commonMimeTypes.put(".html","text/html");
		commonMimeTypes.put(".htm","text/html");
		commonMimeTypes.put(".txt","text/plain");
		commonMimeTypes.put(".rtf","text/richtext");
		commonMimeTypes.put(".css","text/css");
		commonMimeTypes.put(".wsdl", "text/xml");
		commonMimeTypes.put(".xml", "text/xml");
		commonMimeTypes.put(".xsl", "text/xml");
		commonMimeTypes.put(".aif","audio/aiff");
		commonMimeTypes.put(".aifc","audio/aiff");
		commonMimeTypes.put(".aiff","audio/aiff");
		commonMimeTypes.put(".au","audio/basic");
		commonMimeTypes.put(".snd","audio/basic");
		commonMimeTypes.put(".wav","audio/wav");
		commonMimeTypes.put(".gif","image/gif");
		commonMimeTypes.put(".jpeg","image/jpeg");
		commonMimeTypes.put(".jpg","image/jpeg");
		commonMimeTypes.put(".jpe","image/jpeg");
		commonMimeTypes.put(".tiff","image/tiff");
		commonMimeTypes.put(".tif","image/tiff");
		commonMimeTypes.put(".png","image/png");
		commonMimeTypes.put(".avi","video/avi");
		commonMimeTypes.put(".mpeg","video/mpeg");
		commonMimeTypes.put(".mpg","video/mpeg");
		commonMimeTypes.put(".m1v","video/mpeg");
		commonMimeTypes.put(".mp2","video/mpeg");
		commonMimeTypes.put(".mpa","video/mpeg");
		commonMimeTypes.put(".mpe","video/mpeg");
		commonMimeTypes.put(".enc","video/mpeg");
		commonMimeTypes.put(".mov","video/quicktime");
		commonMimeTypes.put(".moov","video/quicktime");
		commonMimeTypes.put(".qt","video/quicktime");
		commonMimeTypes.put(".doc","application/msword");
		commonMimeTypes.put(".dot","application/msword");
		commonMimeTypes.put(".wiz","application/msword");
		commonMimeTypes.put(".ps","application/postscript");
		commonMimeTypes.put(".pdf","application/pdf");
		commonMimeTypes.put(".pot","application/vnd.ms-powerpoint");
		commonMimeTypes.put(".ppa","application/vnd.ms-powerpoint");
		commonMimeTypes.put(".pps","application/vnd.ms-powerpoint");
		commonMimeTypes.put(".ppt","application/vnd.ms-powerpoint");
		commonMimeTypes.put(".pwz","application/vnd.ms-powerpoint");
		commonMimeTypes.put(".xlb","application/vnd.ms-excel");
		commonMimeTypes.put(".xls","application/vnd.ms-excel");
		commonMimeTypes.put(".zip","application/zip");
		commonMimeTypes.put(".class","application/x-java-class");
	}

	/**
	 * Gets the content type for a <code>URL</code>.
	 * <br/><br/>
	 * @param  url The URL.
	 * @return The content type or <code>application/octet-stream</code> if not found.
	 */
	public static String getContentTypeFromExtension(URL url) {

		// A URL whose last segment has no period gets the default type directly, without a
		// registry lookup.
		String extension = getExtension(url);
		if ( extension == null )
			return "application/octet-stream";
		return getContentTypeFromExtension(extension);

	}

	/**
	 * Gets the content type from the extension.
	 * <br/><br/>
	 * @param extension The extension.
	 * @return The content type or <code>application/octet-stream</code> if not found.
	 * @see #getContentTypeFromExtension(String,boolean) 
	 */
	public static String getContentTypeFromExtension( String extension )
	{
		// Passes false, so an unknown extension yields application/octet-stream rather than null.
		return getContentTypeFromExtension(extension,false);
	}
	
	// Cache for extensions -> mime types
	private static Map m_contentTypeCache = Collections.synchronizedMap(new HashMap(239));
	/**
	 * Sentinel value stored when the registry had no type. It lets a cache hit tell "known
	 * missing" apart from "never looked up".
	 */
	private static final String m_nullIdentifier = "null";
	
	/**
	 * Gets the content type from the extension.
	 * <br/><br/>
	 * @param extension The extension.
	 * @param returnNULL <code>true</code> to return <code>null</code> instead of the default type.
	 * @return The content type or <code>application/octet-stream</code> if not found.
	 */
	public static String getContentTypeFromExtension( String extension, boolean returnNULL )
	{
		// A valid cache hit returns at once. The sentinel skips the registry and goes straight to
		// the table. A miss reads the "Content Type" value of the extension's key in the registry.
		String content_type = "";
		try {
			// check cache
			String cachedEntry = (String)m_contentTypeCache.get(extension);
			if (cachedEntry != null) {
				if (!cachedEntry.equals(m_nullIdentifier)) {
					return (cachedEntry);	// Found in cache and is valid
				} // else we previously looked up this value and known NULL... don't do it again;
			} else {
				// not found; generate from Registry Stuff
				AgToolkit toolkit = AgToolkit.getToolkit();
				// Any exception here, such as a missing toolkit or key, lands in the catch and is
				// not cached, so the registry is tried again on the next call for that extension.
				content_type = toolkit.openRegKey( toolkit.getRootKey( 1 ), extension, 1).getStringValue( "Content Type" );
				if (content_type != null) {
					m_contentTypeCache.put(extension, content_type);
					return (content_type); // Found it
				} else
					m_contentTypeCache.put(extension, m_nullIdentifier);
			}
		} catch( Exception jte ) {
			// assume that the registry failed us... check the hardcode table
		}
		// The table lookup is case-insensitive, so ".JPG" finds "image/jpeg" even when the
		// registry path was skipped.
		String newExt = extension.toLowerCase();
		content_type = (String)commonMimeTypes.get(newExt);
		if (content_type != null){
			return content_type;		// Found it
		}
		return returnNULL?((String)null):"application/octet-stream";
	}

	/**
	 * Deletes the resource at a URL.
	 * 
	 * @param url_ <code>URL</code> of resource to delete.
	 */
	public static boolean deleteURL(String url_) throws Exception {
		// A malformed string throws MalformedURLException. The flag is false, so a missing
		// resource is reported as an error.
		return deleteURL(new URL(url_), false);
	}
	
	/**
	 * Deletes the resource at a URL.
	 * 
	 * @param url_ <code>URL</code> of resource to delete.
	 * @param optional_flag <code>boolean</code> true if a missing resource is not an error.
	 * @return <code>boolean</code> true if resource deleted, false if it does not exist
	 *  and <code>optional_flag</code> is set.
	 */
	public static boolean deleteURL(String url_, boolean optional_flag) throws Exception {
		return deleteURL(new URL(url_), optional_flag);
	}
	
	/**
	 * Deletes the resource at a URL.
	 * 
	 * @param url_ <code>URL</code> of resource to delete.
	 */
	public static boolean deleteURL(URL url_) throws Exception {
		return deleteURL(url_, false);
	}

	/**
	 * Deletes the resource at a URL.
	 * 
	 * @param url_ <code>URL</code> of resource to delete.
	 * @param optional_flag <code>boolean</code> true if a missing resource is not an error.
	 * @return <code>boolean</code> true if resource deleted, false if it does not exist
	 *  and <code>optional_flag</code> is set.
	 */
	public static boolean deleteURL(URL url_, boolean optional_flag) throws Exception {

		// Local files are deleted directly. With the optional flag, an absent file returns false.
		// Otherwise any failed delete, including one on an absent file, throws AgoException.
		if (isFileUrl( url_ )) { // local file
			File url_file = AGC.buildFileFromUrl(url_);

			if (optional_flag && (url_file != null) && (!url_file.exists()))
				return false;

			if (!url_file.delete())
				throw new AgoException("Could not delete file '" + url_.getFile() + "' " +
				                              "(it may be write protected or in use).");
				
		} else { //HTTP
			// The cast assumes that non-file URLs yield an HttpURLConnection. Any other connection
			// type throws ClassCastException.
			HttpURLConnection urlc = (HttpURLConnection)url_.openConnection();
			
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");

			// The method must be set before getInputStream, because that call sends the request.
			urlc.setRequestMethod("DELETE");
			DataInputStream urlis = new DataInputStream(urlc.getInputStream());

			String urlc_text = null;

			// The response body is read in full so it can be attached as HTML to a status
			// exception.
			urlc_text = StreamHelper.getString( urlis );

			urlis.close();

			int status = urlc.getResponseCode();
			
			// A 404 is tolerated only with the optional flag. Any other status outside 200–299
			// throws with the body attached.
			if (optional_flag && (status == 404)) {
				return false;
			} else if ((status < 200) || (status > 299)) {
				AgoHTTPStatusException ahse = new AgoHTTPStatusException(status,url_);
				ahse.setHTML(urlc_text);
				throw ahse;
			}
			
		} 

		return true;
	}

	/**
	 * Renames a resource at a URL.
	 * 
	 * @param url_ <code>URL</code> of resource to rename.
	 * @param new_name <code>String</code> new name of the resource.
	 */
	public static void renameURL(URL url_,String new_name) throws Exception {

		if (isFileUrl( url_ )) { // local file
			File url_file = AGC.buildFileFromUrl(url_);

			// The renamed file stays in the same parent directory as the original.
			File new_file = new File(url_file.getParent(),new_name);

			if (!url_file.renameTo(new_file))
				throw new AgoException("Could not rename file '" + url_.getFile() + "' " +
				                              "(it may be write protected or in use).");
				
		} else { //HTTP
			
			String []urlsplit = splitWebbaseURL(url_);
			
			URL rurl = new URL(url_.getProtocol(),url_.getHost(),url_.getPort(),"/" + RENAMER_RESOURCE ,AgoURLStreamHandlerFactory.getURLStreamHandler(url_.getProtocol()));
			
			// prep the meta-data for upload
			AgMetaData inputMetaData = new AgMetaData();
			inputMetaData.setValue("URL", urlsplit[1] + '/' + urlsplit[2]);
			inputMetaData.setValue("NewName",new_name);

			// The cast requires the registered handler's connection type, which provides
			// setOutputMethod and getStatus.
			AgoURLConnectionEx urlc = (AgoURLConnectionEx)rurl.openConnection();
			urlc.setOutputMethod("POST");
			urlc.setRequestProperty("Content-Type", "text/x-silver-metadata");
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");

			OutputStream uploadOutputStream = urlc.getOutputStream();

			// The metadata body is written and its stream closed before the response is read,
			// because the request must be complete before a status exists.
			MetaDataStreamer.toStream(inputMetaData,uploadOutputStream,null,1);
			uploadOutputStream.close();

			DataInputStream urlis = new DataInputStream(urlc.getInputStream());

			String urlc_text = null;

			urlc_text = StreamHelper.getString( urlis );

			urlis.close();

			// Unlike deleteURL, a 404 is not tolerated here. Every status outside 200–299 throws.
			int status = urlc.getStatus();
			if ((status < 200) || (status > 299)) {
				AgoHTTPStatusException ahse = new AgoHTTPStatusException(status,url_);
				ahse.setHTML(urlc_text);
				throw ahse;
			}
			
		} 

	}
	
	/**
	 * Maps an application-object URL onto the same relative path under the class path of its
	 * webbase. Example: the webbase URL plus class path plus "/" plus the remainder after the
	 * invoked-agents prefix.
	 */
	public static URL getAppObjPackageURL(URL file_url) throws Exception {	

		String relativePath = getAppObjRelativePath(file_url);

		String fileUrlPath = AGC.getClassPath();

		return buildUrlWithRelative(getWebbaseURL(file_url),fileUrlPath + "/" + relativePath);
		
	}
	
	public static String getAppObjRelativePath(URL app_obj_url){

		String []parts = splitWebbaseURL(app_obj_url);

		// Only the prefix length is used, so the precondition is that the path begins with the
		// invoked-agents path. The prefix text itself is never compared.
		int offset = AGC.getInvokedAgentsPath().length();
		return parts[2].substring(offset);
	}
	
	public static String getRelativePath(URL relative_url,URL base_url){
		return getRelativePath(relative_url.toString(),base_url.toString());
	}
	
	public static String getRelativePath(String relative_url,String base_url){

		if (relative_url.startsWith(base_url))
			return relative_url.substring(base_url.length());
		else
			return null;
		
	}
	

	/**
	 * Test mode reads at most 3 response lines and run mode at most 7. Each access-mode word comes
	 * from the ini with the default shown.
	 */
	public static String[] getTestPresentationInfo(URL invoker_url,String presentation_name,String agent_name,String agent_entrypoint)throws Exception {
	
		return getInvokerPresentationInfo(invoker_url,presentation_name,agent_name,agent_entrypoint,AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.AccessModeTest","test"),3);
		
	}	
		
	public static String[] getRunPresentationInfo(URL invoker_url,String presentation_name,String agent_name,String agent_entrypoint)throws Exception {

		return getInvokerPresentationInfo(invoker_url,presentation_name,agent_name,agent_entrypoint,AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.AccessModeRun","run"),7);
	}	

	private static String[] getInvokerPresentationInfo(URL invoker_url,String presentation_name,String agent_name,String agent_entrypoint, String action,int max)throws Exception {

		// With a presentation, the name sent is "presentation:agent", and without one it is the
		// agent name alone.
		if (presentation_name != null)
			agent_name = presentation_name + ':' + agent_name;
		
		// The invoker reads the name, the entry point and the access mode from these three
		// metadata fields.
		AgMetaData inputMetaData = new AgMetaData();
		inputMetaData.setValue("Name",agent_name);
		inputMetaData.setValue("Type",agent_entrypoint);
		inputMetaData.setValue("Subtype",action);
		
		AgoURLConnectionEx urlc = (AgoURLConnectionEx)invoker_url.openConnection();
		urlc.setOutputMethod("POST");
		urlc.setRequestProperty("content-type","text/x-silver-metadata");
		urlc.setRequestProperty("Pragma", "no-cache");
		urlc.setRequestProperty("Cache-Control", "no-cache");
		OutputStream uploadOutputStream = urlc.getOutputStream();		

		MetaDataStreamer.toStream(inputMetaData,uploadOutputStream,null,1);
		
		uploadOutputStream.close();
		
		DataInputStream urlis = new DataInputStream(urlc.getInputStream());

		String urlc_text = StreamHelper.getString( urlis );
		urlis.close();

		int status = urlc.getStatus();
		if ((status < 200) || (status > 299)) {
			AgoHTTPStatusException ahse = new AgoHTTPStatusException(status,invoker_url);
			ahse.setHTML(urlc_text);
			throw ahse;
		}

		// The array always has length max. Lines past max are ignored and missing lines stay null.
		String []results = getStringsFromMessage(urlc_text,max);
		
		return results;
	}			
	
	/**
	 * Unlike the invoker calls, this is a GET, and the status is checked before the body is read,
	 * with message key 26.
	 */
	public static String[] getStringsFromURL(URL url_, int max) throws IOException, AgoUnrecoverableSystemException, AgoSecurityException {

		AgoURLConnectionEx urlc = (AgoURLConnectionEx)url_.openConnection();

		urlc.setRequestProperty("Pragma", "no-cache");
		urlc.setRequestProperty("Cache-Control", "no-cache");
		urlc.setDoInput(true);

		String urlc_text = null;

		DataInputStream urlis = null;
		try {
			urlis = new DataInputStream(urlc.getInputStream());
			AgoURLHelper.checkForServerError(url_,urlc, urlis,null,26);
			urlc_text = StreamHelper.getString( urlis );
		} finally {
			if ( urlis != null ) urlis.close();
		}

		String []result = getStringsFromMessage(urlc_text,max);
			
		return result;
	}

	/**
	 * readLine returns null at the end of the text, so a 2-line message with max 3 gives [line1,
	 * line2, null]. A null message gives max nulls.
	 */
	private static String[] getStringsFromMessage(String message,int max) throws IOException{
		
		String []result = new String[max];
		if (message != null) {
			BufferedReader tstream = new BufferedReader(new StringReader(message));

			for (int i = 0;i < max;i ++) {
				result[i] = tstream.readLine();
			}
		}
			
		return result;
	}
	
	/**
	 * Connections of neither type, such as file: connections, and any failure while reading the
	 * status, report 200. Callers therefore treat those cases as success.
	 */
	public static int getStatus(URLConnection urlc){
		
		int status_ = 200;
		try {
			if (urlc instanceof AgoURLConnectionEx) {
				status_ = ((AgoURLConnectionEx)urlc).getStatus();
			} else if (urlc instanceof HttpURLConnection) {
				status_ = ((HttpURLConnection)urlc).getResponseCode();
			}
		} catch (Exception e) {
		}
		
		return status_;
		
	}
	
	/**
	 * With closeIt true the stream is drained and null is returned. Otherwise the bytes are
	 * decoded with the given charset, converted through StringMisc, or with the platform default.
	 * Any IOException yields null.
	 */
	public static String getErrorText( InputStream es, boolean closeIt, String defaultCharEncoding ) {
		String content = null;
		if ( es != null ) {
			try {
				byte[] tmpBuffer = new byte[256];
				int c;
				if ( closeIt ) {
					while ( (c=es.read(tmpBuffer)) != -1 ) continue;
				} else {
					AgByteBuffer baos = new AgByteBuffer(256);
					while ( (c=es.read(tmpBuffer)) != -1 ) {
						baos.write(tmpBuffer,0,c);
					}
					if ( defaultCharEncoding == null ) {
						content = baos.toString();
					} else {
						content = baos.toString( StringMisc.getEncodingName(defaultCharEncoding) );
					}
				}
			} catch (IOException ioe) {
			}
		}
		return content;
	}
	
	/**
	 * A local file is opened directly. Otherwise the HTTP stream is returned once its status has
	 * passed. Either way the caller owns the stream and must close it.
	 */
	public static InputStream openStream( URL src_url ) throws AgoUnrecoverableSystemException, AgoSecurityException, IOException{
		File src_file = AGC.buildFileFromUrl(src_url);
		
		if (src_file != null)
			return new FileInputStream(src_file);
		else {
			URLConnection urlc = src_url.openConnection();

			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			InputStream is = urlc.getInputStream();

			AgoURLHelper.checkForServerError(src_url,urlc, is,null,24);
			
			return is;
		}
	}
	
	/**
	 * Returns normally only for 2xx. Every other status throws, so code after a call to this
	 * method can assume success.
	 */
	public static void checkForServerError( URL url, URLConnection urlc, InputStream is, AgoRsrcMgr rsrcMgr,int default_key)
		throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		int status = getStatus(urlc);
		
		// Integer division accepts exactly 200–299. For example, 204/100 is 2 but 304/100 is 3.
		if ( status/100 == 2 ) // perform a cheap correctness test
			return;

		// get the character encoding
		String defaultCharacterEncoding = null;
		try {
			 // The charset parameter of the response Content-Type decodes the error body. A null
			 // or unparsable type leaves it null, and the platform default is used.
			 defaultCharacterEncoding = new MimeType(urlc.getContentType()).getParameterValue("charset");
		} catch (Exception mte) {}

		String responseText;
		
		switch ( status ) {
			//statuses that have no content
			case HttpURLConnection.HTTP_NO_CONTENT:
			case HttpURLConnection.HTTP_NOT_MODIFIED:
				responseText = null;
				break;
			default:
				responseText = getErrorText(is,false,defaultCharacterEncoding);
				break;
		}

		// The message text comes from rsrcMgr when one is given, or else from UtilStrings, and the
		// URL and status are then appended. For example, a 404 produces the keyed text plus the
		// URL and "404".
		java.lang.String free_text = ( rsrcMgr == null ) ? UtilStrings.getString(default_key) : rsrcMgr.getString(default_key);
		String message = free_text + UtilStrings.getIC().buildMessage( UtilStrings.ERROR_UH_DETAILS, url.toExternalForm(), ""+status );

		// An empty body is normalized to null, so the exceptions never carry empty HTML.
		if ( "".equals(responseText) ) responseText = null;
		
		// Only 401 and 403 become security exceptions. Every other non-2xx status, 3xx included,
		// becomes unrecoverable and records its status.
		if ( (status == HttpURLConnection.HTTP_UNAUTHORIZED) || (status == HttpURLConnection.HTTP_FORBIDDEN) ) {
			AgoSecurityException ase = new AgoSecurityException(message);
			ase.setHTML(responseText);
			throw ase;
		} else {
			AgoUnrecoverableSystemException urse = new AgoUnrecoverableSystemException(message);
			urse.setHTML(responseText);
			urse.setStatus(status);
			throw urse;
		}
	}
	

	/**
	 * Indexes into the array that splitWebbaseURL returns.
	 */
	public static final int URLPART_HOST     = 0;
	public static final int URLPART_WEBBASE  = 1;
	public static final int URLPART_PATH     = 2;
	
	public static String[] splitWebbaseURL(URL webbaseURL) {
		
		StringBuffer hostBuff = new StringBuffer();
		String protocol = webbaseURL.getProtocol();
		String hostName = webbaseURL.getHost();
		
		if(protocol.equalsIgnoreCase("https")){
			hostBuff.append("https://");
		}
		
		hostBuff.append(hostName);
		
		int a_port = webbaseURL.getPort(); 
		// The port is included only when the URL states one, so "h" and "h:80" differ as strings.
		if (a_port != -1){ 	//there is a port. otherwise not included.
			hostBuff.append(":").append(Integer.toString(a_port));
		}
		
		String webbase = null;
		String path = null;
		String urlFile = webbaseURL.getFile();		
		// getFile includes any query, which therefore stays in the webbase or path part. An empty
		// file leaves both the webbase and the path null.
		if(urlFile.length() > 0){
			// idx is relative to substring(1), so it is shifted back by one. For "/app/dir", idx
			// is 3, the webbase is substring(1,4) = "app" and the path is substring(5) = "dir".
			// For "/app/" the path is "".
			int idx = urlFile.substring(1).indexOf('/'); // need to subtract 1 for no leading '/'
			if (idx == -1){
				webbase = urlFile.substring(1);
				path = null;
			}else{
				webbase = urlFile.substring(1,idx + 1);
				path = urlFile.substring(idx + 2);
			}
		}
		
		String []result = new String[3];
		result[URLPART_HOST] = hostBuff.toString();
		result[URLPART_WEBBASE] = webbase;
		result[URLPART_PATH] = path;
		
		return result;
	}

	/**
	 * Returns the full URL string when the hosts differ. It returns just the file name when the
	 * webbase and directory match. Otherwise it returns "/webbase/path".
	 */
	public static String getWebbaseRelativeURL(URL fullURL, URL webbase) {
		String[] fullInfo = splitWebbaseURL(fullURL);
		String[] baseInfo = splitWebbaseURL(webbase);

		if (!fullInfo[URLPART_HOST].equalsIgnoreCase(baseInfo[URLPART_HOST]))
			return fullURL.toString();

		String relativePath;
		boolean areRelative = false;

		String webbasePath = fullInfo[URLPART_PATH];
		int offset = webbasePath.lastIndexOf('/');
		if (offset > 0) {
			// extract the path
			if (webbasePath.substring(0,offset + 1).equals(baseInfo[URLPART_PATH]))
				areRelative = true;
			relativePath = webbasePath.substring(offset + 1);
		} else {
			// no path exists
			relativePath = null;
		}

		if ((!fullInfo[URLPART_WEBBASE].equals(baseInfo[URLPART_WEBBASE])) || (!areRelative)) {
			StringBuffer relativeURL = new StringBuffer();
			relativeURL.append("/").append(fullInfo[URLPART_WEBBASE]);
			relativeURL.append("/").append(fullInfo[URLPART_PATH]);
			return relativeURL.toString();
		} else {
			return relativePath;
		}
	}

	/**
	 * Gets the server URL from a webbase URL.
	 */
	public static URL getServerURL(URL url) {
	
		URL baseURL = null;
		try {
			int port = url.getPort();
			baseURL = new URL(url.getProtocol(),url.getHost(),port,"/",
			  AgoURLStreamHandlerFactory.getURLStreamHandler(url.getProtocol()));
		} catch( MalformedURLException murle ) {
			Assert.exception(murle, "Internal error creating server URL.");
		}
		
		return baseURL;
		
	}
	
	/**
	 * Gets the webbase URL from an object (application/presentation) URL.
	 */
	public static URL getWebbaseURL(URL objectURL) {
	
		URL baseURL = null;
		try {
			String[] parts = splitWebbaseURL(objectURL);
			baseURL = new URL(objectURL.getProtocol(),objectURL.getHost(),objectURL.getPort(),
			  "/" + parts[URLPART_WEBBASE] + "/",AgoURLStreamHandlerFactory.getURLStreamHandler(objectURL.getProtocol()));
		} catch( MalformedURLException murle ) {
			Assert.exception(murle, "Internal error creating webbase URL.");
		}
		
		return baseURL;
		
	}
	
	/**
	 * Gets a URL without a trailing slash.
	 */	
	public static String removeTrailingSlash( URL url_object )
	{

		String url_string = StringMisc.removeTrailingSlash(url_object.toString());

		return url_string;
	}
	
	/**
	 * deleteURL, renameURL and redirectURL choose local handling by this protocol test. Other
	 * methods rely on AGC.buildFileFromUrl returning non-null instead.
	 */
	public static boolean isFileUrl(URL url){
		return "file".equalsIgnoreCase(url.getProtocol());
	}

	/**
	 * Get last name in URL (e.g., foo from http://abc/foo/), assuming no query string passed.
	 * 
	 * @param url_object URL.
	 * @return <code>String</code> that is the last item in the URL.
	 */
	public static String getUrlName( URL url_object ) {

		try {
			String url_string = removeTrailingSlash(url_object);

			int slash_pos = url_string.lastIndexOf('/');
			if ( slash_pos < 0 ) {
				slash_pos = url_string.indexOf(':');
				if ( slash_pos < 0 )
					return url_string;
			}
			return url_string.substring(slash_pos + 1);
		} catch( StringIndexOutOfBoundsException sioobe ) {
			return "";
		}

	}

	public static String getResourceName( URL libResource )
	{
		// The path needs a second segment after its first slash. For "/app" no slash follows, so
		// the result is null.
		int packages_dot_dot = libResource.getPath().substring(1).indexOf('/');

		if ( packages_dot_dot < 0 ) return null;

		// use the path, taking root & application-specific jars into account
		String rsrc_name = null;
		// Classification uses the path after the webbase, compared case-insensitively. The
		// manifest maps to its jar entry name. The class-path prefix and its slash are stripped,
		// the object-store prefix is stripped alone, and any other path falls back to the last URL
		// name.
		String path = AgoURLHelper.splitWebbaseURL(libResource)[URLPART_PATH];
		if ( StringMisc.startsWithIgnoreCase(path,MANIFEST_FILE) ) {
			rsrc_name = "META-INF/MANIFEST.MF";
		} else {
			String prefix = AG_CLASSES + '/';
			if ( StringMisc.startsWithIgnoreCase(path,prefix) ) {
				// root class path: strip the class path prefix
				rsrc_name = path.substring(prefix.length());
			} else if ( StringMisc.startsWithIgnoreCase(path,AG_OBJECTSTORE) ) {
				rsrc_name = path.substring(AG_OBJECTSTORE.length());
			} else {
				// otherwise use the last name in the URL
				rsrc_name = getUrlName(libResource);
			}
		}
		
		return rsrc_name;
	}
	
	/**
	 * Get the directory part of a URL, up to and including the last slash
	 * (e.g., http://abc/ from http://abc/foo.html).
	 * 
	 * @param url_object URL.
	 * @return <code>String</code> that is the directory of the URL.
	 */
	public static String getUrlDirectory( URL url_object ) {

		try {
			String url_string = removeTrailingSlash(url_object);

			int last_slash_pos = url_string.lastIndexOf('/');

			if ( last_slash_pos < 0 ) { // could be a file
				last_slash_pos = url_string.indexOf(':');
				if ( last_slash_pos < 0 )
					return url_string;
				else
					return url_string.substring(0,last_slash_pos + 1) + ".";
			}

			return url_string.substring(0,last_slash_pos + 1);
		} catch( StringIndexOutOfBoundsException sioobe ) {
			return "";
		}

	}
	
	/**
	 * Gets the URL of a jar/zip file or its jar directory.
	 *
	 * @param web_root_url Web root URL
	 * @param jar_name Name of jar/zip file, optionally prefixed with a webbase and ':'
	 * @param os_path <code>TRUE</code> to use the jar objects path, <code>FALSE</code> to use the jars path.
	 */
	public static URL getJarURL( URL web_root_url, String jar_name, boolean os_path )
		throws MalformedURLException
	{
		// "web1:lib.jar" resolves against the server root plus "/web1". A plain "lib.jar" uses
		// web_root_url itself. The AGC jar path and the jar name are joined with no separator.
		int i_colon = jar_name.indexOf(':');
		String web_root;
		if ( i_colon >= 0 ) {
			web_root = removeTrailingSlash(AgoURLHelper.getServerURL(web_root_url)) + "/" +
			  jar_name.substring(0,i_colon);
			jar_name = jar_name.substring( i_colon+1 );
		} else {
			web_root = removeTrailingSlash(web_root_url);
		}
		
		return createAgHttpURL(web_root + "/" + (os_path?AGC.getJarObjectsPath():AGC.getJarsPath()) + jar_name);

	}
	
	/**
	 * Gets the last modified date of a resource.  Performs a HEAD on the resource.
	 * 
	 * @param lm_url <code>URL</code> of source resource to send
	 * @return String of last modified date (format: EEE, dd MMM yyyy HH:mm:ss zzz u)
	 */
	public static String getLastModifiedDate( URL lm_url )
		throws Exception
	{
		String result = null;
		
		File lm_file = AGC.buildFileFromUrl( lm_url );
		
		if (lm_file != null) {
			result =  AgFormat.format(new Date( lm_file.lastModified() ),"EEE, dd MMM yyyy HH:mm:ss zzz u");
		} else {
			URLConnection url_connection = lm_url.openConnection();

			url_connection.setRequestProperty("Pragma", "no-cache");
			url_connection.setRequestProperty("Cache-Control", "no-cache");
			url_connection.setDoInput( true );

			// HEAD avoids transferring the body, and each connection type needs its own method
			// setter.
			if ( url_connection instanceof AgoURLConnectionEx ) { // speed things up
				((AgoURLConnectionEx)url_connection).setInputMethod("HEAD");
			} else if ( url_connection instanceof HttpURLConnection ) {
				((HttpURLConnection)url_connection).setRequestMethod("HEAD");
			}

			url_connection.connect();
			// The header is read before the status check. The check passes no stream, so error
			// exceptions carry no HTML.
			result = url_connection.getHeaderField("Last-Modified");
			checkForServerError(lm_url,url_connection, null,null,24);
		}

		return result;
	}

	/**
	 * Gets time information from a format style used in a HTTP header.
	 *
	 * @param header_text String containing the HTTP header information.
	 * @return Timestamp The date.
	 */
	public static Timestamp toTimestamp( String header_text )
	{
		// Uses the same pattern string that getLastModifiedDate formats with.
		return (Timestamp)AgParse.parse(AgParse.TYPE_TIMESTAMP,header_text,"EEE, dd MMM yyyy HH:mm:ss zzz u");
	}
	
	/**
	 * Gets the last modified date of a resource.  Performs a HEAD on the resource if it is a URL.
	 * 
	 * @param lm_url <code>URL</code> of source resource to send
	 * @return long of last modified date or 0 if resource not found
	 */
	public static long getLastModified( URL lm_url )
		throws AgoUnrecoverableSystemException, AgoSecurityException, IOException
	{
		// A result of 0 is ambiguous. A missing local file gives 0 from File.lastModified, a 404
		// gives 0, and a missing header gives 0 from URLConnection.getLastModified.
		long result = 0;
		
		File lm_file = AGC.buildFileFromUrl( lm_url );
		
		if (lm_file != null)
			result =  lm_file.lastModified();
		else {
			URLConnection url_connection = lm_url.openConnection();

			url_connection.setRequestProperty("Pragma", "no-cache");
			url_connection.setRequestProperty("Cache-Control", "no-cache");
			url_connection.setDoInput( true );

			if ( url_connection instanceof AgoURLConnectionEx ) { // speed things up
				((AgoURLConnectionEx)url_connection).setInputMethod("HEAD");
			} else if ( url_connection instanceof HttpURLConnection ) {
				((HttpURLConnection)url_connection).setRequestMethod("HEAD");
			}
			url_connection.connect();

			// A 404 is checked first so a missing resource returns 0 instead of throwing. Other
			// failures throw only after the header is read.
			if ( getStatus(url_connection) == 404 ) {
				result = 0;
			} else {
				result = url_connection.getLastModified();
				checkForServerError(lm_url,url_connection, null,null,24);
			}
		}

		return result;
	}
	
	/**
	 * Checks if a resource exists.  Use this instead of last modified date because of 0 being returned.
	 * 
	 * @param exists_url <code>URL</code> of source resource to send
	 * @return boolean true if resource exists
	 */
	public static boolean exists( URL exists_url )
		throws IOException, AgoUnrecoverableSystemException, AgoSecurityException
	{
		File file = AGC.buildFileFromUrl(exists_url);
		// Local URLs are answered with File.exists, without any request.
		if ( file != null )
			return file.exists();

		// request the resource in no-follow access mode
		URL nofollow_url = new URL(
		 exists_url.getProtocol(),
		 exists_url.getHost(),
		 exists_url.getPort(),
		 exists_url.getFile() + "?access-mode=" + ACCESS_MODE_NOFOLLOW,
		 AgoURLStreamHandlerFactory.getURLStreamHandler(exists_url.getProtocol()));

		// The cast requires an HttpURLConnection, and HEAD keeps the check body-free.
		HttpURLConnection url_connection = (HttpURLConnection)nofollow_url.openConnection();
		url_connection.setRequestMethod( "HEAD" );
		url_connection.setRequestProperty("Pragma", "no-cache");
		url_connection.setRequestProperty("Cache-Control", "no-cache");
		url_connection.connect();
		int status = url_connection.getResponseCode();
		// A 404 means absent. Other non-2xx statuses throw from checkForServerError with key 27,
		// so the final return is reached only for 2xx.
		if ( status == 404 ) {
			return false;
		} else if ( status/100 != 2 ) {
			checkForServerError(exists_url,url_connection, null,null,27);
		}
		return true;

	}
	
	/**
	 * Checks if a resource exists.  Use this instead of last modified date because of 0 being returned.
	 * 
	 * @param exists_url <code>URL</code> of source resource to send
	 * @return boolean true if resource exists
	 */
	public static boolean existsNE( URL exists_url )
	{
		// Any failure, including authorization and network errors, reads as "does not exist".
		try {
			return exists(exists_url);
		} catch( Exception e ) {
			return false;
		}
	}
	
	/**
	 * Gets the name of the file that is represented by the URL.
	 * 
	 * @param resource_url <code>URL</code> of source resource to match
	 * @return the file name
	 */
	public static String getUrlFileName( URL resource_url )
	{
		// Returns the absolute local path for file URLs and the URL text otherwise.
		File resource_file = AGC.buildFileFromUrl(resource_url);

		if (resource_file != null) {
			try {
				return resource_file.getAbsolutePath();
			} catch (Exception e) {
			}
		}
		
		return resource_url.toString();
	}	
	
	/**
	 * Checks if a resource exists and is not a package.
	 * 
	 * @param resource_url <code>URL</code> of source resource to send
	 * @return boolean true if resource exists and is not a package
	 */
	public static boolean existsAndNotPackage( URL resource_url )
		throws IOException, AgoUnrecoverableSystemException, AgoSecurityException
	{
		File resource_file = AGC.buildFileFromUrl(resource_url);

		// Locally, a directory counts as a package, so only existing regular entries return true.
		if ( resource_file != null )
			return ( resource_file.exists() && !resource_file.isDirectory() );
		
		AgoURLConnectionEx url_connection = (AgoURLConnectionEx)resource_url.openConnection();

		url_connection.setInputMethod( "HEAD" );
		url_connection.setRequestProperty("Pragma", "no-cache");
		url_connection.setRequestProperty("Cache-Control", "no-cache");
		url_connection.connect();
		int status = url_connection.getStatus();
		boolean tool = false;

		// A 404 returns false and other non-2xx statuses throw. On 2xx, a basic content type equal
		// to the package type tested below makes the result false.
		if ( status == 404 ) {
			return false;
		} else if ( status/100 != 2 ) {
			checkForServerError(resource_url,url_connection, null,null,27);
		} else {
			if ( "text/x-silver-package".equals(ContentType.getBasicType(url_connection.getContentType())) )
				tool = true;
		}
		return !tool;

	}
	
	/**
	 * Gets the URL a resource ends up at after all 302's are followed.
	 *
	 * @param url <code>URL</code> to check
	 *
	 * @return <code>URL</code> after following all 302's
	 */
	public static URL redirectURL( URL url ) {
		// File URLs are returned unchanged, because no request is needed.
		if (isFileUrl(url))
			return url;
		try {
			AgoURLConnectionEx url_connection = (AgoURLConnectionEx)url.openConnection();

			url_connection.setInputMethod("HEAD");
			url_connection.setRequestProperty("Pragma", "no-cache");
			url_connection.setRequestProperty("Cache-Control", "no-cache");
			url_connection.connect();
			// reading the status completes the request
			url_connection.getStatus();

			return url_connection.getURL();
		} catch( Exception e ) {
			return url;
		}
	}

	public static String getContentType( URL url_to_check )
	  throws IOException, AgoUnrecoverableSystemException, AgoSecurityException
	{
		URLConnection urlc = url_to_check.openConnection();
		// HEAD fetches headers only, and each connection type needs its own method setter.
		if ( urlc instanceof AgoURLConnectionEx ) { // speed things up
			((AgoURLConnectionEx)urlc).setInputMethod("HEAD");
		} else if ( urlc instanceof HttpURLConnection ) { // speed things up
			((HttpURLConnection)urlc).setRequestMethod("HEAD");
		}

		urlc.setRequestProperty("Pragma", "no-cache");
		urlc.setRequestProperty("Cache-Control", "no-cache");
		urlc.setDoInput( true );

		urlc.connect();
		// The header is read before the status check, which then throws for any non-2xx status.
		String content_type = urlc.getContentType();

		checkForServerError(url_to_check,urlc, null,null,24);

		return content_type;
	}
	
	/**
	 * Exchanges version information with the server.
	 */
	public static Object[] exchangeVersionInfo( URL url_to_check ) 
		throws AgoVersionUnsupportedException,AgoApiException
	{
		// in the event of an exception,
		//  provide URL of the server instead of the called
		//  resource unless the called resource should still
		//  exist, but some other HTTP request error occurs
		//  (e.g. no permission), which should be communicated
		//  to the user.

		String[] info = new String[0];
		// Kept outside the try so the IOException handler can name the server in its message.
		URL server_url = null;
		try {
			// get the server url in the event of an exception
			server_url = getServerURL(url_to_check);

			// build the version check resource on the server root
			URL boundURL = new URL(
			 server_url.getProtocol(),
			 server_url.getHost(),
			 server_url.getPort(),
			 server_url.getFile() + VERSION_CHECK_RESOURCE,
			 AgoURLStreamHandlerFactory.getURLStreamHandler(url_to_check.getProtocol()));

			URLConnection urlc = boundURL.openConnection();
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			urlc.setDoInput( true );

			urlc.connect();
			
			ArrayList versionInfo = new ArrayList(4);
			DataInputStream urlis = new DataInputStream(urlc.getInputStream());
			
			// A read failure partway keeps the lines already collected, and the status and line
			// count checks below still apply.
			try {
				String line;
				while ( (line=urlis.readLine()) != null ) versionInfo.add(line);
			} catch (java.io.IOException ioe) {}

			urlis.close();
			
			info = (String[])versionInfo.toArray(new String[versionInfo.size()]);

			int status = getStatus(urlc);
			if (status / 100 != 2) {
				// A 501 with at least one line means the server rejects this client version. The
				// first line gives the preferred version for the exception.
				if ((status == HttpURLConnection.HTTP_NOT_IMPLEMENTED) && (info.length > 0)) {
					AgVersionNumber preferredVersion = AgVersionNumber.valueOf(info[0]);
					String free_text = UtilStrings.getIC().buildMessage( UtilStrings.ERR_UNSUPPORTED_CLIENT_VERSION, server_url.toString(), preferredVersion.toString() );
					AgoVersionUnsupportedException avue = new AgoVersionUnsupportedException(free_text);
					avue.setPreferredVersionNumber(preferredVersion);
					throw avue;
				} else if ((status == HttpURLConnection.HTTP_UNAUTHORIZED) || (status == HttpURLConnection.HTTP_FORBIDDEN)){
					AgoSecurityException svre = new AgoSecurityException( UtilStrings.getIC().buildMessage( UtilStrings.STR_VERSION_AUTH_PROBLEM, server_url.toString(), null ) );
					svre.setHTML(StringMisc.join(info,"\n"));
					throw svre;
				} else {
					AgoUnrecoverableSystemException uerr = new AgoUnrecoverableSystemException( UtilStrings.getIC().buildMessage( UtilStrings.STR_VERSION_MISC_PROBLEM, server_url.toString(), null ) );
					uerr.setHTML(StringMisc.join(info,"\n"));
					uerr.setStatus(status);
					throw uerr;
				}
			} else if ( info.length != 4 ) {
				throw new AgoUnrecoverableSystemException( UtilStrings.getIC().buildMessage( UtilStrings.STR_VERSION_MISC_PROBLEM, server_url.toString(), null ) );
			}
			
			// extract the response
			AgVersionNumber server_version = AgVersionNumber.valueOf(info[0]);
			// The root is taken from the connection rather than the request, so it reflects the
			// URL the connection reports after the response.
			server_url = urlc.getURL();
			String protocol = server_url.getProtocol();
			String host = server_url.getHost();
			int port = server_url.getPort();
			
			// check default port
			if (protocol.equalsIgnoreCase("https")) {
				if (443 == port){
					port = -1;
				}			
			} else {
				if (80 == port){
					port = -1;
				}
			}
			
			// send back an url for the root
			server_url = new URL(protocol,host,port,"/",AgoURLStreamHandlerFactory.getURLStreamHandler(protocol));
			return new Object[]{server_version,server_url,new Integer(info[3]),info[1],new Integer(info[2])};
		} catch (MalformedURLException murle) {
			throw new AgoUnrecoverableSystemException(
				murle,UtilStrings.getString(UtilStrings.STR_VERSION_MISC_PROBLEM2));
		} catch (NumberFormatException nfe) {
			throw new AgoUnrecoverableSystemException( UtilStrings.getIC().buildMessage( UtilStrings.STR_VERSION_UNRECOGNIZED, StringMisc.join(info,"\n"), null ) );
		} catch (java.io.IOException ioe) {
			throw new AgoUnrecoverableSystemException(
			 ioe, UtilStrings.getIC().buildMessage( UtilStrings.STR_VERSION_MISC_PROBLEM, server_url.toString(), null ));
		}
	}


	public static String getURLFromUUID(AgoRsrcMgr rsrcMgr,UUID uuid)
		throws IOException, AgoUnrecoverableSystemException, AgoSecurityException
	{
		InputStream is = null;
		try {
			// The translator location comes from rsrcMgr, with an ini key and default path, and
			// the UUID's string form is appended as the uuid query parameter.
			URL uuidTranslator = rsrcMgr.getResourceURL( AGC.getStringFromIni("com.syrorio.srv.ambry.Location.UUIDTranslator","SilverStream" + '/' + "Meta" + '/' + "UUIDTranslator"), "");
			URL translatorURL = new URL(
			 uuidTranslator.getProtocol(),
			 uuidTranslator.getHost(),
			 uuidTranslator.getPort(),
			 uuidTranslator.getFile() + "?" + "uuid" + "=" + uuid,
			 AgoURLStreamHandlerFactory.getURLStreamHandler(uuidTranslator.getProtocol()));
			URLConnection urlc = translatorURL.openConnection();
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			urlc.setDoInput( true );

			is = urlc.getInputStream();
			AgoURLHelper.checkForServerError(translatorURL,urlc, is,null,24);
			// Returns only the first body line, decoded with the platform default charset, or null
			// for an empty body.
			return new BufferedReader(new InputStreamReader(is)).readLine();
		} finally {
			if ( is != null ) is.close();
		}
	}

	/**
	 * Best effort: every exception, including a failed status check, is swallowed. url_to_check's
	 * file part is expected to end with a slash, because the logout path is appended directly.
	 */
	public static void logout(URL url_to_check) {
		InputStream urlis = null;
		try {
			URL boundURL = new URL( 
			 url_to_check.getProtocol(),
			 url_to_check.getHost(),
			 url_to_check.getPort(),
			 url_to_check.getFile() + "SilverStream/Logout",
			 AgoURLStreamHandlerFactory.getURLStreamHandler(url_to_check.getProtocol()));
			
			URLConnection urlc = boundURL.openConnection();
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			urlc.connect();
			urlis = urlc.getInputStream();
			AgoURLHelper.checkForServerError(boundURL,urlc, null,null,24);
		} catch (Exception e) {

		} finally {
			try {
				if ( urlis != null )
					urlis.close();
			} catch (Exception e) {
			}
		}
	}

	public static void launch(String url_or_file) throws IOException {
		// On NetWare, a helper script under the application root opens the target. Anything not
		// starting with "http" is prefixed with "file:/".
		if ( AGC.isOS_NetWare ) {
			String smcHelper = SMCConstants.getApplicationRoot() + "/bin/smchelp.ncf";
			if ( url_or_file.startsWith("http") == false ) {
				url_or_file = "file:/" + url_or_file;
			}
			Runtime.getRuntime().exec(smcHelper + " " + url_or_file);
		} else if ( AGC.isOS_AnyWindows ) {
			String cmdLine = "start";
			if ( AGC.isOS_AnyWindowsServer ) {
				cmdLine = "cmd /c start";
				url_or_file = "\"-\""  + " \"" + url_or_file + "\""; // empty title because start expects it
			}
			// Runtime.exec(String) splits the command on whitespace, so unquoted arguments
			// containing spaces become separate tokens.
			Runtime.getRuntime().exec(cmdLine + " " + url_or_file);
		} else if ( AGC.isOS_SunSolaris ) {
			String action = "Open";
			if ( url_or_file.endsWith(".url") ) // translate to web browser
				action = "WebBrowser";
			String[] cmdLine = new String[] { "/usr/dt/bin/dtaction",action,url_or_file };
			Runtime.getRuntime().exec(cmdLine);
		} else { // other platforms are not supported
			// Unsupported platforms only print a message and throw nothing.
			AGC.printStackTraceString(UtilStrings.getString(UtilStrings.ERROR_OPEN_FILE_NOT_SUPPORTED));
		}
	}
	
	public static void launch(URL url) throws IOException {
		// Solaris opens URLs by writing them to a temporary ".url" file, which launch(String) then
		// hands to the WebBrowser action.
		if ( AGC.isOS_SunSolaris ) {
			// write the URL into a .url file that dtaction opens in the web browser
			File tmpFile = new File(AGC.getTempPath("launch.url"));
			tmpFile.getParentFile().mkdirs();
			Writer fw = null;
			try {
				fw = new BufferedWriter(new FileWriter(tmpFile));
				fw.write(url.toString());
			} finally {
				if ( fw != null )
					fw.close();
			}
			launch(tmpFile.toString());
		} else if ( AGC.isOS_Linux ) {
			// On Linux, a failure to start the browser command is logged rather than thrown.
			try {
				Runtime.getRuntime().exec( "netscape " + url );
			} catch (Exception e) {
				
				AGC.printStackTraceString(UtilStrings.getString(UtilStrings.ERR_NETSCAPE_NOT_FOUND_LINUX));
				AGC.printStackTraceString(e.getMessage());
				AGC.printStackTrace(e);
			}
		} else {
			launch(url.toString());
		}
	}

	public static void launch(File file) throws IOException{
		String fileName = file.toString();
		int pos = 0;
		// quote path segments that contain spaces
		while ((pos = fileName.indexOf(" ", pos)) >= 0){
			int leftStart = fileName.substring(0, pos).lastIndexOf(File.separator);
			if (leftStart == -1)
				leftStart = 0;
			
			int rightEnd = fileName.indexOf(File.separator, pos);
			if (rightEnd == -1)
				rightEnd = fileName.length();
			fileName = fileName.substring(0, leftStart+1)+"\""+fileName.substring(leftStart+1, rightEnd)+"\""+fileName.substring(rightEnd);
			pos = rightEnd;
		}

		String cmdLine[];
		// Only these two exact os.name values use cmd; every other name runs start directly.
		if(System.getProperty("os.name").equals("Windows NT") || System.getProperty("os.name").equals("Windows 2000")){
			String NTcmdLine[] = {"cmd", "/c", "start", fileName} ;
			cmdLine = NTcmdLine;
                }else{
			String DOScmdLine[] = {"start", fileName};
			cmdLine = DOScmdLine ;
			
		}
		
		Runtime.getRuntime().exec(cmdLine);
	}

	public static URL buildUrlWithRelative(URL base_url,String relative_url) 
		throws MalformedURLException
	{
		int port = base_url.getPort();
		String protocol = base_url.getProtocol();
		String host = base_url.getHost();
		String file = base_url.getFile();

		boolean file_end_slash = file.endsWith("/");
		boolean relative_start_slash = relative_url.startsWith("/");
		
		// Exactly one slash joins the parts. "/a" with "b" gives "/a/b". "/a/" with "/b" gives
		// "/a/b". "/a/" with "/" stays "/a/". "/a" with "/b" gives "/a/b".
		if ((!file_end_slash) && (!relative_start_slash))
			file += "/" + relative_url;
		else if ((file_end_slash) && (relative_start_slash)) {
			if (relative_url.length() > 1)
				file += relative_url.substring(1);
		} else
			file += relative_url;
		
		URL built_url = new URL(protocol,host,port,file,AgoURLStreamHandlerFactory.getURLStreamHandler(protocol));
		
		return built_url;
	}
	
	public static URL[] getIDLClasses(URL metaDataURL) 
		throws MalformedMetaDataException, IOException, AgoUnrecoverableSystemException, 
		AgoSecurityException, AgoException 
	{
		AgMetaData metaData = null;
		// Any Throwable from parsing, errors included, is wrapped in AgoException with the URL in
		// the message.
		try {
			metaData = MetaDataParser.fromURL(metaDataURL);
		} catch (Throwable t) {
			throw new AgoException(t, "Unable to load metadata from " + metaDataURL.toString());
		}

		return getIDLClasses(metaDataURL, metaData);
	}
		
	
	public static URL[] getIDLClasses(URL url, AgMetaData metaData) 
		throws MalformedMetaDataException, IOException, AgoUnrecoverableSystemException, 
		AgoSecurityException, AgoException 
	{
	  	URL[] retURL = null;
		// Returns null when the metadata has no "ClassFiles" entry, and otherwise one URL per name
		// in the same order.
		String[] names = metaData.getStringArrayValue("ClassFiles");
		if (names != null) {
			retURL = new URL[names.length]; 
			URL base = AgoURLHelper.getWebbaseURL(url);
			String mainPath = base.toString() + AGC.getClassPath() + '/';
			for (int i = 0; i < retURL.length;i ++) {
				// A name with a colon after its first character is taken as a full URL spec. Other
				// names resolve under the webbase's class-path directory.
				if (names[i].indexOf(':') > 0)
					retURL[i] = createAgHttpURL(names[i]);
				else
					retURL[i] = new URL(base, mainPath + names[i], AgoURLStreamHandlerFactory.getURLStreamHandler(base.getProtocol()));
			}
		}
		
		return retURL;
	}

	public static String GetRemoteAccessProtocol(URL invoker_url)
		throws AgoUnrecoverableSystemException
	{
		URL server_url = null;
		try {
			// build the unbound resource
			URL boundURL = new URL(
			 invoker_url.getProtocol(),
			 invoker_url.getHost(),
			 invoker_url.getPort(),
			 invoker_url.getFile() + INVOKER_RESOURCE + "?action=" + REMOTE_ACCESS_PROTOCOL_RESOURCE,
			 AgoURLStreamHandlerFactory.getURLStreamHandler(invoker_url.getProtocol()));

			URLConnection urlc = boundURL.openConnection();
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			urlc.setDoInput( true );

			urlc.connect();

			server_url = urlc.getURL();
			server_url = new URL(server_url.getProtocol(),
											 server_url.getHost(),
											 server_url.getPort(),
											 "/",
											 AgoURLStreamHandlerFactory.getURLStreamHandler(server_url.getProtocol()));

			DataInputStream urlis = new DataInputStream(urlc.getInputStream());
			// expect single (joined) line of elements
			String info = urlis.readLine();
			urlis.close();
			
			// The status is checked after the body has been read, and every non-2xx status throws
			// with the status recorded.
			int status = getStatus(urlc);
			if (status / 100 != 2) {
				AgoUnrecoverableSystemException uerr = new AgoUnrecoverableSystemException( UtilStrings.getIC().buildMessage( UtilStrings.ERROR_UH_READ, (String)null,(String)null ) );
				uerr.setStatus(status);
				uerr.setHTML(info);
				throw uerr;
			}

			return info;
		} catch (MalformedURLException murle) {
			throw new AgoUnrecoverableSystemException(
				murle,UtilStrings.getString(UtilStrings.ERR_BAD_URL));
		} catch (java.io.IOException ioe) {
			throw new AgoUnrecoverableSystemException(
			 ioe, UtilStrings.getIC().buildMessage( UtilStrings.ERROR_UH_READ, (String)null,(String)null ));
		}
	}

	public static int GetNamingServicePort(URL invoker_url)
		throws AgoUnrecoverableSystemException
	{
		URL server_url = null;
		try {
			// build the unbound resource
			URL boundURL =  new URL(
			 invoker_url.getProtocol(),
			 invoker_url.getHost(),
			 invoker_url.getPort(),
			 invoker_url.getFile() + INVOKER_RESOURCE + "?action=" + NAMING_SERVICE_PORT_RESOURCE,
			 AgoURLStreamHandlerFactory.getURLStreamHandler(invoker_url.getProtocol()));

			URLConnection urlc = boundURL.openConnection();
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			urlc.setDoInput( true );

			urlc.connect();

			server_url = urlc.getURL();
			server_url = new URL(server_url.getProtocol(),
											 server_url.getHost(),
											 server_url.getPort(),
											 "/",
											 AgoURLStreamHandlerFactory.getURLStreamHandler(server_url.getProtocol()));

			DataInputStream urlis = new DataInputStream(urlc.getInputStream());
			// expect single (joined) line of elements
			String portString = urlis.readLine();
			urlis.close();
			
			int status = getStatus(urlc);
			if (status / 100 != 2) {
				AgoUnrecoverableSystemException uerr = new AgoUnrecoverableSystemException( UtilStrings.getIC().buildMessage( UtilStrings.ERROR_UH_READ, (String)null,(String)null ) );
				uerr.setStatus(status);
				uerr.setHTML(portString);
				throw uerr;
			}

			// A null or non-numeric line throws NumberFormatException out of this method, because
			// only malformed-URL and I/O exceptions are wrapped.
			return Integer.parseInt(portString);

		} catch (MalformedURLException murle) {
			throw new AgoUnrecoverableSystemException(
				murle,UtilStrings.getString(UtilStrings.ERR_BAD_URL));
		} catch (java.io.IOException ioe) {
			throw new AgoUnrecoverableSystemException(
			 ioe, UtilStrings.getIC().buildMessage( UtilStrings.ERROR_UH_READ, (String)null,(String)null ));
		}
	}

	public static String getSessionID(URL invoker_url)
		throws AgoUnrecoverableSystemException
	{
		URL server_url = null;
		try {
			String requestedServer = invoker_url.getHost();
			if ( invoker_url.getPort() != -1 ) {
				requestedServer += ":"+invoker_url.getPort();
			}
			// build the unbound resource
			URL boundURL = new URL(
			  invoker_url.getProtocol(),
			  invoker_url.getHost(),
			  invoker_url.getPort(),
			  invoker_url.getFile() + SESSION_ID_RESOURCE,
			  AgoURLStreamHandlerFactory.getURLStreamHandler(invoker_url.getProtocol()));

			URLConnection urlc = boundURL.openConnection();
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			urlc.setDoInput( true );

			urlc.connect();

			server_url = urlc.getURL();
			server_url = new URL(server_url.getProtocol(),
											 server_url.getHost(),
											 server_url.getPort(),
											 "/",
											 AgoURLStreamHandlerFactory.getURLStreamHandler(invoker_url.getProtocol()));

			DataInputStream urlis = new DataInputStream(urlc.getInputStream());
			// expect single (joined) line of elements
			String info = urlis.readLine();
			urlis.close();
			
			int status = getStatus(urlc);
			if (status / 100 != 2) {
				AgoUnrecoverableSystemException uerr = new AgoUnrecoverableSystemException( UtilStrings.getIC().buildMessage( UtilStrings.ERROR_UH_READ, (String)null,(String)null ) );
				uerr.setStatus(status);
				uerr.setHTML(info);
				throw uerr;
			}


			// Returns the first response line, or null for an empty body.
			return info;
		} catch (MalformedURLException murle) {
			throw new AgoUnrecoverableSystemException(
				murle,UtilStrings.getString(UtilStrings.ERR_BAD_URL));
		} catch (java.io.IOException ioe) {
			throw new AgoUnrecoverableSystemException(
			 ioe, UtilStrings.getIC().buildMessage( UtilStrings.ERROR_UH_READ, (String)null,(String)null ));
		}
	}

	public static Object doInvokeBusinessObject(URL bindURL,String boName, Object argValue, boolean isSDO)
		throws AgoUnrecoverableSystemException, IOException
	{
		ObjectOutputStream outputStream = null;
		ObjectInputStream inputStream = null;
		try {
			// Subtype "DataSource" is sent when isSDO is true, and "Invoked" otherwise.
			AgMetaData inputMetaData = new AgMetaData();
			inputMetaData.setValue("Name",boName);
			// set the new "absolute" type to app obj
			inputMetaData.setValue(
				"Type",
				"Application Object");
			inputMetaData.setValue(
				"Subtype",
				(isSDO?"DataSource":"Invoked"));

			URLConnection urlc = bindURL.openConnection();
			urlc.setDoOutput(true);
			urlc.setUseCaches(false);
			urlc.setRequestProperty("content-type","text/x-silver-metadata");
			
			OutputStream uploadOutputStream = urlc.getOutputStream();
	
			// The request body is the metadata header followed by the Java-serialized argument,
			// both on the same upload stream.
			MetaDataStreamer.toStream(inputMetaData,uploadOutputStream,null,1);
	
			outputStream = new ObjectOutputStream(uploadOutputStream);
			outputStream.writeObject(argValue);
			// Closing the object stream also closes the upload stream and completes the request.
			// Nulling the field stops the finally from closing it again.
			outputStream.close();
			outputStream = null;
			
			InputStream urlis = urlc.getInputStream();
			// Status failures use the UtilStrings resource manager with the read-error key. A
			// security exception from here is rewrapped by the catch below.
			AgoURLHelper.checkForServerError(bindURL,urlc, urlis,UtilStrings.getIC(),UtilStrings.ERROR_UH_READ);
	
			// call the method and return the result
			InputStream stream = new BufferedInputStream(urlis);
	
			// Deserializing with the thread's context class loader lets result classes resolve
			// where the caller can see them.
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			inputStream  = new AgoObjectInputStream(stream,cl);
			Object returnVal = inputStream.readObject();
			return returnVal;
		} catch (java.lang.ClassNotFoundException cnfe) {
			throw new AgoUnrecoverableSystemException(cnfe,UtilStrings.getIC(),UtilStrings.ERROR_GETTING_DATA);
		} catch (AgoSecurityException ase){
			throw new AgoUnrecoverableSystemException(ase,UtilStrings.getIC(),UtilStrings.ERROR_GETTING_DATA);			
		} finally {
			if ( inputStream != null ) inputStream.close();
			if ( outputStream != null ) outputStream.close();
		}
	}

	public static URL getUrlFromSpec(String urlSpec)
	{
		URL url = null;
		try {
			url = createAgHttpURL(urlSpec);
		} catch( MalformedURLException murle ) {
			// http checks
			if ( StringMisc.startsWithIgnoreCase(urlSpec,"http://") == false ) {
				String httpUrlSpec = "http://" + urlSpec;
				try {
					url = createAgHttpURL(httpUrlSpec);
				} catch( MalformedURLException target ) {
				}
			}
		}
		return url;
	}
	
	/**
	 * Builds a relative path from one path to another. "a/b/c.html" to "a/d/e.html" share "a/",
	 * leaving "b/c.html" with one slash, so the result is "./../d/e.html".
	 */
	public static String relativizePath(String fromURLPart, String toURLPart) {
		
		int idx = 0;
		int lastMatch = -1;
		int fromLen = fromURLPart.length();
		int toLen = toURLPart.length();
		final int strLen = (fromLen < toLen) ? fromLen : toLen;
		
		StringBuffer retVal = new StringBuffer("./");
		
		for (; idx < strLen; idx++){
			char fromChar = fromURLPart.charAt(idx);
			if (fromChar != toURLPart.charAt(idx))
				break;
			if (fromChar == '/'){
				lastMatch = idx;				
			}
		}
		// When the shorter path is a full prefix of the longer target, the remainder after the
		// last shared slash is returned without "./". For example, "a/" to "a/b/c" gives "b/c".
		if (idx == strLen && fromLen < toLen){
			return toURLPart.substring(lastMatch+1);
		}
		
		if (lastMatch >= 0){
			if (lastMatch == fromLen)
				fromURLPart = "";
			else
				fromURLPart = fromURLPart.substring(lastMatch+1);
			if (lastMatch == toLen)
				toURLPart = "";
			else
				toURLPart = toURLPart.substring(lastMatch+1);
		}
		
		int backTraceCount = 0;

		fromLen = fromURLPart.length();
		// Each slash left in the source after the shared prefix adds one "../".
		for (int step = 0; step < fromLen; step++){
			if (fromURLPart.charAt(step) == '/')
				backTraceCount++;
		}

		for (int step = 0; step < backTraceCount; step++){
			retVal.append("../");
		}

		retVal.append(toURLPart);
		
		return retVal.toString();
	}
	
	public static String GetServerUUID(URL invoker_url)
		throws AgoUnrecoverableSystemException
	{
		try {
			// build the unbound resource
			URL boundURL = new URL(
			 invoker_url.getProtocol(),
			 invoker_url.getHost(),
			 invoker_url.getPort(),
			 invoker_url.getFile() + INVOKER_RESOURCE + "?action=" + SERVER_UUID_RESOURCE,
			 AgoURLStreamHandlerFactory.getURLStreamHandler(invoker_url.getProtocol()));

			URLConnection urlc = boundURL.openConnection();
			urlc.setRequestProperty("Pragma", "no-cache");
			urlc.setRequestProperty("Cache-Control", "no-cache");
			urlc.setDoInput( true );

			urlc.connect();

			// Only the first line is read as the UUID. It is returned on 2xx and attached as HTML
			// otherwise.
			DataInputStream urlis = new DataInputStream(urlc.getInputStream());
			String uuid = urlis.readLine();
			urlis.close();
			
			int status = getStatus(urlc);
			if (status / 100 != 2) {
				AgoUnrecoverableSystemException uerr = new AgoUnrecoverableSystemException( UtilStrings.getIC().buildMessage( UtilStrings.ERROR_UH_READ, (String)null,(String)null ) );
				uerr.setStatus(status);
				uerr.setHTML(uuid);
				throw uerr;
			}

			return uuid;

		} catch (MalformedURLException murle) {
			throw new AgoUnrecoverableSystemException(
				murle,UtilStrings.getString(UtilStrings.ERR_BAD_URL));
		} catch (java.io.IOException ioe) {
			throw new AgoUnrecoverableSystemException(
			 ioe, UtilStrings.getIC().buildMessage( UtilStrings.ERROR_UH_READ, (String)null,(String)null ));
		}
	}

    public static Map getCsiv2RealmMap(URL aurl) throws AgoUnrecoverableSystemException
	{
		try {
            URL bindURL = new URL(
			  aurl.getProtocol(),
			  aurl.getHost(),
			  aurl.getPort(),
              aurl.getFile() + INVOKER_RESOURCE + "?action=" + SERVER_CSIV2_REALM_MAP_RESOURCE,
              AgoURLStreamHandlerFactory.getURLStreamHandler(aurl.getProtocol()));
            AgMetaData metaData = null;
            try {
                // Any Throwable while parsing is wrapped as an unrecoverable exception that names
                // the request URL.
                metaData = MetaDataParser.fromURL(bindURL);
            } catch (Throwable t) {
                throw new AgoUnrecoverableSystemException(t, "Unable to load metadata from " + bindURL.toString());
            }
            final String CSV2_PROPERTIES = "ClassFiles";
            // The array is read as alternating name/value entries, so ["r1","v1","r2","v2"] gives
            // {r1=v1, r2=v2}. A missing or empty array returns null rather than an empty map.
            String[] realmProps = metaData.getStringArrayValue(CSV2_PROPERTIES);
            Map realmMap = null;
            if (realmProps != null && realmProps.length > 0) { 
                realmMap = new HashMap (realmProps.length/2); // realm properties are organized in sequences of pairs propName-propValue                 
                for (int i=0;i <realmProps.length; i+=2) {
                    realmMap.put(realmProps[i],realmProps[i+1]);
                }
            }
            return realmMap;

		} catch (MalformedURLException murle) {
			throw new AgoUnrecoverableSystemException(
				murle,UtilStrings.getString(UtilStrings.ERR_BAD_URL));
		} catch (java.io.IOException ioe) {
			throw new AgoUnrecoverableSystemException(
			 ioe, UtilStrings.getIC().buildMessage( UtilStrings.ERROR_UH_READ, (String)null,(String)null ));
		}
	}

	/**
	 * Creates a URL with the stream handler for its protocol.
	 * @param url_string The url string directly.
	 */
	public static URL createAgHttpURL(String url_string) throws MalformedURLException {
		URL aghttpURL = null;
		if ((url_string.length() >= 5)
		 && (url_string.substring(0,5).equals("https") || url_string.substring(0,5).equalsIgnoreCase("https"))) {
			aghttpURL = new URL("http" + url_string.substring(5));
		} else {
			aghttpURL = new URL(url_string);
		}
		// The same prefix test as above decides the protocol. Non-https URLs keep their parsed
		// protocol but get the factory's handler for it.
		String protocol = (url_string.length() >= 5)
		 && (url_string.substring(0,5).equals("https") || url_string.substring(0,5).equalsIgnoreCase("https"))?"https":aghttpURL.getProtocol();
		return new URL(
		 protocol,
		 aghttpURL.getHost(),
		 aghttpURL.getPort(),
		 aghttpURL.getFile(),
		 AgoURLStreamHandlerFactory.getURLStreamHandler(protocol));
	}
	
}
