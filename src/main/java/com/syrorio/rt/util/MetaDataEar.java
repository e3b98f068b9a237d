/*
 * Declares type names for an EAR file and its archive kinds, plus keys for security role
 * references and an alternate deployment descriptor. Its METATYPE_EJB_JAR holds "EarEJBJar", not
 * MetaDataEJB's "EJBJar".
 */
package com.syrorio.rt.util;

/**
 * Metadata type names and keys used for EAR files and their modules.
 */
public interface MetaDataEar
{
    public static final String METATYPE_EAR_FILE = "EarFile";
    public static final String METATYPE_EJB_JAR = "EarEJBJar";
    public static final String METATYPE_WAR_JAR = "EarWARJar";
    public static final String METATYPE_CAR_JAR = "EarCARJar";
    public static final String METATYPE_RAR_JAR = "EarRARJar";
    public static final String METATYPE_UTIL_JAR = "EarUtilityJar";

    public static final String META_SECURITY_ROLE_REFS    = "EarSecurityRoleRefs";
    public static final String META_ALT_DD = "EarAlternateDeplDesc";
}
