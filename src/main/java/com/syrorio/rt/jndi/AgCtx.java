package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataTypeEnumeration;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;

/**
 * Read-only context whose attributes and subcontext list come from AgMetaData. Every write or
 * search operation throws OperationNotSupportedException.
 */
public class AgCtx extends AgBaseCtx
{
    /**
     * A null nct is resolved from name first. Any failure to load or instantiate the class,
     * through the thread's context class loader and a no-argument constructor, is reported as
     * NameNotFoundException.
     */
    protected Object
    lookup_Ex(String name, Hashtable env_Ex, AgNameClassTuple nct)
    throws NamingException
    {
        Object obj = null;

        if (nct == null)
        {
            nct = lookup_nct(name);    
        }

        try
        {
            ClassLoader cl      = Thread.currentThread().getContextClassLoader();
            Class       cClass  = cl.loadClass(nct.getClassName());
            obj		= cClass.newInstance();
        }
        catch (Exception e)
        {
            String msg =
                            JndiRsrc.getIC().
                            buildMessage(JndiRsrc.LOOKUP_NAME_FAILED_BAD_CLASS,
                                          name, e.getMessage());

            throw new NameNotFoundException(msg);
        }
	// Is this a context?
        if (obj instanceof AgCtx)
        {
            ((AgCtx) obj).cloneEnvironment(m_Env);

            // The extra entries are added after this context's environment is cloned, so they are
            // applied on top of it.
            if (env_Ex != null)
            {
                Enumeration eKeys = env_Ex.keys();

                while (eKeys.hasMoreElements())
                {
                    String key = (String) eKeys.nextElement();
                    Object val = env_Ex.get(key);

                    ((AgCtx) obj).addToEnvironment(key, val);
                }
            }

            ((AgCtx) obj).init((m_Meta == null) ? null : m_Meta.findChildIgnoreCase(null, "Name", name));
        }

        return obj;
    }


    protected Object
    lookup_Ex(String name)
    throws NamingException
    {
        return lookup_Ex(name, null, null);
    }


    protected void
    bind_Ex(String name, Object obj)
    throws NamingException
    {
        String msg =
                        JndiRsrc.getIC().
                        buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected void
    rebind_Ex(String name, Object obj)
    throws NamingException
    {
        String msg =
                        JndiRsrc.getIC().
                        buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected void
    unbind_Ex(String name)
    throws NamingException
    {
        String msg =
                        JndiRsrc.getIC().
                        buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected void
    rename_Ex(String oldname, String newname)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.OPERATION_NOT_SUPPORTED, (String) null, null);

        throw new OperationNotSupportedException(msg);
    }


    protected NamingEnumeration
    list_Ex()
    throws NamingException
    {
        // Built by attrsFromMetaData, so this is null only if init has not run.
        AgBasicAttribute attr =
                               (AgBasicAttribute) m_defAttrs.get("SubContext");

        if (attr == null)
        {
            String msg =
                            JndiRsrc.getIC().
                            buildMessage(JndiRsrc.GET_CHILDREN_ERROR,
                                          (String) null, null);

            throw new NameNotFoundException(msg);
        }

        return attr.getAll();
    }


    protected NamingEnumeration
    listBindings_Ex()
    throws NamingException
    {
        AgBasicAttribute attr  =
                                 (AgBasicAttribute) m_defAttrs.get("SubContext");

        if (attr == null)
        {
            String msg =
                            JndiRsrc.getIC().
                            buildMessage(JndiRsrc.GET_CHILDREN_ERROR,
                                          (String) null, null);

            throw new NameNotFoundException(msg);
        }

        // Each tuple is looked up through this context only as the enumeration advances.
        return new AgCtxBindings(this, attr.getAll());
    }




    protected void
    destroySubcontext_Ex(String name)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected Context
    createSubcontext_Ex(String name)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected Attributes
    getAttributes_Ex(String name, String[] attrIds)
    throws NamingException
    {
        // Case-insensitive attributes. Any non-empty name yields this empty set.
        BasicAttributes attrs = new BasicAttributes(true);

        // Only the 'Description' attribute is supported; when it is asked for
        // (or attrIds is null) all default attributes are returned.

        if (name.length() == 0)
        {
            boolean	bGetAttrs   = false;

            if (attrIds == null)
            {
                bGetAttrs = true;
            }
            else
            {
                // The ID check ignores case. Other requested IDs do not narrow the result; all
                // defaults come back.
                for (int i = 0; i < attrIds.length; i++)
                {
                    if (attrIds[i].equalsIgnoreCase("Description"))
                    {
                        bGetAttrs = true;
                    }
                }
            }

            if (bGetAttrs)
            {
                // A clone, so changes by the caller do not reach m_defAttrs.
                attrs = (BasicAttributes) m_defAttrs.clone();
            }
        }

        return attrs;
    }


    protected void
    modifyAttributes_Ex(String name, int mod_op, Attributes attrs)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected void
    modifyAttributes_Ex(String name, ModificationItem[] mods)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected void
    bind_Ex(String name, Object obj, Attributes attrs)
    throws NamingException
    {
        String msg =
                        JndiRsrc.getIC().
                        buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected void
    rebind_Ex(String name, Object obj, Attributes attrs)
    throws NamingException
    {
        String msg =
                        JndiRsrc.getIC().
                        buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected DirContext
    createSubcontext_Ex(String name, Attributes attrs)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected DirContext
    getSchema_Ex(String name)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected DirContext
    getSchemaClassDefinition_Ex(String name)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.UPDATE_NOT_SUPPORTED, name, null);

        throw new OperationNotSupportedException(msg);
    }


    protected NamingEnumeration
    search_Ex(Attributes matchingAttrs, String[] attrsToReturn)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.OPERATION_NOT_SUPPORTED, (String) null, null);

