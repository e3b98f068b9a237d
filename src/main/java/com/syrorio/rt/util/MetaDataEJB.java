/*
 * Declares the string names of EJB metadata types and the string keys of their properties,
 * followed by int codes for bean kind, message, session, transaction, persistence, method
 * interface, resource authorization, run-as, transaction attribute, field, relation, version and
 * pool settings. Every field is implicitly public static final. Each value is a compile-time
 * constant that the compiler copies into every class reading it, so those classes must be
 * recompiled when a value here changes. All strings are literals and therefore interned, so
 * constants holding equal text are the same value wherever they are used, whatever their names.
 */
package com.syrorio.rt.util;

/**
 * Metadata type names, keys and constants used for EJBs.
 */
public interface MetaDataEJB
{
    /**
     * Holds "EJBJar", while MetaDataEar declares a field of the same name holding "EarEJBJar". A
     * class implementing both interfaces cannot use METATYPE_EJB_JAR unqualified, because the
     * reference is ambiguous and fails to compile.
     */
    public static final String METATYPE_EJB_JAR		= "EJBJar";
    /**
     * Differs from META_EJB_BEAN_CLASS ("EJBBeanClass") only by a trailing "es", so the two are
     * separate values despite the near-identical text.
     */
    public static final String METATYPE_EJB_CLASSES	= "EJBBeanClasses";

    public static final String METATYPE_EJB_SESSION_BEAN    = "EJBSessionBean";
    public static final String METATYPE_EJB_MESSAGE_BEAN   = "EJBMessageBean";
    public static final String METATYPE_EJB_ENTITY_BEAN    = "EJBEntityBean";
    public static final String METATYPE_EJB_HOME_INTERFACE= "EJBHomeInterface";
    public static final String METATYPE_EJB_REMOTE_INTERFACE= "EJBRemoteInterface";
    public static final String METATYPE_EJB_IMPL_OBJECT	    = "EJBImplObject";

    public static final String METATYPE_EJB_ENTITY_DESC	= "EJBEntityDescriptor";
    public static final String METATYPE_EJB_SESSION_DESC   = "EJBSessionDescriptor";
    public static final String METATYPE_EJB_MESSAGE_DESC  = "EJBMessageDescriptor";
    public static final String METATYPE_EJB_ENV		   = "EJBEnvironment";
    /**
     * Lists and their items use separate type names, as with EJBControlDescriptorList and
     * EJBControlDescriptor here and EJBAccessControlList with EJBAccessControlEntry next, so a
     * list and its entries carry different type strings.
     */
    public static final String METATYPE_EJB_CONTROL_DESC_LIST  = "EJBControlDescriptorList";
    public static final String METATYPE_EJB_CONTROL_DESC	= "EJBControlDescriptor";
    public static final String METATYPE_EJB_AC_LIST	= "EJBAccessControlList";
    public static final String METATYPE_EJB_AC_ENTRY	= "EJBAccessControlEntry";

    public static final String METATYPE_EJB_CUSTOM_INFO    = "EJBCustomInfo";
    public static final String METATYPE_EJB_CUSTOM_RUNTIME_INFO   = "EJBCustomRuntimeInfo";
    public static final String METATYPE_EJB_CUSTOM_DESIGN_INFO    = "EJBCustomDesignInfo";

    /**
     * Holds the same string as META_EJB_ID_MAPPING, so this type name and that key are one value.
     * Changing either literal alone separates them.
     */
    public static final String METATYPE_EJB_ID_MAPPING	    = "EJBIdMapping";
    public static final String METATYPE_EJB_ROLE_ENTRY	    = "EJBRoleEntry";

    public static final String METATYPE_EJB_INFO           = "EJBInfo";
    public static final String METATYPE_EJB_RUNTIME_INFO   = "EJBRuntimeInfo";
    public static final String METATYPE_EJB_DESIGN_INFO    = "EJBDesignInfo";
    public static final String METATYPE_EJB_MANAGED_FIELDS_LIST = "EJBManagedFieldsList";
    public static final String METATYPE_EJB_FIELD_MAPPING  = "EJBFieldMapping";

    public static final String METATYPE_EJB_FINDERS_LIST	   = "EJBFinders";
    public static final String METATYPE_EJB_FINDER		   = "EJBFinder";

