/*
 * init sets the output stream, filter and flags; toStream then writes an AgMetaData node.
 */
package com.syrorio.rt.util;

import java.io.IOException;
import java.io.OutputStream;

public interface AgiMetaDataStreamer
{
    public void init(OutputStream out, AgiMetaStreamFilter metaStreamFilter, int nStreamFlags);
    public void toStream(AgMetaData meta)
	throws IOException;
}
