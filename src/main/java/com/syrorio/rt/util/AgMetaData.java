/*
 * A metadata tree node that carries a type tag, an ordered set of named values and a linked list
 * of child nodes inherited from TreeDataStoreNode. Values live in one list of alternating keys and
 * values. Every lookup strips one leading '/' from the key and matches names ignoring case, and
 * storing null removes the pair instead of storing it. Typed getters convert the raw stored object
 * and fall back to a caller default rather than throwing on a wrong type. Tree helpers search,
 * sort, merge, compare and deep-copy children by walking the head/next links, and static helpers
 * turn Serializable objects into bytes and back.
 */
package com.syrorio.rt.util;

import com.syrorio.shr.aghttp.AgoIOException;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Children are reached only through the inherited getHead/getNext/getPrev links and are cast to
 * AgMetaData on the way out, so every node linked under one of these must itself be an AgMetaData
 * or the casting accessors throw ClassCastException.
 */
public class AgMetaData extends TreeDataStoreNode implements AgiMetaData {
    /**
     * Default type of a new node and the fallback returned by the one-argument getStringValue;
     * META_EMPTY and METATYPE_NORMAL hold the same value.
     */
    public static final String EMPTYSTRING = "";
    public static final String META_EMPTY = EMPTYSTRING;


    /**
     * setType ignores null, but the String constructor stores its argument as given, so this can
     * be null only when that constructor received null.
     */
    private String m_objType = EMPTYSTRING;   // The name of the meta data Type.
    /**
     * Even slots hold key Strings and odd slots hold their values, so pair i sits at 2i and 2i+1.
     * Example: ["Name","Orders","Width",10] gives getValueCount 2, getName(1) "Width" and
     * getValue(1) 10. setValue and deleteIndex add and remove entries only in pairs, which keeps
     * the size even, and a stored value is never null.
     */
    private ArrayList m_obj = null;       // Alternating keys and values.
    private Object m_instantiatedObject = null;


    /**
     * Fully qualified name of this very class, kept as a String constant.
     */
    public static final String METADATA_BASECLASS = "com.syrorio.rt.util.AgMetaData";

    /** The meta object type for meta data objects. */
    public static final String METATYPE_METADATA = "AgMetaData";

// ****************************************************************************
//  The tokens that define the permitted meta-data types.
// ****************************************************************************

    public static final String METATYPE_NORMAL = EMPTYSTRING;

    /**
     * Type tags are set with setType. findChild and getTypedMetaData compare them ignoring case,
     * but equals and getProperties compare exactly, so a tag must keep the same case wherever
     * those two test it.
     */
    public static final String METATYPE_CLASS = "Class";
    public static final String METATYPE_CLASS_LIST = "ClassList";
    public static final String METATYPE_CLIENT_THREAD = "ClientThread";
    public static final String METATYPE_PROP = "PROP";
    public static final String METATYPE_CODE = "CODE";
    public static final String METATYPE_BAND = "BAND";
    public static final String METATYPE_RESOURCE = "RESOURCE";
    public static final String METATYPE_RESOURCEDIR = "RESOURCEDIR";
    public static final String METATYPE_RESOURCEFILE = "RESOURCEFILE";
    public static final String METATYPE_RESOURCEDIR_PACKED_METAFILE = "RESOURCEDIR_PACKED_METAFILE";
    public static final String METATYPE_RESOURCE_PACKED_METAFILE = "RESOURCE_PACKED_METAFILE";
    public static final String METATYPE_CONTENT = "CONTENT";
    public static final String METATYPE_AGENT = "AGENT";
    public static final String METATYPE_DBEXPORT = "DBEXPORT";

    public static final String METATYPE_EVENTS = "Events";
    public static final String METATYPE_EVENT = "Event";
    public static final String METATYPE_METHODS = "Methods";
    public static final String METATYPE_METHOD = "Methods";
    public static final String METATYPE_FIELDS = "Fields";
    public static final String METATYPE_FIELD = "Field";
    public static final String METATYPE_PROPERTIES = "Properties";
    public static final String METATYPE_PARAMETERS = "Parameters";
    public static final String METATYPE_PARAMETER = "Parameter";
    public static final String METATYPE_LOCALS = "Locals";
    /**
     * getProperties collects only children whose type equals this tag exactly, reading their Name
     * and Value keys.
     */
    public static final String METATYPE_PROPERTY = "Property";
    public static final String METATYPE_CATEGORY = "Category";

    public static final String METATYPE_DATASET = "DATASET";
    public static final String METATYPE_DSOREFLIST = "DSORefList";

    public static final String METATYPE_HTMLTEMPLATE = "HtmlTemplate";
    public static final String METATYPE_TEMPLATEPAGE = "TemplatePage";

    public static final String METATYPE_URL_REFERENCE = "URL_Reference";

    public static final String METATYPE_EXPRESSIONS = "Expressions";
    public static final String METATYPE_EXPRESSION = "EXPRESSION";
    public static final String METATYPE_DEPENDS = "DEPENDS";
    public static final String METATYPE_RELS_LAYOUT = "RELSLAYOUT";
    public static final String METATYPE_HIERARCHY = "HIERARCHY";

    public static final String METATYPE_ALIAS = "ALIAS";

    public static final String METATYPE_LIST = "List";
    public static final String METATYPE_STYLE = "Style";

    public static final String METATYPE_EXCEPTION = "Exception";
    public static final String METATYPE_COLUMN_FIXUP = "ColumnFixup";
    public static final String METATYPE_ORDERING = "Ordering";
    public static final String METATYPE_SESSION = "Session";


    public static final String METATYPE_SERVER = "ClusterServer";
    public static final String METATYPE_DISTRIBUTION = "Distribution";
    public static final String METATYPE_LOADBALANCER = "LoadBalancer";
    public static final String METATYPE_DISPATCHER = "Dispatcher";

    public static final String METATYPE_TRIGGER = "TRIGGER";
    public static final String METATYPE_THREAD = "Thread";

    public static final String METATYPE_JAR = "Jar";
    public static final String METATYPE_WHOLECODE = "WHOLECODE";
    public static final String METATYPE_JSP_JAR = "JspJar";
    public static final String METATYPE_WAR = "War";
    public static final String METATYPE_EAR = "Ear";
    public static final String METATYPE_CAR = "Car";
    public static final String METATYPE_EJB_JAR = "EJBJar";
// ------------ Admin RT DataBase Meta
    public static final String METATYPE_DATABASE = "DATABASE";
    public static final String METATYPE_TABLE = "TABLE";
    public static final String METATYPE_COLUMN = "COLUMN";
    public static final String METATYPE_PRIMARYKEY = "PRIMARYKEY";
    public static final String METATYPE_FOREIGNKEY = "FOREIGNKEY";
    public static final String METATYPE_INDEX = "INDEX";
    public static final String METATYPE_VIEW = "VIEW";
    public static final String METATYPE_RELATIONSHIP = "RELATIONSHIP";
    public static final String METATYPE_DBDATATYPES = "DBDataTypes";
    public static final String METATYPE_DATATYPE = "DataType";
    public static final String METATYPE_COLUMN_SPEC = "ColumnSpec";
    public static final String METATYPE_COLUMN_CHARSETMUSTBESINGLEBYTE = "ColumnCharSetSingleByte";
    public static final String METATYPE_VENDOR = "VENDOR";
// ------------ DBPlatform and DMS Meta
    public static final String METATYPE_DBPLATFORMS = "DBPLATFORMS";
    public static final String METATYPE_DBMS = "DBMS";
    public static final String METATYPE_OPTIONS = "OPTIONS";
    public static final String METATYPE_JDBCDRIVERS = "JDBCDRIVERS";
    public static final String METATYPE_LDSKEYS = "LDSKEYS";
    public static final String METATYPE_DBDRIVERS = "DBDRIVERS";
    public static final String METATYPE_SEQTABLE = "SEQTABLE";
    public static final String METATYPE_SEQTRIGGER = "SEQTRIGGER";
    public static final String METATYPE_DBPRODUCT = "DBPRODUCT";
    public static final String METATYPE_PLATFORM = "PLATFORM";
    public static final String METATYPE_DBVERSION = "DBVERSION";
    public static final String METATYPE_DRIVER = "DRIVER";
    public static final String METATYPE_INFO = "INFORMATION";
    public static final String METATYPE_RESTRICTIONS = "RESTRICTIONS";
    public static final String METATYPE_SUPPORTED = "SUPPORTED";
    public static final String METATYPE_SUPPORTED_JDBCDATATYPES = "JDBCDataTypes";
    public static final String METATYPE_DELETE_CONSTRAINT = "DELETECONSTRAINT";
    public static final String METATYPE_UPDATE_CONSTRAINT = "UPDATECONSTRAINT";
    public static final String METATYPE_FUNCTIONS = "FUNCTIONS";
    public static final String METATYPE_EXCLUDE = "EXCLUDE";
    public static final String METATYPE_DRIVERSET = "DRIVERSET";
    /**
     * "PROPERTIES" equals METATYPE_PROPERTIES ("Properties") once case is ignored, so findChild
     * with either tag finds the same children.
     */
    public static final String METATYPE_DRV_PROPERTIES = "PROPERTIES";
    public static final String METATYPE_ORACLEOPTIMIZERMODE = "ORACLEOPTIMIZERMODE";
    public static final String METATYPE_AGCATALOGMIXEDCASE = "AGCATALOGMIXEDCASE";
    public static final String METATYPE_OUTERJOIN = "OUTERJOIN";
    public static final String METATYPE_OUTERJOININFO = "OUTERJOININFO";

// *************ClusterEnvironment Meta ******************
    public static final String METATYPE_CLUSTER = "Cluster";
    public static final String METATYPE_CACHEMGRGROUP = "CacheMgrGroup";
    public static final String METATYPE_LOADMGRGROUP = "LoadMgrGroup";
    public static final String METATYPE_DISPATCHERGROUP = "DispatcherGroup";
    public static final String METATYPE_CLUSTERENV = "ClusterEnv";
    public static final String METATYPE_CACHEMGR = "CacheMgr";
    public static final String METATYPE_LOADMGR = "LoadMgr";
    public static final String METATYPE_DISPATCHERMGR = "DispatcherMgr";

// ******************EJB & Orb Metas ***********************
    public static final String METATYPE_EJBINFO = "EJBInfo";
    public static final String METATYPE_EJBMETHOD = "EJBMethod";
    public static final String METATYPE_ORBPLATFORMS = "ORBPLATFORMS";

