/*
 * Detects the format of a metadata stream from its leading bytes, then hands the stream to a
 * binary, text or reflectively loaded XML parser. Entry points for streams, strings, resources,
 * files and URLs all funnel into the six-argument parseStream. Detection reads byte by byte into
 * an AgByteBuffer: first a parallel prefix match against four header lines, then, if none matched,
 * XML probes that rewind the buffer and read on from the stream as needed, so every consumed byte
 * stays recorded and can be passed on. The variants ending in NE, fromResource and fromString
 * catch every exception, print it and return null, while the others let errors propagate.
 * processIncludes expands INCLUDE nodes of a parsed tree in place, and main prints a file or URL's
 * metadata as text or XML.
 */
package com.syrorio.rt.util;

import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class MetaDataParser
{
	// The XML parser is loaded by name so that this class compiles
	// without the XML parser being present.
	private static final String XML_PARSER_CLASS = "com.syrorio.shr.xml.MetaXMLParser";


	/**
	 * Returns null when failOnUnknown is set and no format is recognized; otherwise unrecognized
	 * data is parsed as text. asteriskForStringEval reaches only the XML parser, and the file and
	 * URL entry points pass the File or the original URL there.
	 */
	public static AgMetaData parseStream( InputStream istr, TreeNode attachToForPathEval, 
										  Object asteriskForPathEval,
										  String encoding, boolean failOnUnknown,
										  Object asteriskForStringEval ) 
			throws MalformedMetaDataException, IOException, AgoException
	{

		// These indices double as matchID values that pick the switch cases below, so their order
		// must stay in step with those cases.
		int stringTable1 = 0;  // used to check for meta data in binary format.
		int stringTable2 = 1;
		int stringTable3 = 2;
		int stringTable4 = 3;
		int unknown      = -1;

		int numStringTables = 4;

		// Detection below calls read() once per byte, so a buffered wrapper is added when
		// StreamHelper asks for one.
		if (StreamHelper.shouldBuffer(istr))
			istr = new BufferedInputStream( istr );
 
		String[] stringTables = new String[numStringTables];
		// Each header ends in CR LF, so when a header matches, istr is left positioned just past
		// the whole header line.
		stringTables[stringTable1] = "/MetaBinary/" + (char) 13 + (char) 10;                 // used to check for meta data in binary format.
		stringTables[stringTable2] = "// MetaDataStreamer output" + (char) 13 + (char) 10;   // streaming meta data header.
		stringTables[stringTable3] = "// AgMetaText 2.0" + (char) 13 + (char) 10;    		 // recognize meta data in text format.
		stringTables[stringTable4] = "// AgMetaText Version C" + (char) 13 + (char) 10;		 // recognize meta data in text format.


		// Create hooks as to whether or not a string comparison failed in one of the string tables above.
		// A "nibble" approach was implemented for the comparison.  That is, first compare the first byte 
		// to all entry's first bytes in each string table, then the second byte, 
		// and so on until a match is found or all comparisons fail.

		int matchPosition = 0;
		// failures counts tables ruled out; once it reaches numStringTables no header can match
		// and reading stops early.
		int failures = 0;
		boolean[] failureBits = new boolean[numStringTables];
		int matchID = unknown;  // denotes which meta data format was detected -- initally -1 denotes "unknown".

		// We throw read data into a byte array read buffer in case we need to write the data back
		// out for an XML parser.
		AgByteBuffer readData = new AgByteBuffer();
		int b;
		// Iterate through streams, checking for nibble string matches. If we've reached the length
		// of at least one of the strings, then we've got a match!
		l1: while ((b = istr.read()) != -1)
		{
			readData.write((byte)b);
			for (int i = 0; i < stringTables.length; i++)
			{
				if (failureBits[i])
					continue;
				// Compares the current byte with the same position in every table still in play.
				// For input beginning "// AgMetaText 2.0", table 0 drops out on the second byte,
				// table 1 at the 'A' after "// ", and table 3 at the '2' where it expects 'V'.
				// Table 2 then runs on to its final LF, giving matchID 2.
				if (stringTables[i].charAt(matchPosition) != b)
				{
					failureBits[i] = true;
					if (++failures == numStringTables)
					{
						break l1;
					}
				}
				// When matchPosition reaches a table's last index, that table's index becomes
				// matchID and reading stops.
				if (matchPosition == (stringTables[i].length() - 1))
				{
					matchID = i;
					break l1;
				}
			}
			matchPosition++;
		}

		// A special test here to see if the meta data is in an XML format.
		if (matchID == -1 && isXML( readData, istr ) )
		{
			// 4 selects the XML case, which has no entry in stringTables.
			matchID = 4;
		}

		InputStream actualInStream = istr;
		if (matchID == -1)
		{
			if (failOnUnknown)
			{
				// fromURLWithInfo passes this null on as element 0 of its result array.
				return null;
			}
			else
			{
				// Unrecognized data goes to the text parser in its table-3 mode, but through a
				// NibbledInputStream built from every byte consumed so far, including those read
				// by isXML, because istr has already moved past them.
				actualInStream = new NibbledInputStream(istr, readData.toByteArray(), readData.size() );
				matchID = 3;
			}
		}

		switch (matchID)
		{
			case 0: // binary data
				actualInStream.read();  // Skip the byte following the header line.
				MetaBinaryParser mbp = new MetaBinaryParser( actualInStream, attachToForPathEval );
				return mbp.getMetaData( asteriskForPathEval );

			case 1: // streaming meta data
			case 2: // older meta data
			case 3: // Normal text meta data
				// A null encoding means the platform default charset.
				InputStreamReader reader = ( encoding == null 
											 ? new InputStreamReader( actualInStream ) 
											 : new InputStreamReader( actualInStream, encoding));
				BufferedReader    br  = new BufferedReader( reader );
				// matchID tells MetaTextParser which header variant was seen; for 1, 2 and a
				// matched table 3, istr has already consumed the header line.
				MetaTextParser    mtp = new MetaTextParser( br, attachToForPathEval, matchID );
		
				return mtp.getMetaData( asteriskForPathEval ); 
			case 4: // XML -- instantiate the MetaXMLParser class with reflection
			// matchID is always between 0 and 4 by this point, so default is reached only together
			// with case 4.
			default:
				AgiMetaDataParser xmlParseer;
				try
				{
					// Loaded by name; any Throwable here, such as a missing class or a failing
					// newInstance, is rethrown as an AgoException.
					Class xmlParser = Class.forName( XML_PARSER_CLASS );
					xmlParseer = (AgiMetaDataParser) xmlParser.newInstance();
				}
				catch (Throwable t)
				{
					throw new AgoException(t, UtilStrings.getIC().buildMessage(UtilStrings.ERR_LOADING_XML_CLASS, XML_PARSER_CLASS, null));
				}
				// actualInStream is still istr here, so the bytes consumed during detection are
				// passed alongside it, since istr is already past them.
				xmlParseer.init( new NibbledInputStream( actualInStream, readData.toByteArray(), readData.size() ), 
								 attachToForPathEval, asteriskForStringEval );
				return xmlParseer.getMetaData( asteriskForPathEval );
		}

	}
	
	// Leading bytes of "<?xml" in various encodings. The first entry of each row is
	// the number of bytes to compare.
	private static final int[][] XML_STRINGS =
		{
			/* no BOM, 8 bit         */ { 5,   0x3C3F786D, 0x6C000000 },
			/* UTF-16 BE w/ FEFF     */ {12,   0xFEFF003C, 0x003F0078, 0x006D006C },
			/* UTF-16 LE w/ FFFE     */ {12,   0xFFFE3C00, 0x3F007800, 0x6D006C00 },
			/* UTF-16 BE, no BOM     */ {10,   0x003C003F, 0x0078006D, 0x006C0000 },
			/* UTF-16 LE, no BOM     */ {10,   0x3C003F00, 0x78006D00, 0x6C000000 },
			/* UCS-4 big byte-order  */ {20,   0x0000003C, 0x0000003F, 0x00000078, 0x0000006D, 0x0000006C },
			/* UCS-4 little byte-order */ {20, 0x3C000000, 0x3F000000, 0x78000000, 0x6D000000, 0x6C000000 },
			/* UCS-4 unusual order 1 */ {20,   0x00003C00, 0x00003F00, 0x00007800, 0x00006D00, 0x00006C00 },
			/* UCS-4 unusual order 2 */ {20,   0x003C0000, 0x003F0000, 0x00780000, 0x006D0000, 0x006C0000 },
            /* EBCDIC */              { 5,   0x4C6FA794, 0x93000000 }
		};

	/**
	 * Tries each fixed prefix in XML_STRINGS, then the looser checks that allow leading whitespace
	 * before '<' in 8-bit or 16-bit data, stopping at the first success. Every probe starts again
	 * at the buffer's beginning, so bytes pulled by an earlier probe are reused, not read again.
	 */
	private static boolean isXML( AgByteBuffer readData, InputStream strm ) 
					throws IOException 
	{
		for (int i = 0; i < XML_STRINGS.length; i++)
			if (checkXML( readData, strm, XML_STRINGS[i] ))
				return true;

        if (checkUtf8XML(readData, strm))
            return true;
        else if (checkUtf16XML(readData, strm))
            return true;
		
		return false;
	}

	// Checks a list of bytes we care about ... just let me call read.
	private static boolean checkXML( AgByteBuffer readData, InputStream strm, int[] chars ) 
							throws IOException
	{
		// rewind just in case on be sure.
		readData.seek( 0 );
		int nbytes = chars[0];
		for (int i = 0; i < nbytes; i++)
		{
			// Byte i of the pattern is byte i % 4, counted from the high end, of chars[i / 4 + 1];
			// for i = 5 that is the second-highest byte of chars[2]. End of data arrives as -1,
			// which the cast turns into 0xFF before comparing.
			if (getNthByte( chars[(i / 4) + 1], (i % 4) ) != (byte) readByte( readData, strm ))
				return false;
		}
		return true;
	}

	/**
	 * True when the first byte that is not space, tab, LF or CR is '<'; any other byte, or
	 * reaching the end first, gives false.
	 */
	private static boolean checkUtf8XML(AgByteBuffer readData, InputStream strm)
		throws IOException
	{
        int iChar;

		// rewind just in case on be sure.
		readData.seek(0);
        while ((iChar = readByte( readData, strm )) != -1)
        {
            if ((iChar == 0x20) ||  // Space
                (iChar == 0x09) ||  // Tab
                (iChar == 0x0a) ||  // Line feed
                (iChar == 0x0d))    // Carraige Return
                continue;

            if ((iChar == 0x3C)) // < in utf-8
                return true;

            break;
        }
      
        return false;
    }

    /**
     * Same test over 16-bit units read high byte first, accepting both byte orders: byte-order
     * marks and whitespace in either order are skipped, and '<' in either order returns true.
     * Reaching the end first, including a lone trailing byte, gives false.
     */
    private static boolean checkUtf16XML(AgByteBuffer readData, InputStream strm) 
        throws IOException
    {
        int iChar;

		// rewind just in case on be sure.
		readData.seek(0);
        while ((iChar = read2Bytes(readData, strm)) != -1)
        {
            if ((iChar == 0xfffe) || // Little Endian
                (iChar == 0xfeff) || // Big Endian
                (iChar == 0x0020) || // Space
                (iChar == 0x2000) || // Space
                (iChar == 0x0009) || // Tab
                (iChar == 0x0900) || // Tab
                (iChar == 0x000a) || // Line feed
                (iChar == 0x0a00) || // Line feed
                (iChar == 0x000d) || // Carraige Return
                (iChar == 0x0d00)) // Carraige Return
                continue;

            if (iChar == 0x3C00) // < in UTF-16, smallEndian
                return true;
            if (iChar == 0x003C) // < in UTF-16, BigEndian
                return true;

            break;
        }
        return false;
    }

	/**
	 * n counts from the most significant byte, so the shift is 24, 16, 8 or 0 for n of 0 to 3; for
	 * chunk 0x11223344 and n = 1 the result is 0x22. The final cast drops any sign bits the right
	 * shift copies in when n is 0.
	 */
	private static byte getNthByte( int chunk, int n )
	{
		int shift = (3 - n) * 8;
		return (byte) ((chunk & (0xff << shift)) >> shift);
	}

	// This reads byte-by-byte and caches.  Used in interrogating streams to determine
	// the type.
	private static int readByte( AgByteBuffer readData, InputStream strm )
			throws IOException
	{
		int ret = readData.read();
		if (ret == -1)
		{
			// The stream is read only once the buffer is exhausted, and each byte taken from it is
			// appended to readData. This keeps every byte detection consumes available to later
			// probes after seek(0) and to NibbledInputStream.
			if ((ret = strm.read()) != -1)
			{
				readData.write(ret);
				readData.read();
			}
		}
		return ret;
	}

    /**
     * Combines two bytes high byte first, so 0x3C followed by 0x00 gives 0x3C00. Returns -1 if
     * either byte is missing.
     */
    private static int read2Bytes( AgByteBuffer readData, InputStream strm )
        throws IOException
    {
        int ret;
        if ((ret = readByte( readData, strm )) == -1)
            return ret;
        ret <<= 8;
        int temp;
        if ((temp = readByte( readData, strm )) == -1)
            return -1;
        
        return ret | temp;
    }

	public static AgMetaData parseStream( InputStream istr, TreeNode attachToForPathEval, 
										  String encoding,
										  boolean failOnUnknown ) 
			throws MalformedMetaDataException, IOException, AgoException
	{
		return parseStream( istr, attachToForPathEval, null, encoding, failOnUnknown, null );
	}

	/**
	 * failOnUnknown is false here, so unrecognized data is parsed as text instead of giving null.
	 */
	public static AgMetaData parseStream( InputStream istr, TreeNode attachToForPathEval, 
										  String encoding ) 
			throws MalformedMetaDataException, IOException, AgoException
	{
		return parseStream( istr, attachToForPathEval, null, encoding, false, null );
	}

	public static AgMetaData fromResource( AgoRsrcMgr mgr, String metaDataResName ) 
	{	
		return fromResource( mgr, metaDataResName, null );
	}

	public static AgMetaData fromResource( AgoRsrcMgr mgr, String metaDataResName, TreeNode attachTo ) 
	{	
		AgMetaData metaDataResult = null;

		try
		{
			InputStream istr = mgr.getRsrcDataStream( metaDataResName );
			// A resource the manager cannot supply is turned into an exception, so it is printed
			// by the same catch as parse errors and null is returned.
			if (null == istr)
				throw new FileNotFoundException();
			metaDataResult = MetaDataParser.parseStream( istr, attachTo, null );
		}
		catch (Exception ex)
		{
            System.err.println(UtilStrings.getIC().buildMessage(UtilStrings.ERR_LOADING_METADATA_FROM_FILE, mgr.getClassBase()+metaDataResName, ex.toString()));
            AGC.printStackTrace( ex );
		}

		return metaDataResult;	
	}

	public static AgMetaData fromStreamNE( InputStream istr ) 
	{
		return fromStreamNE( istr, null );
	}

	/**
	 * Prints and swallows every exception and returns null; this method does not close istr.
	 */
	public static AgMetaData fromStreamNE( InputStream istr, TreeNode attachTo ) 
	{
		AgMetaData returnVal = null;
		try
		{
			returnVal = parseStream( istr, attachTo, null );
		}
		catch (Exception ex)
		{
			System.err.println(UtilStrings.getIC().buildMessage(UtilStrings.ERR_LOADING_METADATA_FROM_STREAM, istr.toString(), ex.toString()));
            AGC.printStackTrace( ex );
		}
		return returnVal;
	}
	
	/**
	 * Parse errors propagate; the string's stream is closed either way, and close errors are
	 * ignored.
	 */
	public static AgMetaData fromStringEx( String xmlstr, TreeNode attachTo ) throws Exception
	{
		InputStream strm = StreamHelper.getInputStream( xmlstr );
		try
		{
			return MetaDataParser.parseStream( strm, attachTo, null );
		}
		finally
		{
			try 
			{
				if (null != strm)
					strm.close();
			}
			catch  (IOException ioe) 
			 {}
		}
	}

	/**
	 * Like fromStringEx, but every exception is printed and null is returned; the finally block
	 * closes the stream before either return completes.
	 */
	public static AgMetaData fromString( String xmlstr, TreeNode attachTo )
	{
		InputStream strm = StreamHelper.getInputStream( xmlstr );

		try
		{
			return MetaDataParser.parseStream( strm, attachTo, null );
		}
		catch (Exception ex)
		{
			System.err.println(UtilStrings.getIC().buildMessage(UtilStrings.ERR_LOADING_METADATA_FROM_STREAM, strm.toString(), ex.toString()));
            AGC.printStackTrace( ex );
		}
		finally
		{
			try 
			{
				if (null != strm)
					strm.close();
			}
			catch  (IOException ioe) 
			 {}
		}
		return null;
	}

	public static AgMetaData fromStream( InputStream istr )
			throws MalformedMetaDataException, IOException, AgoException
	{
		return MetaDataParser.parseStream( istr, null, null );
	}

	public static AgMetaData fromStream( InputStream istr, TreeNode attachTo )
		throws MalformedMetaDataException, IOException, AgoException
	{
		return MetaDataParser.parseStream( istr, attachTo, null );
	}

	public static AgMetaData fromURL( URL inURL )
					throws MalformedMetaDataException, IOException, AgoUnrecoverableSystemException,
						   AgoSecurityException, AgoException
	{
		// The null binds to the TreeNode overload, since a boolean parameter cannot take null.
		return fromURL( inURL, null );
	}

	public static AgMetaData fromURL( URL inURL, boolean failOnUnknownStream )
			throws MalformedMetaDataException, IOException, AgoUnrecoverableSystemException,
				   AgoSecurityException, AgoException
	{
		// Only element 0, the metadata, is kept; the header values in elements 1 and 2 are
		// dropped.
		return (AgMetaData) fromURLWithInfo( inURL, null, null, null, failOnUnknownStream )[0];
	}


	public static AgMetaData fromURL( URL inURL, TreeNode attachTo )
					throws MalformedMetaDataException, IOException, AgoUnrecoverableSystemException,
						   AgoSecurityException, AgoException
	{
		return (AgMetaData) fromURLWithInfo(inURL, attachTo, null)[0];
	}

	public static Object[] fromURLWithDate( URL inURL )
					throws MalformedMetaDataException, IOException, AgoUnrecoverableSystemException,
						   AgoSecurityException, AgoException
	{
		return fromURLWithDate( inURL, false );
	}

	/**
	 * The array holds the parsed metadata, the Last-Modified header and the content type, in that
	 * order.
	 */
	public static Object[] fromURLWithDate( URL inURL, boolean failOnUnknownStream )
			throws MalformedMetaDataException, IOException, AgoUnrecoverableSystemException,
				   AgoSecurityException, AgoException
	{
		return fromURLWithInfo(inURL, null, null, null, failOnUnknownStream);
	}

	public static Object[] fromURLWithInfo(URL url, TreeNode attachPoint, String lastMod )
				throws MalformedMetaDataException, IOException, AgoUnrecoverableSystemException,
					   AgoSecurityException, AgoException
	{
		return fromURLWithInfo( url, attachPoint, lastMod, null, false );
	}

	/**
	 * Built on first use from two ini settings as "param=value", then reused for every later
	 * http-style request.
	 */
	private static String m_binaryAccessModeString = null;
	public static Object[] fromURLWithInfo(URL inURL, TreeNode attachTo, String ifModifiedSince,
										   Object asteriskEvaluator, boolean failOnUnknown )
				throws MalformedMetaDataException, IOException, AgoUnrecoverableSystemException,
					   AgoSecurityException, AgoException
		{
			URLConnection conn = null;
			InputStream   strm = null;
			URL myURL = inURL;

			try
			{
				// Make sure this request starts as a binary request.
				String myProto = myURL.getProtocol();
				// startsWith also admits https and any other protocol beginning with http.
				if (myProto.startsWith("http"))
				{
					if (null == m_binaryAccessModeString)
						m_binaryAccessModeString = AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.AccessModeParam") + "="
													+ AGC.getStringFromIni("com.syrorio.srv.ambry.HTTP.AccessModeBinary");
					String urlStr = myURL.toString();
					String proto  = myURL.getProtocol();
					String host   = myURL.getHost();
					int    port   = myURL.getPort();
					String file   = myURL.getFile();
					if (urlStr.indexOf( '?' ) > 0)
						file += '&' + m_binaryAccessModeString;
					else
						file += '?' + m_binaryAccessModeString;
					// The URL is rebuilt with the handler AgoURLStreamHandlerFactory returns for
					// this protocol, so openConnection below goes through that handler.
					URLStreamHandler handler = AgoURLStreamHandlerFactory.getURLStreamHandler( myURL.getProtocol() );
					myURL = new URL( proto, host, port, file, handler );
				}

				// Slots: 0 parsed metadata, 1 Last-Modified header, 2 content type.
				Object arr[] = new Object[3];

				try
				{	
					conn = myURL.openConnection();
					conn.setDoInput( true );
                    if (null != ifModifiedSince)
				        conn.setRequestProperty("If-Modified-Since", ifModifiedSince);
					conn.setRequestProperty("Pragma", "no-cache");
					conn.setRequestProperty("Cache-Control", "no-cache");
					conn.connect();
					arr[1] = conn.getHeaderField( "Last-Modified" );
					arr[2] = conn.getContentType();
					strm = conn.getInputStream();
				}
				catch (FileNotFoundException ex)
				{
					// A missing resource shows up as FileNotFoundException from connect or
					// getInputStream and is rethrown with status 404, which callers can check.
					AgoUnrecoverableSystemException se = new AgoUnrecoverableSystemException( 
														ex, UtilStrings.getIC().buildMessage(UtilStrings.ERR_METADATA_NOT_FOUND, myURL.toString(), null));
					se.setStatus( 404 );
					throw se;
				}
	
				AgoURLHelper.checkForServerError( myURL, conn, strm, null, 26 );
	
				// The original inURL, not the rebuilt one carrying the access-mode parameter, goes
				// to the XML parser as asteriskForStringEval.
				arr[0] = MetaDataParser.parseStream( strm, attachTo, asteriskEvaluator, null, failOnUnknown,
													 inURL );	
				return arr;
	
			}
			finally
			{
				if (null != strm)
					strm.close();
			}
		}

		public static AgMetaData fromFileNE( String file )
		{
			return fromFileNE( file, null );
		}

		public static AgMetaData fromFileNE( String file, TreeNode attachTo ) 
		{
			return fromFileNE( file, attachTo, null, false );
		}

		/**
		 * Every failure is printed with the file name and gives null. AgoException messages are
		 * formatted by AgoException.getExceptionMessage, and all other exceptions by toString. The
		 * File itself is passed on as asteriskForStringEval.
		 */
		public static AgMetaData fromFileNE( String fileName, TreeNode attachToForPathEval, 
											 String encoding, boolean failOnUnknownFormat ) 
		{

			AgMetaData md = null;
			InputStream strm = null;
			try
			{
				File f = new File( fileName );
				strm = new FileInputStream( f );
				md = MetaDataParser.parseStream( strm, attachToForPathEval, null, encoding, failOnUnknownFormat, f );
			}
			catch (AgoException ex)
			{
				System.err.println(UtilStrings.getIC().buildMessage(UtilStrings.ERR_LOADING_METADATA_FROM_FILE, fileName, AgoException.getExceptionMessage(ex)));
                AGC.printStackTrace(ex);
                md = null;
			}
			catch (Exception ex)
			{
                System.err.println(UtilStrings.getIC().buildMessage(UtilStrings.ERR_LOADING_METADATA_FROM_FILE, fileName, ex.toString()));
                AGC.printStackTrace( ex );
                md = null;
			}
			finally
			{
				try 
				{
					if (null != strm)
						strm.close();
				}
				catch  (IOException ioe) 
				 {}
			}
			return md;
		}

		public static AgMetaData fromFile(String fileName )
			throws MalformedMetaDataException, IOException, AgoException
		{
			return fromFile( fileName, null );
		}

		public static AgMetaData fromFile(String fileName, TreeNode attachToForPathEval )
			throws MalformedMetaDataException, IOException, AgoException
		{
			return fromFile( fileName, attachToForPathEval, null, false );
		}

		/**
		 * Unlike fromFileNE, errors propagate to the caller; the stream is still closed in
		 * finally.
		 */
		public static AgMetaData fromFile(String fileName, TreeNode attachToForPathEval, 
										  String encoding, boolean failOnUnknownFormat )
			throws MalformedMetaDataException, IOException, AgoException
		{
			File f = new File( fileName );
			InputStream strm = null;
			try
			{
				strm = new FileInputStream( f );	
				return MetaDataParser.parseStream( strm, attachToForPathEval, null, encoding, failOnUnknownFormat, f );
			}
			finally
			{
				if (null != strm)
					strm.close();
			}
		}

		/**
		 * Replaces each INCLUDE node, at any depth, with the top-level nodes parsed from the file
		 * named by its Name value, resolved against the directory of file.
		 */
		public static void processIncludes(AgMetaData inDoc, File file )
		{

			AgMetaData mdl = inDoc.getFirstChild();
			while (null != mdl)
			{
				if (mdl.getType().equalsIgnoreCase("INCLUDE") )
				{
					AgMetaData include = mdl;
					String name = mdl.getStringValue( "Name" );
					AgMetaData incDoc = new AgMetaData();
					File   incFile = new File( file.getParent(), name );
					// The parse targets incDoc, whose children are spliced in below; on any
					// failure fromFileNE returns null, and the INCLUDE node is left in place and
					// skipped.
					if (null == MetaDataParser.fromFileNE( incFile.getAbsolutePath(), incDoc ))
					{
						System.out.println("Unable to INCLUDE: " + name);
						mdl = mdl.getNextMetaData();
						continue;
					}
					// Expanded before splicing so that nested includes resolve against incFile's
					// directory rather than file's.
					processIncludes( incDoc, incFile );

					AgMetaData addMDL = incDoc.getFirstChild();
					AgMetaData prevMDL = mdl;

					while (null != addMDL)
					{
						// The next child is saved first, because insertAfter relinks addMDL into
						// this list.
						AgMetaData nextMDL = addMDL.getNextMetaData();
						prevMDL.insertAfter( addMDL );
						prevMDL = addMDL;
						addMDL = nextMDL;
					}

					// Read after splicing, so when the include added nodes this is the first of
					// them, and the loop goes on to walk the inserted nodes too. The INCLUDE node
					// itself is removed only after its successor is known.
					AgMetaData nextMDL = mdl.getNextMetaData();
					mdl.remove();
					mdl = nextMDL;
				}
				else
				{
					// Other nodes are searched recursively with the same base file.
					processIncludes( mdl, file );
					mdl = mdl.getNextMetaData();
				}

			}

		}

		private static void usage()
		{
			System.out.println(
				"Prints out the specified metadata. Input may be a file or an URL.\n" +
				"Usage :\n" +
				"java com.syrorio.rt.util.MetaDataParser [-x?] input-file\n" +
				"\t-?   - print this message\n" +
				"\t-x   - print out in XML format instead of text\n");
			// Exits with status 1, so main never continues past a call to usage.
			System.exit(1);
		}

		public static void main( String args[] )
		{
			try
			{
				AGC.initFromApplication( null, null, args );
				AGC.setURLStreamHandlerFactory((AgiURLStreamHandlerFactory) AGC.createObjectInstanceT("com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory",
														 "com.syrorio.rt.util.AgiURLStreamHandlerFactory")); 
				AgoCmdLine parse = AgoCmdLine.getCmdLine( args, "x?", null );
				// Either -? or a missing input argument prints usage and exits.
				if (parse.hasSwitch( '?' ) || parse.getArgCount() == 0)
					MetaDataParser.usage();

				String inName = parse.getNextArgString();
				if (null == inName)
					MetaDataParser.usage();

				long start = System.currentTimeMillis();
				AgMetaData md = null;
				// Inputs starting with http are fetched as URLs; anything else is read as a file
				// path.
				if (inName.startsWith("http"))
				{
					URL inURL = AgoURLHelper.createAgHttpURL(inName);
					md = MetaDataParser.fromURL( inURL );
				}
				else
				{
					md = MetaDataParser.fromFile( inName );
					if (md == null)
					{
						throw new Exception("Error reading meta data, MetaDataParser returned null");
					}
				}

				System.out.println(inName);
				// The elapsed time covers loading and parsing only, since printing the result
				// happens afterwards.
				long end = System.currentTimeMillis();
				System.out.println("Total Time: " + (end - start ) + " ms.");

				if (md != null)
				{
					int metaEnc = MetaDataStreamer.TO_TEXT;
	
					if (parse.hasSwitch('x'))
						metaEnc = MetaDataStreamer.TO_XML;
	
					MetaDataStreamer.toStream( md, System.out, null, metaEnc);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// Also reached after an exception, so the exit status is 0 unless usage exited first.
			System.exit(0);
		}
}