    public static final String METATYPE_EJB_BEANS_LIST	= "EJBBeans";
    public static final String METATYPE_EJB_BEAN		= "EJBBean";

    public static final String METATYPE_EJB_ROLES_LIST	   = "EJBRoles";

    public static final String METATYPE_EJB_RES_REFS	= "EJBResourceRefs";
    public static final String METATYPE_EJB_RES_REF_ENTRY	= "EJBResourceRef";
    /**
     * These resource reference keys are short unprefixed words ("Name", "Type", "Auth" and
     * "Shared"), unlike the EJB-prefixed keys elsewhere, so they must be matched under exactly
     * that text.
     */
    public static final String METATYPE_EJB_RES_REF_NAME	= "Name";
    public static final String METATYPE_EJB_RES_REF_TYPE	= "Type";
    public static final String METATYPE_EJB_RES_REF_AUTH	= "Auth";
    public static final String METATYPE_EJB_RES_REF_SHARE	= "Shared";

    public static final String METATYPE_EJB_ROLE_REFS	    = "EJBRoleRefs";
    public static final String METATYPE_EJB_ROLE_REF_ENTRY   = "EJBRoleRef";

    public static final String METATYPE_EJB_REFS	           = "EJBRefs";
    public static final String METATYPE_EJB_LOCAL_REFS    = "EJBLocalRefs";
    public static final String METATYPE_EJB_LOCAL_REF_ENTRY  = "EJBLocalRef";
    public static final String METATYPE_EJB_REF_ENTRY      = "EJBRef";
    public static final String METATYPE_EJB_ENV_ENTRY	   = "EJBEnvEntry";

    /* IOR security configuration */
    public static final String METATYPE_IOR_SECURITY_CONFIG    = "IORSecurityConfig";
    public static final String METATYPE_TRANSPORT_CONFIG       = "TransportConfig";
    public static final String METATYPE_AS_CONTEXT	       = "ASContext";
    public static final String METATYPE_SAS_CONTEXT	       = "SASContext";

    public static final String META_CONTAINER_VERSION = "EJBContainerVersion";
    public static final String META_BEAN_SEC_VERSION = "EJBBeanSecVersion";

    /* Code generation stage */
    public static final String META_EJB_STAGE	                   = "EJBBeanStage";

    public static final String META_EJB_BEAN_CLASS	                   = "EJBBeanClass";

    public static final String META_EJB_IMPLEMENTATION_CLASS	   = "EJBImplementationClass";
    public static final String META_EJB_ORIGINAL_IMPLEMENTATION_CLASS	= "EJBOriginalImplementationClass";
    public static final String META_EJB_IMPL_INFO_ONLY     = "EJBImplementationInfoOnly";

    public static final String META_EJB_HOME_INTERFACE_CLASS	 	   = "EJBHomeInterfaceClass";
    public static final String META_EJB_HOME_OBJECT_CLASS		   = "EJBHomeObjectClass";

    public static final String META_EJB_OBJECT_CLASS	 	   = "EJBObjectClass";

    public static final String META_EJB_REMOTE_INTERFACE_CLASS  = "EJBRemoteInterfaceClass";

    public static final String META_EJB_JAR_NAME	 	   = "EJBJarName";
    public static final String META_EJB_CLIENT_JAR_NAME	   = "EJBClientJarName";
    public static final String META_EJB_REMOTE_JAR_NAME   = "EJBRemoteJarName";
    public static final String META_EJB_STUBS_LOCATION     = "EJBStubsLocation";

    public static final String META_EJB_BEAN_TYPE 	   = "EJBBeanType";

    /* Session Data Members */
    public static final String META_EJB_STATE_MGMT_TYPE    = "EJBStateManagementType";
    public static final String META_EJB_SESSION_TYPE = "EJBSessionType";
    public static final String META_EJB_SESSION_TIMEOUT = "EJBSessionTimeout";
    public static final String META_EJB_RUN_AS_IDENTITY_MODE	   = "EJBIdentityMode";
    /**
     * Its string "EJBIdentity" equals META_EJB_IDENTITY's. META_EJB_RUNAS_IDENTITY, despite the
     * near-identical name, holds "EJBRunAsIdentity". So this key and META_EJB_IDENTITY address the
     * same entry, and the RUNAS constant a different one.
     */
    public static final String META_EJB_RUN_AS_IDENTITY    = "EJBIdentity";

