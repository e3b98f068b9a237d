package com.syrorio.shr.http;

import com.syrorio.shr.mime.MimeHeaderHolder;
import com.syrorio.shr.mime.MimeParser;
import com.syrorio.shr.mime.MimeParserFactory;

/**
 * Lets the MIME parser build HTTP reply message holders.
 */
public class MimeParserReplyFactory
    implements MimeParserFactory
{

    public MimeHeaderHolder createHeaderHolder(MimeParser parser)
    {
	return new HttpReplyMessage(parser);
    }

    public MimeParserReplyFactory() {}
}