        throw new OperationNotSupportedException(msg);
    }


    protected NamingEnumeration
    search_Ex(String filter,
               SearchControls cons)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.OPERATION_NOT_SUPPORTED, (String) null, null);

        throw new OperationNotSupportedException(msg);
    }


    protected NamingEnumeration
    search_Ex(String filterExp,
               Object[] filterArgs,
               SearchControls cons)
    throws NamingException
    {
        String msg =
                   JndiRsrc.getIC().
                   buildMessage(JndiRsrc.OPERATION_NOT_SUPPORTED, (String) null, null);

        throw new OperationNotSupportedException(msg);
    }


    /**
     * Must run before listing or attribute queries, since it fills m_defAttrs.
     */
    public void
    init(AgMetaData meta)
    throws NamingException
    {
        m_Meta = meta;

        attrsFromMetaData();
    }


    protected void
    attrsFromMetaData()
    throws NamingException
    {
        // Stays empty without metadata, so listing then yields no entries rather than throwing.
        Vector attrElems = new Vector();
        
        if (m_Meta != null)
        {
	    AgBasicAttribute descAttr =
        		new AgBasicAttribute("Description",
        			       m_Meta.getStringValue("Description"));

    	    m_defAttrs.put(descAttr);

            // If this is a folder node check to see if has any template children.
            // If so expand them and remove the template branch.

    	    MetaDataTypeEnumeration enumMeta = new MetaDataTypeEnumeration(m_Meta.getFirstChild(), null);
            // The first pass expands templates, which removes each template node and adds
            // children. A fresh enumeration below then sees the expanded tree.
            int numTemplateChildren = 0;

            while (enumMeta.hasMoreElements())
            {
                AgMetaData metaChild = (AgMetaData) enumMeta.nextElement();

                if (metaChild.getBooleanValue("IsTemplate", false))
                {
                    numTemplateChildren += expandMetaDataTemplate(m_Meta, metaChild);
                }
            }

            if (numTemplateChildren > 0)
            {
                // Only a capacity hint; the Vector still grows if more children carry a ClassName.
                attrElems = new Vector(numTemplateChildren);
            }


            enumMeta = new MetaDataTypeEnumeration(m_Meta.getFirstChild(), null);

	    while (enumMeta.hasMoreElements())
	    {
                AgMetaData metaChild = (AgMetaData) enumMeta.nextElement();

                String className = metaChild.getStringValue("ClassName", null);
                Object value     = metaChild.getProperty("Value");

                // Children without a ClassName are not listed as subcontexts.
                if (className != null)
                {
                    AgNameClassTuple nct =
                              new AgNameClassTuple(metaChild.getStringValue("Name"),
                                                            className, value);

                    attrElems.add(nct);
                }
            }
        }

        AgBasicAttribute childAttr =
                                new AgBasicAttribute("SubContext",
                                                              attrElems);

        m_defAttrs.put(childAttr);
    }


    // Should be overridden to provide the context specific names, either by reading
    // the datastore, registry, etc.
    //
    // Returns null to indicate that the template is not defined. Can return an Enumeration
    // whose size is zero to indicate the template is defined, but that there are no children.

    protected Enumeration
    enumerateChildren()
    {
        // Null means no template is defined; an empty Enumeration means defined with no children.
        return null;
    }


    // Re-parent the template to this hardcoded context, and return the number of
    // children added.

    protected int
    expandMetaDataTemplate(AgMetaData parent, AgMetaData metaTemplate)
    {
        int numChildren = 0;


        // The template is detached and stripped of IsTemplate before cloning, so no copy is
        // treated as a template again.
        metaTemplate.remove();
        metaTemplate.deleteProperty("IsTemplate");


        Enumeration eChildren = enumerateChildren();

	if (eChildren != null)
	{
            while (eChildren.hasMoreElements())
            {
                // Each enumerated element must be a String name; every copy gets one name.
                AgMetaData meta = (AgMetaData) metaTemplate.clone();

                meta.setProperty("Name", (String) eChildren.nextElement());
                parent.addChild(meta);
		numChildren++;
            }
	}

	return numChildren;
    }


    public String
    getDescription()
    throws NamingException
    {
        return (m_defAttrs.get("Description") == null) ? null : (String) m_defAttrs.get("Description").get();
    }


    protected void
    handleAgoNameSpaceException(AgoNameSpaceException e)
    throws NamingException
    {
	// Maps each namespace exception to its JNDI counterpart and falls back to a plain
	// NamingException.
	if(e instanceof AgoInvalidNameException)
	    throw new InvalidNameException(e.getMessage());
	else if(e instanceof AgoNameAlreadyBoundException)
	    throw new NameAlreadyBoundException(e.getMessage());
	else if(e instanceof AgoNameNotFoundException)
	    throw new NameNotFoundException(e.getMessage());

	throw new NamingException(e.getMessage());
    }
    

    /**
     * Escape a string before converting to a directory URL.
     * It ignores the escape character in the name; see escapeNameLDAP().
     * @param name Name or directory of the entry to create or open.
     * @return The supplied string as a properly escaped directory URL path.
     */
    public static String
    escapeName(String name)
    {
	// Names already starting or ending with a quote are left as they are. "a/b" becomes "\"a/b\"",
	// and a name without '/' is returned unchanged.
	if (name != null && name.indexOf('/') != -1
                         && !name.startsWith("\"")
                         && !name.endsWith("\""))
	{
	    StringBuffer buf = new StringBuffer();
	    
	    // Only a forward slash needs to be escaped. So we enclose
	    // the name in double quotes.
	    
	    buf.append("\"");
	    buf.append(name);
	    buf.append("\"");
	    
	    name = buf.toString();
	}

	return name;
    }


    /**
     * Escape a string before converting to a directory URL.  A name containing a
     * forward slash is enclosed with double quotes, and runs of escape characters
     * in it are reduced.
     * @param name Name or directory of the entry to create or open.
     * @return The supplied string as a properly escaped directory URL path.
     */
    public static String
    escapeNameLDAP(String name)
    {
	if (name != null && name.indexOf('/') != -1
                         && !name.startsWith("\"")
                         && !name.endsWith("\""))
	{
	    // The tokenizer returns each backslash as its own token so runs can be counted.
	    if (name.indexOf("\\") != -1)
	    {
	        StringBuffer	buf = new StringBuffer();
		StringTokenizer st = new StringTokenizer(name, "\\", true);
		String		sTok;
		int		iCnt = 0;

		while (st.hasMoreTokens())
		{
		    sTok = st.nextToken();
		    if (sTok.equals("\\"))
		    {
		    	iCnt++;
		    }
		    else
		    {
		    	// A run of n > 1 backslashes becomes (n+1)/2: 2 gives 1, 3 gives 2, 4 gives 2. A
		    	// single backslash is kept.
		    	if (iCnt > 1)
			{
			    // Escaped chars are escaped. Round up when transitioning from e
			    // even escaped char to a token
			    iCnt = (iCnt + 1)/2;
			}

			// Each character not known to be escaped should be prepended
			// with an escape character.

			for (int i = 0; i < iCnt; i++)
			{
	    		    buf.append("\\");
			}

			buf.append(sTok);

			iCnt = 0;
		    }
		}

		// Quotes are added around the rebuilt string in both branches.
		name = "\""+buf.toString()+"\"";
	    }
	    else
	    {
	    	// Only a forward slash needs to be escaped. So we enclose
	    	// the name in double quotes.

	    	name = "\""+name+"\"";
	    }
	}

	return name;
    }


    /**
     * Un-escape a string after converting from a directory URL to an LDAP name.
     * The enclosing double quotes are removed and runs of escape characters are expanded.
     * @param name Name or directory of the entry to create or open.
     * @return The supplied string with the enclosing quotes removed.
     */
    public static String
    unescapeName(String name)
    {
	// Only fully quoted names are changed; anything else comes back unchanged.
	if (name != null && name.startsWith("\"") && name.endsWith("\""))
	{
	    if (name.indexOf("\\") != -1)
	    {
		StringBuffer buf = new StringBuffer();
		StringTokenizer st = new StringTokenizer(name, "\\", true);
		String		sTok;
		int		iCnt = 0;

		while (st.hasMoreTokens())
		{
		    sTok = st.nextToken();
		    if (sTok.equals("\\"))
		    {
		    	iCnt++;
		    }
		    else
		    {
		    	// The inverse direction: a run of n > 1 becomes 2n-1, so 2 gives 3 and 3 gives 5.
		    	// A single backslash stays one.
		    	if (iCnt > 1)
			{
			    // Escaped chars are escaped. Double number when transitioning from e
			    // even escaped char to a token
			    iCnt *= 2;
			    iCnt = iCnt - 1; // Round down to nearest odd number
			}

			// Each character not known to be escaped should be prepended
			// with an escape character.

			for (int i = 0; i < iCnt; i++)
			{
	    		    buf.append("\\");
			}

			buf.append(sTok);

			iCnt = 0;
		    }
		}

	    	// The opening and closing quotes sit inside the first and last tokens, so dropping the
	    	// first and last characters of the rebuilt text removes them.
	    	name = buf.substring(1, buf.length()-1);
	    }
	    else
	    {
	    	name = name.substring(1, name.length()-1);
	    }
	}

	return name;
    }


    /**
     * Lazily turns the SubContext tuples into Bindings by looking each name up in the owning
     * context.
     */
    class AgCtxBindings
    implements NamingEnumeration
    {
        Enumeration  m_nct;
        Context  m_ctx;


        AgCtxBindings(Context ctx, Enumeration nct)
        {
            m_nct = nct;
            m_ctx = ctx;
        }


        public boolean
        hasMoreElements()
        {
            return m_nct.hasMoreElements();
        }


        public boolean
        hasMore()
        throws NamingException
        {
            return hasMoreElements();
        }


        public Object
        nextElement()
        {
            try
            {
                // The Enumeration interface cannot throw NamingException, so a failed lookup
                // returns null here.
                return next();
            }
            catch(NamingException e)
            {
            }

            return null;
        }


        public Object
        next()
        throws NamingException
        {
            AgNameClassTuple nct      = (AgNameClassTuple) m_nct.nextElement();

            try
            {
                String name = nct.getName();
                // Goes through the owning context, so each binding is a freshly instantiated
                // object. Any failure is rethrown as NamingException naming the tuple's class.
                Object obj  = m_ctx.lookup(name);

                return new Binding(name, obj);
            }
            catch (Exception e)
            {
                String msg =
                                JndiRsrc.getIC().
                                buildMessage(JndiRsrc.GET_NEXT_BINDING,
                                             nct.getClassName(), null);

                throw new NamingException(msg);
            }
        }


        public void
        close()
        throws NamingException
        {
        }
    }
}