    public static final String META_DISPLAYNAMES = "DisplayNames";
    public static final String META_NAMES = "Names";
    public static final String META_DISPLAYNAME = "DisplayName";
    public static final String META_ORBINIT = "Initialization";
    public static final String META_ORBQUERY = "QFactory";
    public static final String META_ORBACTIVATION = "OrbActivation";
    public static final String META_ORBPORTABLEREMOBJ = "OrbPortableRemoteObject";
    public static final String META_PROPERTIESFILE = "PropertiesFile";

// *********** Admin new DRIVER DIALOG META DATA
    public static final String METATYPE_CONNECTION_OPTIONS = "CONNECTION_OPTIONS";
    public static final String METATYPE_DATABASE_TABLES = "DATABASE_TABLES";
    public static final String METATYPE_SYSTEM_TABLES = "SYSTEM_TABLES";
    public static final String METATYPE_OTHER_DRIVER = "OTHER_DRIVER";
    public static final String METATYPE_DBPROPERTY = "DBPROPERTY";

// **************************************************************************
// Metadata Keys Used by User Interface and Library.xml files
// **************************************************************************

    public static final String META_CLASS_FILES = "ClassFiles";
    /**
     * Keys below are passed to the value methods. getIndex and setValue ignore case, so two keys
     * that differ only in case address one entry, and a leading '/' on a key is dropped before
     * matching.
     */
    public static final String META_CLASS = "ClassName";
    public static final String META_BASECLASS = "BaseClass";
    public static final String META_DESIGNERCLASS = "DesignerClass";
    public static final String META_CODEGENCLASS = "CodeGenClass";
    public static final String META_PACKAGE = "PackageName";
    public static final String META_INTERNAL_CLASS_NAMES = "InternalClassNames";
    public static final String META_INTERFACES = "Interfaces";
    public static final String META_PERSISTENT = "Persistent";
    public static final String META_IS_PRIMITIVE = "IsPrimitive";
    public static final String META_IS_INTERFACE = "IsInterface";
    public static final String META_IS_IDL = "IsIDL";
    public static final String META_JAVA_DATA_TYPE = "JavaDataType";
    public static final String META_JAVA_CLASS = "JavaClass";
    public static final String META_SEMANTIC_DATA_TYPE = "SemanticDataType";
    public static final String META_PROPERTYEDITORCLASS = "PropertyEditorClass";
    public static final String META_EDITOR = "Editor";
    public static final String META_LAYOUT = "Layout";
    public static final String META_CATEGORY = "Category";
    public static final String META_READ_ONLY = "ReadOnly";
    public static final String META_EDITABLE = "Editable";
    public static final String META_DEFAULT = "Default";
    public static final String META_HOST_DEFAULT = "HostDefault";
    public static final String META_TRIGGERS_USED = "TriggersUsed";
    public static final String META_SCHEDULED_TYPE = "ScheduledType";
    public static final String META_INTERFACES_USED = "InterfacesUsed";
    /**
     * "Type" is also the text that compare looks for in keys[0] to choose type-rank sorting; as a
     * value key it is separate from the node's own tag returned by getType.
     */
    public static final String META_TYPE = "Type";
    public static final String META_SUBTYPE = "Subtype";
    public static final String META_STYLE_TYPE = "StyleType";

    public static final String META_BOUNDS = "Bounds";
    public static final String META_BOUNDS_X = "BoundsX";
    public static final String META_BOUNDS_Y = "BoundsY";
    public static final String META_BOUNDS_WIDTH = "BoundsWidth";
    public static final String META_BOUNDS_HEIGHT = "BoundsHeight";

    public static final String META_TITLE = "Title";
    public static final String META_TITLE_EXPRESSION = "TitleExpression";
    /**
     * getColorValue reads a value under such a key either as a java.awt.Color or as an int[] of
     * exactly three components.
     */
    public static final String META_COLOR = "Color";
    public static final String META_FONT_IDENTIFIER = "FontIdentifer";
    public static final String META_FONT_NAME = "FontName";
    public static final String META_FONT_SIZE = "FontSize";
    public static final String META_FONT_STYLE = "FontStyle";
    public static final String META_ALIGNMENT = "Alignment";
        
    public static final String META_IDENTIFIER = "Identifier";
    /**
     * getProperties reads a Property child's name under this key, getNameProperty returns it, and
     * the two-argument mergeMeta matches children on the same literal text.
     */
    public static final String META_NAME = "Name";

    public static final String META_BORDER = "Border";
    public static final String META_BACKGROUND_COLOR = "BackgroundColor";
    public static final String META_BACKGROUND_IMAGE = "BackgroundImage";
    public static final String META_BACKGROUND_IMAGE_MODE = "BackgroundImageMode";
    public static final String META_SELECTION_COLOR = "SelectionColor";
    public static final String META_CARET_COLOR = "CaretColor";
    public static final String META_TEXT_COLOR = "TextColor";
    public static final String META_INDENT = "Indent";
    public static final String META_TRANSPARENT = "Transparent";
    public static final String META_TOGGLE = "Toggle";
    public static final String META_ACTIONS = "Actions";


    public static final String META_MIN_VALUE = "MinValue";
    public static final String META_MAX_VALUE = "MaxValue";
    public static final String META_MIN_LENGTH = "MinLength";
    public static final String META_MAX_LENGTH = "MaxLength";
    public static final String META_BOUND_PROPERTY = "BoundProperty";

    public static final String META_EXPRESSION = "Expression";  
    public static final String META_EXPRESSION_DATA = "ExpressionData";  
    public static final String META_EXPRESSION_DEPENDS = "ExpressionDependencies";  
    public static final String META_EXPRESSION_ID = "ExpressionID";
    public static final String META_CONTROL = "Control";
    public static final String META_PATTERN = "Pattern";

    public static final String META_STYLE = "Style";
    public static final String META_CODE = "Code";
    public static final String META_WHERE_CLAUSE = "WhereClause";
    public static final String META_ORDER_BY = "OrderBy";
    public static final String META_URL = "URL";
    public static final String META_DEPLOYMENT_PATH = "DeploymentPath";
    public static final String META_DEPLOYMENT_VERSION = "DeploymentVersion";
    public static final String META_REF = "Ref";
    public static final String META_ARGUMENT = "Argument";
    public static final String META_ARGUMENT2 = "Argument2";
    public static final String META_ARGUMENT3 = "Argument3";
    public static final String META_ARGUMENT4 = "Argument4";
    public static final String META_SOUND = "Sound";

    public static final String META_IMAGE = "Image";
    public static final String META_IMAGE_MODE = "ImageMode";
    public static final String META_PRESSED_IMAGE = "PressedImage";
    public static final String META_CARET_IMAGE = "CaretImage";

    public static final String META_TAB_ORDER = "TabOrder";
    public static final String META_WEBBASE = "Webbase";
    public static final String META_HOST = "Host";
    public static final String META_OLD_HOST = "OldHost";
    public static final String META_REFERENCED_CLASS = "RefClass";
    public static final String META_TOOLTIPTEXT = "ToolTipText";
    public static final String META_HELPINFO = "HelpInfo";
    public static final String META_NO_INITIAL_QUERY = "NoInitialQuery";
    public static final String META_SECURITY_OBJECT = "SecurityObjectType";
    public static final String META_FULLY_QUALIFIED_NAME = "FullyQualifiedName";
    public static final String META_PERMISSIONS_TYPE = "PermissionsType";
    public static final String META_PERMISSIONS = "Permissions";

    public static final String META_DESCRIPTION = "Description";

    public static final String META_PASSWORD = "Password";
    public static final String META_FULLNAME = "FullName";
    public static final String META_SHORTNAME = "ShortName";
    public static final String META_CERTIFICATE_TYPE = "CertificateType";

    /**
     * getProperties reads a Property child's value under this key; a value that is not a String
     * makes that method throw.
     */
    public static final String META_VALUE = "Value";
    public static final String META_LABEL = "Label";
    public static final String META_DEF_VALUE = "DefValue";
    public static final String META_STATE = "State";

    public static final String META_FIELD = "Field";
    public static final String META_FIELDREF = "FieldRef";
    public static final String META_TABLEREF = "TableRef";
    public static final String META_TABLEREFS = "TableRefs";
    public static final String META_VARNAME = "VarName";
    public static final String META_EVENT = "Event";
    public static final String META_MSG = "Msg";
    public static final String META_MANGLEDNAME = "MangledName";

    public static final String META_STORAGE = "Storage";
    public static final String META_ID = "Id";

    public static final String META_METHOD = "Method";
    public static final String META_DECLARATIONS = "Declarations";
    public static final String META_IMPORTS = "Imports";
    public static final String META_USERCODE = "UserCode";
    public static final String META_INTERMEDIATE_RESULT = "IntermediateResult";
    public static final String META_FETCH_AHEAD_ROWS = "FetchAheadRows";
    public static final String META_MAX_CLIENT_ROWS = "MaxClientRows";
    public static final String META_ROW_FETCH_TIMEOUT = "RowFetchTimeout";

    public static final String META_INDEX = "Index";
    public static final String META_ACTIVE = "Active";
    public static final String META_SCHEDULE = "Schedule";
    public static final String META_POPUSER = "PopUser";
    public static final String META_STARTDATE = "StartDate";
    public static final String META_STOPDATE = "StopDate";
    public static final String META_LINK_CLAUSE = "LinkClause";
    public static final String META_LINK_DEPENDENCIES = "LinkDependencies";
    public static final String META_SID = "SID";
    public static final String META_ALIAS = "Alias";
    
    /**
     * These keys differ from META_WIDTH ("_Width") by the underscore, which lookups keep, so they
     * address different entries.
     */
    public static final String META_BANDWIDTH = "Width";
    public static final String META_BANDHEIGHT = "Height";
    public static final String META_MARGIN = "Margin";
    public static final String META_SIZE = "Size";
    
    public static final String META_VISIBILITY = "Visibility";
    public static final String META_METHOD_MODIFIERS = "MethodModifiers";
    public static final String META_GENERATED_METHODS = "GeneratedMethods";
    public static final String META_HIDDEN = "Hidden";
    public static final String META_EXPANDED = "Expanded";
    public static final String META_MULTISELECT = "Multiselect";
    public static final String META_MULTISELECT_ROWS = "MultiSelectRows";

    public static final String META_SHOW = "Show";
    public static final String META_IN_AGGREGATE = "InAggregate";

    /**
     * Same text as META_TABLEREF, so both constants address one entry on a node.
     */
    public static final String META_TABLE_REF = "TableRef";
    public static final String META_GRID = "Grid";
    public static final String META_ACCESS_RIGHTS = "AccessRights";