    /* Transaction data members */
    public static final String META_EJB_TRANSACTION_TYPE   = "EJBTransactionType";
    public static final String META_EJB_TRANSACTION_ATTR   = "EJBTransactionAttr";
    public static final String META_EJB_ISOLATION_LEVEL        = "EJBIsolationLevel";

    /* Entity Data Members */
    public static final String META_EJB_ACL_IDENTITIES     = "EJBAclIdentities";
    public static final String META_EJB_PRIMARY_KEY_CLASS  = "EJBPrimaryKeyClass";
    public static final String META_EJB_REENTRANT 	   = "EJBReentrant";
    /**
     * A separate string from META_EJB_LOCAL_JNDI_NAME and META_EJB_REMOTE_JNDI_NAME declared
     * further down; all three differ.
     */
    public static final String META_EJB_JNDI_NAME	 	   = "EJBJndiName";
    public static final String META_EJB_BEAN_LOCATION      = "EJBBeanLocation";

    /* ID Mapping */
    public static final String META_EJB_ID_MAPPING 	   = "EJBIdMapping";
    public static final String META_EJB_UUIDS	 	   = "EJBUUIDs";
    public static final String META_EJB_IDENTITIES 	   = "EJBIdentities";
    public static final String META_EJB_IDENTITY	 	   = "EJBIdentity";
    public static final String META_EJB_DELETED	 	   = "EJBDeleted";
    public static final String META_EJB_ORIGINAL	   = "EJBOriginal";

    /* Methods */
    public static final String META_EJB_INDEX	 	   = "EJBIndex";
    public static final String META_EJB_FIELD_TYPE	   = "EJBFieldType";
    public static final String META_EJB_METHOD_LIST        = "EJBMethodList";
    public static final String META_EJB_METHOD_COUNT	   = "EJBMethodCount";
    public static final String META_EJB_METHOD_INDEX	   = "EJBMethodIndex";

    public static final String META_EJB_RUNAS_IDENTITY     = "EJBRunAsIdentity";

    public static final String META_EJB_BEAN_DATASET	   = "EJBBeanDataset";
    public static final String META_EJB_PKEY_DATASET	   = "EJBPKeyDataset";
    public static final String META_EJB_MANAGED_FIELDS     = "EJBManagedFields";

    /**
     * "PKIndex" has no EJB prefix, unlike the META_EJB_ keys around it, so it is matched under
     * that bare text.
     */
    public static final String META_EJB_PKINDEX            = "PKIndex";

    public static final String META_EJB_LAZY_BEAN_LOAD     = "EJBLazyBeanLoad";
    public static final String META_EJB_SERIALIZABLE       = "EJBSerializable";
    public static final String META_EJB_PART_OF_PRIMARY_KEY    = "EJBPartOfPrimaryKey";

    public static final String META_EJB_ROLES_ARRAY        = "EJBRolesArray";

    public static final String META_EJB_DESCRIPTOR         = "EJBDescriptor";

    /* Original deployment descriptor */
    public static final String META_EJB_ORIGINAL_DESCRIPTOR    = "EJBOriginalDescriptor";

    public static final String META_EJB_FOREIGN_BEAN       = "EJBForeignBean";

    public static final String META_EJB_FOREIGN_KEY_SIMPLE = "EJBForeignKeySimple";

    public static final String META_EJB_ACTIVE_REQUESTED = "EJBActiveRequested";

    /* EJB Ref Information */
    public static final String META_EJB_REFERENCED_BEANS	   = "EJBReferencedBeans";
    public static final String META_EJB_REF_BEANS_JNDIS	   = "EJBReferencedBeanJNDIs";

    /**
     * Holds "EJBAuth", not the resource reference key "Auth" held by METATYPE_EJB_RES_REF_AUTH, so
     * the two name different entries.
     */
    public static final String META_EJB_AUTH               = "EJBAuth";
    public static final String META_EJB_LINK               = "EJBLink";
    public static final String META_EJB_DESCRIPTOR_LOCATION   = "EJBDescriptorLocation";
    public static final String META_JAR_TYPE               = "JarType";

