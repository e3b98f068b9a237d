/*
 * Declares a header value that is filled from byte ranges, written to an output stream, rendered
 * as text, or appended to an HttpBuffer.
 */
package com.syrorio.shr.http;

import java.io.IOException;
import java.io.OutputStream;

public interface HeaderValue {
	public void emit(OutputStream stream) throws IOException;
	public void addBytes(byte[] value, int start, int length);
	public void setBytes(byte[] value, int start, int length);
	public Object getValue();
	public String toExternalForm();
	public void appendValue(HttpBuffer buffer);
}