    public static final String META_RETURN_TARGET = "ReturnTarget";
    public static final String META_RETURN_ID = "ReturnID";

    public static final String META_SQLTYPE = "SQLType";   
    public static final String META_NONE = "None";         

    public static final String META_FILEDIR = "FileDir";
    public static final String META_FILENAME = "FileName";
    public static final String META_FILEPATH = "FilePath";
    public static final String META_FILEPATH_ALT = "FilePathAlt";
    public static final String META_EMBEDDED = "Embedded";
    public static final String META_PUTABLE = "Putable";
    public static final String META_DRIVERSET = "DriverSet";

    public static final String META_PLATFORM = "Platform";
    public static final String META_HINT = "Hint";
    public static final String META_OVERRIDE = "Override";
    public static final String META_DBDRIVER = "DBDriver";

    public static final String META_DBDRIVERLIST = "DBDriverList";
    public static final String META_DBLDSLIST = "DBLDSList";
    public static final String META_OTHER_BEANS = "OtherBeans";
    public static final String META_JARFILE = "JarFileName";
    public static final String META_IS_EJB_JAR = "IsEJBJar";
    public static final String META_JARFILES = "JarFiles";
    public static final String META_AGCBEAN_CLASSES = "AgcBeanClasses";
    public static final String META_CATALOG = "Catalog";
    public static final String META_SUPPORTFORCELOGON = "SupportForceLogOn";
    public static final String META_FORCELOGON = "ForceLogOn";
    public static final String META_SUPPORT_APPLY_TO_DESCENDENTS = "SupportApplyToDescendents";
    public static final String META_APPLY_TO_DESCENDENTS = "ApplyToDescendents";
    public static final String META_VERSION_MAJOR = "VersionMajor";
    public static final String META_VERSION_MINOR = "VersionMinor";
    public static final String META_QUOTE_IDENTIFIERS = "QuoteIdentifiers";
    public static final String META_PRESERVE_IDENTIFIERS_CASE = "PreserveIdentifiersCase";


    public static final String META_OWNER = "Owner";
    public static final String META_TABLENAME = "TableName";
    public static final String META_COLUMNNAME = "ColumnName";

    public static final String META_RUNONLY = "RunOnly";
    public static final String META_TESTONLY = "TestOnly";
    public static final String META_CASESENSITIVE = "CaseSensitive";
    public static final String META_BASE_TABLE = "BaseTable";
    public static final String META_SUBFORM_NAME = "SubformName";
    public static final String META_SUBVIEW_NAME = "SubviewName";
    public static final String META_CHECKOUT_USER = "CheckoutUser";

    public static final String META_CLIENT_STRING = "ClientString";
    public static final String META_ROWSETDESC = "RowSetDescriptor";
    public static final String META_BANDDESC = "BandDescriptor";
    public static final String META_DESIGNER_FIELD = "DesignerField";
    public static final String META_DATA_SOURCE = "DataSource";
    public static final String META_SERVERONLY = "ServerOnly";

    public static final String META_BREAKPOINTS = "Breakpoints";
    public static final String META_OBJECT = "Object";

    /**
     * Same text that contentTypeFromMeta reads and that compare checks in keys[0] to pick
     * content-type ranking.
     */
    public static final String META_CONTENTTYPE = "Content-Type";
    public static final String META_CONTENTLENGTH = "Content-Length";
    public static final String META_LASTMODIFIED = "Last-Modified";
    public static final String META_USES_JARS = "UsesJars";
    public static final String META_ADDITIONAL_JARS = "AdditionalJars";
    public static final String META_DEPL_PLAN_USES_JARS = "DeplPlanUsesJars";
    public static final String META_CONVERTED_USES_JARS = "ConvertedUsesJars";
    public static final String META_UUID = "UUID";

    public static final String META_BUSY_TIME = "BusyTime";
    public static final String META_DISTINCT = "Distinct";

    public static final String META_NEW_NAME = "NewName";

    public static final String META_IS_LOGGED_ON = "IsLoggedOn";
    public static final String META_IS_PREFERRED_EVENT = "IsPreferredEvent";
    public static final String META_IS_ALIVE = "IsAlive";
    public static final String META_PROTOCOLS = "Protocols";
    public static final String META_IS_TEMPLATE = "IsTemplate";
    public static final String META_CP_WEBBASE = "SilverStreamDatabase";
    public static final String META_CP_FLOATING = "FloatingConnectionPool";
    public static final String META_CP_CONNECTOR = "ConnectorConnectionPool";
    public static final String META_DSA_CS = "DSA Cipher Suite";
    public static final String META_RSA_CS = "RSA Cipher Suite";
    public static final String META_ENABLED = "Enabled";
    public static final String META_DONTENABLEHISTORYFIXUP = "DontEnableHistoryFixup";

// **************************************************************************
// Meta Capabilities Bitmask
// **************************************************************************

    public static final int META_CAPABILITY_READ = 0x01;
    public static final int META_CAPABILITY_WRITE = 0x02;
    public static final int META_CAPABILITY_PROTECT = 0x04;
    public static final int META_CAPABILITY_SELECT = 0x08;
    public static final int META_CAPABILITY_EXECUTE = 0x10;

// **************************************************************************
// security meta data for various objects (dir, code, anything else?)
// **************************************************************************

    public static final int META_ACCESS_READ = 0x01;
    public static final int META_ACCESS_WRITE = 0x02;
    public static final int META_ACCESS_PROTECT = 0x04;
    public static final int META_ACCESS_SELECT = 0x08;
    public static final int META_ACCESS_EXECUTE = 0x10;
    public static final int META_ACCESS_READ_WRITE = 0x03;
    public static final int META_ACCESS_RWP = 0x07;
    public static final int META_ACCESS_NO_ACCESS = 0x0;
    public static final int META_ACCESS_ALL_ACCESS = 0x1f;

    /**
     * Bit positions of the masks above: 1 << INDX gives the matching mask, e.g. 1 <<
     * META_ACCESS_PROTECT_INDX = 1 << 2 = 4 = META_ACCESS_PROTECT, and NUM_PERMS counts the five
     * positions 0 to 4.
     */
    public static final int META_ACCESS_READ_INDX = 0;
    public static final int META_ACCESS_WRITE_INDX = 1;
    public static final int META_ACCESS_PROTECT_INDX = 2;
    public static final int META_ACCESS_SELECT_INDX = 3;
    public static final int META_ACCESS_EXECUTE_INDX = 4;
    public static final int META_ACCESS_NUM_PERMS = 5;

    
// **************************************************************************
// Metadata Keys for ODBC-Related Objects
// **************************************************************************

    public static final String META_MAJOR_VERSION = "MajorVersion";
    public static final String META_MINOR_VERSION = "MinorVersion";

    public static final String META_DDL_FACTORY = "DDLFactory";
    public static final String META_DML_FACTORY = "DMLFactory";
    /**
     * Same text as META_ORBQUERY, so both constants address one entry on a node.
     */
    public static final String META_Q_FACTORY = "QFactory";
    public static final String META_JDBC_CONN_MGR = "JdbcConnMgr";
    public static final String META_JDBC20_DS_FACTORY = "Jdbc20DataSourceFactory";
    public static final String META_DEF_JDBCDRIVER = "DefaultJdbcDriver";
    public static final String META_DEF_DBDRIVER = "DefaultDBDriver";
    public static final String META_JDBCDRIVER_VERSION = "JdbcDriverVersion";

    public static final String META_DATABASENAME = "DatabaseName";
    public static final String META_USER = "User";
    /**
     * "Passwd" and META_PASSWORD's "Password" are distinct names, since lookups ignore only case.
     */
    public static final String META_PASSWD = "Passwd";
    public static final String META_JDBCDRIVER = "JdbcDriver";
    public static final String META_JDBCURL = "JdbcURL";
    public static final String META_JDBCURLATTR = "JdbcURLAttr";
    public static final String META_DRIVER_PROPS = "DriverProps";
    public static final String META_JDBC20_CPDS = "ConnectionPoolDataSource";
    public static final String META_JDBC20_XADS = "XADataSource";
    public static final String META_JDBC20_DS_CONFIG_PROPS = "PoolDataSourceConfigProps";
    public static final String META_LDSKEY = "LDSKey";

    public static final String META_CONN_POOL_NAME = "ConnectionPoolName";
    public static final String META_MIN_CONNS = "MinConns";
    public static final String META_MAX_CONNS = "MaxConns";
    public static final String META_IDLE_CONN_TIMEOUT = "IdleConnTimeout";
    public static final String META_CONN_WAIT_TIMEOUT = "ConnWaitTimeout";
    public static final String META_IS_XA = "IsXA";
    public static final String META_LOGGING_LEVEL = "LoggingLevel";
    public static final String META_XA_POOLING = "XAPooling";

    public static final String META_TBLINFOMAP = "TblInfoMapping";
    public static final String META_FKEYINFOMAP = "FkeyInfoMapping";

    public static final String META_ITEM_DELETABLE = "IsDeletable";
    public static final String META_PROPERTY = "Property";

    // EJB Metadata Keys
    public static final String META_EJB_ENABLED = "IsEnabled";
    public static final String META_EJB_HOMES = "EjbHomes";
    public static final String META_EJB_JNDI_NAMES = "EjbJndiNames";
    public static final String META_SUPPORTS_USER_TRANSACTION = "SupportsUserTransaction";
    public static final String META_CSIV2_REALM_MAP = "Csiv2RealmMap";
    public static final String META_CAR_CLIENT_JAR_NAME = "ClientJarName";

    public static final String META_DATADIR = "DataDir";
    public static final String META_HTMLTEMPLATE = "HtmlTemplate";
    public static final String META_DATASET = "DataSet";

    public static final String META_VIA = "Via";
    public static final String META_USER_AGENT = "UserAgent";
    public static final String META_CLIENT_LIST = "ClientList";

    public static final String META_SOCKET = "Socket";
    public static final String META_SESSION = "Session";
    public static final String META_STATUS = "Status";

