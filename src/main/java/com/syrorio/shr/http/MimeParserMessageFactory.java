/*
 * Factory handed to a MimeParser so that the headers it parses are stored in an HttpEntityMessage.
 */
package com.syrorio.shr.http;

import org.w3c.www.mime.MimeHeaderHolder;
import org.w3c.www.mime.MimeParser;
import org.w3c.www.mime.MimeParserFactory;
import org.w3c.www.http.HttpEntityMessage;

public class MimeParserMessageFactory
    implements MimeParserFactory
{

    public MimeHeaderHolder createHeaderHolder(MimeParser parser)
    {
	// Each call builds a new holder bound to the given parser.
	return new HttpEntityMessage(parser);
    }

    public MimeParserMessageFactory() {}
}