    public static final String META_ORIGINAL_MODULE_DESCRIPTOR   = "OriginalModuleDescriptor";
    public static final String META_ALT_MODULE_DESCRIPTOR = "AltModuleDescriptor";

    public static final String META_EJB_LENIENT_SECURITY       = "EJBLenientSecurity";
    public static final String META_EJB_UNCHECKED              = "EJBUnchecked";
    public static final String META_EJB_RECOVERABLE_BEAN       = "RecoverableBean";

    public static final String META_NON_MUTATOR_METHODS    = "NonMutatorMethods";
    public static final String META_NON_MUTATOR_NAMES      = "NonMutatorNames";
    public static final String META_CONTAINER_MANAGED      = "ContainerManaged";

    public static final String META_EJB_CONF_CIPHER_SUITES = "EJBConfidentialityCipherSuites";
    public static final String META_EJB_INTE_CIPHER_SUITES = "EJBIntegrityCipherSuites";
    public static final String META_EJB_CIPHER_SUITES      = "EJBCipherSuites";

    /* Pooling information */

    public static final String META_EJB_MAX_POOL_SIZE	   = "EJBMaxPoolSize";
    public static final String META_EJB_INITIAL_POOL_SIZE  = "EJBInitialPoolSize";
    public static final String META_EJB_POOLING_POLICY	   = "EJBPoolingPolicy";


    /* Mail resource properties */
    public static final String META_EJB_MAIL_RES_PROPS    = "EJBMailResProps";

    public static final String META_EJB_HOME_UUID = "EJBHomeUUID";

    /* Message Bean */
    public static final String META_EJB_MSG_SELECTOR	       = "EJBMessageSelector";
    public static final String META_EJB_MSG_CLIENT_ID      = "EJBMessageClientId";
    public static final String META_EJB_MSG_SUBSCRIPTN_NAME	= "EJBMessageSubscriptionName";
    public static final String META_EJB_MSG_DESTINATION_NAME   = "EJBMessageDestinationName";
    public static final String META_EJB_MSG_DESTINATION_TYPE   = "EJBMessageDestinationType";
    public static final String META_EJB_MSG_ACKNOWLEDGE_MODE   = "EJBMessageAcknowledgeMode";
    public static final String META_EJB_MSG_DURABLE_SUBSCRIPTION   = "EJBMessageDurableSubscription";
    public static final String META_EJB_JMS_CONNECTION_USERNAME	   = "EJBJMSConnectionUserName";
    public static final String META_EJB_JMS_CONNECTION_PASSWORD	   = "EJBJMSConnectionPassword";
    public static final String META_EJB_JMS_CONNECTION_FACTORY_NAME = "EJBJMSConnectionFactoryName";
    public static final String META_EJB_JMS_MAX_SERVER_SESSION_MESSAGES = "EJBJMSMaxServerSessionMessages";
    public static final String META_EJB_JMS_MAX_SERVER_SESSION_POOL_SIZE = "EJBJMSMaxServerSessionPoolSize";

    /* Alternate column table info */
    public static final String META_EJB_ALTERNATE_COLUMN   = "AlternateColumn";
    public static final String META_EJB_IS_ALTERNATE_COLUMN= "IsAlternateColumn";
    /**
     * META_EJB_FIELD_NAME and META_EJB_COLUMN_NAME are lowercase, "name" and "columnName", unlike
     * the capitalised keys elsewhere. Because Java string equality is case-sensitive, "name" is
     * distinct from METATYPE_EJB_RES_REF_NAME's "Name".
     */
    public static final String META_EJB_FIELD_NAME         = "name";
    public static final String META_EJB_COLUMN_NAME        = "columnName";

    public static final String META_EJB_CMP_VERSION                = "EJBCmpVersion";

    /* Local home */
    public static final String META_EJB_LOCAL_HOME_INTERFACE_CLASS	= "EJBLocalHomeInterfaceClass";

    /* Remote home */
    public static final String META_EJB_REMOTE_HOME_INTERFACE_CLASS   = "EJBRemoteHomeInterfaceClass";

