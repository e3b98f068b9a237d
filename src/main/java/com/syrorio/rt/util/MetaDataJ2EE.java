/*
 * Declares string names for J2EE resource reference, resource environment reference and role
 * mapping types and their property keys. It also holds int codes for resource authorization and
 * sharing scope, and three jar file names kept under the USERLIB_ prefix. As interface fields, all
 * of these are compile-time constants copied into the classes that read them.
 */
package com.syrorio.rt.util;

public interface MetaDataJ2EE
{
    /**
     * Various EJB J2EE Items
     */


    public static final String METATYPE_RESOURCE_REFS      = "J2EEResRefs";
    public static final String METATYPE_RESOURCE_REF = "J2EEResRef";
    public static final String METATYPE_RESOURCE_ENV_REFS = "J2EEResEnvRefs";
    public static final String METATYPE_RESOURCE_ENV_REF = "J2EEResEnvRef";
    public static final String METATYPE_ROLE_MAPPING_LIST  = "RoleMappingList";
    public static final String METATYPE_ROLE_MAPPING = "RoleMapping";

    public static final String META_RESOURCE_TYPE = "J2EEResType";
    public static final String META_RESOURCE_AUTH = "J2EEResAuth";
    public static final String META_RESOURCE_SHARING_SCOPE   = "J2EEResSharingScope";
    public static final String META_RESOURCE_MAIL_PROPS  = "J2EEResMailProps";
    
    public static final String META_PARENT_NAME = "J2EEParentName";
    public static final String META_RUN_AS_IDENTITY = "J2EERunAsIdentity";
    public static final String META_PRINCIPALS = "Principals";

    /**
     * Set to exclude the J2EE XML jars.
     */
    public static final String META_EXCLUDE_J2EE_XML_JARS = "J2EEExcludeJ2EEXMLJars";
    /**
     * User library jars.
     */
    public static final String META_USERLIB_JARS = "J2EEUserlibJars";

    /**
     * Authorization types
     */
    public static final int AUTH_TYPE_INVALID = -1;
    /**
     * Only container and application codes exist here, with -1 for invalid. MetaDataEJB's resource
     * auth set also has a servlet code 2, which has no counterpart in this set.
     */
    public static final int AUTH_TYPE_CONTAINER = 0;
    public static final int AUTH_TYPE_APPLICATION = 1;

    /**
     * Sharing Scope Types */
    public static final int SHARING_SCOPE_SHARED = 0;
    /**
     * Sharing scope has no invalid code, so an int left at Java's default 0 reads as
     * SHARING_SCOPE_SHARED.
     */
    public static final int SHARING_SCOPE_UNSHARED = 1;

    public static final String USERLIB_CTS_13_XML_APIS = "xml-apis-2_3_0.jar";
    public static final String USERLIB_CTS_13_XML_PARSER = "xercesImpl-2_3_0.jar";
    public static final String USERLIB_CTS_13_XML_TRANSFORMER = "xalan-2_4_1.jar";
}
