/*
 * Stand-in for the iiop JNDI URL context factory of the ORB the code was written against (an
 * outside product that no registry serves; JDK 17 has none either). Names such as
 * iiop://host:port/a/b are resolved by glassfish's CosNaming JNDI context
 * (org.glassfish.jndi.cosnaming.CNCtx), using the ORB in the environment property
 * "java.naming.corba.orb" when there is one.
 */
package com.syrorio.jbroker.web.naming.iiop;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ObjectFactory;
import javax.naming.spi.ResolveResult;

import org.glassfish.jndi.cosnaming.CNCtx;

public class iiopURLContextFactory implements ObjectFactory
{
	/**
	 * With no object, returns a context that takes URL names; with a URL (or an array of
	 * alternative URLs), returns the object it names.
	 */
	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env)
		throws Exception
	{
		URLContext ctx = new URLContext(env);
		if (obj == null)
			return ctx;
		if (obj instanceof String)
			return ctx.lookup((String)obj);
		if (!(obj instanceof String[]))
			return null;
		NamingException failure = null;
		for (String url : (String[])obj)
		{
			try {
				return ctx.lookup(url);
			} catch (NamingException x) {
				failure = x;
			}
		}
		throw failure;
	}

	/** An operation on the naming context a URL leads to, with the rest of the name. */
	private interface Op
	{
		Object run(Context ctx, Name rest) throws NamingException;
	}

	/**
	 * A context whose names are whole URLs: each operation resolves the naming service the URL
	 * names, then acts on the rest of the name there.
	 */
	static class URLContext implements Context
	{
		private Hashtable m_env;

		URLContext(Hashtable env)
		{
			m_env = (env == null) ? new Hashtable() : (Hashtable)env.clone();
		}

		private Object apply(String url, Op op) throws NamingException
		{
			ResolveResult res = CNCtx.createUsingURL(url, m_env);
			Context ctx = (Context)res.getResolvedObj();
			try {
				return op.run(ctx, res.getRemainingName());
			} finally {
				ctx.close();
			}
		}

		// A name of several components goes on in the context its first component (the URL)
		// names.
		private Object apply(Name name, Op op) throws NamingException
		{
			if (name.size() == 1)
				return apply(name.get(0), op);
			Context ctx = (Context)lookup(name.get(0));
			try {
				return op.run(ctx, name.getSuffix(1));
			} finally {
				ctx.close();
			}
		}

		public Object lookup(String name) throws NamingException
		{
			return apply(name, (ctx, rest) -> ctx.lookup(rest));
		}

		public Object lookup(Name name) throws NamingException
		{
			return apply(name, (ctx, rest) -> ctx.lookup(rest));
		}

		public void bind(String name, Object obj) throws NamingException
		{
			apply(name, (ctx, rest) -> { ctx.bind(rest, obj); return null; });
		}

		public void bind(Name name, Object obj) throws NamingException
		{
			apply(name, (ctx, rest) -> { ctx.bind(rest, obj); return null; });
		}

		public void rebind(String name, Object obj) throws NamingException
		{
			apply(name, (ctx, rest) -> { ctx.rebind(rest, obj); return null; });
		}

		public void rebind(Name name, Object obj) throws NamingException
		{
			apply(name, (ctx, rest) -> { ctx.rebind(rest, obj); return null; });
		}

		public void unbind(String name) throws NamingException
		{
			apply(name, (ctx, rest) -> { ctx.unbind(rest); return null; });
		}

		public void unbind(Name name) throws NamingException
		{
			apply(name, (ctx, rest) -> { ctx.unbind(rest); return null; });
		}

		public void rename(String oldName, String newName) throws NamingException
		{
			throw new OperationNotSupportedException("rename");
		}

		public void rename(Name oldName, Name newName) throws NamingException
		{
			throw new OperationNotSupportedException("rename");
		}

		public NamingEnumeration list(String name) throws NamingException
		{
			return (NamingEnumeration)apply(name, (ctx, rest) -> ctx.list(rest));
		}

		public NamingEnumeration list(Name name) throws NamingException
		{
			return (NamingEnumeration)apply(name, (ctx, rest) -> ctx.list(rest));
		}

		public NamingEnumeration listBindings(String name) throws NamingException
		{
			return (NamingEnumeration)apply(name, (ctx, rest) -> ctx.listBindings(rest));
		}

		public NamingEnumeration listBindings(Name name) throws NamingException
		{
			return (NamingEnumeration)apply(name, (ctx, rest) -> ctx.listBindings(rest));
		}

		public void destroySubcontext(String name) throws NamingException
		{
			apply(name, (ctx, rest) -> { ctx.destroySubcontext(rest); return null; });
		}

		public void destroySubcontext(Name name) throws NamingException
		{
			apply(name, (ctx, rest) -> { ctx.destroySubcontext(rest); return null; });
		}

		public Context createSubcontext(String name) throws NamingException
		{
			return (Context)apply(name, (ctx, rest) -> ctx.createSubcontext(rest));
		}

		public Context createSubcontext(Name name) throws NamingException
		{
			return (Context)apply(name, (ctx, rest) -> ctx.createSubcontext(rest));
		}

		public Object lookupLink(String name) throws NamingException
		{
			return apply(name, (ctx, rest) -> ctx.lookupLink(rest));
		}

		public Object lookupLink(Name name) throws NamingException
		{
			return apply(name, (ctx, rest) -> ctx.lookupLink(rest));
		}

		public NameParser getNameParser(String name) throws NamingException
		{
			return (NameParser)apply(name, (ctx, rest) -> ctx.getNameParser(rest));
		}

		public NameParser getNameParser(Name name) throws NamingException
		{
			return (NameParser)apply(name, (ctx, rest) -> ctx.getNameParser(rest));
		}

		public String composeName(String name, String prefix) throws NamingException
		{
			return composeName(new CompositeName(name), new CompositeName(prefix)).toString();
		}

		public Name composeName(Name name, Name prefix) throws NamingException
		{
			return ((Name)prefix.clone()).addAll(name);
		}

		public Object addToEnvironment(String propName, Object propVal)
		{
			return m_env.put(propName, propVal);
		}

		public Object removeFromEnvironment(String propName)
		{
			return m_env.remove(propName);
		}

		public Hashtable getEnvironment()
		{
			return (Hashtable)m_env.clone();
		}

		public void close()
		{
		}

		public String getNameInNamespace()
		{
			return "";
		}
	}
}