    /* Local component interface */
    public static final String META_EJB_LOCAL_COMPONENT_INTERFACE_CLASS	= "EJBLocalComponentInterfaceClass";

    /* Remote component interface */
    public static final String META_EJB_REMOTE_COMPONENT_INTERFACE_CLASS   = "EJBRemoteComponentInterfaceClass";

    /* Delta type */
    public static final String META_EJB_DELTA_TYPE 	= 
        "EJBDeltaType";

    /**
     * The four generated-class keys for local home, remote home, local component and remote
     * component each sit beside an interface-class key above, such as
     * META_EJB_LOCAL_HOME_INTERFACE_CLASS. The two sets use different strings.
     */
    public static final String META_EJB_LOCAL_HOME_GENERATED_CLASS = 
        "EJBLocalHomeGeneratedClass";

    public static final String META_EJB_REMOTE_HOME_GENERATED_CLASS = 
        "EJBRemoteHomeGeneratedClass";

    public static final String META_EJB_LOCAL_COMPONENT_GENERATED_CLASS = 
        "EJBLocalComponentGeneratedClass";

    public static final String META_EJB_REMOTE_COMPONENT_GENERATED_CLASS = 
        "EJBRemoteComponentGeneratedClass";

    public static final String META_EJB_LOCAL_JNDI_NAME	= 
        "EJBLocalJndiName";

    public static final String META_EJB_REMOTE_JNDI_NAME	= 
        "EJBRemoteJndiName";

    public static final String META_EJB_NAME = "EJBName";

    public static final String META_EJB_CMP_LIST = "EJBCMPList";
    public static final String META_EJB_SCHEMA_NAME = 
        "PersistenceSchemaName";
    public static final String META_EJB_SSSW_PM = 
        "SilverStreamPersistenceManager";
    public static final String META_EJB_ORIGINAL_BEAN_CLASS = 
        "EJBOriginalBeanClass";

    public static final String META_EJB_SQL_HANDLER = "EJBSQLHandler";
    public static final String META_EJB_ROW_FACTORY = "EJBRowFactory";
    public static final String META_EJB_PKEY_COLUMNS = "EJBPKeyColumns";
    public static final String META_EJB_TABLE_REFS = "TableReference";

    public static final String META_EJB_CMP_FIELD_NAME = "CMPFieldName";

    /* EJB Db info */

    public static final String METATYPE_EJB_PERSISTENCE_INFO        = 
        "EJBPersistenceInfo";
    public static final String METATYPE_EJB_RELATIONS_LIST          = 
        "EJBRelationList";
    public static final String METATYPE_EJB_RELATION                = 
        "EJBRelation";
    public static final String METATYPE_EJB_LINK_TABLE              = 
        "EJBLinkTable";
    public static final String METATYPE_RELATION_MANY = "ManyRelation";

    public static final String META_RELATION_NAME = "EJBRelationName";
    public static final String META_RELATION_FROM_EJB_NAME = 
        "EJBRelationFromEJB";
    public static final String META_RELATION_TO_EJB_NAME = 
        "EJBRelationToEJB";
    public static final String META_RELATION_FIELD_NAME = 
        "EJBRelationFieldName";
    public static final String META_RELATION_ID = "EJBRelationID";
    public static final String META_RELATION_ORDER_NO = 
        "EJBRelationOrderNo";
    public static final String META_RELATION_COLUMN_NO = 
        "EJBRelationColumnNo";
    public static final String META_RELATION_UPDATE_REQUIRED = 
        "EJBRelationUpdateRequired";
    public static final String META_RELATION_COLLECTION_TYPE = 
        "EJBRelationCollectionType";       
    public static final String META_RELATION_MULTIPLICITY = 
        "EJBRelationMultiplicity"; 
    public static final String META_RELATION_DIRECTION = 
        "EJBRelationDirection"; 
    public static final String META_RELATION_CASCADE_DELETE = 
        "EJBRelationCascadeDelete";
    /**
     * Holds "EJBLinkTable", the same string as METATYPE_EJB_LINK_TABLE, so this relation key and
     * that type name are equal values.
     */
    public static final String META_RELATION_LINK_TABLE = 
        "EJBLinkTable";    
    public static final String META_SELECT_SQL = "EJBSelectSQL";
    public static final String META_INSERT_SQL = "EJBInsertSQL";
    public static final String META_DELETE_SQL = "EJBDeleteSQL";      
    /**
     * The SQL statement list and entry type names, "SQLStatements" and "SQLStatement", differ only
     * by the trailing s, and like "SQLString" they carry no EJB prefix.
     */
    public static final String METATYPE_EJB_SQL_STATEMENTS	= 
        "SQLStatements";
    public static final String METATYPE_EJB_SQL_STATEMENT	= "SQLStatement";
    public static final String METATYPE_EJB_SQL_STRING	="SQLString";

