/*
 * Creates package metadata for directory URLs by writing an AgMetaData whose Name property holds
 * the given key semantics, streamed with resource class Directory and type text/x-silver-package.
 * createPackagesForURL finds the AGC.getClassPath() segment in a URL and creates one package per
 * deeper directory prefix.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgoURLHelper;
import com.syrorio.rt.util.MetaDataStreamer;

import java.net.URL;

/**
 *  Utility class to help programmatically create package metadata
 *
 */
public class PackageHelper {

	public static void createPackagesForURL(URL url) throws Exception {

		String urlPath = url.toString();
		String classPath = AGC.getClassPath() + "/";
		int classPathIndex = url.toString().indexOf(classPath);
		if (classPathIndex == -1) {
			return;
		}

		// Example: for ".../CP/a/b/c.x" with CP the class path, op starts after "CP/", so
		// ".../CP/a/" and then ".../CP/a/b/" are created; "c.x" has no trailing '/', so the loop
		// ends.
		for (int op = classPathIndex + classPath.length();;) {
			int ip = urlPath.indexOf('/', op);
			if (ip < 0) {
				break;
			}

			createPackage(AgoURLHelper.createAgHttpURL(urlPath.substring(0, ip + 1)));
			op = ip + 1;
		}
	}

	/**
	 * Uses "package" as the default Name value.
	 */
	public static void createPackage(URL url) throws Exception {
		internalCreatePackage("package", url);
	}

	public static void createPackage(String defaultKeySemantics, URL url) throws Exception {
		internalCreatePackage(defaultKeySemantics, url);
	}

	private static void internalCreatePackage(String defaultKeySemantics, URL url) throws Exception {

		AgMetaData mdata = new AgMetaData();
		mdata.setProperty("Name", defaultKeySemantics);
		MetaDataStreamer.toURL(	mdata,
								url,
								null,
								0,
								"com.syrorio.srv.ambry.ResourceClass.Directory",
								"text/x-silver-package",
								null,
								false);

		// URLs containing the class path get only the first write; all others also get a copy at
		// the app-object package URL.
		if (url.toString().indexOf(AGC.getClassPath()) >= 0) {
			return;
		}

		MetaDataStreamer.toURL( mdata,
								AgoURLHelper.getAppObjPackageURL(url),
								null,
								0,
								"com.syrorio.srv.ambry.ResourceClass.Directory",
								"text/x-silver-package",
								null,
								false);
	}
}
