package com.syrorio.shr.http;

import com.syrorio.shr.mime.MimeHeaderHolder;
import com.syrorio.shr.mime.MimeParser;
import com.syrorio.shr.mime.MimeParserFactory;

/**
 * Lets the MIME parser build HTTP entity message holders.
 */
public class MimeParserMessageFactory
    implements MimeParserFactory
{

    public MimeHeaderHolder createHeaderHolder(MimeParser parser)
    {
	return new HttpEntityMessage(parser);
    }

    public MimeParserMessageFactory() {}
}
