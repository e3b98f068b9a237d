/*
 * Collects files found by a directory walk into the caller's list, keeping every file when no
 * pattern is given. Otherwise the pattern is parsed by ExprEvaluator, and for each file the tree
 * is evaluated with this object as the closure, so each simple term is tested by its matcher
 * against the file's path relative to the walked directory.
 */
package com.syrorio.shr.util;

import com.syrorio.rt.util.PatternMatcher;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Class to support the getFiles method of FileUtil.
 * @see			FileUtil
 */

class GetFilesSupport implements DirectoryWalkerListener, PviExprEvaluator
{
    public GetFilesSupport(File dir, String pattern, List list) throws IOException
    {
	// The added one skips the separator: for /a/b this is 5, so /a/b/c.txt yields c.txt.
	m_nameLen = dir.getCanonicalPath().length() + 1;
	m_list = list;

	if( pattern != null )
	{
	    m_exprArgs = new ExprEvalArgs(new ExprEvaluator(pattern), true);
	}
    }

    public boolean accept(File dir, String file)
    {
	return true;
    }

    public void detectedFile(File file)
    {
	try
	{
	    String	name = file.getCanonicalPath().substring(m_nameLen);

	    if( m_exprArgs != null )
	    {
		m_exprArgs.setName(name);

		if( m_exprArgs.getEvaluator().eval(this, m_exprArgs) )
		{
		    m_list.add(file);
		}
	    }
	    else
	    {
		m_list.add(file);
	    }
	}
	catch( IOException e )
	{
	    e.printStackTrace();
	}
    }

    public void detectedDirectory(File dir)
    {
    }

    // method of PviExprEvaluator
    public boolean eval(String exp, Object args)
    {
	PatternMatcher	pm;
	ExprEvalArgs	exprArgs = (ExprEvalArgs)args;

	if( (pm = exprArgs.getMatcher(exp)) == null )
	{
	    // No matcher for this expression
	    return false;
	}

	return pm.isMatch(exprArgs.getName());
    }

    private ExprEvalArgs	m_exprArgs;
    private List		m_list;
    private int			m_nameLen;
}
