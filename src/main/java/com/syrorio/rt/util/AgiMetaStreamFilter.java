/*
 * getHints returns a mask of the HINT_ bits below, one bit for each filtering service it declares.
 */
package com.syrorio.rt.util;

import java.io.IOException;

// Filters which nodes and properties are emitted when streaming metadata.
public interface AgiMetaStreamFilter
{
    /**
     * The values are distinct bits, so 1|4 = 5 declares both node and property filtering.
     */
    public static final int HINT_FILTERS_NODES = 1;
    public static final int HINT_EMITS_PROPERTIES = 2;
    public static final int HINT_FILTERS_PROPERTIES = 4;
    public int getHints();
    public boolean okToEmitNode(AgMetaData node);
    public void emitProperties(MetaDataStreamer streamer, AgMetaData node)
	throws IOException;
    public boolean okToEmitProperty(AgMetaData node, String name);
}