    /* Security configuration keys */

    public static final String META_AUTH_METHOD = "AuthMethod";
    public static final String META_REALM = "Realm";
    public static final String META_REQUIRED = "Required";
    public static final String META_CALLER_PROPAGATION = 
        "CallerPropagation";
    public static final String META_INTEGRITY = "Integrity";
    public static final String META_CONFIDENTIALITY = 
        "Confidentiality";
    public static final String META_ESTABLISH_TRUST_IN_CLIENT = 
        "EstablishTrustInClient";
    public static final String META_ESTABLISH_TRUST_IN_SERVER = 
        "EstablishTrustInServer";

    

    /* Bean Types */

    public static final int BEAN_TYPE_INVALID = -1;
    /**
     * Bean kinds are 0 to 2, with BEAN_TYPE_INVALID at -1. An int field left at Java's default 0
     * therefore reads as BEAN_TYPE_SESSION, not invalid, so an unknown type must be set to -1
     * explicitly.
     */
    public static final int BEAN_TYPE_SESSION = 0;
    public static final int BEAN_TYPE_ENTITY      = 1;
    public static final int BEAN_TYPE_MESSAGE     = 2;

    /* Constants for message acknowledgement modes */

    public static final int MESSAGE_ACK_MODE_INVALID 	= -1;
    /**
     * Valid acknowledgement codes are AUTO at 1 and DUPS_OK at 3, with no constant for 2 and -1
     * for invalid. The codes are therefore not a dense range and must not be treated as
     * consecutive.
     */
    public static final int MESSAGE_ACK_MODE_DUPS_OK	= 3;
    public static final int MESSAGE_ACK_MODE_AUTO	= 1;

    /* Constants for message destination type */

    public static final int MESSAGE_DEST_TYPE_UNKNOWN  = -1;
    /**
     * The destination, subscription, session, transaction and persistence groups each use -1 for
     * invalid and 0 and 1 for their two kinds. In each, a default 0 int reads as the first kind:
     * QUEUE, NONDURABLE, STATELESS or BEAN_MANAGED.
     */
    public static final int MESSAGE_DEST_TYPE_QUEUE  = 0;
    public static final int MESSAGE_DEST_TYPE_TOPIC  = 1;

    /* Constants for message durable subscription */

    public static final int MESSAGE_SUB_TYPE_INVALID = -1;
    public static final int MESSAGE_SUB_TYPE_NONDURABLE     = 0;
    public static final int MESSAGE_SUB_TYPE_DURABLE     = 1;    

    /* Session DataMembers */

    public static final int SESSION_TYPE_INVALID = -1;
    public static final int SESSION_TYPE_STATELESS = 0;
    public static final int SESSION_TYPE_STATEFUL  = 1;

    /* Transaction DataMembers */
    public static final int TRANSACTION_TYPE_INVALID = -1;
    /**
     * Transaction and persistence types both give BEAN_MANAGED 0 and CONTAINER_MANAGED 1, so their
     * values coincide even though they are separate constants.
     */
    public static final int TRANSACTION_TYPE_BEAN_MANAGED = 0;
    public static final int TRANSACTION_TYPE_CONTAINER_MANAGED = 1;

    /* Persistence / State DataMembers */
    public static final int PERSISTENCE_TYPE_INVALID = -1;
    public static final int PERSISTENCE_TYPE_BEAN_MANAGED = 0;
    public static final int PERSISTENCE_TYPE_CONTAINER_MANAGED = 1;

