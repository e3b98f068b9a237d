/*
 * Writes a tree of AgMetaData properties as indented XML, as the XML form of the MetaDataStreamer
 * base. A caller runs init, then optionally setEncoding, then putStreamHeader, which builds the
 * writer that every later put uses. Object headers and trailers must nest, because each header
 * pushes its element name on m_objtype and each trailer pops it. putProperty picks an element
 * shape from the value's Java type: plain text with a type attribute, an array of el children, or
 * base64 text. All of these go through startProperty or endProperty and through indent() with the
 * shared m_indent depth.
 */
package com.syrorio.shr.xml;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaStreamFilter;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.shr.codec.Base64Encoder;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.util.Stack;

public class MetaXMLStreamer extends MetaDataStreamer {
	public static final String OBJECT = "obj";
	public static final String TYPE = "type";
	public static final String CLASSNAME = "classname";
	public static final String EL = "el";
	public static final String TRANSFER_ENCODING = "transfer_encoding";
	public static final String BASE64 = "base64";
	
	public static final String STRING = "String";
	public static final String INTEGER = "Integer";
	public static final String LONG = "Long";
	public static final String DOUBLE = "Double";
	public static final String BOOLEAN = "Boolean";
	public static final String STRINGARRAY = "StringArray";
	public static final String INTARRAY = "IntegerArray";
	public static final String BYTEARRAY = "ByteArray";
	public static final String COLOR = "Color";
	public static final String SERIALIZED_OBJECT = "SerializedObject";	
	public static final String IS_OBJECT = "isObject";
	
	
	/**
	 * Keeps the raw stream; the character writer is only created in putStreamHeader, once the
	 * encoding is final.
	 */
	public void init(OutputStream out, AgiMetaStreamFilter filter, int flags) {
		super.init(out, filter, flags);
		m_outStream = out;
	}
	/**
	 * Must be called before putStreamHeader to take effect; the name goes verbatim into the XML
	 * declaration.
	 */
	public void setEncoding(String enc) {
		m_encoding = enc;
	}
	public void putStreamHeader() throws IOException {
		// Maps the XML encoding name to a name Java's writer accepts, while the declaration below
		// still writes m_encoding as given.
		String jencode = StringMisc.getEncodingName(m_encoding);
		m_out = new BufferedWriter(new OutputStreamWriter(m_outStream, jencode));
		m_out.write("<?xml version=\"1.0\" encoding=\"" + m_encoding + "\" standalone=\"yes\"?>\n");
		m_out.write("<?AgMetaXML 1.0?>\n");
	}
	/**
	 * Flushes buffered text but leaves the underlying stream open for the caller.
	 */
	public void putStreamTrailer() throws IOException {
		m_out.flush();
	}
	public void putObjectHeader( String classname, String type) throws IOException {
		indent(); m_out.write('<');
		// A null or empty type falls back to the generic obj element name; the chosen name is
		// pushed so putObjectTrailer closes the same element.
		String objtype = OBJECT;
		if (!StringMisc.isEmpty(type))
			objtype = type;
		m_out.write(objtype);
		m_objtype.push(objtype);
		// The default AgMetaData class is left implicit, so only other classnames get a classname
		// attribute.
		if (classname != null && !classname.equals("com.syrorio.rt.util.AgMetaData"))
			writeAttribute(CLASSNAME, classname);
		writeAttribute(IS_OBJECT, "true");
		m_out.write(" >\n");
		m_indent++;
	}
	/**
	 * Pops the name pushed by the matching putObjectHeader and undoes its indent step; an
	 * unmatched trailer makes Stack.pop throw EmptyStackException.
	 */
	public void putObjectTrailer() throws IOException {
		String objtype = (String)m_objtype.pop();
		m_indent--;
		indent();
		m_out.write("</"); m_out.write(objtype); m_out.write(">\n");
	}
	
