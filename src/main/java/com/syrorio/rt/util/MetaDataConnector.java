/*
 * Declares string constants: the metadata type name "RarFile" and the keys stored under it. The
 * keys cover adapter name, display name, description, the connection factory class,
 * reauthentication and transaction support, MCF property records with name, value, type and
 * description, the application name, the adapter JARs and pool settings.
 */
package com.syrorio.rt.util;

//=== RAR Meta Data Ids
public interface MetaDataConnector
{
    public static final String METATYPE_RAR_FILE                   = "RarFile";

    /**
     * Each constant's value is the literal key text, so changing a value changes the key that is
     * read and written, while renaming the field does not.
     */
    public static final String META_RA_NAME                        = "ResourceAdapterName";
    public static final String META_DISPLAY_NAME                   = "DisplayName";
    public static final String META_DESCRIPTION                    = "Description";
    public static final String META_MCF                            = "ManagedConnectionFactoryClassName";

    public static final String META_REAUTH                         = "ReauthenticationSupport";
    public static final String META_TX_SUPPORT                     = "TransactionSupport";

    public static final String META_MCF_CONFIG_PROPS               = "ManagedConnectionFactoryConfigurationProperties";
    public static final String META_MCF_PROPS                      = "MCFProperties";
    public static final String META_MCF_PROP                       = "MCFProperty";
    public static final String META_MCF_PROP_NAME                  = "MCFPropertyName";
    public static final String META_MCF_PROP_VALUE                 = "MCFPropertyValue";
    public static final String META_MCF_PROP_TYPE                  = "MCFPropertyType";
    public static final String META_MCF_PROP_DESCRIPTION           = "MCFPropertyDescription";

    // TransactionSupport options
    public static final String META_TX_NO_TRANSACTION              = "NoTransaction";
    /**
     * Like the other options, the value is the exact text to compare against, so a mismatch in
     * case or spelling would not match.
     */
    public static final String META_TX_LOCAL_TRANSACTION           = "LocalTransaction";
    public static final String META_TX_XA_TRANSACTION              = "XATransaction";

    public static final String META_APP_NAME                       = "AppName";
    public static final String META_RA_JARS                        = "ResourceAdapterJARs";

    public static final String META_POOLS_CONFIG_PROPS             = "PoolsConfigurationProperties";

}
