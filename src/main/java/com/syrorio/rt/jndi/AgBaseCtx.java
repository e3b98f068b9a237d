/*
 * Abstract base for JNDI directory contexts that routes most Context and DirContext operations by
 * the type of Name they receive. A CompositeName is turned into a string, parsed again with
 * m_Parser and retried; if that throws, NamingManager or DirectoryManager is asked for a
 * continuation context, which gets the original name. A CompoundName is resolved one component at
 * a time. A single component goes to the abstract *_Ex hook that a subclass implements. Longer
 * names look up the first component as a sub-context, forward the rest of the name to it, and then
 * close it. Each String overload parses with m_Parser and calls the Name overload; m_Env holds the
 * environment, and the helpers at the end build an environment carrying the ORB so getNameParser
 * can reach URL contexts.
 */
package com.syrorio.rt.jndi;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.StringMisc;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.CannotProceedException;
import javax.naming.CompositeName;
import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InvalidAttributesException;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.spi.DirectoryManager;
import javax.naming.spi.NamingManager;

// Superclass for all the default SSSW Contexts

public abstract class AgBaseCtx implements DirContext, Serializable
{
    /**
     * Environment of this context. getEnvironment hands out this very table, and close sets it to
     * null. The environment accessors create an empty table again when it is needed, so code that
     * reads the field directly must allow for null.
     */
    protected Hashtable m_Env = new Hashtable();
    /**
     * Metadata passed to AgCtx.init when an empty-name lookup builds a fresh context of the same
     * class; it stays null unless a subclass assigns it.
     */
    protected AgMetaData m_Meta;
    /**
     * Default attributes of this context. lookup_nct reads the ATTRID_SUBCONTEXT entry from here,
     * casting it to AgBasicAttribute and each of its values to AgNameClassTuple, so anything
     * stored under that id must have those types.
     */
    protected BasicAttributes m_defAttrs = new BasicAttributes();
	/**
	 * Parser that every String overload uses to turn text into a Name before calling the Name
	 * overload. getNameParser also returns it when the name has no URL scheme that is handled
	 * elsewhere.
	 */
	protected NameParser m_Parser = new AgNameParser();

    public static final int GET_ALL =  -1;
    public static final String ATTRID_DESCRIPTION = "Description";
    /**
     * Id of the attribute in m_defAttrs whose values lookup_nct scans for sub-context entries.
     */
    public static final String ATTRID_SUBCONTEXT = "SubContext";
    public static final String ATTR_SS_SECURITY    = "SilverSecurity";
    public static final String ATTR_SS_USERS    = "SilverUsers";
    public static final String ATTR_SS_GROUPS = "SilverGroups";
    public static final String ATTRID_SS_USERGROUPS = "Silver User Groups";
    public static final String ATTRID_SS_GROUPUSERS = "Silver Group Users";
    public static final String ATTRID_SS_PASSWORD = "Silver User Password";
    public static final String SILVERSTREAM_SERVER = "SilverStream Server";
    public static final String ATTR_NT_SECURITY    = "NTSecurity";
    public static final String ATTR_NT_USERS    = "NTUsers";
    public static final String ATTR_NT_GROUPS = "NTGroups";
    public static final String ATTRID_NT_USERGROUPS = "NT User Groups";
    public static final String ATTRID_NT_GROUPUSERS = "NT Group Users";
    public static final String ENV_NT_AUTHORITY = "NT Authority";
    public static final String ENV_NT_DOMAINTYPE = "NT Domain Type";
    public static final String NT_PRIMARY_DOMAIN = "NT Primary Domain";
    public static final String NT_LOCAL_DOMAIN = "NT Local Domain";
    public static final String NT_TRUSTED_DOMAIN = "NT Trusted Domain";
    public static final String ATTR_LDAP_SECURITY  = "LDAPSecurity";
    public static final String ATTR_LDAP_USERS  = "LDAPUsers";
    public static final String ATTR_LDAP_GROUPS = "LDAPGroups";
    public static final String ENV_LDAP_AUTHORITY = "LDAP Authority";
    public static final String LDAP_CONTEXT_FACTORY		= "com.sun.jndi.ldap.LdapCtxFactory";
    public static final String LDAP_PROVIDER_URL_PREFIX      = "ldap://";
    public static final String ATTR_NISPLUS_SECURITY = "NISPLUSSecurity";
    public static final String ATTR_NISPLUS_USERS = "NISPLUSUsers";
    public static final String ATTR_NISPLUS_GROUPS = "NISPLUSGroups";
    public static final String ENV_NISPLUS_AUTHORITY = "NisPlus Authority";
    public static final String NISPLUS_CONTEXT_FACTORY = "com.sun.jndi.nisplus.NisPlusCtxFactory";
    public static final String NISPLUS_PROVIDER_URL_PREFIX = "nisplus://";
    public static final String ATTR_CERT_SECURITY = "CertificateSecurity";
	public static final String ATTR_CERT_USERS = "CertificateUsers";
    public static final String ATTRID_CERT_USERGROUPS = "Certificate User Groups";
    public static final String ENV_DB_WEBBASENAME = "Webbase Name";
    public static final String ENV_DB_TYPE = "Webbase Type";
    public static final String DB_MASTER = "Master Database";
    public static final String DB_NORMAL = "User Database";
	public static final String ATTR_DB_LIST = "DataBases";

    public static final String ATTR_DATA_SOURCE = "DataSource";
	public static final String ATTR_EJB_HOME = "EJBHome";
	public static final String ATTR_SECURITY = "Security";

    public static final String CONTEXT_META_DATA = "SilverStream Context AgMetaData";
    public static final String META_INITIAL_CONTEXT_FACTORY = "InitialContextFactory";
    public static final String META_INITIAL_CONTEXT = "InitialContext";
    public static final String DEFAULT_INITIAL_CONTEXT_FACTORY = "com.syrorio.rt.jndi.AgInitCtxFactory";
    public static final String DEFAULT_INITIAL_CONTEXT = "com.syrorio.rt.jndi.AgInitCtx";
	public static final String NAME_SERVICE_PORT = "NameServicePort";
	/**
	 * Colon-separated package prefix list; constructCtxEnvironmentWithOrb puts it ahead of any URL
	 * package prefixes found in the environment.
	 */
	public static final String SSSW_URL_PKG_PREFIXES = "com.syrorio.rt.jndi:com.syrorio.jbroker.web.naming";