	public void putProperty( String propname, Object propvalue ) throws IOException {

		// --- Evil if statement of JavaType tests...
		
		if (propvalue instanceof String) {
			String text = (String)propvalue;
			text = escapeText(text);
			writeText(propname, text, null);
		}
		else if (propvalue instanceof Integer || propvalue instanceof Short || propvalue instanceof Byte) {
			writeText(propname, propvalue.toString(), INTEGER);
		}
		else if (propvalue instanceof Long) {
			writeText(propname, propvalue.toString(), LONG);
		}
		else if (propvalue instanceof Double || propvalue instanceof Float) {
			writeText(propname, propvalue.toString(), DOUBLE);
		}
		else if (propvalue instanceof Boolean) {
			boolean bval = ((Boolean)propvalue).booleanValue();
			writeText(propname, (bval? "true" : "false"), BOOLEAN);
		}
		else if (propvalue instanceof String[]) {
			startArray(propname, STRINGARRAY);
			String[] arr = (String[])propvalue;
			for (int i=0; i<arr.length; i++) {
				String text = arr[i];
				text = escapeText(text);
				writeText(EL, text, null);
			}
			endArray(propname);
		}
		else if (propvalue instanceof int[]) {
			startArray(propname, INTARRAY);
			int[] arr = (int[])propvalue;
			for (int i=0; i<arr.length; i++)
				writeText(EL, Integer.toString(arr[i]), null);
			endArray(propname);
		}
		else if (propvalue instanceof byte[]) {
			byte[] arr = (byte[])propvalue;
			// Arrays over 10 bytes go out as one base64 text; shorter ones, e.g. {-1, 7}, become
			// el children 255 and 7, since the 0xff mask reads each byte unsigned.
			if (arr.length > 10)
				writeBase64(propname, arr, false);
			else {
				startArray(propname, BYTEARRAY);
				for (int i=0; i<arr.length; i++) {
					int iv = ((int)arr[i] & 0xff);
					writeText(EL, Integer.toString(iv), null);
				}
				endArray(propname);
			}
		}
		else if (propvalue instanceof Color) {
			// Drops the alpha byte and pads to six hex digits, e.g. pure blue gives "FF", which
			// four zeros pad to 0000FF.
			int rgb = ((Color) propvalue).getRGB() & 0xffffff;
			String text = Integer.toHexString(rgb).toUpperCase();
			text = ZEROS.substring(0, 6 - text.length()) + text;
			writeText(propname, text, COLOR);
		}
		else if (propvalue instanceof Serializable) {
			byte[] buf = AgMetaData.serializeObject((Serializable) propvalue);
			writeBase64(propname, buf, true);
		}
		else
		{
			throw new RuntimeException("Unsupported AgMetaData property type: " + propvalue.getClass());
		}
	}
	
	/**
	 * Returns text unchanged unless it holds '<', '&' or "]]>". Texts over 30 chars without "]]>"
	 * are wrapped whole in a CDATA section; otherwise each '<' and '&' becomes an entity and a '>'
	 * right after "]]" becomes &gt;, e.g. "a]]>" turns into "a]]&gt;". Works in the shared m_buf,
	 * cleared first.
	 */
	private String escapeText(String text) {
    boolean cdataendfound = text.indexOf("]]>") >=0;
    if (text.indexOf('<') >= 0 || text.indexOf('&') >=0 || cdataendfound) {
      m_buf.setLength(0);
      int len = text.length();
      if (len > 30 && !cdataendfound) {
        m_buf.append("<![CDATA[");
        m_buf.append(text);
        m_buf.append("]]>");
      }
      else {
        // Reserves one eighth extra room for entity growth, e.g. 16 chars reserve 18.
        m_buf.ensureCapacity(len*9/8);
				for (int i=0; i<len; i++) {
					char c = text.charAt(i);
					if (c == '<')
						m_buf.append("&lt;");
					else if (c == '&')
						m_buf.append("&amp;");
          else if (c == '>' && i>=2 && text.charAt(i-2) == ']' && text.charAt(i-1) == ']')
            m_buf.append("&gt;");
					else
						m_buf.append(c);
				}
			}
			text = m_buf.toString();
		}
    return text;
	}

