package com.syrorio.shr.http;

import com.syrorio.shr.mime.MimeHeaderHolder;
import com.syrorio.shr.mime.MimeParser;
import com.syrorio.shr.mime.MimeParserFactory;

/**
 * Lets the MIME parser build HTTP request message holders.
 */
public class MimeParserRequestFactory
    implements MimeParserFactory
{

    public MimeHeaderHolder createHeaderHolder(MimeParser parser)
    {
	return new HttpRequestMessage(parser);
    }

    public MimeParserRequestFactory() {}
}
