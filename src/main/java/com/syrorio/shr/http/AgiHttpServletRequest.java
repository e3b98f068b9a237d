/*
 * Declares an HttpServletRequest extension that adds access to uploaded file content and content
 * type by name, object-valued parameters, delegation to a page, a database URL, business-object
 * invocation, and attaching or detaching a client request.
 */
package com.syrorio.shr.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public interface AgiHttpServletRequest extends HttpServletRequest {
	public byte[] getFileContent(String name);
	public String getFileContentType(String name);
	public Object getParameterAsObject(String name);
	public void delegateToPage(AgiHttpServletResponse res, String relPath) throws ServletException, IOException;
	public java.net.URL getDatabaseURL();
	public java.io.Serializable invokeBusinessObject(String paramName, java.io.Serializable boParams) throws Exception;
	public java.io.Serializable invokeBusinessObject(String paramName) throws Exception;
	public void attachClient(AgiHttpServletRequest client);
	public void detachClient();
}