	/**
	 * Writes one element on its own indented line with the text as content; the text must already
	 * be escaped.
	 */
	private void writeText(String name, String text, String type) throws IOException {		
		startProperty(name, type);
		m_out.write(text);
		endProperty(name);
		m_out.write('\n');
	}
	private void startProperty(String name, String type) throws IOException {
		indent();
		m_out.write('<'); m_out.write(name);
		if (type != null)
			writeAttribute(TYPE, type);
		m_out.write('>');
	}
	private void endProperty(String name) throws IOException {
		m_out.write("</"); m_out.write(name); m_out.write('>');
	}
	/**
	 * Raises the depth so each el child is indented one level deeper; endArray must follow to
	 * restore m_indent.
	 */
	private void startArray(String name, String type) throws IOException {
		startProperty(name, type);
		m_out.write('\n');
		m_indent++;
	}
	private void endArray(String name) throws IOException {
		m_indent--;
		indent();
		endProperty(name);
		m_out.write('\n');
	}
	/**
	 * Encodes into a memory buffer with a newline before and after, so the base64 block starts and
	 * ends on its own lines inside the element.
	 */
	private void writeBase64(String name, byte[] buf, boolean isSerializedObject) throws IOException {
		ByteBufferInputStream in = new ByteBufferInputStream(buf);
		ByteBufferOutputStream out = new ByteBufferOutputStream();
		out.write('\n');
		Base64Encoder enc = new Base64Encoder(in, out, true);
		try {
			enc.process();
		} catch (IOException ex) {
			// An IOException from the encoder is reported through Assert rather than thrown to the
			// caller.
			Assert.exception(ex, "writeBase64 got IOException");
		}
		out.write('\n');
		// Base64 output is ASCII, so decoding with the platform charset keeps it intact.
		String text = new String(out.toByteArray());
		writeBase64Text(name, text, isSerializedObject);
	}
	/**
	 * Unlike writeText, tags the element with both a type and transfer_encoding=base64 so the
	 * content can be told apart from plain text.
	 */
	private void writeBase64Text(String name, String text, boolean isSerializedObject) throws IOException {
		indent(); m_out.write('<'); m_out.write(name);
        writeAttribute(TYPE, (isSerializedObject? SERIALIZED_OBJECT : BYTEARRAY));
        writeAttribute(TRANSFER_ENCODING, BASE64);
		m_out.write('>');
		m_out.write(text);
		endProperty(name);
		m_out.write('\n');
	}
	private void writeAttribute(String name, String value) throws IOException {
		m_out.write(' '); m_out.write(name); m_out.write("=\""); m_out.write(value); m_out.write('"');
	}
	private void indent() throws IOException {
		// Writes the indentation in chunks of at most INDENTS.length levels
		int n;
		// Each INDENTS entry k holds 2(k+1) spaces; depth 11, for example, writes entry 8 (18
		// spaces) and then entry 1 (4 spaces).
		for (int i=m_indent; i > 0; i -= n)  {
			n = Math.min(i, INDENTS.length);
			m_out.write(INDENTS[n-1]);
		}
	}
	private static final String[] INDENTS = { "  ", "    ", "      ", "        ", "          ",
						"            ", "              ", "                ", "                  "  };
	private static final String ZEROS = "000000";
	
	private OutputStream m_outStream;
	private Writer m_out;
	
	/**
	 * Round trip: parses args[0], writes it as XML to args[1], parses that back, dumps it and
	 * prints whether both trees are equal.
	 */
	public static void main(String[] args) {
		try {
			AgMetaData m = MetaDataParser.fromFileNE(args[0]);
			MetaDataStreamer.toFile(m, args[1], null, MetaDataStreamer.TO_XML);
			AgMetaData m2 = MetaDataParser.fromFileNE(args[1]);
			m2.DEBUGDump();
			System.out.println(" >> " + m.equals(m2));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.exit(0);
	}
	private String m_encoding = "UTF-8";
	/**
	 * Element names of the currently open objects, innermost on top.
	 */
	private Stack m_objtype = new Stack();
	/**
	 * Current nesting depth, two spaces per level.
	 */
	private int m_indent;
	/**
	 * Scratch buffer reused by escapeText across calls.
	 */
	private StringBuffer m_buf = new StringBuffer();
}
