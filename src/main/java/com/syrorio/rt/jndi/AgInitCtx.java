/*
 * Initial naming context that decides, for each Context operation, whether to serve a name locally
 * through AgCtx or pass it to another context. Every operation except getNameParser first tries
 * getURLInitialContext. Failing that, checkFederatedName strips trailing blank components,
 * prepends the provider URL when it uses the sssw: scheme, and peels off the scheme, host and
 * port. checkFederatedContext then returns this context for ordinary names, or a continuation
 * context reached through a corbaname URL when the name starts with RMI or RMI:port. A context
 * other than this one is closed in a finally block after use.
 */
package com.syrorio.rt.jndi;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.ejb.AgiRemoteUserTransaction;
import com.syrorio.rt.ejb.AgoClientUserTransaction;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgrServerSession;

import java.util.Hashtable;

import javax.naming.CannotProceedException;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.spi.NamingManager;
import javax.rmi.PortableRemoteObject;

/**
 * The overridden operations share one pattern: URL context first, then federated resolution, then
 * either the AgCtx implementation (when the resolved context is this) or the resolved context.
 */
public class AgInitCtx extends AgCtx {

/**
 * Passing null leaves m_Env unassigned here, so the environment is whatever the superclass holds.
 */
public AgInitCtx() {
	this(null);
}

/*
 * We allow creation of an InitialContext with a null environment.
 */
public AgInitCtx(Hashtable env) {
	// Cloning gives this context its own table, so later puts or removes on the caller's Hashtable
	// do not change m_Env; the clone is shallow, so the values themselves are shared.
	if (env != null) {
		m_Env = (Hashtable)env.clone();
	}
}

public void init(AgMetaData meta) throws NamingException {
	super.init(meta);
}

/**
 * Turns a caller's name into the context that should handle it plus the name that context sees.
 * For example, with components sssw:, "", host:1234, RMI, a, the host becomes "host", the port
 * 1234 and the name passed on is RMI/a. Without a scheme, the host stays "localhost" and the port
 * stays -1.
 */
protected FederatedInfo checkFederatedName(Name name) throws NamingException {

	String s = null;
	String serverName = "localhost";
	int port = -1;


	//Trim off trailing blank components...
	for (; name.size() > 0; ) {
		// Walks back from the last component and drops empty ones, so "a/b/" becomes a/b. The loop
		// stops at the first non-empty component or when the name is empty.
		s = name.get(name.size()-1);
		if (s.length() != 0)
			break;
		name = name.getPrefix(name.size()-1);
	}

	// The provider URL is parsed with the same parser as names, and only its first component is
	// tested for the sssw: scheme.
	String provUrl = (String) m_Env.get(Context.PROVIDER_URL);
	if (provUrl != null) {
		Name n2 = m_Parser.parse(provUrl);
		s = n2.get(0);
		// A name whose first component does not end in ':' is relative, so the whole provider URL
		// is put in front of a clone, leaving the caller's Name unchanged.
		if (s.equalsIgnoreCase("sssw:")) {
			//Check to see if the incoming name is scheme-qualified or relative
			if (name.size() > 0 && !name.get(0).endsWith(":"))
				name = ((Name)name.clone()).addAll(0, n2);// Neither scheme qualified nor absolute, insert url scheme
		}
	}

	// More than two components are required because the host sits at index 2, after the scheme and
	// the empty component that "//" produces.
	if (name.size() > 2) {
		s = name.get(0);
		if (s.equalsIgnoreCase("sssw:")) {
			//Get the url scheme stuff host and port
			serverName = name.get(2);
			// "host:port" is split at the first colon. A non-numeric port makes parseInt throw
			// NumberFormatException, which propagates out of this method.
			int idx = serverName.indexOf(":");
			if (idx != -1) {
				port = Integer.parseInt(serverName.substring(idx + 1));
				serverName = serverName.substring(0, idx);
			}
			// Dropping three components removes the scheme, the empty component and the host:port,
			// leaving only the path for the next step.
			name = name.getSuffix(3);
		}
	}

	return checkFederatedContext(name, serverName, port);
}

/**
 * Returns this context unchanged unless the first component is RMI, with or without ":port", in
 * which case it returns a continuation context and the rest of the name.
 */
protected FederatedInfo checkFederatedContext(Name name, String serverName, int serverPort)
	throws NamingException {

	CannotProceedException eCPE = null;
	Context ctx = null;
	int fedPort = -1;
	String s = null;
	String resObj = null;

	if (m_debug) 
		System.out.println("==> JndiDebug checkFederatedContext name=" + name + "  host=" + serverName + " httpPort=" + serverPort);
	// Empty names, for example a bare provider URL, resolve to this context.
	if(name.isEmpty()) {
		return new FederatedInfo(this, name);
	}
	// name is RMI: or RMI:port/...
	s = name.get(0);
	int idx = s.indexOf(":");
	if (idx != -1) {
		String tmpComp = s.substring(0, idx);
		if (tmpComp.equalsIgnoreCase("RMI")) {
			try {
				// For "RMI:900" the port is 900. For "RMI:abc" the parse fails, fedPort stays -1,
				// and the component is still treated as RMI because s is set to the part before
				// the colon.
				fedPort = Integer.parseInt(s.substring(idx + 1));
				if (m_debug)
					System.out.println("==> JndiDebug checkFederatedContext rmi Port specified in name: " + fedPort);
			} catch (NumberFormatException nfe) {
				//It might be something else with a colon...
			}
			//we got rid of the colon...
			s = tmpComp;
		}
	}
	if (s.equalsIgnoreCase("RMI")) {
		Integer nsPort;
		// Port precedence: the port in the name, then the "NameServicePort" environment entry,
		// which must be an Integer or the cast fails, then the naming port reported by a server
		// session.
		if (fedPort == -1) {
			nsPort = (Integer)m_Env.get("NameServicePort");
			if (nsPort != null) {
				fedPort = nsPort.intValue();
				if (m_debug)
					System.out.println("==> JndiDebug checkFederatedContext rmi Port specified in environment: " + fedPort);
			}
			else {
				try {
					// Reuses an already established session for this host and port, and connects
					// only if none exists. Any failure is swallowed, leaving fedPort at -1.
					AgrServerSession session = AgRuntime.getEstablishedSession(serverName, serverPort);
						if (session == null) {
							 session = AgRuntime.connect(serverName, serverPort);
					}
					if (session != null) {
						fedPort = session.getServerNamingServicePort();
						if (m_debug)
							System.out.println("==> JndiDebug checkFederatedContext rmi Port specified in session: " + fedPort);
					}
				} catch (Exception e) {
					if (m_debug) {
						e.printStackTrace();
					}
				}
			}
		}
		// The corbaname URL is built even when no port was found, with fedPort still -1.
		resObj = AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(serverName, fedPort, null);
		// NamingManager turns the Reference in the exception's resolved object into a Context,
		// using the ORB-aware environment set on the exception.
		eCPE = new CannotProceedException();
		Hashtable newEnv = constructCtxEnvironmentWithOrb();
		eCPE.setEnvironment(newEnv);
		eCPE.setResolvedObj(new Reference(Context.class.getName(),
										  new StringRefAddr("URL",resObj)));
		if (m_debug)
			System.out.println("==> JndiDebug checkFederatedContext resObj=" + resObj +"  env=" + newEnv );
		ctx = NamingManager.getContinuationContext(eCPE);

		// The RMI component has been consumed, so the continuation context sees only what follows
		// it.
		return new FederatedInfo(ctx, name.getSuffix(1));
	}

	return new FederatedInfo(this, name);
}

/**
 * Retrieves the named object.
 */
public Object lookup(Name name) throws NamingException {
	AgBaseCtx.CtxMapper urlCtx = null;

	// A URL context found for the name takes the whole operation, and federated resolution is
	// skipped.
	if ((urlCtx = getURLInitialContext(name)) != null) {
		return urlCtx.m_Ctx.lookup(urlCtx.m_Name);
	}

	FederatedInfo fedInfo = checkFederatedName(name);
	Context ctx = fedInfo.getResolvedContext();
	Name resName = fedInfo.getResolvedName();

	if (ctx == this) {
		return super.lookup(resName);
	}

	Object retObj = null;
	try {
		// A NamingException from the remote lookup itself passes through unchanged, because only
		// the post-processing below is wrapped.
		retObj = ctx.lookup(resName);
		try {
			// Only this exact name (ignoring case) after resolution gets a client transaction
			// wrapper; every other object is returned as the remote context gave it.
			String nameStr = resName.toString();
			// Host and port are worked out again from the caller's name and the provider URL, the
			// same way checkFederatedName does, because the resolved name no longer holds them.
			if (nameStr.equalsIgnoreCase("SilverStream-UserTransaction")) {
				String servName = "localhost"; 
				int servPort = -1;

				Name hostName = name;
				String provUrl = (String) m_Env.get(Context.PROVIDER_URL);
				if (provUrl != null && !name.get(0).endsWith(":")) {
					Name n2 = m_Parser.parse(provUrl);
					if (n2.get(0).equalsIgnoreCase("sssw:"))
						hostName = ((Name)name.clone()).addAll(0, n2);
				}

				// As in checkFederatedName, index 2 holds host:port; without the scheme the
				// default localhost and -1 are used.
				if (hostName.get(0).equalsIgnoreCase("sssw:")) {
					servName = hostName.get(2);
					int idx = servName.indexOf(":");
					if (idx != -1) {
						servPort = Integer.parseInt(servName.substring(idx + 1));
						servName = servName.substring(0, idx);
					}
				}

				AgrServerSession session = AgRuntime.getEstablishedSession(servName, servPort);
				if (session == null) {
					session = AgRuntime.connect(servName, servPort);
					if (session == null) {
						// This exception is caught just below and replaced by a NamingException
						// built from REMOTE_OBJECT_ERROR.
						throw new InvalidNameException(JndiRsrc.getIC().buildMessage(JndiRsrc.NO_SERVER_CONNECTION_ERROR, (String)null, null));
					}
				}

				// The remote object is narrowed to the remote transaction interface. The Class
				// object is loaded once and kept in the static field for later lookups.
				AgiRemoteUserTransaction remoteUT = (AgiRemoteUserTransaction)PortableRemoteObject.narrow(retObj,
					(agiRemoteUserTransactionClass == null) ? 
						agiRemoteUserTransactionClass = classForName("com.syrorio.rt.ejb.AgiRemoteUserTransaction") : 
						agiRemoteUserTransactionClass);

				// The wrapper carries the host, the session's naming port and the session id, so
				// the session must exist by this point.
				retObj = new AgoClientUserTransaction(remoteUT, servName, session.getServerNamingServicePort(), session.getSessionId());
			}
		} catch (Exception e) {
			// Any failure while wrapping, including a failed narrow, becomes a NamingException
			// whose message includes the caller's original name and the cause's message.
			String sErr = JndiRsrc.getIC().buildMessage(JndiRsrc.REMOTE_OBJECT_ERROR, name.toString(), e.getMessage());
			throw new NamingException(sErr);
		}
	} finally {
		// The continuation context is closed on every path, including when an exception is thrown.
		closeContext(ctx);
	}
	return retObj;
}

/**
 * Binds a name to an object.
 */
public void bind(Name name, Object obj) throws NamingException {
	AgBaseCtx.CtxMapper urlCtx = null;

	if ((urlCtx = getURLInitialContext(name)) != null) {
		urlCtx.m_Ctx.bind(urlCtx.m_Name, obj);
		return;
	}

	FederatedInfo fedInfo = checkFederatedName(name);
	Context ctx = fedInfo.getResolvedContext();

	if (ctx == this) {
		super.bind(fedInfo.getResolvedName(), obj);
		return;
	}

	// On NameNotFoundException the missing parents are created one prefix at a time and the bind
	// is retried once. For a/b/c this creates a, then a/b, ignoring any that already exist; other
	// errors from either step propagate.
	try {
		ctx.bind(fedInfo.getResolvedName(), obj);
	} catch (NameNotFoundException e) {
		//We must be trying to bind a name where the containing contexts don't exist...
		Name fedName = fedInfo.getResolvedName();
		int size = fedName.size();
		for(int i = 1 ; i < size; i++) {
			try {
				ctx.createSubcontext(fedName.getPrefix(i));
			} catch (NameAlreadyBoundException e2) {
				//Nothing to do
			}
		}
		ctx.bind(fedInfo.getResolvedName(), obj);
		return;
	} finally {
		closeContext(ctx);
	}
}

/**
 * Binds a name to an object, overwriting any existing binding.
 */
public void rebind(Name name, Object obj) throws NamingException {
	AgBaseCtx.CtxMapper urlCtx = null;

	if ((urlCtx = getURLInitialContext(name)) != null) {
		urlCtx.m_Ctx.rebind(urlCtx.m_Name, obj);
		return;
	}

	FederatedInfo fedInfo = checkFederatedName(name);
	Context ctx = fedInfo.getResolvedContext();

	name.toString();

	if (ctx == this) {
		super.rebind(fedInfo.getResolvedName(), obj);
		return;
	}

	try {
		// Same recovery as bind: create each missing parent prefix, ignore those already bound,
		// then retry the rebind once.
		ctx.rebind(fedInfo.getResolvedName(), obj);
	} catch (NameNotFoundException e) {
		//We must be trying to bind a name where the containing contexts don't exist...
		Name fedName = fedInfo.getResolvedName();
		int size = fedName.size();
		for(int i = 1 ; i < size; i++) {
			try {
				ctx.createSubcontext(fedName.getPrefix(i));
			} catch (NameAlreadyBoundException e2) {
				//Nothing to do
			}
		}
		ctx.rebind(fedInfo.getResolvedName(), obj);
		return;
	} finally {
		closeContext(ctx);
	}
}

/**
 * Removes an object.
 */
public void unbind(Name name) throws NamingException {
	AgBaseCtx.CtxMapper urlCtx = null;

	if ((urlCtx = getURLInitialContext(name)) != null) {
		urlCtx.m_Ctx.unbind(urlCtx.m_Name);
		return;
	}

	FederatedInfo fedInfo = checkFederatedName(name);
	Context ctx = fedInfo.getResolvedContext();

	if (ctx == this) {
		super.unbind(fedInfo.getResolvedName());
		return;
	}

	try {
		ctx.unbind(fedInfo.getResolvedName());
	} finally {
		closeContext(ctx);
	}
}

/**
 * Returns an enumeration of names and class names of named objects in a context.
 */
public NamingEnumeration list(Name name) throws NamingException {
	AgBaseCtx.CtxMapper urlCtx = null;

	if ((urlCtx = getURLInitialContext(name)) != null) {
		return urlCtx.m_Ctx.list(urlCtx.m_Name);
	}

	FederatedInfo fedInfo = checkFederatedName(name);
	Context ctx = fedInfo.getResolvedContext();

	if (ctx == this) {
		return super.list(fedInfo.getResolvedName());
	}

	try {
		return ctx.list(fedInfo.getResolvedName());
	} finally {
		closeContext(ctx);
	}
}

/**
 * Returns an enumeration of the names and objects in a context.
 */
public NamingEnumeration listBindings(Name name) throws NamingException {
	AgBaseCtx.CtxMapper urlCtx = null;

	if ((urlCtx = getURLInitialContext(name)) != null) {
		return urlCtx.m_Ctx.listBindings(urlCtx.m_Name);
	}

	FederatedInfo fedInfo = checkFederatedName(name);
	Context ctx = fedInfo.getResolvedContext();

	if (ctx == this) {
		return super.listBindings(fedInfo.getResolvedName());
	}

	try {
		return ctx.listBindings(fedInfo.getResolvedName());
	} finally {
		closeContext(ctx);
	}
}

/**
 * Destroys a context.
 */
public void destroySubcontext(Name name) throws NamingException {
	AgBaseCtx.CtxMapper urlCtx = null;

	if ((urlCtx = getURLInitialContext(name)) != null) {
		urlCtx.m_Ctx.destroySubcontext(urlCtx.m_Name);
		return;
	}

	FederatedInfo fedInfo = checkFederatedName(name);
	Context ctx = fedInfo.getResolvedContext();

	if (ctx == this) {
		super.destroySubcontext(fedInfo.getResolvedName());
		return;
	}

	try {
		ctx.destroySubcontext(fedInfo.getResolvedName());
	} finally {
		closeContext(ctx);
	}
}


/**
 * Creates and binds a new context.
 */
public Context createSubcontext(Name name) throws NamingException {
	AgBaseCtx.CtxMapper urlCtx = null;

	if ((urlCtx = getURLInitialContext(name)) != null) {
		return urlCtx.m_Ctx.createSubcontext(urlCtx.m_Name);
	}

	FederatedInfo fedInfo = checkFederatedName(name);
	Context ctx = fedInfo.getResolvedContext();

	if (ctx == this) {
		return super.createSubcontext(fedInfo.getResolvedName());
	}

	try {
		return ctx.createSubcontext(fedInfo.getResolvedName());
	} finally {
		closeContext(ctx);
	}
}

/**
 * Returns the attributes in requested format associated with the named object.
 */
public Attributes getAttributes(Name name, String[] attrIds) throws NamingException {
	AgBaseCtx.CtxMapper urlCtx = null;

	if ((urlCtx = getURLInitialContext(name)) != null) {
		return((DirContext)urlCtx.m_Ctx).getAttributes(urlCtx.m_Name, attrIds);
	}

	FederatedInfo fedInfo = checkFederatedName(name);
	// The resolved context is cast to DirContext, so a non-directory continuation context fails
	// here with ClassCastException.
	DirContext ctx = (DirContext)fedInfo.getResolvedContext();

	if (ctx == this) {
		return super.getAttributes(fedInfo.getResolvedName(), attrIds);
	}

	try {
		return ctx.getAttributes(fedInfo.getResolvedName(), attrIds);
	} finally {
		closeContext(ctx);
	}
}

/**
 * Retrieves the named object, following links except
 * for the terminal atomic component of the name.
 */
  public Object lookupLink(Name name) throws NamingException {
	AgBaseCtx.CtxMapper urlCtx = null;

	if ((urlCtx = getURLInitialContext(name)) != null) {
		return urlCtx.m_Ctx.lookupLink(urlCtx.m_Name);
	} 

	FederatedInfo fedInfo = checkFederatedName(name);
	Context ctx = fedInfo.getResolvedContext();

	if (ctx == this) {
		return super.lookupLink(fedInfo.getResolvedName());
	}

	try {
		return ctx.lookupLink(fedInfo.getResolvedName());
	} finally {
		closeContext(ctx);
	}
}

/**
 * Retrieves the parser associated with the named context.
 */
public NameParser getNameParser(Name name) throws NamingException {
	// Unlike the other operations, this goes straight to federated resolution without trying
	// getURLInitialContext.
	FederatedInfo fedInfo = checkFederatedName(name);
	Context ctx = fedInfo.getResolvedContext();

	if (ctx == this) {
		return super.getNameParser(fedInfo.getResolvedName());
	}

	try {
		return ctx.getNameParser(fedInfo.getResolvedName());
	} finally {
		closeContext(ctx);
	}
}

/**
 * Filled lazily by lookup the first time a transaction object is narrowed.
 */
static Class agiRemoteUserTransactionClass;		// cached class used for narrowing

/**
 * ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so the call can sit
 * inside an expression.
 */
static Class classForName(String className) {
	try {
		return Class.forName(className);
	} catch (ClassNotFoundException cnfe) {
		throw new NoClassDefFoundError(cnfe.getMessage());
	}
}
}