    /**
     * Keys in this block start with '_' and those just below start with '!' or '^'. getIndex
     * strips only a leading '/', so these prefixes are part of the stored name and must be given
     * on lookup.
     */
    public static final String META_DBPRODUCT = "_DBProduct";
    public static final String META_DBVERSION = "_DBVersion";
    public static final String META_TABLE = "_Table";
    public static final String META_DBNAME = "_DbName";
    public static final String META_COLTYPE = "_ColType";
    public static final String META_WIDTH = "_Width";
    public static final String META_SCALE = "_Scale";
    public static final String META_UNIQUE = "_Unique";
    public static final String META_INDEXED = "_Indexed";
    public static final String META_NOTNULL = "_NotNull";
    public static final String META_AUTOINC = "_AutoInc";
    public static final String META_AUTONAME = "_AutoName";
    public static final String META_KEY = "_Key";
    public static final String META_COLSEQ = "_ColSeq";
    public static final String META_DESC = "_Desc";
    public static final String META_CREATOR = "_Creator";
    public static final String META_VISIBLEINDESIGNER = "_VisibleInDesigner";
    public static final String META_USEREDITABLE = "_UserEditable";
    public static final String META_REFTABLE = "_RefTable";
    public static final String META_COLUMNS = "_Columns";
    public static final String META_REFCOLS = "_RefCols";
    public static final String META_TABLESPACE = "_TableSpace";
    public static final String META_TABLE1 = "_Table1";
    public static final String META_TABLE2 = "_Table2";
    public static final String META_TABLE1COLS = "_Table1Cols";
    public static final String META_TABLE2COLS = "_Table2Cols";
    public static final String META_OPERATORS = "_Operators";
    public static final String META_UPDATERULE = "_UpdateRule";
    public static final String META_DELETERULE = "_DeleteRule";
    public static final String META_SCHEMAVERMAJOR = "_SchemaVerMajor";
    public static final String META_SCHEMAVERMINOR = "_SchemaVerMinor";
    public static final String META_COMMENTS = "_Comments";
    public static final String META_TRIGGER_SQL = "_TriggerSql";

    public static final String META_TXTSRCHCOLS = "!TxtSrchCols";
    public static final String META_TXTSRCHSOURCE = "!TxtSrchSource";

    public static final String META_VERSIONED = "^Versioned";
    public static final String META_VERSIONNAME = "^VersionedName";
    public static final String META_VERSIONBASENAME = "^VersionBaseName";
    public static final String META_JOIN_TYPE = "JoinType";

    public static final String META_HARD_REL = "HardRelationship";
    
    // Action Meta
    public static final String META_RELATIONSHIP = "Relationship";
    public static final String META_PARENT = "Parent";

    public static final String META_SHOW_FOOTER = "ShowFooter";
    public static final String META_FOOTER_NAME = "FooterName";
    public static final String META_FOOTER_ALWAYS = "FooterAlways";
    public static final String META_SHOW_HEADER = "ShowHeader";
    public static final String META_HEADER_NAME = "HeaderName";
    public static final String META_HEADER_ALWAYS = "HeaderAlways";
    public static final String META_COLUMN_NUM = "ColumnNumber";
    public static final String META_VISIBLE = "Visible";
    public static final String META_IDLE = "Idle";


    public static final String META_EXTRANAMECHARS = "ExtraNameChars";
    public static final String META_FATALVENDORERRORCODES = "FatalVendorErrorCodes";
    public static final String META_PINGDATABASESYNTAX = "PingDatabaseSyntax";
    public static final String META_MAXCOLUMNLENGTH = "MaxColumnLength";
    public static final String META_MAXTABLELENGTH = "MaxTableLength";
    public static final String META_DEFVARCHARLENGTH = "DefVarCharLength";
    public static final String META_MAXVARCHARLENGTH = "MaxVarCharLength";
    public static final String META_DEFCHARLENGTH = "DefCharLength";
    public static final String META_MAXCHARLENGTH = "MaxCharLength";
    public static final String META_SINGLEDATABASE = "SingleDatabase";
    public static final String META_ALTERWITHADDCOLUMN = "AlterWithAddColumn";
    public static final String META_ALTERWITHAUTOINCR = "AlterWithAutoIncr";
    public static final String META_PKEY = "PrimaryKey";
    public static final String META_FKEY = "ForeignKey";
    public static final String META_AUTOUNCREMENT = "AutoIncrement";
    public static final String META_AUTOINCRSEQNAME = "AutoIncrSeqName";
    public static final String META_TABLESPACENAME = "TableSpaceName";
    public static final String META_EXPRESSIONSINORDERBY = "ExpressionsInOrderBy";
    public static final String META_ESCAPEINLIKE = "EscapeInLike";
    public static final String META_EXPRESSIONSINLIKE = "ExpressionsInLike";
    public static final String META_SHAREDCONNECTION = "SharedConnections";
    public static final String META_EXPRESSIONSWITHLVC = "ExpressionsWithLVC";


    public static final String META_FUNCTIONDEFAULTVALUE = "x";
    public static final String META_UPPERCASE = "UpperCase";
    public static final String META_LOWERCASE = "LowerCase";
    public static final String META_OUTERJOIN = "OuterJoin";
    public static final String META_CASCADE = "Cascade";
    public static final String META_SETNULL = "SetNull";
    public static final String META_RESTRICT = "Restrict";
    public static final String META_VALUES = "Values";
    public static final String META_NOACTION = "NoAction";
    public static final String META_SETDEFAULT = "SetDefault";
    public static final String META_INITIALLYDEFERRED = "InitiallyDeferred";
    public static final String META_INITIALLYIMMEDIATE = "InitiallyImmediate";
    public static final String META_NOTDEFERRABLE = "NotDeferrable";
    public static final String META_HOMEGROWNAUTOINCR = "HomeGrownAutoIncr";
    public static final String META_DATE = "MAKEDATE";
    public static final String META_TIME = "MAKETIME";
    public static final String META_TIMESTAMP = "MAKETIMESTAMP";
    public static final String META_DATEFORMAT = "DATEMASK";
    public static final String META_TIMEFORMAT = "TIMEMASK";
    public static final String META_TIMESTAMPFORMAT = "TIMESTAMPMASK";
    public static final String META_DATESEPARATOR = "DATESEPARATOR";
    /**
     * Differs from META_FKEY ("ForeignKey") only by the underscore, which lookups keep, so the two
     * are distinct entries.
     */
    public static final String META_FOREIGNKEY = "_ForeignKey";
    public static final String META_SDBNAME = "sDBName";
    public static final String META_SUSER = "sUser";
    public static final String META_SPASSWD = "sPasswd";
    public static final String META_SJDBCDRIVER = "sJdbcDriver";
    public static final String META_SJDBCURL = "sJdbcURL";
    public static final String META_SJDBCURLATTR = "sJdbcURLAttr";
    public static final String META_SLDSKEY = "sLdsKey";
    public static final String META_SDBDRIVER = "sDBDriver";
    public static final String META_SHADOWED = "Shadowed";
    public static final String META_SMIN_CONNS = "sMinConns";
    /**
     * Lookups ignore case, so the odd capitals in this key still match an entry stored as
     * "sMaxConns".
     */
    public static final String META_SMAX_CONNS = "sMAxConns";
    public static final String META_SVALUE = "sValue";


// **************************************************************************
// Meta Keys used by database metadata tables
// **************************************************************************

    public static final String META_LEFTTABLE = "LeftTable";
    public static final String META_LEFTALIAS = "LeftAlias";
    public static final String META_LEFTCOLUMN = "LeftColumn";
    public static final String META_RIGHTTABLE = "RightTable";
    public static final String META_RIGHTALIAS = "RightAlias";
    public static final String META_RIGHTCOLUMN = "RightColumn";

    public static final String META_FROMOUTERSYNTAX = "FromOuterSyntax";
    public static final String META_WHEREOUTERSYNTAX = "WhereOuterSyntax";
    public static final String META_OUTERTABLES = "OuterTables";


// **************************************************************************
// Meta Keys for Event Types
// **************************************************************************

    public static final int New = 1;
    public static final int Delete = 2;
    public static final int Modified = 3;
    public static final int Replace = 4;

// **************************************************************************
// Meta Keys for the Formal Specification Interval Type
// **************************************************************************

    public static final int INNER_JOIN = 1;
    public static final int OUTER_JOIN = 2;

// **************************************************************************
// Meta Keys for the Formal Specification Rule Type
// **************************************************************************

    public static final int Cascade = 0;
    public static final int Restrict = 1;
    public static final int SetNull = 2;
    public static final int NoAction = 3;
    public static final int SetDefault = 4;
    public static final int InitiallyDeferred = 5;
    public static final int InitiallyImmediate = 6;
    public static final int NotDeferrable = 7;


// **************************************************************************
// Meta Keys Used by Load Balancing
// **************************************************************************

    public static final String META_DISTR_WEIGHTED = "DistrWeighted";
    public static final String META_DISTR_ROTATION = "DistrRotation";
    public static final String META_SERVER_WEIGHT = "ServerWeight";
    public static final String META_SERVER_ROTATION = "ServerRotation";

// **************************************************************************
// Meta Keys Used by Servers
// **************************************************************************

    public static final String META_REGISTRY = "Registry";
    public static final String META_PORT = "Port";
    public static final String META_OLD_PORT = "OldPort";
    public static final String META_HTTP_PORT = "HTTPPort";
    public static final String META_HTTPS_PORT = "HTTPSPort";
    public static final String META_HTTPSD_PORT = "HTTPSDPort";
    public static final String META_HTTP_PORT_RT = "HTTPPortRuntime";
    public static final String META_HTTP_PORT_DES = "HTTPPortDesign";
    public static final String META_HTTP_PORT_ADMIN = "HTTPPortAdministration";
    public static final String META_HTTPS_PORT_RSA_RT = "HTTPSPortRuntime";
    public static final String META_HTTPS_PORT_RSA_DES = "HTTPSPortDesign";
    public static final String META_HTTPS_PORT_RSA_ADMIN = "HTTPSPortAdministration";
    public static final String META_HTTPS_PORT_DSA_RT = "HTTPSDPortRuntime";
    public static final String META_HTTPS_PORT_DSA_DES = "HTTPSDPortDesign";
    public static final String META_HTTPS_PORT_DSA_ADMIN = "HTTPSDPortAdministration";
    public static final String META_LISTEN_RMI_IIOP = "ListenRMIIIOP";
    
    public static final String META_DATE_CREATED = "DateCreated";
    public static final String META_LAST_MODIFIED = "LastModified";

// **************************************************************************
// Meta Keys Used for Cluster Meta Data
// **************************************************************************

    public static final String META_ACTIVECLUSTER = "ActiveCluster";

    /**
     * These three keys reuse the text of the METATYPE_*GROUP tags, so the same word serves as a
     * child type tag and as a value key.
     */
    public static final String META_CACHEMGRGROUP = "CacheMgrGroup";
    public static final String META_LOADMGRGROUP = "LoadMgrGroup";
    public static final String META_DISPATCHERGROUP = "DispatcherGroup";

