package com.syrorio.shr.xml;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgByteBuffer;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgiMetaDataParser;
import com.syrorio.rt.util.AgoCmdLine;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.MetaDataStreamer;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;
import com.syrorio.rt.util.TreeNode;
import org.w3c.tools.codec.Base64Decoder;
import org.w3c.tools.codec.Base64FormatException;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class MetaXMLParser implements AgiMetaDataParser, ContentHandler, ErrorHandler
{
	private static final String PROPERTY = "metaprop";
	private static final String METATYPE = "metatype";
	private static final String NAME = "name";
	private static final String BASE64 = "Base64Type";

	private InputStream m_in;
	private Object m_sourceLocation;
	private TreeNode m_root;
	private boolean m_rootSupplied;
	private AgoException m_error;
	private String m_driverName;
	private boolean m_validate;

	public MetaXMLParser()
	{ this("org.apache.xerces.parsers.SAXParser"); }

	public MetaXMLParser(String saxDriverName)
	{
		m_driverName = saxDriverName;
	}

	public void init(InputStream in, TreeNode parent, Object sourceLocation)
	{
		m_in = in;
		m_sourceLocation = sourceLocation;
		// With no parent given, a fresh AgMetaData acts as a temporary root for the parsed
		// objects.
		m_rootSupplied = parent != null;
		if (!m_rootSupplied) parent = new AgMetaData();
		m_root = parent;
	}

	public AgMetaData getMetaData(Object arg) throws AgoException, IOException
	{
		m_arg = arg;
		m_error = null;
		try
		{
			// Any failure, including NumberFormatException or the RuntimeException for an unknown
			// type, reaches the caller as an AgoException.
			parse();
		}
		catch (Exception ex)
		{
			// Callers expect the exception to be AgoException.
            throw new AgoException(ex,"An error occurred while trying to parse the XML file.");
		}
		// fatalError only records the error, so it is rethrown here once parsing has returned
		// without throwing.
		if (m_error != null) throw m_error;

		// The caller supplied the root node.  They never expect
		// us to return AgMetaData for them.
		if (m_rootSupplied)
		{ return (AgMetaData) m_root.getHead(); }
		
		// The head and the tail nodes are the children of the
		// root if there are any.
		TreeNode result = m_root.getHead();
		if (result == m_root.getTail() && result != null)
		{ return (AgMetaData) result.remove(); }
		   
		return null;
	}


	private void parse() throws Exception
	{
        XMLReader parser = XMLReaderFactory.createXMLReader(m_driverName);
		if (m_validate) parser.setFeature("http://xml.org/sax/features/validation", true);
		parser.setContentHandler(this);
		parser.setErrorHandler(this);
		// A fresh catalog per parse lets foundDTD() report on this document only.
		m_catalog = new DTDCatalog();
		parser.setEntityResolver(m_catalog);
		InputSource source = new InputSource(m_in);
		m_catalog.setSystemId(source);
		try
		{
			parser.parse(source);
		}
		catch (SAXException ex)
		{
			// AgoExceptions are nested inside SAXExceptions.
			if (ex.getException() != null) throw ex.getException();
			else throw ex;
		}
	}

	
	public void setDocumentLocator(Locator locator)
	{}


	private void setSystemId(InputSource source) throws MalformedURLException
	{
	}


	public void startDocument() throws SAXException
	{
		// The root stays at the bottom of the stack for the whole parse.
		m_stack.push(m_root);
	}


	public void endDocument() throws SAXException
	{}


	public void startElement(String namespaceURI, String localName,
							 String qName, Attributes atts)
			throws SAXException
	{
		try
		{
			handleStartElement(qName, atts);
		}
		catch (AgoException ex)
		{
            throw new SAXException(ex);
		}
	}


	public void endElement(String namespaceURI, String localName,
						   String qName) throws SAXException
	{
		try
		{
			handleEndElement(qName);
		}
		catch (AgoException ex)
		{
            throw new SAXException(ex);
		}
	}

	
	public void startPrefixMapping(String prefix, String uri)
			throws SAXException
	{}

	public void endPrefixMapping(String prefix) throws SAXException
	{}


	public void skippedEntity(String name) throws SAXException
	{}


	/**
	 * Handles character data within elements.
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		try
		{
			handleCharacters(ch, start, length);
		}
		catch (AgoException ex)
		{
            throw new SAXException(ex);
		}
	}


	public void ignorableWhitespace(char[] ch, int start, int length)
			throws SAXException
	{ characters(ch, start, length); }


	public void processingInstruction(String target, String data)
			throws SAXException
	{}


	public void warning(SAXParseException exception) throws SAXException
	{ System.out.println("XML Warning: " + getExceptionMessage(exception)); }
	

	public void error(SAXParseException exception) throws SAXException
	{ System.out.println("XML Error: " + getExceptionMessage(exception)); }
	

	public void fatalError(SAXParseException exception) throws SAXException
	{
		String msg = getExceptionMessage(exception);
		
		// The actual exception is inside the SAXParseException.
		Exception ex = exception;
		if (exception.getException() != null) ex = exception.getException();
		
		// The nested cause is kept when there is one, with the location text built from the outer
		// exception.
		m_error = new AgoException(ex, msg);
	}


	private class PropertyDesc
	{
		String name;
		String type;
		StringBuffer text = new StringBuffer();
		Object data;
		boolean ready;
	}


	private void handleStartElement(String name, Attributes atts)
			throws AgoException
	{
		// Only one PropertyDesc exists and it is pushed by identity, so a property on top of the
		// stack means we are inside a property body. Only EL children are allowed there, which
		// also means properties never nest and the single descriptor is never overwritten
		// mid-property. A stack of size two or less means the property sits directly under the
		// root.
		if (m_stack.peek() == m_propertyDesc &&
			name.equalsIgnoreCase("el") == false)
		{
			// A property may contain only EL elements.  Without a DTD
			// at the root level, the likely cause is a missing DOCTYPE.
			if (!m_catalog.foundDTD() && m_stack.size() <= 2)
			{
				throw new AgoException("Element '" + m_propertyDesc.name +
										"' is a property, and cannot " +
										"contain the child element '" + name +
										"'. Make sure the XML file " +
										"includes the correct DOCTYPE " +
										"declaration. See the " +
										"documentation for " +
										"more information.");
			}
			else
			{
				throw new AgoException("Element '" + m_propertyDesc.name +
										"' is a property, and cannot " +
										"contain the child element '" + name +
										"'. Make sure the elements' names " +
										"are correct.");
			}
		}
		if ((startsWithObj(name) || hasIsObjectAttribute(atts)))
		{
			m_propertyOrElementStack.push(Boolean.TRUE);
			String metatype = "";
			if (startsWithObj(name))
			{
				// we found a name of the form obj or OBJ_<metatype>.
				// The metatype is included in the element's name (e.g. <OBJ_gun>).
				//n.b. metatype optional for obj, but not for OBJ_<metatype>
				int chop = "obj".length();
				// "obj" gives chop 3 and an empty metatype. "OBJ_gun" gives chop 4, skipping the
				// underscore, and yields "gun".
				if (name.length() > chop) ++ chop;// chop off following '_' unless it's <obj>
				metatype = name.substring(chop);
			}
			else
			{
				// Objects marked only by isObject="true" use the element name as the metatype.
				metatype = name;
			}
			// An empty metatype can only come from a bare <obj>. It then falls back to the
			// metatype attribute, which may be absent and so null.
			if (metatype.equals("")) 
			{
				String metatypee = atts.getValue("metatype");
				metatype = metatypee;
			}
			String classname = atts.getValue("classname");
			// Create the metadata object for the element's classname.
			AgMetaData metaChild = AgMetaData.createMetaData(classname);
			// preparse runs before the object is linked and filled. postparse runs at its end tag.
			metaChild.preparse(m_arg);
			metaChild.setType(metatype);
			TreeNode treeNodeParent = (TreeNode) m_stack.peek();
			// make this metadata a child of the parent
            treeNodeParent.appendTail(metaChild);
			// Now descend into the metadata we just created, to
			// process its children.
			m_stack.push(metaChild);
		}
		else
		{
			// starting a propertyelement not object
			if (name.equalsIgnoreCase("el"))
			{
				// ---------------------------------------- elpart
				m_propertyOrElementStack.push(Boolean.FALSE);
				// Each EL starts with empty text, so values from earlier EL elements never leak
				// into this one.
				m_propertyDesc.text.setLength(0);
				m_propertyDesc.ready = true;
			}
			else
			{
				// ---------------------------------------- propertypart
				m_propertyOrElementStack.push(Boolean.FALSE);
				String type = (atts != null) ?
							   atts.getValue("type") :
							   null;
				// If no type given, use String.
				if (type == null) type = "String";

				// If it's a <metaprop> element, then the real name is
				// in the name attribute.  (e.g. <metaprop name="foo">
				if (name.equalsIgnoreCase(PROPERTY))
				{ name = atts.getValue(NAME); }

				// With transfer_encoding="base64", a ByteArray becomes Base64Type. The whole body
				// is then decoded as one scalar value instead of a list of EL bytes, and
				// isArrayType() no longer matches it.
				if (type.equalsIgnoreCase("ByteArray"))
				{
					// Check if we should decode the byte array
					String transferEncoding =
							atts.getValue("transfer_encoding");
					if ("base64".equalsIgnoreCase(transferEncoding))
					{ type = BASE64; }
				}

				m_propertyDesc.name = name;
				m_propertyDesc.type = type;
				m_propertyDesc.text.setLength(0);
				// An array starts out not ready, so text outside an EL is rejected. Each EL sets
				// ready for the length of its own body. A scalar property accepts text at once.
				if (isArrayType())
				{
					m_arrayList.clear();
					m_propertyDesc.data = m_arrayList;
					m_propertyDesc.ready = false;
				}
				else
				{
					m_propertyDesc.data = null;
					m_propertyDesc.ready = true;
				}
				m_stack.push(m_propertyDesc);
			}
		}
	}


	private void handleCharacters(char[] ch, int start, int length)
			throws AgoException
	{
		if (!readyForProperty(ch, start, length)) return;
		// SAX may split one text run across several characters() calls, so the text is appended
		// here, not replaced.
		m_propertyDesc.text.append(ch, start, length);
	}


	private void handleEndElement(String name) throws AgoException
	{
		// An obj or OBJ_<metatype> end tag is decided by its name alone. Any other end tag uses
		// the flag pushed by its start tag: TRUE for an object, FALSE for a property or EL.
		if (startsWithObj(name) ||
			m_propertyOrElementStack.pop() == Boolean.TRUE)
		{
			// Pop the AgMetaData object (or obj_<metatype> object)
			// and process the subvalue. 
			// This involves marking it as done with
			// parsing and removing any data cached during the parse.
			AgMetaData meta = (AgMetaData) m_stack.pop();
			meta.postparse(m_arg);
			m_atts = null;
		}
		else
		{
			if (name.equalsIgnoreCase("el"))
			{
				// Each EL adds one list entry. Clearing ready makes non-whitespace text between EL
				// elements an error.
				storePropertyElementValue();
				m_propertyDesc.ready = false;
			}
			else
			{
				// A property has finished.  Pop the descriptor, and
				// set it in the metadata.
				m_stack.pop();

				// If an EL element was used, we already stored the data.
				// If not, we have to store the data.
				if (!isArrayType())
				{ 
					storePropertyElementValue(); 
				}
				Object value = null; 
				try
				{
					value = getFinalPropertyValue();
				}
				catch (IOException e)
				{
					throw new AgoException(e, e.getMessage());
				}
				// With the descriptor popped, the top of the stack is the metadata object that
				// owns this property.
				AgMetaData meta = (AgMetaData) m_stack.peek();
				meta.setValue(m_propertyDesc.name, value);
			}
		}
	}


	private boolean startsWithObj(String name)
	{ return name.equalsIgnoreCase("obj") || StringMisc.startsWithIgnoreCase(name,"obj_"); }

	private boolean hasIsObjectAttribute(Attributes atts)
	{
		String isObject = atts.getValue("isObject");
		return ((isObject != null) &&
				( isObject.equals("true") || isObject.equalsIgnoreCase("true")));
	}

	private Object getFinalPropertyValue() throws IOException
	{
		String type = m_propertyDesc.type;
		Object value = m_propertyDesc.data;
		if (type.equalsIgnoreCase("StringArray"))
		{
			ArrayList list = m_arrayList;
			String[] array = new String[m_arrayList.size()];
			m_arrayList.toArray(array);
			value = array;
		}
		else if (type.equalsIgnoreCase("IntegerArray"))
		{
			ArrayList list = m_arrayList;
			int size = list.size();
			int[] array = new int[size];
			for (int i = 0; i < size; ++i)
				array[i] = ((Integer)list.get(i)).intValue();
			value = array;
		}
		else if (type.equalsIgnoreCase("ByteArray"))
		{
			ArrayList list = m_arrayList;
			int size = list.size();
			byte[] array = new byte[size];
			for (int i = 0; i < size; ++i)
				array[i] = ((Integer) list.get(i)).byteValue();
			value = array;
		}

		return value;
	}


	private void storePropertyElementValue() throws AgoException
	{
		// We're currently in an <EL> element, at the end tag.
		// Primitive elements are simpler than objects.  We can
		// treat all arrays as one data type until we're done
		// with each element.  For object we have to keep the
		// AgMetaDatas separate until the end because of the issues
		// pointed out in ElemStream.   Each element stores a 
		// value in the property descriptor's data member, and 
		// we apply that data by setting it in the AgMetaData when
			// we get the PROPERTY element's ending tag.
		String type = m_propertyDesc.type;
		String text = m_propertyDesc.text.toString();
		if (type.equalsIgnoreCase("String"))
		{
			// Always store the data, even if the element's value was
			// null.  Note that String can have either an empty body  
			// (<p></p>) or an <el></el> element.
			if (text == null) text = "";
			m_propertyDesc.data = text;
		}
		else if (type.equalsIgnoreCase("Integer"))
		{
			Integer value = new Integer(text.trim());
			m_propertyDesc.data = value;
		}
		else if (type.equalsIgnoreCase("Long"))
		{
			Long value = new Long(text.trim());
			m_propertyDesc.data = value;
		}
		else if (type.equalsIgnoreCase("Double"))
		{
			Double value = new Double(text.trim());
			m_propertyDesc.data = value;
		}
		else if (type.equalsIgnoreCase("Boolean"))
		{
			Boolean value = Misc.getBoolean(
					text.trim().equalsIgnoreCase("true"));
			m_propertyDesc.data = value;
		}
		else if (type.equalsIgnoreCase("StringArray"))
		{
			// Be sure to include the actual value, even if it was "".
			if (text == null) text = "";
			ArrayList list = m_arrayList;
			list.add(text);
		}
		else if (type.equalsIgnoreCase("IntegerArray") ||
				 type.equalsIgnoreCase("ByteArray"))
		{
			Integer value = new Integer(text.trim());
			ArrayList list = m_arrayList;
			list.add(value);
		}
		else if (type.equalsIgnoreCase(BASE64))
		{
			byte[] value = readBase64(text);
			m_propertyDesc.data = value;
		}
		else if (type.equalsIgnoreCase("Color"))
		{
			// The text is read as hex RGB: "FF0000" gives 16711680, which is red.
			int dec = Integer.parseInt(text.trim(), 16);
			Color value = new Color(dec);
			m_propertyDesc.data = value;
		}
		else if (type.equalsIgnoreCase("SerializedObject"))
		{
			byte[] byteArray = readBase64(text);
			try
			{
				m_propertyDesc.data =
					AgMetaData.deserializeObject(byteArray);
			}
			catch (IOException e)
			{
				throw new AgoException(e, e.getMessage());
			}
		}
		else
		{
			throw new RuntimeException("Unknown type: " + type);
		}
	}


	private byte[] readBase64(String text) throws AgoException
	{
		ByteBufferInputStream in = new ByteBufferInputStream(text);
		ByteBufferOutputStream out = new ByteBufferOutputStream();
		try
		{
			Base64Decoder dec = new Base64Decoder(in, out);
			dec.process();
			return out.toByteArray();
		}
		catch (IOException ex)
		{
			Assert.exception(ex, "readBase64 got IOException");
		}
		catch (Base64FormatException ex)
		{
			throw new AgoException(ex, "The Base 64 encoded value was invalid. ");
		}
		return null;
	}


	private boolean readyForProperty(char[] ch, int start, int length)
			throws AgoException
	{
		Object top = m_stack.peek();
		if (top != m_propertyDesc)
			return nopeNotReadyForProperty(ch, start, length, "");

		if (!m_propertyDesc.ready)
		{
			return nopeNotReadyForProperty(ch, start, length,
					" (Array elements must be inside <EL> tags.)");
		}

		return true;
	}


	// Comment: Any given character span (ch, start, length) is
	// associate with the most recent SAX start element.
	//
	// Note that we won't get notified for an element with an empty body.
	// E.g.  <p></p> won't produce a characters() event.
	private boolean nopeNotReadyForProperty(char[] ch, int start, int length,
			String msg)
			throws AgoException
	{
		// Whitespace between elements is ignored; any other
		// character data here is an error.

		if (isWhitespace(ch, start, length)) return false;

		throw new AgoException("Unexpected character data: '" +
										 new String(ch, start, length) + "'." +
										 msg);
	}


	private boolean isWhitespace(char[] ch, int start, int length)
	{
		for (int i = 0; i < length; ++i)
		{
			char c = ch[start + i];
			// Only space, tab, LF and CR count. A zero-length span counts as whitespace.
			if (c != ' ' && c != '\t' && c != '\n' && c != '\r') return false;
		}

		return true;
	}


	private boolean isArrayType()
	{
		String type = m_propertyDesc.type;
		return (type.equalsIgnoreCase("StringArray") ||
				type.equalsIgnoreCase("IntegerArray") ||
				type.equalsIgnoreCase("ByteArray"));
	}


	/**
	 * The format of the message includes the location
	 * of the error in the hope that the error messages
	 * will be meaningful.
	 */
	private String getExceptionMessage(SAXParseException exception)
	{
		String publicId = exception.getPublicId();
		String systemId = exception.getSystemId();
		int lineNumber = exception.getLineNumber();
		int columnNumber = exception.getColumnNumber();

		// Guard against these optional values being missing.
		String location = "";
		if (publicId != null) location +=  " '" + publicId + "'";
		if (systemId != null) location += " '" + systemId + "'";
		// SAX uses -1 for an unknown line or column.
		if (lineNumber != -1) location += " line " + lineNumber;
		if (columnNumber != -1) location += " column " + columnNumber;

		// The actual exception is inside the SAXParseException.
		// Usually, an AgoException is InSide the SAXParseException.
		Exception ex = exception;
		if (exception.getException() != null) ex = exception.getException();

		// Be sure that there is a meaningful message.
		String msg = ex.getMessage();
		if (msg == null)
		{
			msg = "An XML error occurred: " + ex.getClass().getName() + ".";
		}

		// Add location information to the exception message.
		if (location.length() > 0)
		{ msg += " Error location:" + location; }

		return msg;
	}


	private Stack m_stack = new Stack();
	private Stack m_propertyOrElementStack = new Stack();
	private Object m_arg;
	private DTDCatalog m_catalog;

	// When we first enter a <PROPERTY> element, we create
	// a data descriptor so we can store property data between
	// the property's start and it's end tag.  This is used
	// to store the current property's data while it is still
	// being collected.
	private PropertyDesc m_propertyDesc = new PropertyDesc();
	private ArrayList m_arrayList = new ArrayList();
	private AttributeList m_atts = null;
	

	// ===============================================================
	//	This stuff is used for unit testing.


	/**
	 * These are used for timing tests.
	 */
	private static final String[] PARSERS = {
		"com.sun.xml.parser.Parser",
		"com.ibm.xml.parsers.SAXParser",
		"com.jclark.xml.sax.Driver"
	};
	private static long[] m_times = new long[PARSERS.length];
	private static long[] m_times2 = new long[PARSERS.length];


	public static void main(String[] args)
	{
		try
		{
		    AGC.initFromApplication(null,null,args);
			parse(args);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	private static void parse(String[] args) throws Exception
	{
		AgoCmdLine cmdline = AgoCmdLine.getCmdLine(args, "vq?", "");

		if (cmdline.getArgCount() == 0 || cmdline.hasSwitch('?'))
		{
			System.out.println("Usage: java com.syrorio.shr.xml.MetaXMLParser [options] fileOrDir");
			System.out.println("     -v: validate");
			System.out.println("     -q: quiet mode (don't print AgMetaData results)");
			System.out.println("     fileOrDir: XML file, or directory of XML files to read");
		}

		File file = new File(cmdline.getArgString(0));

		boolean validate = cmdline.hasSwitch('v');
		MetaXMLParser p = new MetaXMLParser("org.apache.xerces.parsers.SAXParser");
		// Validation can be turned on only through this field. The constructors leave it false.
		p.m_validate = validate;
		boolean quiet = cmdline.hasSwitch('q');
		if (file.isFile())
		{
			parse(p, file, quiet, validate);
		}
		else
		{
			File[] list = file.listFiles();
			for (int i = 0; i < list.length; ++i)
			{
				// In directory mode, only files ending in ".xml" are read.
				if (list[i].getName().endsWith(".xml"))
					parse(p, list[i], quiet, validate);
			}
		}
	}


	private static void parse(MetaXMLParser p, File file, boolean quiet, boolean validate)
			throws Exception
	{
		if (validate)
			System.out.println("Validating " + file + ".\n");
		else
			System.out.println("Reading " + file + " without validation.\n");
			InputStream in = new FileInputStream(file);
			p.init(in, null, file);
			AgMetaData m = p.getMetaData(null);
			in.close();
			if (!quiet) m.DEBUGDump();
	}


	// Times each parser repeatedly.  The first total includes every run;
	// the second leaves out each parser's first run, which carries the
	// startup overhead.
	private static void timeTest(String[] args) throws Exception
	{
		if (args.length == 0)
		{
			for (int i = 0; i < PARSERS.length; ++i)
				System.out.println(PARSERS[i]);
			System.exit(0);
		}

		if (args.length == 1)
		{
			for (int j = 0; j < 20; ++ j)
			{
				System.out.println();
				for (int i = 0; i < PARSERS.length; ++i)
					timeTest(args[0], i);
			}
			System.exit(0);
		}

		timeTest(args[0], Integer.parseInt(args[1]));
		System.exit(0);
	}


	private static void timeTest(String file, int parser)
		throws Exception
	{
		String parserName = PARSERS[parser];
		InputStream in = null;
		if (file.endsWith(".xml"))
		{
			in = new FileInputStream(file);
		}
		else
		{
			// A non-XML file is loaded and turned into XML in memory, so the timed part measures
			// only the parse.
			AgMetaData x = MetaDataParser.fromFileNE(file);
			AgByteBuffer buf = MetaDataStreamer.toByteBuffer(x, null, MetaDataStreamer.TO_XML);
			in = new ByteBufferInputStream(buf);
		}
		// Collecting first makes a collection during the timed run less likely.
		System.gc();
		long time = System.currentTimeMillis();
		MetaXMLParser p = new MetaXMLParser(parserName);
		p.init(in, null, new File(file));
		p.getMetaData(null);
		in.close();
		time = System.currentTimeMillis() - time;

		// A parser's first run adds only to m_times. m_times2 sums the later runs.
		if (m_times[parser] != 0)
			m_times2[parser] += time;

		m_times[parser] += time;

		System.out.println(
				parserName + "\t" +
				" " + time + "\t " +
				m_times[parser] + "\t " +
				m_times2[parser]);
	}

	// ===============================================================
}
