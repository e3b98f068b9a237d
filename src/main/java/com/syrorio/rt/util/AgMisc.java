package com.syrorio.rt.util;

import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * pragma: codeStandard Ago Standard 1
 */


public final class AgMisc {
    // This is just a bunch of helper functions

    private AgMisc() {
    };

    /**
     *  Gets a url's image directory.
     *
     *  @param  databaseURL URL  base path used.
     *  @return URL image files directory
     */

    public static URL getImagesDirectory(URL databaseURL) throws MalformedURLException {
        return getDirectory(databaseURL, AGC.getImagesPath());
    }


    /**
     * Gets a url's sound directory.
     *
     * @param  databaseURL URL  base path used.
     * @return URL sound files directory
     */
    public static URL getSoundsDirectory(URL databaseURL) throws MalformedURLException {
        return getDirectory(databaseURL, AGC.getSoundsPath());
    }


    /**
     * Gets a url's general directory.
     *
     * @param  databaseURL URL  base path used.
     * @return URL general files directory
     */
    public static URL getGeneralDirectory(URL databaseURL) throws MalformedURLException {
        return getDirectory(databaseURL, AGC.getGeneralPath());
    }


    /**
     * Gets a urls jars directory.
     *
     * @param  databaseURL URL  base path used.
     * @return URL jars directory
     */
    public static URL getJarsDirectory(URL databaseURL) throws MalformedURLException {
        return getDirectory(databaseURL, AGC.getJarsPath());
    }

    
    private static URL getDirectory(URL databaseURL, String path) throws MalformedURLException {
        String[] segments = AgoURLHelper.splitWebbaseURL(databaseURL);
        // The relative path is joined to the second segment of the split base URL, then resolved
        // against that URL with the handler for its protocol.
        String filepath = segments[1] + "/" + path;
        
        return new URL(databaseURL, filepath, AgoURLStreamHandlerFactory.getURLStreamHandler(databaseURL.getProtocol()));        
    }
}
