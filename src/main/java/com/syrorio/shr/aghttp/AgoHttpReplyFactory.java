package com.syrorio.shr.aghttp;

import com.syrorio.shr.mime.MimeHeaderHolder;
import com.syrorio.shr.mime.MimeParser;
import com.syrorio.shr.mime.MimeParserFactory;

class 
AgoHttpReplyFactory
    implements MimeParserFactory
{
    /**
     * Every header holder the parser asks for is an AgoHttpReply bound to that parser.
     */
    public MimeHeaderHolder createHeaderHolder(MimeParser parser)
    {
        return((MimeHeaderHolder)new AgoHttpReply(parser));
    }
}