    /**
     * INVALID (-1) and UNSPECIFIED (0) are separate codes, so a validity test compares against -1,
     * not 0. HOME is 1 and REMOTE is 2.
     */
    public static final int METHOD_INTERFACE_INVALID = -1;
    public static final int METHOD_INTERFACE_UNSPECIFIED = 0;
    public static final int METHOD_INTERFACE_HOME = 1;
    public static final int METHOD_INTERFACE_REMOTE = 2;


    /* EJB Ref Authorization Types */
    public static final int RES_AUTH_TYPE_INVALID    = -1;
    /**
     * Application auth is 0 and container auth is 1 here, while MetaDataJ2EE's AUTH_TYPE_CONTAINER
     * is 0 and AUTH_TYPE_APPLICATION is 1. The two sets are reversed, so converting between them
     * must go by name, not by copying the int.
     */
    public static final int RES_AUTH_TYPE_APP        = 0;
    public static final int RES_AUTH_TYPE_CONTAINER  = 1;
    public static final int RES_AUTH_TYPE_SERVLET    = 2;

    /* Run-as ids */
    public static final int META_EJB_RUNAS_SYSTEM          = -1;
    public static final int META_EJB_RUNAS_CLIENT          = -2;
    /**
     * Also -1, equal to META_EJB_RUNAS_SYSTEM, so a value of -1 alone cannot show which of the two
     * was meant.
     */
    public static final int META_EJB_DEFAULT_ENTRY         = -1;

    /**
     * Transaction attributes use 0 rather than -1 for invalid, unlike the bean, session and
     * transaction type groups, so a default-initialised int reads as TRANS_ATTR_INVALID. Valid
     * codes run 1 to 7 without gaps.
     */
    public static final int TRANS_ATTR_INVALID = 0;
    public static final int TRANS_ATTR_NOT_SUPPORTED = 1;
    public static final int TRANS_ATTR_SUPPORTS      = 2;
    public static final int TRANS_ATTR_REQUIRED      = 3;
    public static final int TRANS_ATTR_REQUIRES_NEW  = 4;
    public static final int TRANS_ATTR_MANDATORY     = 5;
    public static final int TRANS_ATTR_NEVER         = 6; 
    public static final int TRANS_ATTR_BEAN_MANAGED  = 7;

    /**
     * Field types run 0 to 3 with no invalid code, so a default 0 int reads as
     * EJB_FIELD_TYPE_SIMPLE.
     */
    public static final int EJB_FIELD_TYPE_SIMPLE 	= 0;

    public static final int EJB_FIELD_TYPE_COMPOUND 	= 1;

    public static final int EJB_FIELD_TYPE_FOREIGN	= 2;

    public static final int EJB_FIELD_TYPE_ONETOMANY    = 3;

    /**
     * Relation codes never overlap across groups: collection kinds use 1 and 2, multiplicities 3
     * to 6 and directions 7 and 8. Each value from 1 to 8 therefore identifies one setting. NONE
     * is -1, and no relation code is 0.
     */
    public static final int EJB_RELATION_NONE = -1;
    public static final int EJB_RELATION_SET = 1;
    public static final int EJB_RELATION_COLLECTION = 2;

    public static final int EJB_RELATION_MULTIPLICITY_1_1 =  3;
    public static final int EJB_RELATION_MULTIPLICITY_1_N = 4;
    public static final int EJB_RELATION_MULTIPLICITY_M_1 = 5;
    public static final int EJB_RELATION_MULTIPLICITY_M_N = 6;

    public static final int EJB_RELATION_UNI_DIRECTIONAL = 7;
    public static final int EJB_RELATION_BI_DIRECTIONAL =  8;

    /* EJB versions */

    public static final int EJB_VERSION_1_x = 1;
    /**
     * Version codes equal the major number in their names, 1 and 2, with no invalid code; 0
     * matches neither.
     */
    public static final int EJB_VERSION_2_x = 2;

    /**
     * Pool policies are 0 and 1 with no invalid code, so a default 0 int reads as
     * EJB_POOL_CREATE_POLICY.
     */
    public static final int EJB_POOL_CREATE_POLICY = 0;
    public static final int EJB_POOL_FAIL_POLICY = 1;
}
