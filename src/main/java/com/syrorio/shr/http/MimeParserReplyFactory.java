/*
 * Factory handed to a MimeParser so that the headers it parses are stored in an HttpReplyMessage.
 */
package com.syrorio.shr.http;

import org.w3c.www.mime.MimeHeaderHolder;
import org.w3c.www.mime.MimeParser;
import org.w3c.www.mime.MimeParserFactory;
import org.w3c.www.http.HttpReplyMessage;

public class MimeParserReplyFactory
    implements MimeParserFactory
{

    public MimeHeaderHolder createHeaderHolder(MimeParser parser)
    {
	// A new reply holder is created per call, tied to the calling parser.
	return new HttpReplyMessage(parser);
    }

    public MimeParserReplyFactory() {}
}
