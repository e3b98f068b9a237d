/*
 * Holds integer message ids for naming errors and a lazily created AgoRsrcMgr that returns text
 * for an id. Callers either pass getIC() and one of these ids to the resource-based exception
 * constructors, or call getString for the text directly; both paths share the one cached manager.
 */
package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AgoRsrcMgr;

public class JndiRsrc {
	// lookup
	public static final int LOOKUP_EMPTY_NAME = 0;
	/**
	 * Ids are unique and run from 0 through 52 with no gaps, grouped by the naming operation that
	 * reports them.
	 */
	public static final int LOOKUP_NOT_A_CONTEXT = 1;
	public static final int LOOKUP_INVALID_NAME_TYPE = 2;
	public static final int LOOKUP_NAME_NOT_FOUND = 3;

	// bind
	public static final int BIND_EMPTY_NAME = 4;
	public static final int BIND_NOT_A_CONTEXT = 5;
	public static final int BIND_INVALID_NAME_TYPE = 6;

	// rebind
	public static final int REBIND_EMPTY_NAME = 7;
	public static final int REBIND_NOT_A_CONTEXT = 8;
	public static final int REBIND_INVALID_NAME_TYPE = 9;

	// unbind
	public static final int UNBIND_EMPTY_NAME = 10;
	public static final int UNBIND_NOT_A_CONTEXT = 11;
	public static final int UNBIND_INVALID_NAME_TYPE = 12;

	// list
	public static final int LIST_NOT_A_CONTEXT = 13;
	public static final int LIST_INVALID_NAME_TYPE = 14;

	// listBindings
	public static final int LIST_BINDINGS_NOT_A_CONTEXT = 15;
	public static final int LIST_BINDINGS_INVALID_NAME_TYPE = 16;

	// destroySubContext
	public static final int DESTROY_SUBCONTEXT_EMPTY_NAME = 17;
	public static final int DESTROY_SUBCONTEXT_NOT_A_CONTEXT = 18;
	public static final int DESTROY_SUBCONTEXT_INVALID_NAME_TYPE = 19;

	// createSubContext
	public static final int CREATE_SUBCONTEXT_EMPTY_NAME = 20;
	public static final int CREATE_SUBCONTEXT_NOT_A_CONTEXT = 21;
	public static final int CREATE_SUBCONTEXT_INVALID_NAME_TYPE = 22;


	// getAttributes
	public static final int GET_ATTRIBUTES_NOT_A_CONTEXT = 23;
	public static final int GET_ATTRIBUTES_INVALID_NAME_TYPE = 24;

	// modifyAttributes
	public static final int MODIFY_ATTRIBUTES_INVALID_OP = 25;
	/**
	 * Besides the usual not-a-context and invalid-name-type pair, modifyAttributes has two ids of
	 * its own, for an invalid and for a null operation.
	 */
	public static final int MODIFY_ATTRIBUTES_NULL_OP = 26;
	public static final int MODIFY_ATTRIBUTES_NOT_A_CONTEXT = 27;
	public static final int MODIFY_ATTRIBUTES_INVALID_NAME_TYPE = 28;

	// getSchema
	public static final int GET_SCHEMA_NOT_A_CONTEXT = 29;
	public static final int GET_SCHEMA_INVALID_NAME_TYPE = 30;

	// getSchemaClassDefinition
	public static final int GET_SCHEMA_CLASS_DEFINITION_NOT_A_CONTEXT = 31;
	public static final int GET_SCHEMA_CLASS_DEFINITION_INVALID_NAME_TYPE = 32;

	// search
	public static final int SEARCH_NOT_A_CONTEXT = 33;
	public static final int SEARCH_INVALID_NAME_TYPE = 34;

	// update
	public static final int UPDATE_NOT_SUPPORTED = 35;

	// operation
	public static final int OPERATION_NOT_SUPPORTED = 36;

	// misc
	public static final int GET_CHILDREN_ERROR = 37;
	public static final int GET_NEXT_BINDING = 38;
	public static final int MODIFY_NO_NAME = 39;
	public static final int REMOTE_OBJECT_ERROR = 40;
	public static final int NO_SERVER_CONNECTION_ERROR = 41;
	public static final int BAD_SESSION_ERROR = 42;
	public static final int CONTINUATION_CONTEXT_ERROR = 43;
	public static final int LOOKUP_NAME_FAILED_BAD_CLASS = 44;
	public static final int NULL_NAME_ERROR = 45;
	public static final int NO_URL_FACTORY = 46;

	/**
	 * The rename ids follow the misc group and continue the numbering from 47 instead of sitting
	 * with the other operation groups.
	 */
	public static final int RENAME_EMPTY_OLD_NAME = 47;
	public static final int RENAME_EMPTY_NEW_NAME = 48;
	public static final int RENAME_INVALID_NAME_LENGTH = 49;
	public static final int RENAME_INCONSISTENT_NAME_TYPES = 50;
	public static final int RENAME_NOT_A_CONTEXT = 51;
	public static final int RENAME_INVALID_NAME_TYPE = 52;

	/**
	 * Null until the first getIC call, then reused.
	 */
	private static AgoRsrcMgr m_IC = null;

	/**
	 * Goes through getIC, so the first call of either method creates the manager.
	 */
	static public String getString(int id)	{
		return getIC().getString(id);
	}

	/**
	 * The path and name are handed to AgoRsrcMgr unchanged; the manager is built on the first
	 * call, and each later call returns that same instance.
	 */
	static public AgoRsrcMgr getIC() {
		if (null==m_IC) {
			m_IC = new AgoRsrcMgr("com/syrorio/rt/jndi/", "JndiRsrc%1.123");
		}

		return m_IC;
	}

}