    /**
     * Static, so one call to setDebug switches tracing for every instance; when true,
     * getURLInitialContext prints what it resolved to standard output.
     */
    protected static boolean m_debug = false;

// Constructor
    public AgBaseCtx()
    {
        // m_Meta starts null; an empty-name lookup passes whatever value it holds at that moment
        // straight to AgCtx.init.
        m_Meta = null;
    }

// Override JNDI functions

	// returns the named Object if found; otherwise, NameNotFoundException is thrown
	public Object lookup(Name name) throws NamingException
	{
		// strip out trailing empty components
        while (name.size() > 0 && name.get(name.size() - 1).length() == 0) {
            // Each pass drops one empty last component, so components [a, b, "", ""] become [a,
            // b]. A name made only of empty components ends up empty and takes the branch below.
            name = name.getPrefix(name.size() - 1);
        }

        // An empty name stands for this context itself. A new instance of the same runtime class
        // is made by reflection, so the subclass needs an accessible no-argument constructor. The
        // new instance receives every environment entry, and AgCtx instances are also initialised
        // with m_Meta.
        if (name.isEmpty()) {
			try {
				Context ctx = (Context) this.getClass().newInstance();
				// getEnvironment returns m_Env itself, creating it first if close had cleared it,
				// so the keys enumerated here and m_Env.get(prop) read the same table.
				Hashtable env = this.getEnvironment();
				Enumeration e = env.keys();
				while (e.hasMoreElements()) {
					String prop = (String) e.nextElement();
					ctx.addToEnvironment(prop, m_Env.get(prop));
				}
				if (ctx instanceof AgCtx) {
				    ((AgCtx) ctx).init(m_Meta);
				}
				return ctx;
			}
			catch (Exception ex) {
				// Any failure here, whether from reflection, addToEnvironment or init, is replaced
				// by a NamingException carrying the LOOKUP_EMPTY_NAME message.
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.LOOKUP_EMPTY_NAME, (String)null, null);
				throw new NamingException(msg);
			}
        }

