/*
 * Parser factory that makes each parsed http reply header holder an AgoHttpReply bound to that
 * parser.
 */
package com.syrorio.shr.aghttp;

import org.w3c.www.mime.MimeHeaderHolder;
import org.w3c.www.mime.MimeParser;
import org.w3c.www.mime.MimeParserFactory;

class 
AgoHttpReplyFactory
    implements MimeParserFactory
{
    public MimeHeaderHolder createHeaderHolder(MimeParser parser)
    {
        return((MimeHeaderHolder)new AgoHttpReply(parser));
    }
}
