package com.syrorio.shr.http;

/**
 * Strings to help with URL representations of the system
 *
 */
public class UrlStrings
{
    // Static non-java locations
    public static final String LOCATION_AMBRY_ADMIN              = "SilverStream/Administration";
    public static final String LOCATION_CLUSTER_ADMIN            = "SilverStream/ClusterAdmin";
    public static final String LOCATION_SECURITY                 = "SilverStream/Security";
    public static final String LOCATION_SESSIONS                 = "SilverStream/Sessions";
    public static final String LOCATION_CERTIFICATES             = "SilverStream/Meta/Certificates";
    public static final String LOCATION_LICENSES                 = "SilverStream/Meta/Licenses";
    public static final String LOCATION_SERVER_CERTIFICATE       = "SilverStream/Meta/ServerCertificate";

    // standard parameter name
    public static final String PARAM_ACTION                      = "action";

    // Action names
    public static final String ACTION_CREATE                     = "create";
    public static final String ACTION_DELETE                     = "delete";

    /**
     * The wire value is "redirectio", not "redirection"; the server side has to match this exact
     * string.
     */
    public static final String ACTION_REDIRECT                   = "redirectio";
    public static final String ACTION_RESTORE                    = "restore";

    public static final String ACTION_GET_LOGGED_IN_USER         = "getLoggedInUser";

    ///////////////////////////////////////////////////////////////////////////
    // /SilverStream/Administration
    ///////////////////////////////////////////////////////

    // actions
    public static final String ACTION_SET_PROPERTY               = "setProperty";
    public static final String ACTION_GET_PROPERTIES             = "getProperties";
    public static final String ACTION_CLEAR_DEFAULT_URL          = "clearDefaultUrl";
    public static final String ACTION_GET_VERSION                = "getVersion";
    public static final String ACTION_GET_LDS_KEYS               = "getLdsKeys";
    public static final String ACTION_GET_SERVING_OBJECT         = "getServingObject";
    public static final String ACTION_GET_ALL                    = "getAll";
    public static final String ACTION_RESTART                    = "restart";
    public static final String ACTION_GET_THREADS                = "getThreads";
    public static final String ACTION_GET_DB_DRIVERS             = "getDbDrivers";
    public static final String ACTION_GET_DEFAULT_URL            = "getDefaultUrl";
    public static final String ACTION_SHUTDOWN_CP                = "shutdownCp";
    public static final String ACTION_SHUTDOWN                   = "shutdown";
    public static final String ACTION_GET_LOG                    = "getLog";
    public static final String ACTION_CLEAR_LOG                  = "clearLog";
    public static final String ACTION_GET_JTS_PROPERTIES         = "getJTSProperties";
    public static final String ACTION_CREATE_CP                  = "createCp";
    public static final String ACTION_DELETE_CP                  = "deleteCp";
    public static final String ACTION_GET_CP_SHUTDOWN_FLAG       = "getCpShutdownFlag";
    public static final String ACTION_GET_CP_PROPERTIES          = "getCpProperties";
    public static final String ACTION_SET_CP_PROPERTIES          = "setCpProperties";
    public static final String ACTION_RESTART_CP                 = "restartCp";
    public static final String ACTION_SET_JTS_PROPERTIES         = "setJTSProperties";
    public static final String ACTION_DISCONNECT_IDLE_DB_CONNECTIONS = "disconnectIdleDbConnections";
    public static final String ACTION_SET_DEFAULT_URL            = "setDefaultUrl";
    public static final String ACTION_GET_CONNECTION_POOLS       = "getConnectionPools";

    public static final String ACTION_GET_POP_USERS              = "getPopUsers";
    public static final String ACTION_SET_POP_USERS              = "setPopUsers";

    public static final String ACTION_GET_DP_GROUP               = "getDpGroup";
    public static final String ACTION_SET_DP_GROUP               = "setDpGroup";

    // action parameters
    public static final String PARAM_PROPERTY                    = "property";
    public static final String PARAM_TYPE                        = "type";
    public static final String PARAM_MAX                         = "max";
    public static final String PARAM_SYSMAX                      = "sysmax";
    public static final String PARAM_MIN                         = "min";
    public static final String PARAM_SYSMIN                      = "sysmin";
    public static final String PARAM_DB_NAME                     = "dbName";
    public static final String PARAM_VALUE                       = "value";
    public static final String PARAM_NAME                        = "name";
    public static final String PARAM_NAMES_ONLY                  = "namesOnly";
    public static final String PARAM_CLUSTER_ID                  = "clusterId";
    public static final String PARAM_SERVER_NAME                 = "serverName";

    // DB Parameters
    public static final String ACTION_GET_DB_PLATFORMS    = "getDbPlatforms";
    public static final String ACTION_GET_JDBC_DRIVERS    = "getJdbcDrivers";
    public static final String ACTION_GET_DRIVER_SETS     = "getDriverSets";
    public static final String ACTION_GET_DB_PARAMS       = "getDbParams";
    public static final String ACTION_SET_DB_PARAMS       = "setDbParams";
    public static final String ACTION_RESET_DB_PARAMS     = "resetDbParams";

    ///////////////////////////////////////////////////////////////////////////
    // /SilverStream/ClusterAdmin
    ///////////////////////////////////////////////////////