 		// Perform operation
		if (name instanceof CompositeName) {
		    try {
				// The composite name is flattened to text and parsed by m_Parser through
				// lookup(String), so this recursion sees whatever Name type that parser builds.
				return this.lookup(name.toString());
		    } catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				// Any NamingException from the retry leads here. The whole original name becomes
				// the remaining name, and the continuation context performs the lookup on it. That
				// context is closed whether the lookup returns or throws.
				eNE.setRemainingName(name);

				Context cctx = javax.naming.spi.NamingManager.getContinuationContext(eNE);

				try {
					return(cctx.lookup(name));
				} finally {
					closeContext(cctx);
				}
		    }
		} 
		// Compound names are resolved one component at a time, and the first component names an
		// entry of this context.
		if (name instanceof CompoundName) {
			String sName = name.get(0);

			if (name.size() == 1) {
				// A single component is the leaf, so the subclass hook resolves it inside this
				// context.
				return(this.lookup_Ex(sName));
			}
			
			// get the sub context first 
			Object ctx = this.lookup(sName);

			// With more components, the first must resolve to a Context, through lookup(String)
			// and possibly this whole method again; the rest of the name is forwarded to it.
			// Example: components [a, b, c] give a lookup of a, then a.lookup([b, c]).
			if (ctx instanceof Context) {
				try {
					return(((Context) ctx).lookup(name.getSuffix(1)));
				} finally {
					// The intermediate context is closed in finally once the forwarded lookup
					// ends, whether it returned a value or threw.
					closeContext((Context) ctx);
				}
			} else {
				// A first component bound to something that is not a Context cannot hold more
				// components, so the name is rejected with a NotContextException naming that
				// component.
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.LOOKUP_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		}
			
		// Only CompositeName and CompoundName are routed; any other Name implementation ends here.
		String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.LOOKUP_INVALID_NAME_TYPE, (String)null, null);
		throw new NamingException(msg);
	}
	    
	public Object lookup(String name) throws NamingException
	{
		// Every string lookup goes through m_Parser, so the parser decides how the text splits
		// into components.
		return(this.lookup(m_Parser.parse(name)));
	}
	
	/**
	 * Subclass hook that resolves one atomic component within this context. The routing above
	 * calls it only with the single component of a one-component compound name.
	 */
	protected abstract Object lookup_Ex(String name) throws NamingException;
	

	/**
	 * Case-sensitive form of the sub-context entry search.
	 */
	protected AgNameClassTuple lookup_nct(String name) throws NamingException
	{ return(lookup_nct(name, false)); }

	/**
	 * Finds the entry called name among the values of the ATTRID_SUBCONTEXT attribute. Values are
	 * scanned in enumeration order and the first match wins, so with duplicate names only the
	 * earliest is returned. With bIgnoreCase set, Abc and abc match each other.
	 */
	protected AgNameClassTuple lookup_nct(String name, boolean bIgnoreCase) throws NamingException
	{
		AgNameClassTuple nct = null;
		AgBasicAttribute attr = (AgBasicAttribute)m_defAttrs.get(ATTRID_SUBCONTEXT);

		// A missing attribute is handled like an empty one, and the search ends in the
		// NameNotFoundException below.
		if(attr != null) {
			NamingEnumeration enumVals = attr.getAll();
			if (bIgnoreCase) {
			    while(enumVals.hasMoreElements()) {
					AgNameClassTuple nct2 = (AgNameClassTuple)enumVals.nextElement();
					if (nct2.getName().equalsIgnoreCase(name)) {
					    nct = nct2;
					    break;
					}
			    }
			} else {
			    while(enumVals.hasMoreElements()) {
					AgNameClassTuple nct2 = (AgNameClassTuple)enumVals.nextElement();
					if (nct2.getName().equals(name)) {
					    nct = nct2;
					    break;
					}
			    }
			}
		}
		// No match, including when the attribute has no values, is reported as
		// NameNotFoundException with the searched name in the message.
		if(nct == null) {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.LOOKUP_NAME_NOT_FOUND, name, null);
			throw new NameNotFoundException(msg);
		} else {
			return(nct);
		}
	}


 	// ------------------------------------ Binding  methods   ---------------------------------------
	public void bind(Name name, Object obj) throws NamingException
	{
		// Binding needs a target component, so an empty name is an InvalidNameException here
		// instead of meaning this context as it does in lookup.
		if (name.isEmpty()) {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.BIND_EMPTY_NAME, (String)null, null);
			throw new InvalidNameException(msg);
		} 
		
		// Perform operation
		if (name instanceof CompositeName) {
			try {
				// Any NamingException from this retry triggers the continuation attempt, including
				// one raised by the bind itself after the name resolved.
				bind(name.toString(), obj);
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				Context cctx = javax.naming.spi.NamingManager.getContinuationContext(eNE);
				try {
					cctx.bind(name, obj);
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			if (name.size() == 1) {
				// A single component is bound directly in this context by the subclass hook.
				this.bind_Ex(sName, obj);
				return;
			}
			
			// get the sub context first 
			Object ctx = this.lookup(sName);

			// For longer names the first component must already resolve to a Context; otherwise
			// lookup throws before anything is bound.
			if (ctx instanceof Context) {
				try {
					((Context) ctx).bind(name.getSuffix(1), obj);
				} finally {
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.BIND_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else{
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.BIND_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}
	

	public void bind(String name, Object obj) throws NamingException
	{
		// Parses with m_Parser and reuses the Name routing, so string and Name callers behave the
		// same.
		bind(m_Parser.parse(name), obj);
	}
	
	/**
	 * Subclass hook that binds obj under one atomic name in this context.
	 */
	protected abstract void bind_Ex(String name, Object obj) throws NamingException;


/**
 * Subclasses my override this method to provide specific behaviour.
 */
	public void rebind(Name name, Object obj) throws NamingException
	{
		// Follows the same routing as bind(Name, Object), including the empty-name rejection; only
		// the hook rebind_Ex and the message keys differ.
		if (name.isEmpty()) {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.REBIND_EMPTY_NAME, (String)null, null);
			throw new InvalidNameException(msg);
		} 
		
		// Perform operation
		if (name instanceof CompositeName) {
			try {
				rebind(name.toString(), obj);
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				Context cctx = javax.naming.spi.NamingManager.getContinuationContext(eNE);
				try {
					cctx.rebind(name, obj);
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			if (name.size() == 1) {
				// The leaf case is handed to rebind_Ex, which decides how an existing binding is
				// replaced.
				this.rebind_Ex(sName, obj);
				return;
			}
			
			// get the sub context first 
			Object ctx = this.lookup(sName);

			if (ctx instanceof Context) {
				try {
					((Context) ctx).rebind(name.getSuffix(1), obj);
				} finally {
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.REBIND_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else{
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.REBIND_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}
	    
	public void rebind(String name, Object obj) throws NamingException
	{
		rebind(m_Parser.parse(name), obj);
	}
	
	/**
	 * Subclass hook that binds or replaces one atomic name in this context.
	 */
	protected abstract void rebind_Ex(String name, Object obj) throws NamingException;


	public void unbind(Name name) throws NamingException
	{
		// Unbinding needs a target, so an empty name is rejected before the name type is examined.
		if (name.isEmpty()) {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.UNBIND_EMPTY_NAME, (String)null, null);
			throw new InvalidNameException(msg);
		} 
		
		// Perform operation
		if (name instanceof CompositeName) {
			try {
				unbind(name.toString());
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				Context cctx = javax.naming.spi.NamingManager.getContinuationContext(eNE);
				try {
					cctx.unbind(name);
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			if (name.size() == 1) {
				// The subclass hook removes one atomic name from this context.
				this.unbind_Ex(sName);
				return;
			}
			
			// get the sub context first 
			Object ctx = this.lookup(sName);

			if (ctx instanceof Context) {
				try {
					((Context) ctx).unbind(name.getSuffix(1));
				} finally {
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.UNBIND_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else{
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.UNBIND_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public void unbind(String name) throws NamingException 
	{
		unbind(m_Parser.parse(name));
	}
	    
	/**
	 * Subclass hook that removes the binding of one atomic name in this context.
	 */
	protected abstract void unbind_Ex(String name) throws NamingException;

	
	// ----------------------------------- Rename methods-----------------------------------------------
	// Rename an object in a namespace
	public void rename(Name oldName, Name newName) throws NamingException 
	{
		// Four checks run before any routing: both names must be non-empty, have the same number
		// of components, and both be or both not be CompoundName. Example: renaming [a, x] to [b]
		// fails the length check, with both names in the message.
		if (oldName.isEmpty()) {	
			throw new InvalidNameException(JndiRsrc.getIC().buildMessage(JndiRsrc.RENAME_EMPTY_OLD_NAME, (String)null, null));
		}
		if (newName.isEmpty()) {	
			throw new InvalidNameException(JndiRsrc.getIC().buildMessage(JndiRsrc.RENAME_EMPTY_NEW_NAME, (String)null, null));
		}
		if (oldName.size() != newName.size()) {	
			throw new InvalidNameException(JndiRsrc.getIC().buildMessage(JndiRsrc.RENAME_INVALID_NAME_LENGTH, 
				 oldName.toString(), newName.toString()));
		}
		// Only CompoundName-ness is compared, so a CompositeName paired with another kind of
		// non-compound Name gets past this check; routing below then follows the type of oldName
		// alone.
		if ((oldName instanceof CompoundName) != (newName instanceof CompoundName)) {
			throw new InvalidNameException(JndiRsrc.getIC().buildMessage(JndiRsrc.RENAME_INCONSISTENT_NAME_TYPES, 
				 oldName.toString(), newName.toString()));
		}

		// Perform operation
		if (oldName instanceof CompositeName) {
			try {
				// Both names are flattened and parsed again, while the continuation fallback
				// receives both original names.
				rename(oldName.toString(), newName.toString());
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(oldName);

				Context cctx = javax.naming.spi.NamingManager.getContinuationContext(eNE);
				try {
					cctx.rename(oldName, newName);
				} finally {
					closeContext(cctx);
				}
			}
		} else if (oldName instanceof CompoundName) {
			String sOldName = oldName.get(0);
			String sNewName = newName.get(0);

			// At one component the rename happens in this context through rename_Ex. With more,
			// only the old name's first component selects the sub-context, and both suffixes are
			// renamed inside it. So renaming [a, x] to [b, y] renames x to y within a, and the
			// first component of newName is not consulted.
			if (oldName.size() == 1) {
				this.rename_Ex(sOldName, sNewName);
				return;
			}
			
			// get the sub context first 
			Object ctx = this.lookup(sOldName);

			if (ctx instanceof Context) {
				try {
					((Context) ctx).rename(oldName.getSuffix(1), newName.getSuffix(1));
				} finally {
					closeContext((Context) ctx);
				}	
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.RENAME_NOT_A_CONTEXT, sOldName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.RENAME_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public void rename(String oldname, String newname) throws NamingException
	{
		rename(m_Parser.parse(oldname), m_Parser.parse(newname));
	}

	/**
	 * Subclass hook that renames one atomic entry of this context.
	 */
	protected abstract void rename_Ex(String oldName, String newName) throws NamingException;


	// -------------------------------------List methods--------------------------------------------
	// Enumerate bindings of a context in a namespace
	public NamingEnumeration list(Name name) throws NamingException 
	{
	    // An empty name lists this context through the subclass hook.
	    if (name.isEmpty()) {
			return(list_Ex());
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				return(list(name.toString()));
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				Context cctx = javax.naming.spi.NamingManager.getContinuationContext(eNE);
				try {
					return(cctx.list(name));
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			// There is no single-component shortcut here: the first component must resolve to a
			// Context. A one-component name is listed by forwarding an empty suffix, which reaches
			// that sub-context's list_Ex.
			String sName = name.get(0);

		
			// get the sub context first 
			Object ctx = this.lookup(sName);

			if (ctx instanceof Context) {
				try {
					return(((Context) ctx).list(name.getSuffix(1)));
				} finally {
					// The sub-context is closed in finally, after list has returned its
					// enumeration and before the caller reads from it.
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.LIST_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.LIST_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public NamingEnumeration list(String name) throws NamingException
	{
		return(list(m_Parser.parse(name)));
	}

	/**
	 * Subclass hook that enumerates this context's own entries.
	 */
	protected abstract NamingEnumeration list_Ex() throws NamingException;


	// ----------------------------listBindings methods-------------------------------------------
	// Enumerate bindings of a context in a namespace
	public NamingEnumeration listBindings(Name name) throws NamingException 
	{
		// An empty name enumerates the bindings of this context through the subclass hook.
		if (name.isEmpty()) {
			return(listBindings_Ex());
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				return(listBindings(name.toString()));
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				Context cctx = javax.naming.spi.NamingManager.getContinuationContext(eNE);
				try {
					return(cctx.listBindings(name));
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			// As in list, even a one-component name resolves its first component and forwards an
			// empty suffix to it, so that entry must be a Context.
			String sName = name.get(0);
			
			// get the sub context first 
			Object ctx = this.lookup(sName);

			if (ctx instanceof Context) {
				try {
					return(((Context) ctx).listBindings(name.getSuffix(1)));
				} finally {
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.LIST_BINDINGS_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.LIST_BINDINGS_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	// Enumerate bindings of a context in a namespace
	public NamingEnumeration listBindings(String name) throws NamingException  {
		return(listBindings(m_Parser.parse(name)));
	}

	/**
	 * Subclass hook that enumerates this context's own bindings.
	 */
	protected abstract NamingEnumeration listBindings_Ex() throws NamingException;

	// -------------------------------- destroySubcontext methods --------------------------------------
	// Destroy a context in a namespace
	public void destroySubcontext(Name name) throws NamingException 
	{
		// Destroying needs a named target, so an empty name cannot mean this context here.
		if (name.isEmpty()) {	
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.DESTROY_SUBCONTEXT_EMPTY_NAME, (String)null, null);
			throw new InvalidNameException(msg);
		} 
		
		// Perform operation
		if (name instanceof CompositeName) {
			try {
				destroySubcontext(name.toString());
			} catch (NamingException e) {
				// Cannot find an object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				Context cctx = javax.naming.spi.NamingManager.getContinuationContext(eNE);
				try {
					cctx.destroySubcontext(name);
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			if (name.size() == 1) {
				// A single component is destroyed in this context through the subclass hook.
				this.destroySubcontext_Ex(sName);
				return;
			}
			
			// get the sub context first 
			Object ctx = this.lookup(sName);

			if (ctx instanceof Context) {
				try {
					((Context) ctx).destroySubcontext(name.getSuffix(1));
				} finally {
					closeContext((Context) ctx);
				}	
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.DESTROY_SUBCONTEXT_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.DESTROY_SUBCONTEXT_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public void destroySubcontext(String name) throws NamingException
	{
		destroySubcontext(m_Parser.parse(name));
	}
	    
	/**
	 * Subclass hook that destroys the sub-context with one atomic name in this context.
	 */
	protected abstract void destroySubcontext_Ex(String name) throws NamingException;


	// ------------------------------------- createSubcontext methods ---------------------------------
	// Create and bind a context in a namespace
	public Context createSubcontext(Name name) throws NamingException 
	{
		// An empty name would name this existing context, so it is rejected rather than creating
		// anything.
		if (name.isEmpty()) {	
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.CREATE_SUBCONTEXT_EMPTY_NAME, (String)null, null);
			throw new InvalidNameException(msg);
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				return(createSubcontext(name.toString()));
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				Context cctx = javax.naming.spi.NamingManager.getContinuationContext(eNE);
				try {
					return(cctx.createSubcontext(name));
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			if (name.size() == 1) {
				// The leaf case creates the new context through the subclass hook and returns it.
				return(this.createSubcontext_Ex(sName));
			}
			
			// get the sub context first 
			Object ctx = this.lookup(sName);

			if (ctx instanceof Context) {
				try {
					// Deeper names create the sub-context inside the context found for the first
					// component, which must already exist.
					return(((Context) ctx).createSubcontext(name.getSuffix(1)));
				} finally {
					closeContext((Context) ctx);
				}	
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.CREATE_SUBCONTEXT_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.CREATE_SUBCONTEXT_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}
	    
	public Context createSubcontext(String name) throws NamingException
	{
		return(createSubcontext(m_Parser.parse(name)));
	}

	/**
	 * Subclass hook that creates and returns a sub-context with one atomic name in this context.
	 */
	protected abstract Context createSubcontext_Ex(String name) throws NamingException;


    /**
     * Links are not told apart from other entries: lookupLink resolves exactly like lookup.
     */
    public Object lookupLink(Name name) throws NamingException
    { return(lookup(name)); }

    public Object lookupLink(String name) throws NamingException
    { return(lookupLink(m_Parser.parse(name))); }

	/**
	 * A name with a URL scheme other than sssw or java gets the parser of the matching URL
	 * context, applied to the possibly rewritten name that getURLInitialContext returns. All other
	 * names use m_Parser, and getURLInitialContext throws when no factory serves the scheme.
	 */
	public NameParser getNameParser(Name name) throws NamingException
	{
	    CtxMapper urlCtx = null;
	    if ((urlCtx = getURLInitialContext(name)) != null) {
			return(urlCtx.m_Ctx.getNameParser(urlCtx.m_Name));
	    }
	    
		return(m_Parser);
	}

	/**
	 * The string is parsed by m_Parser first, so the scheme check sees the string form of the
	 * parsed Name.
	 */
	public NameParser getNameParser(String name) throws NamingException 
	{ return(getNameParser(m_Parser.parse(name))); }

	public Name composeName(Name name, Name prefix) throws NamingException 
	{
		// just concatenate them for now.
		Name result = (Name)prefix.clone();
		// The clone keeps the prefix unchanged, so composing prefix [a] with name [b, c] returns a
		// new [a, b, c].
		result.addAll(name);
		return(result);
	}

	public String composeName(String name, String prefix) throws NamingException 
	{
		// Both strings are read as composite names; for example, name b/c with prefix a gives
		// a/b/c.
		Name result = composeName(new CompositeName(name), new CompositeName(prefix));
		return(result.toString());
	}

	public Object addToEnvironment(String propName, Object propVal) throws NamingException 
	{
		if (m_Env == null) {
			// m_Env is null only after close, so adding a property to a closed context starts a
			// new, empty environment.
			m_Env = new Hashtable(5, (float)0.75);
		}

		// Hashtable.put returns the previous value, or null when the property is new; a null key
		// or value raises NullPointerException.
		return m_Env.put(propName, propVal);
	}
		
	public Object removeFromEnvironment(String propName) throws NamingException 
	{
		// After close there is no environment, so nothing can be removed and null is returned, the
		// same result as for an absent property.
		if (m_Env == null) {
			return null;
		}

		return m_Env.remove(propName);
	}

	// copy the environment from the passed Hashtable
	public void cloneEnvironment(Hashtable env) throws NamingException
	{
		// A null table is ignored. Entries are added one by one through addToEnvironment, so they
		// overwrite properties with the same name, and every key must be a String or the cast
		// fails.
		if(env != null)
		{
			Enumeration e = env.keys();

			while (e.hasMoreElements()) {
				String prop = (String) e.nextElement();
				addToEnvironment(prop, env.get(prop));
			}
		}
	}

	public Hashtable getEnvironment() throws NamingException 
	{
		if (m_Env == null) {
			// Must return non-null
			m_Env = new Hashtable(3, (float)0.75);
		}
		// The live table is returned, not a copy, so a caller that changes it changes this
		// context's environment.
		return m_Env;
	}

	public void close() throws NamingException 
	{
		// Closing only drops the environment, and the next environment call starts from an empty
		// table; no other state of the context is released.
		m_Env = null;
	}

	public String getNameInNamespace() throws NamingException 
	{
		// Every call fails with OperationNotSupportedException, whatever state the context is in.
		String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.OPERATION_NOT_SUPPORTED, (String)null, null);
		throw new OperationNotSupportedException(msg);
	}

	// -----------------------------------Implement DirContext

	public Attributes getAttributes(Name name) throws NamingException
	{ return(getAttributes(name, null)); }


	/**
	 * Parses with m_Parser and then asks for all attributes, since the one-argument Name overload
	 * passes null ids.
	 */
	public Attributes getAttributes(String name) throws NamingException
	{ return(getAttributes(m_Parser.parse(name))); }


	public Attributes getAttributes(Name name, String[] attrIds) throws NamingException
	{
		// An empty name asks the subclass hook for this context's own attributes, with an empty
		// string as the name.
		if (name.isEmpty()) {
			return(getAttributes_Ex("", attrIds));
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				return(getAttributes(name.toString(), attrIds));
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					return(cctx.getAttributes(name, attrIds));
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			Object ctx = this.lookup(sName);

			// Unlike bind, this method always looks up the first component, even for a
			// one-component name. A DirContext result gets the suffix, which is empty for a single
			// component, so it answers with its own attributes. Only when the entry is not a
			// DirContext does a one-component name fall back to getAttributes_Ex in this context.
			// If the lookup itself throws, that exception propagates and the fallback is never
			// reached.
			if (ctx instanceof DirContext) {
				try {
					return(((DirContext) ctx).getAttributes(name.getSuffix(1), attrIds));
				} finally {
					closeContext((Context) ctx);
				}
			} else {
			   	// See if q name exists when subctx are gone
				if (name.size() == 1) {
				    return(getAttributes_Ex(sName, attrIds));
				}

				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.GET_ATTRIBUTES_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.GET_ATTRIBUTES_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public Attributes getAttributes(String name, String[] attrIds) throws NamingException
	{ return(getAttributes(m_Parser.parse(name), attrIds)); }

	/**
	 * Subclass hook that returns the attributes of one atomic entry, or of this context when name
	 * is the empty string.
	 */
	protected abstract Attributes getAttributes_Ex(String name, String[] attrIds) throws NamingException;

	public void modifyAttributes(Name name, int mod_op, Attributes attrs)
		throws NamingException
	{
		// Param Checks
		if (mod_op != DirContext.ADD_ATTRIBUTE &&
			mod_op != DirContext.REPLACE_ATTRIBUTE &&
			mod_op != DirContext.REMOVE_ATTRIBUTE) {
			// Any code other than ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE is refused,
			// and its number appears in the message.
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.MODIFY_ATTRIBUTES_INVALID_OP, Integer.toString(mod_op), null);
			throw new OperationNotSupportedException(msg);
		} else if(attrs == null) {
			// Null attributes are refused before the name is examined, even for an empty name.
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.MODIFY_ATTRIBUTES_NULL_OP, (String)null, null);
			throw new InvalidAttributesException(msg);
		}

		// An empty name modifies this context's own attributes. Each recursive hop enters this
		// method again, so the checks above run on every hop.
		if (name.isEmpty()) {
			modifyAttributes_Ex("", mod_op, attrs);
			return;
		}
	 	// Perform operation
		if(name instanceof CompositeName) {
			try {
				modifyAttributes(name.toString(), mod_op, attrs);
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);
				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					cctx.modifyAttributes(name, mod_op, attrs);
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName)  {
			String sName = name.get(0);

			Object ctx = this.lookup(sName);

			// As in getAttributes, the first component is looked up first and a DirContext
			// receives the suffix. Only a single component that is not a DirContext is modified
			// here through modifyAttributes_Ex.
			if (ctx instanceof DirContext) {
				try {
					((DirContext) ctx).modifyAttributes(name.getSuffix(1), mod_op, attrs);
				} finally {
					closeContext((Context) ctx);
				}
			} else if(name.size() == 1) {	// We're dealing with the last level of the name
			    this.modifyAttributes_Ex(sName, mod_op, attrs);
			} else{
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.MODIFY_ATTRIBUTES_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.MODIFY_ATTRIBUTES_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public void modifyAttributes(String name, int mod_op, Attributes attrs) throws NamingException        
	{
		modifyAttributes(m_Parser.parse(name), mod_op, attrs);
	}

	/**
	 * Subclass hook that applies one operation code and attribute set to an atomic entry, or to
	 * this context for the empty string.
	 */
	protected abstract void modifyAttributes_Ex(String name, int mod_op, Attributes attrs) throws NamingException;

	/**
	 * Same routing as the three-argument form. Here only a null array is checked, and the
	 * individual ModificationItem entries are left to the hook or to the target context.
	 */
	public void modifyAttributes(Name name, ModificationItem[] mods) throws NamingException
	{
		// Param Checks
		if(mods == null) {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.MODIFY_ATTRIBUTES_NULL_OP, (String)null, null);
			throw new InvalidAttributesException(msg);
		}

		if (name.isEmpty()) {
			modifyAttributes_Ex("", mods);
			return;
		}
	 	// Perform operation
		if(name instanceof CompositeName) {
			try {
				modifyAttributes(name.toString(), mods);
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);
				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					cctx.modifyAttributes(name, mods);
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName)  {
			String sName = name.get(0);

			Object ctx = this.lookup(sName);

			if (ctx instanceof DirContext) {
				try {
					((DirContext) ctx).modifyAttributes(name.getSuffix(1), mods);
				} finally {
					closeContext((Context) ctx);
				}
			} else if(name.size() == 1) {	// We're dealing with the last level of the name
			    this.modifyAttributes_Ex(sName, mods);
			} else{
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.MODIFY_ATTRIBUTES_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.MODIFY_ATTRIBUTES_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public void modifyAttributes(String name, ModificationItem[] mods) throws NamingException
	{
		modifyAttributes(m_Parser.parse(name), mods);
	}

	/**
	 * Subclass hook that applies a list of modifications to an atomic entry, or to this context
	 * for the empty string.
	 */
	protected abstract void modifyAttributes_Ex(String name, ModificationItem[] mods) throws NamingException;

	/**
	 * Directory form of bind with the same routing, except that an intermediate entry must be a
	 * DirContext, not just a Context, to receive the rest of the name.
	 */
	public void bind(Name name, Object obj, Attributes attrs) throws NamingException
	{
		if (name.isEmpty()) {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.BIND_EMPTY_NAME, (String)null, null);
			throw new InvalidNameException(msg);
		}
		// Perform operation
		if (name instanceof CompositeName)  {
			try {
				bind(name.toString(), obj, attrs);
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);
				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					cctx.bind(name, obj, attrs);
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			if (name.size() == 1) {
				// A single component is bound together with its attributes through the subclass
				// hook.
				this.bind_Ex(sName, obj, attrs);
				return;
			}

			Object ctx = this.lookup(sName);
			
			if (ctx instanceof DirContext) {
				try {
					((DirContext) ctx).bind(name.getSuffix(1), obj, attrs);
				} finally {
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.BIND_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else{
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.BIND_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public void bind(String name, Object obj, Attributes attrs) throws NamingException
	{
		bind(m_Parser.parse(name), obj, attrs);    
	}

	/**
	 * Subclass hook that binds obj with attrs under one atomic name.
	 */
	protected abstract void bind_Ex(String name, Object obj, Attributes attrs) throws NamingException;

	/**
	 * Same routing as bind(Name, Object, Attributes), ending in rebind_Ex for the leaf.
	 */
	public void rebind(Name name, Object obj, Attributes attrs) throws NamingException
	{
		if (name.isEmpty()) {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.REBIND_EMPTY_NAME, (String)null, null);
			throw new InvalidNameException(msg);
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				rebind(name.toString(), obj, attrs);
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					cctx.rebind(name, obj, attrs);
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			if (name.size() == 1) {
				this.rebind_Ex(sName, obj, attrs);
				return;
			}

			Object ctx = this.lookup(sName);
			
			if (ctx instanceof DirContext) {
				try {
					((DirContext) ctx).rebind(name.getSuffix(1), obj, attrs);
				} finally {
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.REBIND_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.REBIND_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}	

	public void rebind(String name, Object obj, Attributes attrs) throws NamingException
	{
		rebind(m_Parser.parse(name), obj, attrs);
	}

	/**
	 * Subclass hook that binds or replaces one atomic name together with its attributes.
	 */
	protected abstract void rebind_Ex(String name, Object obj, Attributes attrs) throws NamingException;

	
	/**
	 * Directory form of createSubcontext. An empty name is refused, and intermediate entries must
	 * be DirContext instances.
	 */
	public DirContext createSubcontext(Name name, Attributes attrs) throws NamingException 
	{
		if (name.isEmpty()) {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.CREATE_SUBCONTEXT_EMPTY_NAME, (String)null, null);
			throw new InvalidNameException(msg);
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				return(createSubcontext(name.toString(), attrs));
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					return(cctx.createSubcontext(name, attrs));
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			if (name.size() == 1) {
				// The new directory context is created in this context by the subclass hook and
				// returned.
				return(this.createSubcontext_Ex(sName, attrs));
			}
			
			// get the sub context first 
			Object ctx = this.lookup(sName);

			if (ctx instanceof DirContext) {
 				try {
					return(((DirContext) ctx).createSubcontext(name.getSuffix(1), attrs));
				} finally {
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.CREATE_SUBCONTEXT_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.CREATE_SUBCONTEXT_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public DirContext createSubcontext(String name, Attributes attrs) throws NamingException
	{
		return(createSubcontext(m_Parser.parse(name), attrs));
	}

	/**
	 * Subclass hook that creates a directory sub-context with initial attributes under one atomic
	 * name.
	 */
	protected abstract DirContext createSubcontext_Ex(String name, Attributes attrs) throws NamingException;

	public DirContext getSchema(Name name) throws NamingException
	{
		// Uses the same lookup-first pattern as getAttributes. getSchema_Ex answers for an empty
		// name, or for a single component whose entry is not a DirContext.
		if (name.isEmpty()) {
			return(getSchema_Ex(""));
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				return(getSchema(name.toString()));
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					return(cctx.getSchema(name));
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			Object ctx = this.lookup(sName);

			if (ctx instanceof DirContext) {
				try {
					return(((DirContext) ctx).getSchema(name.getSuffix(1)));
				} finally {
					closeContext((Context) ctx);
				}	    
			} else {
			   	// See if q name exists when subctx are gone
				if (name.size() == 1) {
					return(getSchema_Ex(sName));
				}
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.GET_SCHEMA_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.GET_SCHEMA_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public DirContext getSchema(String name) throws NamingException
	{
		return(getSchema(m_Parser.parse(name)));
	}

	/**
	 * Subclass hook returning the schema for one atomic entry, or for this context when name is
	 * the empty string.
	 */
	protected abstract DirContext getSchema_Ex(String name) throws NamingException;

	public DirContext getSchemaClassDefinition(Name name) throws NamingException 
	{
		// Same pattern as getSchema, with getSchemaClassDefinition_Ex as the local answer.
		if (name.isEmpty()) {
			return(getSchemaClassDefinition_Ex(""));
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				return(getSchemaClassDefinition(name.toString()));
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					return(cctx.getSchemaClassDefinition(name));
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			Object ctx = this.lookup(sName);

			if (ctx instanceof DirContext) {
				try {
					return(((DirContext) ctx).getSchemaClassDefinition(name.getSuffix(1)));
				} finally {
					closeContext((Context) ctx);
				}	    
			} else {
			   	// See if q name exists when subctx are gone
				if (name.size() == 1) {
					return(getSchemaClassDefinition_Ex(sName));
				}
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.GET_SCHEMA_CLASS_DEFINITION_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.GET_SCHEMA_CLASS_DEFINITION_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public DirContext getSchemaClassDefinition(String name) throws NamingException
	{
		return(getSchemaClassDefinition(m_Parser.parse(name)));
	}

	/**
	 * Subclass hook returning the schema class definition for one atomic entry, or for this
	 * context when name is the empty string.
	 */
	protected abstract DirContext getSchemaClassDefinition_Ex(String name) throws NamingException;
	

	public NamingEnumeration search(Name name, Attributes matchingAttrs, String[] attrsToReturn) throws NamingException 
	{
		// An empty name searches this context itself. There is no single-component fallback, so a
		// one-component name must resolve to a DirContext, which then searches with an empty name.
		if (name.isEmpty()) {
			return(search_Ex(matchingAttrs, attrsToReturn));
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				return(search(name.toString(), matchingAttrs, attrsToReturn));
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					return(cctx.search(name, matchingAttrs, attrsToReturn));
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			Object ctx = this.lookup(sName);

			if (ctx instanceof DirContext) {
				try {
					return(((DirContext) ctx).search(name.getSuffix(1), matchingAttrs, attrsToReturn));
				} finally {
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.SEARCH_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.SEARCH_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public NamingEnumeration search(String name, Attributes matchingAttrs,
							 String[] attributesToReturn) throws NamingException 
	{ return(search(m_Parser.parse(name), matchingAttrs, attributesToReturn)); }

	/**
	 * Subclass hook that searches this context by matching attributes.
	 */
	protected abstract NamingEnumeration search_Ex(Attributes matchingAttrs,
							 String[] attributesToReturn) throws NamingException;
 

	/**
	 * Passes null for the attributes to return, which under the DirContext contract asks for all
	 * attributes.
	 */
	public NamingEnumeration search(Name name, Attributes matchingAttrs) throws NamingException 
								   
	{ return(search(name, matchingAttrs, null)); }

	public NamingEnumeration search(String name, Attributes matchingAttrs) throws NamingException 
	{ return(search(m_Parser.parse(name), matchingAttrs)); } 


	/**
	 * Filter-based search; it is routed exactly like the attribute-matching search and ends in the
	 * two-argument search_Ex for an empty name.
	 */
	public NamingEnumeration search(Name name, String filter, SearchControls cons) throws NamingException 
	{
		if (name.isEmpty()) {
			return(search_Ex(filter, cons));
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				return(search(name.toString(), filter, cons));
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					return(cctx.search(name, filter, cons));
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			Object ctx = this.lookup(sName);

			if (ctx instanceof DirContext) {
				try {
					return(((DirContext) ctx).search(name.getSuffix(1), filter, cons));
				} finally {
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.SEARCH_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.SEARCH_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public NamingEnumeration search(String name, String filter, SearchControls cons) throws NamingException 
	{ return(search(m_Parser.parse(name), filter, cons)); }

	/**
	 * Subclass hook that searches this context with a filter string and search controls.
	 */
	protected abstract NamingEnumeration search_Ex(String filter, SearchControls cons) throws NamingException;

	/**
	 * Search with filter arguments; it is routed the same way, and an empty name ends in the
	 * three-argument search_Ex.
	 */
	public NamingEnumeration search(Name name, String filterExp, Object[] filterArgs,
							 SearchControls cons) throws NamingException
	{
		if (name.isEmpty()) {
			return(search_Ex(filterExp, filterArgs, cons));
		}

		// Perform operation
		if (name instanceof CompositeName) {
			try {
				return(search(name.toString(), filterExp, filterArgs, cons));
			} catch (NamingException e) {
				// Cannot find and object using a composite name - try to get a continuation context
				CannotProceedException eNE = new CannotProceedException();
				eNE.setRemainingName(name);

				DirContext cctx = DirectoryManager.getContinuationDirContext(eNE);
				try {
					return(cctx.search(name, filterExp, filterArgs, cons));
				} finally {
					closeContext(cctx);
				}
			}
		} else if (name instanceof CompoundName) {
			String sName = name.get(0);

			Object ctx = this.lookup(sName);

			if (ctx instanceof DirContext) {
				try {
					return(((DirContext) ctx).search(name.getSuffix(1), filterExp, filterArgs, cons));
				} finally {
					closeContext((Context) ctx);
				}
			} else {
				String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.SEARCH_NOT_A_CONTEXT, sName, null);
				throw new NotContextException(msg);
			}	    
		} else {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.SEARCH_INVALID_NAME_TYPE, (String)null, null);
			throw new NamingException(msg);
		}
	}

	public NamingEnumeration search(String name, String filterExp, Object[] filterArgs,
							 SearchControls cons) throws NamingException
	{ return(search(m_Parser.parse(name), filterExp, filterArgs, cons)); }

	/**
	 * Subclass hook that searches this context with a filter expression, its arguments and search
	 * controls.
	 */
	protected abstract NamingEnumeration search_Ex(String filterExp, Object[] filterArgs,
							 SearchControls cons) throws NamingException;

	// ---------------------------- AgBaseCtx Local Methods -----------------------------------------------
	class CtxMapper 
	{
		/**
		 * URL context found for a scheme, paired with the name to resolve in it. For iiop URLs
		 * that name has already been rewritten to corbaname form.
		 */
		Context m_Ctx;
		String m_Name;

		CtxMapper(Context ctx, String name) {
			m_Ctx = ctx;
			m_Name = name;
		}
	}

	/**
	 * Null-safe close used after every forwarded call. A NamingException from close is swallowed,
	 * so it never replaces the result or the exception of the call that used the context.
	 */
	static protected void closeContext(Context ctx)
	{
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException x) {}
		}
	}		

	/**
	 * Builds the environment handed to URL context factories: a copy of this context's environment
	 * with the URL package prefixes extended and the ORB added.
	 */
	protected Hashtable constructCtxEnvironmentWithOrb() throws NamingException
	{
		Hashtable hshEnv = new Hashtable();

		Hashtable curEnv = this.getEnvironment();
		if (curEnv != null) {
			Enumeration enumeration = curEnv.keys();
			while ( enumeration.hasMoreElements() ) {
				String prop = (String) enumeration.nextElement();
				// The entries go into a fresh table, so the changes below leave this context's own
				// environment untouched.
				hshEnv.put(prop, curEnv.get(prop));
			}
		}
		String pkgs = (String) hshEnv.get(Context.URL_PKG_PREFIXES);
		// When StringMisc.isEmpty reports no prefixes, the list becomes exactly
		// SSSW_URL_PKG_PREFIXES.
		if ( StringMisc.isEmpty(pkgs) ) {
			pkgs = SSSW_URL_PKG_PREFIXES;
		} else {
			// The SSSW packages are always placed ahead of any caller prefixes, so they are
			// searched first. For example, "x.y" becomes
			// "com.syrorio.rt.jndi:com.syrorio.jbroker.web.naming:x.y".
			pkgs = SSSW_URL_PKG_PREFIXES + ":" + pkgs;
		}
		hshEnv.put(Context.URL_PKG_PREFIXES, pkgs);

		// Every URL context built from this table receives the ORB from AgoOrbSingleton under the
		// java.naming.corba.orb property.
		hshEnv.put("java.naming.corba.orb", AgoOrbSingleton.getOrbSingleton().getOrb());

		return(hshEnv);
	}
		
    /**
     * Returns null when the name has no scheme, or uses sssw or java, which tells callers to
     * handle the name here. Otherwise it returns the URL context for the scheme together with the
     * name to use in it, and it throws when no URL context factory is found.
     */
    protected CtxMapper getURLInitialContext(Name name) throws NamingException
    {
		// A null name is refused with a NamingException before toString could be called on it.
		if (name == null) {
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.NULL_NAME_ERROR, (String)null, null);
			throw new NamingException(msg);
		}
		// The scheme is taken from the string form of the name, not from its first component.
		String sName = name.toString();
		String scheme = getURLScheme(sName);
        CtxMapper ctxMap = null;
		// Do not perform special handling if the scheme is "sssw" or scheme is "java"
		if (scheme == null || 
			scheme.equalsIgnoreCase("sssw") ||
			scheme.equalsIgnoreCase("java")){
		    return(ctxMap);
		}
	    Context ctx;
		String oldName = null;

		// Special handling for IIOP URLs.  Convert iiop:/// URLs (without explicit host:port) to 
		// corbaname:iiop: URLs.

		if (scheme.equalsIgnoreCase("iiop")
			&& name.size() >= 3
			&& name.get(1).length() == 0) {

			// Example: components "iiop:", "", "host:900", "a" become "corbaname:iiop:host:900#a".
			// Any components after the third follow the '#', and the scheme switches to corbaname
			// so the matching factory is used. The original text is kept only for the debug
			// output.
			oldName= sName;
			sName = "corbaname:iiop:" + name.get(2);
				if (name.size() > 3) {
					sName = sName + "#" + name.getSuffix(3).toString();
				}
			scheme = "corbaname";
		} 

		Hashtable env = constructCtxEnvironmentWithOrb();
	    // NamingManager.getURLContext returns null when no factory in the package prefixes serves
	    // the scheme; that case is turned into a NamingException below.
	    ctx = NamingManager.getURLContext(scheme, env);

	    // The trace prints to standard output and includes the whole environment, the ORB among
	    // it.
	    if (m_debug) {
			if (ctx == null) {
				System.out.println("==> JndiDebug getURLContext error.");
			} else {
				System.out.println("==> JndiDebug context " + ctx);
			}
			System.out.println("      used for name: " + sName);
			if (oldName != null) {
				System.out.println("      Orig name: " + oldName);
			}
			System.out.println("      env: " + env);
	    }
	    
	    if (ctx == null)
		{
			String msg = JndiRsrc.getIC().buildMessage(JndiRsrc.NO_URL_FACTORY, scheme, null);
			throw new NamingException(msg);
		}

	    ctxMap = new CtxMapper(ctx, sName);
	    return(ctxMap);
	}

	    /*
	     * Returns the URL scheme of a name (the text before the first colon,
	     * if that colon comes before any slash), or null if there is none
	     * or the scheme is rmi.
	     */
	private static String getURLScheme(String url) 
	{
		int colon_posn = url.indexOf(':');
		int slash_posn = url.indexOf('/');
		String scheme = null;

		if (colon_posn > 0 && (slash_posn == -1 || colon_posn < slash_posn)) {
			String tmp = url.substring(0, colon_posn); 
			if (!"rmi".equalsIgnoreCase(tmp) ) {
				scheme = tmp;
			}
		}
		return(scheme);
	}

	public static void setDebug(int level)
	{ 
	    // Any non-zero level turns tracing on and zero turns it off, for all instances at once.
	    m_debug = (level == 0) ? false : true; 
	}
}
