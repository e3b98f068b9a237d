package com.syrorio.rt.util;

/**
    Constants and helper methods for determining content type.
*/
public class ContentType
{
	// MIME types that AGo supports, in addition to the standard ones
	public static final String STR_AG_META = "text/x-silver-meta";
	public static final String STR_TEXT_HTML = "text/html";
	/**
	 * Same value as STR_AG_META, so the two names are interchangeable in comparisons.
	 */
	public static final String STR_DYNAMIC_HTML = "text/x-silver-meta";
	public static final String STR_AG_PACKAGE = "text/x-silver-package";
	public static final String STR_AG_APPOBJ = "text/x-silver-appobj";
	public static final String STR_AG_BEAN = "application/x-silverstream-bean-meta";
	public static final String STR_AG_DIR = "text/x-silver-dir";
	public static final String STR_AG_DEPLOYED_OBJ = "text/x-silver-deployed-obj";
	public static final String STR_AG_DEPLOYED_JAR = "text/x-silver-jar";

	// subtypes
	private static final String SUBTYPE_STRING = "subtype";

	/**
	 * Public subtype names; setSubtype writes them as ";subtype=<name>" and getSubtype reads them
	 * back.
	 */
	public static final String STR_UNKNOWN = "content/unknown";
	public static final String SUBTYPE_NORMAL_HTML = "Html";
	public static final String SUBTYPE_HTML_FOR_DYNAMIC = "HtmlForDynamic";
	public static final String SUBTYPE_FRAMESET = "Frameset";
	public static final String SUBTYPE_INTERFACE = "Interface";
	public static final String SUBTYPE_IDL = "IDL";
	public static final String SUBTYPE_EJB_JAR = "EJBJar";
	public static final String SUBTYPE_EJB_DEPLOYMENT_JAR = "EJBDeploymentJar";
	public static final String SUBTYPE_EJB_DEPL_PLAN = "EJBDeploymentPlan";
	public static final String SUBTYPE_EJB_DEPLOYED_OBJ = "EJBDeployedObject";
	public static final String SUBTYPE_EJB_REMOTE_JAR = "EJBRemoteJar";
	public static final String SUBTYPE_JSP_JAR = "JSPJar";
	public static final String SUBTYPE_WAR = "WAR";
	public static final String SUBTYPE_EAR = "EAR";
	public static final String SUBTYPE_CAR = "CAR";
	public static final String SUBTYPE_RAR = "RAR";
	public static final String SUBTYPE_EAR_DIRECTORY = "EARDirectory";

	/**
	 *  Given a content type, this extracts the 'basic' type. Sometimes, the
	 *  string can be of the form xxxx/yyyy;<i> something else </i>.  We are only
	 *  interested in the xxxx/yyyy portion of it.
	 *
	 *  @param  contentType The content type
	 *  @return The basic contentType
	 */
	public static String getBasicType(String contentType)
	{
		String basicType = contentType;

		if (contentType != null)
		{
			// Just remove anything following ";"
			int index = basicType.indexOf(";");
		    // Without a ';' the input is returned unchanged; null input returns null.
		    if (index != -1)
			{
			   	basicType = basicType.substring(0, index);
		    }
		}
		return basicType;
	}
	
	/**
	 *	Takes a base content type, and appends the subtype to it. Full type
	 *	Will be: basicType;subtype=X
	 */
	public static String setSubtype(String basicType, String subtype)
	{	
		// If either argument is null, basicType is returned unchanged, so no ";subtype=" with a
		// missing value is produced.
		if (basicType != null && subtype != null)
			basicType = basicType + ";" + SUBTYPE_STRING + "=" + subtype;
			
		return basicType;
	}
	
