/*
 * init takes the input, a root TreeNode and a parameter; getMetaData then returns the parsed
 * AgMetaData.
 */
package com.syrorio.rt.util;

import java.io.IOException;
import java.io.InputStream;

public interface AgiMetaDataParser
{
    public void init(InputStream in, TreeNode root, Object param);
    public AgMetaData getMetaData(Object param)
	throws AgoException, IOException, MalformedMetaDataException;
}
