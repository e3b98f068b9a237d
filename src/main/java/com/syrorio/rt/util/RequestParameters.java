/*
 * Gathers shared string constants for request handling: parameter names, values for the
 * access-mode parameter, media type strings and security action names. The class holds only static
 * final fields, so every reference resolves to the same literal.
 */
package com.syrorio.rt.util;

public class RequestParameters {
	/**
	 * Value of a request parameter name; the *_MODE constants that follow are plain string
	 * literals that code may compare against its value.
	 */
	public static final String ACCESS_MODE = "access-mode";

	public static final String DESIGN_MODE = "design";

	public static final String TEST_MODE = "test";

	public static final String NOFOLLOW_MODE = "nofollow";

	public static final String TEXT_MODE = "text";

	public static final String BINARY_MODE = "binary";

	public static final String HTML_MODE = "html";

	public static final String XML_MODE = "xml";

	public static final String RUN_MODE = "run";

	/**
	 * Same literal as UUID_TERM, so a string test against either constant matches both.
	 */
	public static final String UUID_MODE = "uuid";

	public static final String DATA_SOURCE_MODE = "data-source";

	public static final String RESET_MODE = "reset";

	/**
	 * Query, order-by and requery names are separate terms, so one request can carry each of them
	 * independently.
	 */
	public static final String QUERY_TERMS = "query";
	
	public static final String ORDER_BY_TERMS = "order-by";

	public static final String REQUERY = "requery";

	public static final String CLIENT_PARAM_TERMS = "parameters";

	public static final String UUID_TERM = "uuid";

	/**
	 * Hyphenated like ACCESS_MODE and ORDER_BY_TERMS, whereas FAIL_IF_EXISTS below is a single
	 * unbroken lowercase word; matching must use the exact spelling.
	 */
	public static final String REQUERY_IF_CLOSED = "requery-if-closed";

	public static final String CLASSNAME_TERM = "class";

	public static final String PATH_TERM = "path";

	public static final String REFURL_TERM = "refurl";
	
	public static final String REFNAME_TERM = "refname";

	public static final String RESOURCE_CLASS = "resource-class";

	public static final String FAIL_IF_EXISTS = "failifexists";

	/**
	 * From here on the STR_ constants are media type strings in type/subtype form; the first group
	 * uses registered types such as text/html and multipart/form-data.
	 */
	public static final String STR_TEXT_HTML = "text/html";

	public static final String STR_APP_POSTSCRIPT = "application/postscript";

	public static final String STR_TEXT_PLAIN = "text/plain";

	public static final String STR_APP_X_WWW_FORM_URLENCODED = "application/x-www-form-urlencoded";

	public static final String STR_MULTIPART_FORM_DATA = "multipart/form-data";

	public static final String STR_APP_X_JAVA_AGENT = "application/x-java-agent";

	public static final String STR_MESSAGE_HTTP = "message/http";

	public static final String STR_APP_OCTET_STREAM = "application/octet-stream";

	/**
	 * The x- prefixed types below are private media types, not registered ones, so only code that
	 * knows these exact strings will recognize them.
	 */
	public static final String STR_AG_JAVA_CLASS = "text/x-java-class";

	public static final String STR_AG_TABLE = "text/x-silver-table";

	public static final String STR_AG_FORM = "text/x-silver-form";

	public static final String STR_AG_VIEW = "text/x-silver-view";

	public static final String STR_AG_DIR = "text/x-silver-dir";

	public static final String STR_AG_PACKAGE = "text/x-silver-package";

	public static final String STR_AG_APPOBJ = "text/x-silver-appobj";

	public static final String STR_AG_JAR = "application/x-silver-jar";

	public static final String STR_IMPORTED_JAR = "application/x-silver-imported-jar";

	public static final String STR_EJB_JAR = "application/x-silver-ejb-jar";

	public static final String STR_CAR_DEPL = "application/x-silver-car-dpl";

	/**
	 * The recursive variant differs only by its suffix, so a prefix test against
	 * STR_PACKAGE_CONTENTS would also match it.
	 */
	public static final String STR_PACKAGE_CONTENTS = "text/x-silver-package-contents";

	public static final String STR_PACKAGE_CONTENTS_RECURSIVE = "text/x-silver-package-contents-recursive";

	/**
	 * Upper case, unlike the other constants; this is the session cookie and URL parameter name
	 * used by Java servlet containers.
	 */
	public static final String JSESSIONID = "JSESSIONID";

	public static final String NAME_PARAM = "name";

	public static final String ACTION_PARAM = "action";

	public static final String DATA_PARAM = "data";

	// SECURITY
	public static final String SECURITY_PARAM = "security";

	/**
	 * The SECURITY_ constants after SECURITY_PARAM are action names; two of them, new and delete,
	 * are ordinary words other parameters could also carry.
	 */
	public static final String SECURITY_ACTION_INFO = "info";

	public static final String SECURITY_ADD_USER = "add_user";

	public static final String SECURITY_REMOVE_USER = "remove_user";

	public static final String SECURITY_NEW = "new";

	public static final String SECURITY_UPDATE = "update";

	public static final String SECURITY_MODIFY = "modify";

	public static final String SECURITY_DELETE = "delete";
	
	/**
	 * Database name and generic argument parameter names, outside the security group despite their
	 * placement after it.
	 */
	public static final String DBNAME_PARAM = "dbname";
	
	public static final String ARG_PARAM = "arg";
}