    public static final String META_CLUSTER_ID = "ClusterID";
    public static final String META_CACHEMGRGROUP_ID = "CacheMgrGroupID";
    public static final String META_LOADMGRGROUP_ID = "LoadMgrGroupID";
    public static final String META_DISPATCHERGROUP_ID = "DispatcherGroupID";

// **************************************************************************
// Meta Keys Used for DSS Attribute Features
// **************************************************************************

    public static final int META_CONVERSIONONINPUT = 1;
    public static final int META_CONVERSIONONOUTPUT = 2;
    public static final int META_CONVERTINPUT = 3;
    public static final int META_CONVERTOUTPUT = 4;
    public static final int META_NEEDWHERECLAUSEFORAUTOINCR = 5;
    public static final int META_CACHEINSERTWITHAUTOINCR = 6;

    public static final int META_TRANSLATEOTHERDATATYPE = 8;
    public static final int META_NILISNULL = 9;
    public static final int META_READLONGCOLUMNSFIRST = 10;
    public static final int META_SUPPORTSYNONYMS = 11;

// ****************************************************************************
// Cached Versions of Commonly-Used Constants
// ****************************************************************************

    public static final Integer g_New = Misc.getInteger(1);
    public static final Integer g_Delete= Misc.getInteger(2);
    public static final Integer g_Modified = Misc.getInteger(3);
    public static final Integer g_Replace= Misc.getInteger(4);
    public static final Integer g_Cascade= Misc.getInteger(0);
    public static final Integer g_Restrict= Misc.getInteger(1);
    public static final Integer g_SetNull= Misc.getInteger(2);

    public static final String META_TRIGGER_SCHEDULED = "AgiScheduledListener";
    public static final String META_TRIGGER_MAIL = "AgiMailListener";
    public static final String META_TRIGGER_TABLE = "AgiTableListener";
    public static final String META_TRIGGER_SERVER = "AgiServerListener";
    public static final String META_TRIGGER_INVOKED = "AgiInvokedListener";
    public static final String META_TRIGGER_USERCONTENT = "AgiUserContentListener";
    public static final String META_TRIGGER_DATASOURCE = "AgiDataSourceListener";
    public static final String META_TRIGGER_HTTP = "AgiHttpListener";
    public static final String META_TRIGGER_CLUSTER = "AgiClusterListener";

    public static final String META_TRIGGER_SERVLET = "Servlet";


    public static final String META_TABLE_NAME_LIST = "TableNameList";
    public static final String META_SYS_TABLE_NAME_LIST = "AgSysTableNameList";
    public static final String META_TABLE_NAME_PATTERN = "TableNamePattern";
    public static final String INVALID_TABLE_NAMES = "InvalidTableNames";
    public static final String PATTERNS_NOT_RESOLVED = "PatternsNotResolved";
    public static final String TABLE_LIST_NAME_DELETIONS = "TableListNameDeletions";
    public static final String TABLE_LIST_NAMEPATTERN_DELETIONS = "TableListNamePatternDeletions";
    public static final String TABLE_LIST_NAME_ADDITIONS = "TableListNameAdditions";
    public static final String TABLE_LIST_NAMEPATTERN_ADDITIONS = "TableListNamePatternAdditions";

// *************** Admin Statistics MetaData Items ****************************

    public static final String METATYPE_STATSET = "StatSet";
    public static final String METATYPE_STATINFO = "StatInfo";
    public static final String METATYPE_STATREQUEST = "StatRequest";

    public static final String META_STATNAME = "StatName";
    public static final String META_OWNERPATH = "OwnerPath";
    public static final String META_STATNAMES = "StatNames";
    public static final String META_PATH = "Path";
    public static final String META_STAT_VERSION = "StatVersion";

    public static final String META_TABLES = "Tables";
    public static final String META_FORMS = "Forms";
    public static final String META_VIEWS = "Views";
    public static final String META_PAGES = "Pages";
    public static final String META_MEDIA = "Media";
    public static final String META_GENERAL = "General";
    public static final String META_IMAGES = "Images";
    public static final String META_JARS = "Jars";
    public static final String META_JAVABEANS = "JavaBeans";
    public static final String META_SOUNDS = "Sounds";
    public static final String META_OBJECTS = "Objects";

// ************* XML Metadata keys ***********************************************

    public static final String META_DOM_TYPE = "AgDomType";
    public static final String META_XML_NAME = "AgXMLName";
    public static final String META_XML_VALUE = "AgXMLValue";
    public static final String META_JNDI_NAME = "jndi-name";
    public static final String META_MAIN_CLASS = "MainClass";

// ************* Meta Types **************************************************

    public static final String METATYPE_PART = "Part";
    public static final String META_BYTES = "ByteData";
    
    public static final String META_RELATIVE_PATH = "RelPath";
    public static final String META_EXTENSION = "Extension";
    
    public static final String META_PART_KIND = "PartKind";

    private static final String indent = "                    ";


    /** Instantiate a new meta data node of any type. */
    public static final AgMetaData createMetaData(String type) {
        // With null, a plain node with the empty type comes back. Otherwise the string goes to
        // AGC.createObjectInstance and the result is cast, so a type that yields any other object
        // raises ClassCastException. The argument is not applied with setType.
        if (null == type) {
            return (new AgMetaData());
        } else {
            return ((AgMetaData) AGC.createObjectInstance(type, null));
        }
    }
    
    /** Default constructor. */
    public AgMetaData() {
        // Both constructors start with an empty pair list, so the value methods never see a null
        // m_obj.
        m_objType = EMPTYSTRING;
        m_obj = new ArrayList();
    }
    /** Explicit data population constructor. */
    public AgMetaData(String objectType) {
        // Stored without the null check that setType applies.
        m_objType = objectType;
        m_obj = new ArrayList();
    }

    /** Called before the meta data gets parsed. NOP. */
    public void preparse(Object context) {};
    /** Called after the meta data gets parsed. NOP. */
    public void postparse(Object context) {};

//************************** TREE NODE METHODS ********************************

    /** @return The meta object that refers to this one as its parent. Null if none. */
    public final AgMetaData getParentMetaData() {
        // Null comes back both for a root node and when the parent is some other TreeNode type, so
        // null does not by itself mean the node is detached.
        TreeNode parent = getParent();
        if (parent instanceof AgMetaData) {
            return ((AgMetaData)parent);
        }
        return (null);
    }
    /** See getParentMetaData(). Casts the result to an interface. */
    public final AgiMetaData getParentAgiMeta() {
        return (getParentMetaData());
    }
    /** @return The child object with the requested index. */
    public final AgMetaData getChild(int index) {
        // Walks the sibling chain from the head, so cost grows with index. An index at or past the
        // child count gives null (two children and index 2: head, second, then null), and a
        // negative index gives the head because the loop never runs.
        AgMetaData ret = (AgMetaData) getHead();
        int i = 0;
        while (null != ret && i < index) {
            ret = (AgMetaData) ret.getNext();
            i++;
        }
        return (ret);
    }
    public final AgiMetaData getAgiMetaChild(int index) {return (getChild(index));}

    /** Create a new child meta data object, add to our children list. */
    public AgMetaData addChild() {
        // The new child has the empty type; set it afterwards, or use getTypedMetaData with create
        // true.
        return (addChild(new AgMetaData()));
    }
    /** Add an existing object to our children list. */
    public AgMetaData addChild(AgMetaData child) {
        // Appends at the end, so children keep insertion order; the same child is returned for
        // chaining.
        appendTail(child);
        return (child);
    }
    /** Insert a new object after the specified anchor object. */
    public void insertChildAfter(AgMetaData anchor, AgMetaData child) {
        // Uses the anchor's own sibling links; this node is not consulted, so the anchor alone
        // decides where child lands.
        anchor.insertAfter(child);
    }
    /** Insert a new object before the specified anchor object. */
    public void insertChildBefore(AgMetaData anchor, AgMetaData child) {
        anchor.insertBefore(child);
    }


    /** @return The object's type (the object's XML tag name). */
    public final String getType() {return (m_objType);}
    /** Set the object's type (the object's XML tag name). */
    public final void setType(String type) {
        // Null is ignored and keeps the current type, so setType cannot clear it.
        if (null != type) {
            m_objType = type;
        }
    }

    /**
     * Detaches this node through the inherited remove and returns the result as the interface
     * type.
     */
    public final AgiMetaData removeMeta() {return ((AgiMetaData)remove());}

    public Enumeration depthFirstElements() {
        // Each call builds a fresh MetaDataEnumeration rooted at this node.
        return (new MetaDataEnumeration(this));
    }

//************************** PROPERTY METHODS *********************************

    public Object getProperty(String key) {return (getObjectValue(key));}

    public boolean setProperty(String key, Object obj) {
        // Always reports true; a null obj removes the key through setValue rather than storing
        // null.
        setValue(key, obj);
        return (true);
    }

    /** @return The object at this key, if any, after deleting the object and key. */
    public Object deleteProperty(String key) {
        // Null values are never stored, so a null result means the key was absent. After the pair
        // is removed, later pairs shift down one index.
        int indx = getIndex(key);
        if (-1 == indx) {
            return (null);
        }

        Object obj = getValue(indx);
        deleteIndex(indx);
        return (obj);
    }

    public boolean renameProperty(String oldName, String newName) {
        // The key changes in place, keeping the entry's position and value. If newName already
        // names another entry both remain, and since getIndex stops at the first match, later
        // lookups return whichever comes first.
        int indx = getIndex(oldName);
        if (-1 == indx) {
            return (false);
        }
        setName(indx, newName);
        return (true);
    }

    public Properties getProperties() {
    	// Reads direct children only. The type test is exact, unlike findChild. Name and Value are
    	// cast to String, so a non-String there throws ClassCastException. Children lacking either
    	// are skipped, and if none qualify the result is null rather than an empty Properties. A
    	// later duplicate name overwrites an earlier one in the table.
    	Properties ret = null;
    	for (AgMetaData child = getFirstChild(); null != child; child = child.getNextMetaData()) {
    		if (METATYPE_PROPERTY.equals(child.getType())) {
    			String name = (String) child.getProperty(META_NAME);
    			String value = (String) child.getProperty(META_VALUE);
    			if (null != name && null != value) {
    				if (null == ret) {
    					ret = new Properties();
    				}
    				ret.put(name, value);
    			}
    		}
    	}
    	return (ret);
    }
    
//************************** VALUE METHODS ************************************

    /** @return The object at key, null if none. */
    public Object getObjectValue(String key) {
        // getIndex reads key.charAt(0), so a null key throws NullPointerException and an empty key
        // throws StringIndexOutOfBoundsException; every value getter below carries that
        // precondition.
        int indx = getIndex(key);
        return (indx == -1 ? null : getValue(indx));
    }