    // actions
    public static final String ACTION_DEACTIVATE_SHUTDOWN        = "deactivateShutdown";
    public static final String ACTION_DEACTIVATE_RESTART         = "deactivateRestart";
    public static final String ACTION_DEACTIVATE                 = "deactivate";
    public static final String ACTION_GET_ORB_DISPLAY_NAME_LIST  = "getOrbDisplayNameList";
    public static final String ACTION_GET_ORB_KEY_LIST           = "getOrbKeyList";
    public static final String ACTION_GET_CM_GROUP               = "getCmGroup";
    public static final String ACTION_GET_LM_GROUP               = "getLmGroup";
    public static final String ACTION_GET_CLUSTER_ENV            = "getClusterEnv";
    public static final String ACTION_GET_CLUSTER                = "getCluster";
    public static final String ACTION_GET_CLUSTER_PROPS          = "getClusterProps";
    public static final String ACTION_SET_CM_GROUP               = "setCmGroup";
    public static final String ACTION_SET_LM_GROUP               = "setLmGroup";
    public static final String ACTION_SET_CLUSTER_ENV            = "setClusterEnv";
    public static final String ACTION_SET_CLUSTER                = "setCluster";
    public static final String ACTION_SET_CLUSTER_PROPS          = "setClusterProps";

    public static final String ACTION_GET_RESOURCE_ADAPTERS      = "getResourceAdapters";
    public static final String ACTION_GET_RA_PROPERTIES          = "getRaProperties";
    public static final String ACTION_GET_CIPHER_SUITES          = "getCipherSuites";
    public static final String ACTION_SET_CIPHER_SUITES          = "setCipherSuites";

    // ServerCertificate Actions
    public static final String ACTION_PUT_DN                     = "DN";
    public static final String ACTION_GET_CSR                    = "CSR";
    public static final String ACTION_PUT_CERT                   = "cert";
    /**
     * ACTION_PUT_CERT and ACTION_GET_CERT_PKCS12 share the value "cert", so the action value alone
     * does not tell them apart and the request must differ in some other way.
     */
    public static final String ACTION_GET_CERT_PKCS12            = "cert";
    public static final String ACTION_PUT_NEW                    = "new";
    public static final String ACTION_GET_PRIVATEKEY             = "pri";

    /**
     * Combines the location string with an action request arguement.
     * <P>Example: location="/SilverStream/Sessions", action="create"
     * <br>These arguments create a "/SilverStream/Sessions?action=create".
     * <p>
     * @param    location        A URL fragment representing the location
     * @param    action          The action string to be executed 
     * @return   A fragment of a URL in compound form
     */
    public static String buildActionRequest(String location, String action)
    {
        // Nothing is URL-encoded. A location, action, name or value holding '?', '&', '=', space
        // or non-ASCII characters is passed through unchanged and can change how the query is
        // read. A null argument is appended as the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append(location).append("?").append(PARAM_ACTION).append("=").append(action);
        return sb.toString();
    }

    /**
     * Combines the location string with an action request arguement.
     * <P>Example: location="/SilverStream/Sessions", action="expire"
     * <br>param="name" value="users"
     * <br>This method creates a "/SilverStream/Sessions?action=expire&name=users".
     * <p>
     * @param    location        A URL fragment representing the location
     * @param    action          The action string to be executed 
     * @param    param           The parameter name associated with the action
     * @param    value           The value attribute associated with the parameter
     * @return   A fragment of a URL in compound form
     */
    public static String buildActionRequest(String location, String action, String param, String value)
    {
        // Same format as the shorter form with one "&param=value" pair added, for example
        // "loc?action=a&p=v". Values are not encoded.
        StringBuffer sb = new StringBuffer();
        sb.append(location).append("?").append(PARAM_ACTION).append("=").append(action);
        sb.append("&").append(param).append("=").append(value);
        return sb.toString();
    }

    /**
     * 
     * @param    location        A URL fragment representing the location
     * @param    action          The action string to be executed 
     * @param    param1          The parameter name associated with the action
     * @param    value1          The value attribute associated with the parameter
     * @param    param2          The second parameter name associated with the action
     * @param    value2          The second value associated with the parameter
     * @return   A fragment of a URL in compound form
     */
    public static String buildActionRequest(String location, String action, String param1, String value1,
                                            String param2, String value2)
    {
        // Pairs are added in the order given, for example "loc?action=a&p1=v1&p2=v2". Nothing is
        // encoded or checked for repeated names.
        StringBuffer sb = new StringBuffer();
        sb.append(location).append("?").append(PARAM_ACTION).append("=").append(action);
        sb.append("&").append(param1).append("=").append(value1);
        sb.append("&").append(param2).append("=").append(value2);
        return sb.toString();
    }

    /**
     * 
     * @param    location        A URL fragment representing the location
     * @param    action          The action string to be executed 
     * @param    param1          The parameter name associated with the action
     * @param    value1          The value attribute associated with the parameter
     * @param    param2          The second parameter name associated with the action
     * @param    value2          The second value associated with the parameter
     * @param    param3          The third parameter name associated with the action
     * @param    value3          The third value associated with the parameter
     * @return   A fragment of a URL in compound form
     */
    public static String buildActionRequest(String location, String action, String param1, String value1,
                                            String param2, String value2, String param3, String value3)
    {
        // Adds three pairs in order, for example "loc?action=a&p1=v1&p2=v2&p3=v3". Values are not
        // encoded.
        StringBuffer sb = new StringBuffer();
        sb.append(location).append("?").append(PARAM_ACTION).append("=").append(action);
        sb.append("&").append(param1).append("=").append(value1);
        sb.append("&").append(param2).append("=").append(value2);
        sb.append("&").append(param3).append("=").append(value3);
        return sb.toString();
    }

    /**
     * All members are static; an instance holds no state.
     */
    public UrlStrings() {
    }

}
