/*
 * Holds only constants for web archive deployment meta data: node type names, property names under
 * which settings are stored, and integer codes with text names for transport guarantees and
 * authentication methods. Nothing here has behaviour. Being compile-time constant strings and ints
 * in an interface, their values are copied into every class that uses them, so changing a value
 * takes effect only in classes compiled again afterwards.
 */
package com.syrorio.rt.util;

//=============================================================================
//**  Module:     META DATA WAR
//**---------------------------------------------------------------------------
//**  Description:
//**      This module defines the metastructures of war deployment.
//=============================================================================
public abstract interface MetaDataWar
{
  /**
   * The type names all share the War prefix used by most property names below, yet each is a
   * separate string from every property name.
   */
  public static final String METATYPE_WAR_FILE        = "WarFile";
  public static final String METATYPE_FILTER          = "WarFilter";
  public static final String METATYPE_SERVLET         = "WarServlet";
  public static final String METATYPE_ERROR_PAGE      = "WarErrorPage";
  public static final String METATYPE_SECURITY_CONSTRAINT = "WarSecurityConstraint";
  public static final String METATYPE_WEB_RSRC_COLLECTION = "WarWebRsrcCollection";

  // settings for war contents
  public static final String META_CONTENTS_JAR          = "WarContentsJar";
  /**
   * Each QD key sits beside a plain key of the same group, one pair each for contents, classes and
   * web-inf settings.
   */
  public static final String META_CONTENTS_QD_JAR       = "WarContentsQDJar";
  // settings for war classes
  public static final String META_CLASSES_JAR           = "WarClassesJar";
  public static final String META_CLASSES_QD_JAR        = "WarClassesQDJar";
  // settings for web-inf contents
  public static final String META_WEBINF_JAR            = "WarWebInfJar";
  public static final String META_WEBINF_QD_JAR         = "WarWebInfQDJar";
  public static final String META_LIB_JARS              = "WarLibJars";

  /**
   * A separate key from META_LIB_JARS; the two strings are independent and neither is derived from
   * the other.
   */
  public static final String META_LIB_ORIG_JARS              = "WarLibOrigJars";

  public static final String META_SESSION_TIMEOUT       = "WarSessionTimeout";
  public static final String META_LOCATION              = "WarLocation";
  public static final String META_JSP_STRUCTURE_MAPPING = "WarJspStructureMapping";
  public static final String META_TAGLIB_MAPPING        = "WarTaglibMapping";
  public static final String META_WELCOME_FILE_LIST     = "WarWelcomeFileList";
  public static final String META_MIME_MAPPING          = "WarMimeMapping";
  public static final String META_MIME_TYPE              = "WarMimeType";
  public static final String META_EXTENSION             = "WarExtension";
  public static final String META_SECURITY_ROLE_NAMES   = "WarSecurityRoleNames";
  public static final String META_SECURITY_ROLE_NAME    = "WarSecurityRoleName";
  public static final String META_GLOBAL_ROLE_NAMES     = "WarGlobalRoleNames";
  public static final String META_REALM_NAME            = "WarRealmName";
  public static final String META_URL_PATTERNS          = "WarURLPatterns";
  public static final String META_AUTH_METHOD           = "WarAuthMethod";
  public static final String META_FORM_LOGIN_PAGE       = "WarFormLoginPage";
  public static final String META_FORM_ERROR_PAGE       = "WarFormErrorPage";
  public static final String META_DISPLAY_NAME          = "WarDisplayName";
  public static final String META_EXCEPTION_TYPE        = "WarExceptionType";
  public static final String META_ERROR_CODE            = "WarErrorCode";
  public static final String META_DISTRIBUTABLE         = "WarDistributable";
  public static final String META_FILTER_CLASS          = "WarFilterClass";
  public static final String META_FILTER_INIT_PARAMS    = "WarFilterInitParams";
  public static final String META_FILTER_SERVLET_MAPPING = "WarFilterServletMapping";
  public static final String META_FILTER_URL_MAPPING    = "WarFilterURLMapping";
  public static final String META_SERVLET_CLASS         = "WarServletClass";
  public static final String META_SERVLET_INIT_PARAMS   = "WarServletInitParams";
  public static final String META_SERVLET_MAPPING       = "WarServletMapping";
  public static final String META_LOAD_ON_STARTUP       = "WarLoadOnStartup";
  public static final String META_SECURITY_ROLE_REFS    = "WarSecurityRoleRefs";
  public static final String META_CONTEXT_INIT_PARAMS   = "WarContextInitParams";
  public static final String META_TRANSPORT_GUARANTEE   = "WarTransportGurarantee";
  public static final String META_HTTP_METHODS          = "WarHTTPMethods";
  public static final String META_LISTENER_LIST         = "WarListenerList";
  public static final String META_SECURITY_ID_LIST      = "WarSecurityIDList";
  /**
   * META_DEPLOYED_TIME and META_RECOVERABLE_APP have no War prefix in their values, unlike the
   * other keys in this interface.
   */
  public static final String META_DEPLOYED_TIME         = "DeployedTime";
  public static final String META_DEPLOY_TO_FILESYSTEM  = "WarDeployToFilesystem";

  public static final String META_RECOVERABLE_APP       = "RecoverableApp";
  
  public static final String META_BACKGROUND_THREADS_MAX= "WarBackgroundThreadsMax";

  /**
   * Codes run 0 to 2 in the same order as the name strings below, so NONE is 0 and CONFIDENTIAL is
   * 2; nothing in this interface maps one list to the other, so both must be changed together.
   */
  public static final int TRANSPORT_GUARANTEE_NONE = 0;
  public static final int TRANSPORT_GUARANTEE_INTEGRAL = 1;
  public static final int TRANSPORT_GUARANTEE_CONFIDENTIAL = 2;
  public static final String TRANSPORT_GUARANTEE_NONE_NAME = "NONE";
  public static final String TRANSPORT_GUARANTEE_INTEGRAL_NAME = "INTEGRAL";
  public static final String TRANSPORT_GUARANTEE_CONFIDENTIAL_NAME = "CONFIDENTIAL";

  /**
   * Codes 0 to 3 pair by position with the names below, e.g. AUTH_METHOD_FORM 2 with "FORM"; the
   * client certificate name is written "CLIENT-CERT" with a hyphen while its constant uses an
   * underscore.
   */
  public static final int AUTH_METHOD_BASIC = 0;
  public static final int AUTH_METHOD_DIGEST = 1;
  public static final int AUTH_METHOD_FORM = 2;
  public static final int AUTH_METHOD_CLIENT_CERT = 3;
  public static final String AUTH_METHOD_BASIC_NAME = "BASIC";
  public static final String AUTH_METHOD_DIGEST_NAME = "DIGEST";
  public static final String AUTH_METHOD_FORM_NAME = "FORM";
  public static final String AUTH_METHOD_CLIENT_CERT_NAME = "CLIENT-CERT";

}