    /** @return The string at key, empty string on all error conditions. */
    public final String getStringValue(String key) {return (getStringValue(key, EMPTYSTRING));}
    /** @return The string at key, specified default on any error. */
    public String getStringValue(String key, String defaultValue) {
        // A String is returned as is, and a missing key gives defaultValue. Any other type fails
        // the first cast and falls to the Number attempt, so an Integer 42 yields "42", while a
        // Boolean or an array fails both casts and yields defaultValue.
        Object work = getObjectValue(key);
        try {
            String ret = (String) work;
            if (null == ret) {
                return (defaultValue);
            }
            return (ret);
        }
        catch (Exception ex) {
            try {
                Number num = (Number) work;
                return (num.toString());
            }
            catch (Exception iex) {
            }
        }

        return (defaultValue);
    }
    
    /** @return The string[] or single string at key, null on all errors. */
    public String[] getStringArrayValue(String key) {
	// A stored String[] is returned as the same array, so writes into it change the node's value.
	// A lone String is wrapped in a new one-element array. Missing keys and other types give null.
	String[] sret = null;
	Object work = getObjectValue(key);
        try {
	    if (work instanceof String[]) {
		sret = (String[]) work;
	    } else if (work instanceof String) {
		sret = new String[1];
		sret[0] = (String) work;
	    }
	    return(sret);
	} catch (Exception ex) {
	    return(sret);
	}
    }

    /** @return The integer at key, if available (from Double, Long or Integer). */
    public int getIntValue(String key, int defaultValue) {
        try {
            // Only Number values count; a String such as "5" fails the cast and gives
            // defaultValue. intValue truncates toward zero, so Double 3.9 gives 3, and a Long
            // outside int range is narrowed.
            Number num = (Number) getObjectValue(key);
            if (null == num) {
                return (defaultValue);
            }
            return (num.intValue());
        }
        catch (Exception ex) {
        }

        return (defaultValue);
    }

    public long getLongValue(String key, long defaultValue) {
        try {
            // Same rules as getIntValue with longValue: Double 2.7 gives 2, and a String gives
            // defaultValue.
            Number num = (Number) getObjectValue(key);
            if (null == num) {
                return (defaultValue);
            }
            return (num.longValue());
        }
        catch (Exception ex) {
        }

        return (defaultValue);
    }

    /** @return Either the object at key, cast from Double to double, or default value. */
    public double getDoubleValue(String key, int defaultValue) {
        // The int default is widened to double on return. A missing key, a non-Number value and a
        // failed cast all give that default.
        try {
            Number num = (Number) getObjectValue(key);
            if (null != num) {
                return (num.doubleValue());
            }
        }
        catch (Exception ex) {
            return (defaultValue);
        }

        return (defaultValue);
    }

    /** @return The boolean at key (from Boolean, or a nonzero Number). */
    public boolean getBooleanValue(String key, boolean defaultValue) {
        Boolean bret = null;
        Object work = getObjectValue(key);
        // A Boolean is returned directly. A Number counts as true when its intValue is nonzero, so
        // Double 0.5 truncates to 0 and gives false. A String such as "true" fails the Number cast
        // and gives defaultValue.
        if (work instanceof Boolean) {
        	bret = (Boolean) work;
            return (bret.booleanValue());
        }
        
        try {
            Number num = (Number) work;
            if (null == num) {
                return (defaultValue);
            } else {
                return (0 != num.intValue());
            }
        }
        catch (Exception ex) {
            return (defaultValue);
        }
    }

    /** @return Either the object at key cast from the internal type, or null. */
    public int[] getIntArrayValue(String key) {
        try {
            // The stored int[] is returned without copying; any other type or a missing key gives
            // null through the caught ClassCastException.
            return ((int[])getObjectValue(key));
        }
        catch (Exception ex) {
            return (null);
        }
    }

    /** @return The java.awt.Color corresponding to the (RGB array) color at key. */
    public Color getColorValue(String key, Color cRet) {
        int[] colorValues = null;
        Object obj = getObjectValue(key);

        // A stored Color is returned as is. An int[] of exactly three elements is read as red,
        // green, blue, so {255, 0, 0} gives pure red. Arrays of other length, other types and
        // missing keys give cRet. java.awt.Color rejects components outside 0 to 255 with
        // IllegalArgumentException, which is not caught here.
        if (null != obj) {
            if (obj instanceof Color) {
                return ((Color)obj);
            }
            else if (obj instanceof int[]) {
                colorValues = (int[])obj;
                if ( colorValues != null && colorValues.length == 3 ) {
                    return (new Color(colorValues[0],colorValues[1],colorValues[2]));
                }
            }
        }

        return (cRet);
    }

    public Object setValue(String key, Object obj) {
        // Replaces, adds or, for a null obj, deletes one entry, and returns the previous value or
        // null. Example: on a node holding Width=10, setValue("width", 20) returns 10 and keeps
        // the stored key spelled "Width"; setValue("Width", null) then removes the pair and
        // returns 20.
        Object ret = null;
        int valueCount = getValueCount();
        String realKey = key;
        // One leading '/' is dropped, so "/Name" and "Name" reach the same entry, and a stored key
        // never gets the slash.
        if (key.charAt(0) == '/') {
            realKey = key.substring(1);
        }

        // Linear scan in pair order; the first match ignoring case wins, and setValue(int, Object)
        // deletes the pair when obj is null.
        for (int i = 0; i < valueCount; i++) {
            if (realKey.equalsIgnoreCase(getName(i))) {
                ret = getValue(i);
                setValue(i, obj);
                return (ret);
            }
        }

        // Null is never appended, which keeps every stored value non-null. New keys go to the end,
        // so pair order is insertion order.
        if (null != obj) {
            m_obj.add(realKey);
            m_obj.add(obj);
        }

        return (ret);
    }

    /**
     * The primitive overloads box the value before storing it: boolean, int and double go through
     * Misc helpers, and long through a new Long.
     */
    public void setValue(String key, boolean value) {setValue(key, Misc.getBoolean(value));}
    public void setValue(String key, int value) {setValue(key, Misc.getInteger(value));}
    public void setValue(String key, long value) {setValue(key, new Long(value));}
    public void setValue(String key, double value) {setValue(key, Misc.getDouble(value));}

    /**
     * Each pair takes two list slots, so the shift halves the size: six slots hold three values.
     */
    public final int getValueCount() {return (m_obj.size()>>1);}

    /**
     * Returns the pair index, not the list slot, using the same slash stripping and
     * case-insensitive match as setValue, or -1 when absent.
     */
    public final int getIndex(String key) {
        String realKey = key;
        if (key.charAt(0) == '/') {
            realKey = key.substring(1);
        }

        int valueCount = getValueCount();
        for (int i = 0; i < valueCount; i++) {
            if (realKey.equalsIgnoreCase(getName(i))) {
                return (i);
            }
        }

        return (-1);
    }

    /**
     * Maps pair index i to slot 2i with no range check; an out-of-range index throws
     * IndexOutOfBoundsException.
     */
    public final String getName(int index) {return ((String) m_obj.get(index*2));}
    /**
     * Replaces the key text of that pair without stripping '/' or checking for duplicates.
     */
    public final void setName(int index, String key) {
        m_obj.set(index*2, key);
    }

    /**
     * Pair i's value sits at slot 2i+1, so index 1 reads slot 3.
     */
    public final Object getValue(int index) {return (m_obj.get((index*2)+1));}
    public final void setValue(int index, Object obj) {
        // A null obj removes the whole pair and shifts every later pair down one index. Code that
        // loops over indices while assigning null must not step past the entry that moved into the
        // current index.
        if (null != obj) {
            m_obj.set((index*2)+1, obj);
        } else {
            deleteIndex(index);
        }
    }

    public final boolean deleteIndex(int index) {
        try {
            // Slot 2i is removed twice: the first removal deletes the key, then the value slides
            // into that slot and the second removal deletes it. Example: [a,1,b,2] with index 1
            // removes slot 2 ("b") leaving [a,1,2], then slot 2 again leaving [a,1]. An
            // out-of-range or negative index throws inside ArrayList and is reported as false.
            index *= 2;
            for (int i = 2; i > 0; i--) {
                m_obj.remove(index);
            }

            return (true);
        } catch (IndexOutOfBoundsException ex) {
            return(false);
        }
    }

    public boolean toFDL(MetaDataStreamer receiver) throws IOException {
	// The whole node goes to the streamer's putPropertyList; true comes back unless that call
	// throws.
	receiver.putPropertyList(this);
	return(true);
    }

// ****************************************************************************
// Clonable Methods
// ****************************************************************************

    /** @return An independent deep copy of this node and its children, always
                as a plain AgMetaData. */
    public Object clone() {
            AgMetaData cls = new AgMetaData();
            // copyInto fills the fresh node. Values other than int[], String[] and byte[] are
            // carried over as shared references, so mutable objects stored as values are common to
            // both trees.
            copyInto(cls);

        return ((Object) cls);
    }
    /** @return An independent deep copy of the class accomplished by streaming it
                out, then parsing a new object back from the stream. Null on error. */
    public AgMetaData clone(AgiMetaStreamFilter filter) {
        InputStream rdr = null;

        try {
            // Writes this node through MetaDataStreamer with the given filter and parses a new
            // tree back from those bytes, so the copy reflects whatever the streamer writes and
            // the parser rebuilds. An IOException on either side gives null.
            rdr = MetaDataStreamer.toInputStream(this, filter, 1);
            return (MetaDataParser.fromStreamNE(rdr));
        } catch (IOException ex) {
            return (null);
        } finally {
            // The reader is closed whether or not parsing succeeded, and a failure while closing
            // is ignored.
            try {
                if (null != rdr) {
                    rdr.close();
                }
            } catch (IOException iex) {}
        }
    }

    /** Copy this object and all of its properties and children into cls */
    public void copyInto(AgMetaData cls) {
        AgMetaData t, c;

        // Clearing first removes the target's own values and detaches its children, so passing
        // this node itself as the target empties it before anything is copied.
        cls.clear();

        copyNode(cls);
        for (c = getFirstChild(); null != c; c = c.getNextMetaData()) {
            // Each copied child is a fresh plain AgMetaData whatever subclass the source child
            // was; the recursive call still copies its type tag through copyNode.
            t = new AgMetaData();
            cls.addChild(t);
            c.copyInto(t);
        }
    }