	public static String getSubtype(String type)
	{	
		String subtype = null;
		
		if (type != null)
		{
			// Searches for the text "subtype" anywhere, not just after a ';', so a base type
			// containing that word would match there first.
			int index = type.indexOf(SUBTYPE_STRING);
			
			if (index != -1)
			{
				type = type.substring(index);
				// Searched after trimming, so this is the ';' that ends the subtype value, if any.
				index = type.indexOf(';');	// Check for more attribs
						
				// Skips "subtype" plus one character, assumed to be '='. For
				// "text/x-silver-jar;subtype=WAR;x=1" this yields "WAR".
				if (index != -1)
					subtype = type.substring(SUBTYPE_STRING.length() + 1, index);
				else
					subtype = type.substring(SUBTYPE_STRING.length() + 1);
			}
		}
		
		return subtype;
	}

    /**
     *  Returns true iff the specified row is a directory.
     *
     *  @param  cursor The data cursor to determine if directory.
     *  @return  True if cursor is a directory, false otherwise.
     */
    public static boolean isDirectory(DataCursor cursor)
	{
		String contentType = getContentType(cursor, null);
		
		if (contentType != null)
		{
			String basicType = getBasicType(contentType);
			
			// Both package and plain directory types count as directories; any parameters are
			// ignored.
			if (STR_AG_PACKAGE.equals (basicType)    ||
				STR_AG_DIR.equals (basicType))
			{
				return true;
			}
		}
		
		return false;
	}
	 
	/**
	 *  Returns true iff the specified row is a "package".
	 *
	 *  @param  cursor The data cursor to determine if a package.
	 *  @return  True if cursor is a "package", false otherwise.
	 */
	public static boolean isPackage(DataCursor cursor)
	{
		return isPackage(cursor, null);
	}

	/**
	 *  Returns true iff the specified row is a "package".
	 *
	 *  @param  cursor The data cursor to determine if a package.
	 *  @param  data If non-null, a meta data object that is assumed
	 *						to represent the cursor given.
	 *  @return  True if cursor is a "package", false otherwise.
	 *
	 */
	public static boolean isPackage(DataCursor cursor, AgMetaData data)
	{
		boolean result = false;
		
		String contentType = getContentType(cursor, data);
		
		if (contentType != null)
		{
			String basicType = getBasicType(contentType);
			
			if (STR_AG_PACKAGE.equals (basicType))
			{
   				result = true;
			}
		}
		
		return result;
	}

	/**
	 *  Returns true iff the specified row is a "business object".
	 *
	 *  @param  cursor The data cursor to determine if is a business object.
	 *  @param  data If non-null, a meta data object that is assumed
	 *						to represent the cursor given.
	 *  @return  True if cursor is a "business object", false otherwise.
	 */
	public static boolean isBusinessObject(DataCursor cursor, AgMetaData data)
	{
		boolean result = false;
		
		String contentType = getContentType(cursor, data);
		
		if (contentType != null)
		{
			String basicType = getBasicType(contentType);
			
			if (STR_AG_APPOBJ.equals (basicType))
			{
   				result = true;
			}
		}
		
		return result;
	}

	public static boolean isDeployedEJBJar(String type)
	{
		boolean is_jar = false;

        if (type != null)
        {	
            String subtype = getSubtype(type);
            
            // A type without a subtype is never a deployed EJB jar.
            if (subtype != null)
				is_jar = ContentType.SUBTYPE_EJB_DEPLOYMENT_JAR.equals (subtype);
        }

        return is_jar;
	}

	public static boolean isDeployedEJBJar(DataCursor cursor, AgMetaData data)
	{
		String contentType = getContentType(cursor, data);
		return isDeployedEJBJar(contentType);
	}
	
	private static String getContentType(DataCursor cursor, AgMetaData data)
	{
		String contentType = null;
		
		if (cursor != null)
		{
			// A non-null cursor wins; the metadata object is consulted only when no cursor is
			// given.
			contentType = (String) cursor.getProperty ("Content-Type");
		}
		else if (data != null)
		{
			contentType = (String) data.getProperty ("Content-Type");
		}
		
		return contentType;
	}
};
