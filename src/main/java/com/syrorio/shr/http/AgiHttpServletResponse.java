/*
 * Declares an HttpServletResponse extension that adds getters for content length, content type,
 * headers by name and status, a settable forwarded flag, and a switch for an unbounded buffer.
 */
package com.syrorio.shr.http;

import javax.servlet.http.HttpServletResponse;

public interface AgiHttpServletResponse extends HttpServletResponse {
	public int getContentLength();
	public String getContentType();
	public long getDateHeader(String name);
	public String getHeader(String name);
	public int getIntHeader(String name);
	public java.util.Enumeration getHeaderNames();
	public int getStatus();
	public boolean getForwarded();
	public void setForwarded(boolean forwarded);
	
	public void setBufferSizeInfinite(boolean sizeIsInfinite);
}