    /** Copy just the properties of this object into 'to', not the children */
    private void copyNode(AgMetaData to) {
        Object ret;
        int valueCount;

        // Copies the type and every value into the target. Arrays of int, String and byte are
        // duplicated one level deep with System.arraycopy, so later writes into either array do
        // not show in the other. The Strings inside a String[] are shared, and Strings cannot
        // change.
        to.setType(getType());

        valueCount = getValueCount();
        for (int i = 0; i < valueCount; i++) {
            ret = getValue(i);
            if (ret instanceof int[]) {
                int[] retInt = (int[])ret;
                int[] cloneInt = new int[retInt.length];
                System.arraycopy(retInt, 0, cloneInt, 0, retInt.length);
                ret = cloneInt;
            } else if (ret instanceof String[]) {
                String[] retStr = (String[])ret;
                String[] cloneStr = new String[retStr.length];
                System.arraycopy(retStr, 0, cloneStr, 0, retStr.length);
                ret = cloneStr;
            } else if (ret instanceof byte[]) {
                byte[] retByte = (byte[])ret;
                byte[] cloneBytes = new byte[retByte.length];
                System.arraycopy(retByte, 0, cloneBytes, 0, retByte.length);
                ret = cloneBytes;
            }
            // Goes through setValue(String, Object), so a name the target already holds is
            // replaced in place instead of being appended twice.
            to.setValue(getName(i), ret);
        }
    }

    public void clear() {
        int valueCount;
        // Removing pair 0 valueCount times empties the list from the front. Children are then
        // detached one at a time, re-reading the head each pass instead of following next links
        // from a node that was just removed. The type tag is left unchanged.
        valueCount = getValueCount();
        for (int i = 0; i < valueCount; i++) {
            deleteIndex(0);
        }
        AgMetaData fc;
        for (fc = getFirstChild(); null != fc; fc = getFirstChild()) {
            fc.remove();
        }
    }
    public void clearChildren() {
        // Same child detaching as clear, but the values and type stay.
        AgMetaData fc;
        for (fc = getFirstChild(); null != fc; fc = getFirstChild()) {
            fc.remove();
        }
    }
    /**
     * These accessors cast the inherited links to AgMetaData; they give null at the ends of the
     * list and throw ClassCastException if a non-AgMetaData node is linked in.
     */
    public final AgMetaData getFirstChild() {return ((AgMetaData) getHead());}
    public final AgiMetaData getFirstAgiMetaChild() {return (getFirstChild());}
    public final AgMetaData getNextMetaData() {return (AgMetaData) getNext();}
    public final AgiMetaData getNextAgiMetaData() {return (getNextMetaData());}
    public final AgMetaData getPrevMetaData() {return (AgMetaData) getPrev();}
    public final AgiMetaData getPrevAgiMetaData() {return (getPrevMetaData());}

    public void addChildIfNotPresent(AgMetaData child) {
        // Appends only when child is not already directly under this node.
        addChildIfNotPresent(child, null);
    }
    public void addChildIfNotPresent(AgMetaData child, AgMetaData before) {
        // Membership is tested by identity among direct children only. If the child is already
        // present and before is null, nothing changes. If it is present and before is given, the
        // child is detached and reinserted ahead of before. If it is absent, it is appended, or
        // inserted ahead of before through before's own links.
        AgMetaData temp = getFirstChild();
        while (temp != null) {
            if (temp == child) {
                if (before == null) {
                    return;
                } else {
                    // Detached first so it can be linked again at the new position rather than
                    // staying at the old one.
                    child.remove();
                    break;
                }
            }
            temp = temp.getNextMetaData();
        }
        if (before == null) {
            appendTail(child);
        } else {
            before.insertBefore(child);
        }
    }

// ****************************************************************************

    /** Compares type, properties and children, in order. */
    public boolean equals(Object obj) {
        AgMetaData that = null;

        if (null == obj) {
            return (false);
        }

        // The runtime class must match exactly, so a subclass node never equals a plain AgMetaData
        // with identical content. The type tag comparison is case-sensitive, while property names
        // match ignoring case and in any order.
        if (false == getClass().equals(obj.getClass())) {
            return (false);
        }

        that = (AgMetaData) obj;

        if (false == getType().equals(that.getType())) {
            return (false);
        }

        int i, j;
        int valueCount = getValueCount();
        if (valueCount != that.getValueCount()) {
            return (false);
        }

        for (i = 0; i < valueCount; i++) {
            // The name is looked up in the other node rather than compared by position, so
            // {Name=a, Width=2} equals {WIDTH=2, NAME=a}; values are compared with Misc.equals.
            j = that.getIndex(getName(i));
            if (-1 == j) {
                return (false);
            }

            if (false == Misc.equals(getValue(i), that.getValue(j))) {
                return (false);
            }
        }

        {
            // Children are compared pairwise in list order and recursively; a child list that runs
            // out first on either side makes the nodes unequal.
            AgMetaData child1 = getFirstChild();
            AgMetaData child2 = that.getFirstChild();
            while (null != child1) {
                if (null == child2) {
                    return (false);
                }
                if (false == child1.equals(child2)) {
                    return (false);
                }

                child1 = child1.getNextMetaData();
                child2 = child2.getNextMetaData();
            }
            if (null != child2) {
                return (false);
            }
        }

        return (true);
    }

// ****************************************************************************

    public AgMetaData getTypedMetaData(String type, boolean create) {
        // Returns the first direct child whose type matches ignoring case. With create set and no
        // match, a new child with exactly the given type is appended and returned; with create
        // false the result can be null. A null type matches the first child of any type.
        AgMetaData ret = findChild(type, null, null);
        if (null == ret && create) {
            ret = addChild();
            ret.setType(type);
        }
        return (ret);
    }
    /** Cast the result to an interface. */
    public AgiMetaData getTypedAgiMetaData(String type, boolean create) {
        return (getTypedMetaData(type, create));
    }

// ****************************************************************************

    public AgMetaData findChild(String type, String key, Object matchValue) {
        // The shorter overloads default to a non-recursive search and a case-sensitive value
        // comparison; the IgnoreCase variants change only the value comparison, since type names
        // are always compared ignoring case.
        return (findChild(type, key, matchValue, false, false));
    }

    public AgMetaData findChild(String type, String key, Object matchValue, boolean recursive) {
        return (findChild(type, key, matchValue, recursive, false));
    }

    public AgMetaData findChildIgnoreCase(String type, String key, Object matchValue) {
        return (findChild(type, key, matchValue, false, true));
    }


    public AgMetaData findChildIgnoreCase(String type, String key, Object matchValue, boolean recursive) {
        return (findChild(type, key, matchValue, recursive, true));
    }

    public AgMetaData findChild(String type, String key, Object matchValue, boolean recursive, boolean ignoreCase) {
        // Children are scanned in order and the first match is returned. A null type accepts any
        // type. A non-null key requires the child to hold a String or Number value under it, and
        // with a null key or a null matchValue that alone is a match.
        boolean typeMatch = false;
        boolean keyMatch = false;
        String ts;
        String keyValue = null;
        Object value;

        for (AgMetaData child = getFirstChild(); null != child; child = child.getNextMetaData()) {
            typeMatch = true;
            if (null != type) {
                ts = child.getType();
                // A child whose type is null, possible only through the String constructor, never
                // matches a non-null type.
                if (null == ts || false == ts.equalsIgnoreCase(type)) {
                    typeMatch = false;
                }
            }

            keyMatch = true;
            if (null != key) {
                // getStringValue turns a Number into its text and other types such as Boolean into
                // null, so a child holding a Boolean under key never matches when a key is given,
                // even if matchValue is a Boolean.
                keyValue = child.getStringValue(key, null);
                if (null == keyValue) {
                    keyMatch = false;
                }
            }

            if (typeMatch && keyMatch) {
                if (null == key || null == matchValue) {
                    return (child);
                } else {
                    // A String matchValue is compared with the text form, so a stored Integer 5
                    // matches "5". Any other matchValue is compared with equals on the raw stored
                    // object, so Integer 5 matches Integer 5 but not Long 5.
                    if (matchValue instanceof String) {
                        if (null != keyValue) {
                            if (ignoreCase) {
                                if (keyValue.equalsIgnoreCase((String)matchValue)) {
                                    return (child);
                                }
                            } else if (keyValue.equals((String)matchValue)) {
                                return (child);
                            }
                        }
                    } else {
                        value = child.getObjectValue(key);
                        if (null != value) {
                            if (value.equals(matchValue)) {
                                return (child);
                            }
                        }
                    }
                }
            }

            // The recursion runs for every child, matched or not, so the search is depth-first
            // pre-order: a child is tested, then its descendants, then its next sibling.
            if (recursive) {
                AgMetaData retCh = child.findChild(type, key, matchValue, true, ignoreCase);
                if (null != retCh) {
                    return (retCh);
                }
            }
        }

        return (null);
    }

// ****************************************************************************

    public void sortChildren(String name) {
	// Sorts this node's direct children by the String value stored under name.
	sortChildren (this, name);
    }

    public static void sortChildren (TreeNode tn, String childKey) {
	sortChildren (tn, (Object)childKey);
    }

    public static void sortChildren (TreeNode tn, Object o) {
	// Every child of tn is detached and sorted into one of two lists. With a String key, children
	// with no value under it are kept aside in their original order and appended after the sorted
	// ones; with any other key all children are sorted. Qsort.sort orders them with o as the key,
	// and compare below accepts both the String and String[] shapes. Every child must be a
	// TreeDataStoreNode, and values under a String key are cast to String, so a value of another
	// type throws ClassCastException.
	Vector c = new Vector();
	int cSize = 0;
	Vector e = new Vector();
	int eSize = 0;;
	
        boolean sortString = o instanceof String;
        
	TreeNode t;
	// Taking the head each pass detaches the children one at a time until tn has none left.
	while ((t = tn.getHead()) != null) {
            t.remove();
            if (sortString && (null == (String)((TreeDataStoreNode)t).getProperty ((String) o))) {
                e.add (t);
                eSize++;
                t = null;
            }
            if (null != t) {
                c.add (t);
                cSize++;	
            }
        }
	
	int i;

	if (cSize != 0) {
            // Sorted children are appended first, so nodes that have a value always come before
            // those that lack one.
            Qsort.sort (c, false, o);
            for (i = 0; i < cSize; i++) {
                TreeNode tnc = (TreeNode)c.get (i);
                tn.appendTail (tnc);
            }
        }
        
        if (eSize != 0) {
            for (i = 0; i < eSize; i++) {
                TreeNode tne = (TreeNode)e.get (i);
                tn.appendTail (tne);
            }
        }
    }

    public static void sortChildren (TreeNode tn, String childKey, boolean recursive) {
	// Sorts tn's children, then each of those children's own children by the same key, covering
	// two levels of the tree.
	sortChildren (tn, (Object)childKey);
	for (TreeNode t = tn.getHead(); t != null; t = t.getNext()) {
	    sortChildren (t, (Object)childKey);
	}	
    }

    public int compare (QSortCompare to, Object o) {

        String s1;
	String s2;
        
	// A non-TreeNode argument, or an o that is neither a String nor a String[] with a known
	// selector, gives -1. For a String key this node's value, or the empty string when missing, is
	// compared with the other node's raw value, which may be null. In the String[] case the other
	// node must be an AgMetaData or the cast throws.
	if (false == (to instanceof TreeNode)) {
            return (-1);
	}
        
        if (o instanceof String) {
            s1 = (String) o;
            TreeNode tn2 = (TreeNode)to;
            s2 = (String)((TreeDataStoreNode)tn2).getProperty(s1);
            return (Qsort.compare (getStringValue(s1), s2, 1, false, null));        
        } else if (o instanceof String[]){
            String[] keys = (String[])o;
            
            TreeNode tn2 = (TreeNode)to;
            int r;
            // Key array layout for type ranking: {"Type", tieKey, type1, rank1, type2, rank2, ...,
            // defaultRank}; "Content-Type" needs only {selector, tieKey}.
            if (keys[0].equals ("Type")) {
                r = compareTypes (this, (AgMetaData)tn2, keys);
            } else if (keys[0].equals ("Content-Type")) {
                r = compareContentTypes (this, (AgMetaData)tn2);
            } else {
                return (-1);
            }
            if (r != 0) {
                return (r);
            } else {
                // On a rank tie, order falls back to the text of the values under keys[1], with
                // this node's missing value read as empty.
                s1 = keys[1];
                s2 = (String)((TreeDataStoreNode)tn2).getProperty (s1);
                return (Qsort.compare (getStringValue(s1), s2, 1, false, null));        
            }
        }
        
        return (-1);
    }
    
    private int compareContentTypes (AgMetaData left, AgMetaData right) {
        int lT = contentTypeFromMeta (left);
        int rT = contentTypeFromMeta (right);        
        // Ascending rank, so a node whose content type yields the lower number sorts first.
        if (lT < rT) {
            return (-1);
        } else if (lT == rT) {
            return (0);
        } 
        return (1);
    }
    
    private int compareTypes (AgMetaData left, AgMetaData right, String[] key) {
        char lT = typeFromMeta (left, key);
        char rT = typeFromMeta (right, key);
        // Single rank characters are compared, so '0' sorts before '1', and only the first
        // character of a rank string counts: "10" ranks the same as "1".
        if (lT < rT) {
            return (-1);
        } else if (lT == rT) {
            return (0);
        } 
        // lT > rT
        return (1);
    }

    // key holds, from index 2 on, pairs of (type, rank character); the last entry is the default rank.
    private char typeFromMeta (AgMetaData node, String[] key) {
        // Example with key {"Type","Name","Table","0","View","1","9"}: length 7 gives lastType 5
        // and default rank key[6] = '9', and the loop tests key[2] and key[4]. A "View" node gets
        // '1', a "Table" node '0' and any other type '9', so Table nodes come first, then View,
        // then the rest, with ties ordered by Name. Type matching here is exact.
        int firstType = 2;
        int lastType = key.length - 2;
        char dT = key[lastType + 1].charAt(0);
        String type = node.getType();
        // The bound stops before the final entry, so the default rank is never read as a type
        // name.
        for (int i = firstType; i < lastType; i+=2) {
            if (key[i].equals (type)) {
                return (key[i+1].charAt (0));
            }
        }
        return (dT);
    }
    
    // Packages rank first, other content next, unknown content types last.
    private int contentTypeFromMeta (AgMetaData node) {
        // A missing Content-Type reads as the empty string before it goes to
        // ContentType.getBasicType, and only a null result from that call ranks 4; the ranks are
        // only compared with each other, so just their order matters.
        String contentType = node.getStringValue ("Content-Type");
        contentType = ContentType.getBasicType (contentType);
        if (null == contentType) {
            return (4);
        } else if (contentType.equals ("text/x-silver-package")) {
            return (0);
        } else {
            return (1);
        }
    }
    
    public static void mergeProperties (AgMetaData src, AgMetaData trg) {
	String valueName;
	int valueIndex;
        // Every value of src is copied into trg. A name trg already has, matched ignoring case, is
        // overwritten in place and keeps trg's spelling; any other name is appended. Values are
        // shared, not copied, and since stored values are never null nothing in trg is deleted.
        int valueCount = src.getValueCount();
	for (int i = 0; i < valueCount; i++) {
	    valueName = src.getName(i);
	    valueIndex = trg.getIndex(valueName);
			
	    if (-1 == valueIndex) {
		trg.setValue(valueName, src.getValue(i));
	    } else {
		trg.setValue(valueIndex, src.getValue(i));
	    }
	}
    }
    
    public static AgMetaData mergeMeta (AgMetaData src, AgMetaData trg) {
	// Children are matched on "Name", the same text as META_NAME.
	return (mergeMeta (src, trg, "Name"));
    }
    
    /*
	1. forall source elements of the same type and one attribute matches 
	2. if not found, copy child in it's entirety
	3. else recurse.
	4. merge attributes element by element
    */
    public static AgMetaData mergeMeta (AgMetaData src, AgMetaData trg, String keyParam) {
	AgMetaData trgChild;
	AgMetaData srcChild;
	String srcType;
	String keyValue;

	// Merges src into trg and returns trg; src is not changed. Each src child is matched to the
	// first trg child of the same type, ignoring case, whose keyParam value equals its own as
	// text. An unmatched child, or one with no String or Number value under keyParam, is appended
	// to trg as a plain deep clone. Matched pairs are merged recursively.
	for (srcChild = src.getFirstChild(); null != srcChild; srcChild = srcChild.getNextMetaData()) {
	    keyValue = null;
	    // With a null keyParam, keyValue stays null and findChild returns the first trg child of
	    // the same type, so same-typed children merge whatever their values.
	    if (keyParam != null) {
		keyValue = srcChild.getStringValue(keyParam, null);
		if (null == keyValue) {
		    trg.appendTail((AgMetaData)srcChild.clone());
		    continue;
		}
	    }
		
	    srcType = srcChild.getType();
	    // Clones appended earlier in this loop are searched too, so two src children with the same
	    // type and Name end up in one trg child: the first is cloned in, the second merges into
	    // that clone.
	    trgChild = trg.findChild(srcType, keyParam, keyValue);
	    if (null == trgChild) {
		trg.appendTail ((AgMetaData)srcChild.clone());
	    } else {
		// The recursive call uses the two-argument form, so levels below the first are matched on
		// "Name" whatever keyParam was passed here.
		mergeMeta (srcChild, trgChild);
	    }
	}

	// Properties are merged after the children, and src values win over trg values of the same
	// name.
	mergeProperties (src, trg);
	
	return(trg);
    }

    public final String getNameProperty() {
        // Null, not empty, when Name is missing or is neither a String nor a Number.
        return (getStringValue(META_NAME, null));
    }

    public final String getUnnormalizedNameProperty() {
        // The "_DbName" value wins over "Name"; null comes back when neither is present.
        String dbName = getStringValue(META_DBNAME, null);
        if (null == dbName) {
            dbName = getStringValue(META_NAME, null);
        }
        return (dbName);
    }
    public void copyValue(String name, AgMetaData trg) {
	copyValue (name, trg, name);
    }

    public void copyValue(String srcName, AgMetaData trg, String trgName) {
	// A missing source value reads as null, and setValue with null deletes trgName in trg, so
	// copying an absent value clears the target entry instead of leaving it as it was.
	Object o = getObjectValue(srcName);
	trg.setValue(trgName, o);
    }
    
    public void moveValue(String srcName, AgMetaData trg) {
	moveValue (srcName, trg, srcName);
    }

    public void moveValue(String srcName, AgMetaData trg, String trgName) {
	// The copy happens before the delete. If trg is this node and trgName names the same entry as
	// srcName, the copy rewrites the entry and the delete then removes it, so the value is lost.
	copyValue (srcName, trg, trgName);
	deleteProperty (srcName);
    }
    
    public void DEBUGDump() {
	DEBUGDump(System.out);
    }
    public void DEBUGDump(PrintStream stream) {
    try {
        // The streamer's IOException is swallowed, so a failed dump is not reported; the numeric
        // argument is passed through unchanged.
        MetaDataStreamer.toStream(this, stream, null, 65537);
    }
    catch(IOException ex) {
    }
    }

    /** Stream a Serializable object in to an array of bytes
     *  @param obj The serializable object to stream in to a byte[]
     *  @return The byte[] for the streamed object
     */
    public static byte[] serializeObject(Serializable obj) throws AgoIOException {
    ByteArrayOutputStream baoOS = null,
                          baoFO = null;
    ObjectOutputStream oos = null;

        // Writes obj with standard Java serialization into an in-memory buffer and returns the
        // buffer's bytes. Any IOException, including NotSerializableException when the object
        // graph holds a field that cannot be serialized, is rethrown as AgoIOException with the
        // serialization error code and the original message.
        baoFO = new ByteArrayOutputStream();

        try {

            oos = new ObjectOutputStream(baoFO);

            oos.writeObject(obj);

            return baoFO.toByteArray();

        } catch (IOException ex) {
        	throw new AgoIOException (ex, UtilStrings.getIC(), UtilStrings.ERROR_SERIALIZING_OBJECT, ex.getMessage(), null);
        }
    }


    /** Unserializes an embedded object
     *  @return The replacement object
     */
    public static Object deserializeObject(byte[] objectBytes) throws java.io.IOException {
    ByteArrayInputStream bais = null;
    ObjectInputStream ois = null;

        // Reads one object back with standard Java deserialization. A failure inside the try, such
        // as a corrupt stream or a ClassNotFoundException for a class not on the classpath,
        // becomes an AgoIOException with the deserialization error code. A null array already
        // fails in the ByteArrayInputStream constructor before the try, so it surfaces as
        // NullPointerException instead.
        bais = new ByteArrayInputStream(objectBytes);

        try {

            ois = new ObjectInputStream(bais);
            return ois.readObject();

        } catch (Exception ex) {
        	throw new AgoIOException (ex, UtilStrings.getIC(), UtilStrings.ERROR_DESERIALIZING_OBJECT, ex.getMessage(), null);
        }
    }


}
