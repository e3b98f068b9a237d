package com.syrorio.shr.util;

import java.io.DataInputStream;
import java.util.Enumeration;

/**
 * This class can evaluate boolean expressions at runtime.  This class also
 * provides an enumeration of the currently input expression.
 */
public class ExprEvaluator implements PviExprEvaluator
{
    /**
     * @param	args	expression to evaluate
     * @exception	IllegalArgumentException	if invalid expression detected
     */
    public ExprEvaluator(String args) throws IllegalArgumentException
    {
	// A null expression is treated as "*", so the evaluator always has a root and the match-all
	// pattern applies.
	m_root = new Expr(args != null ? args : "*", null);
    }

    /**
     * Indicates whether an expression matches.  The rules for matching will be
     *	dependent upon the application.
     * @param	name	name to check
     * @param	args	user-defined arguments (may be null)
     */
    public boolean eval(String name, Object args)
    {
	// This default closure treats only the terms "t" and "true", in any case, as true; every other
	// term is false.
	return name.equalsIgnoreCase("t") || name.equalsIgnoreCase("true");
    }

    /**
     * String representation of this object
     */
    public String toString()
    {
	return m_root.toString();
    }

    /**
     * @return	enumeration object useful for getting all the expressions to evaluate
     */
    public Enumeration getSubexpressions()
    {
	return new ExprEnumeration(this);
    }

    /**
     * @param	evaluator	closure to use to evaluate expression
     * @param	args		user-defined arguments
     * @return	true indicates expression matched
     */
    public boolean eval(PviExprEvaluator evaluator, Object args)
    {
	return m_root.eval(evaluator, args);
    }

    /**
     * Can traverse the expressions in a boolean expression
     *	by a tree walk.
     */

    private class ExprEnumeration implements Enumeration
    {
	/**
	 * Create an enumeration for the specified expression evaluator
	 */
	public ExprEnumeration(ExprEvaluator evaluator)
	{
	    // The enumeration starts at the left-most node that holds a simple term, so terms come out
	    // in left-to-right order.
	    m_current = getLeftMost(evaluator.m_root);
	}

	/**
	 * @return	true if there are more elements in this enumeration
	 */
	public boolean hasMoreElements()
	{
	    return m_current != null;
	}

	/**
	 * @return	next element in this enumeration
	 */
	public Object nextElement()
	{
	    Expr	current = m_current;

	    // The cursor moves forward before the current node is returned, so hasMoreElements
	    // reflects what is left after this element.
	    m_current = getNext(m_current);

	    return current.toString();
	}

	/**
	 * Get the left most expression that contains a simple expression.
	 */
	private Expr getLeftMost(Expr current)
	{
	    // Walk to left-most Expr object
	    for( ; current.m_left != null; current = current.m_left)
		;

	    // If this one has an expression, return it, else walk again
	    if( current.m_thisExpr != null )
	    {
		return current;
	    }

	    // The next one to the left may have an expression
	    if( current.m_left != null )
	    {
		// This branch is never taken, because the loop above already stopped where m_left is null.
		return getLeftMost(current.m_left);
	    }

	    // Can't be it's the right-most expression
	    return getLeftMost(current.m_right);
	}

	/**
	 * Get the next subexpression.
	 */
	private Expr getNext(Expr current)
	{
	    if( current == null )
	    {
		return null;
	    }

	    if( current.m_right != null )
	    {
		return getLeftMost(current.m_right);
	    }

	    // With no right subtree, the walk climbs through m_thread, the logical parent, until a
	    // node with a right subtree is found.
	    return getNext(current.m_thread);
	}

	private Expr	m_current;
    }

    /**
     * The structure of this class looks like the following:
     *	Expr( left, op, right ) where left or right is
     *	another Expr( left, op, right ) or a simple Expr( term, null, null ).  Of course, this
     *	will only be the case if the simple Expr is term.
     */

    private class Expr
	{
	/**
	 * Crate an expression that lives in the specified logical parent.
	 */
	public Expr(String subPattern, Expr thread) throws IllegalArgumentException
	{
	    // A leading '!' is stripped here and passed as the negate flag, so init never sees it at
	    // position 0.
	    if( subPattern.startsWith("!") )
	    {
		init(subPattern.substring(1), true, thread);
	    }
	    else
	    {
		init(subPattern, false, thread);
	    }
	}

	/**
	 * Crate an expression with a logical parent
	 */
	private Expr(String subPattern, boolean negate, Expr thread)
		throws IllegalArgumentException
	{
	    init(subPattern, negate, thread);
	}

	/**
	 * Parse the subpattern into a simple term or a left/op/right tree.
	 */
	private void init(String subPattern, boolean negate, Expr thread) throws IllegalArgumentException
	{
	    // Operands built on the right of an operator get the parent's thread rather than this
	    // node, so the enumeration goes back past the whole chain.
	    m_thread = thread;

	    int	        limit = subPattern.length();
	    int	        i;

	    if( limit == 0 )
	    {
		// An empty operand, such as the side of "a&" after the operator, is rejected here.
		throw new IllegalArgumentException("'" + subPattern + "': Empty subpattern.");
	    }

	    StringBuffer	escaped = new StringBuffer(limit);

	    for(i = 0; i < limit; i++)
	    {
		char	ch = subPattern.charAt(i);

		if( ch == '\\' && i + 1 < limit )
		{
		    ch = subPattern.charAt(++i);

		    // An escaped character right after a parenthesized group has no operator before it, so
		    // it is an error.
		    if( m_left != null )
		    {
			throw new IllegalArgumentException("'" + subPattern + "': Missing operator.");
		    }

		    escaped.append(ch);
		}
		else if( ch == '!' )
		{
		    if( i != 0 )
		    {
			throw new IllegalArgumentException("'" + subPattern + "': '!' operator must be at beginning of expression.");
		    }
		    else
		    {
			m_negate = true;
		    }
		}
		else if( ch == '(' )	// Must be the start of another expression
		{
		    // Text followed by '(' with no operator between them, as in "a(b)", is rejected.
		    if( escaped.length() > 0 &&
			m_op == OP_NONE )
		    {
			throw new IllegalArgumentException("'" + subPattern + "': Missing operator.");
		    }

		    int	level = 1;
		    int	subExprStart = i;

		    for(i++ ; i < limit; i++)
		    {
			ch = subPattern.charAt(i);

			if( ch == '\\' && i + 1 < limit )
			{
			    // An escaped parenthesis inside a group is skipped, so it does not change the
			    // nesting level.
			    i++;
			}
			else if( ch == '(' )
			{
			    level++;
			}
			else if( ch == ')' )
			{
			    if( --level == 0 )
			    {
				break;
			    }
			}
		    }

		    if( i == limit )
		    {
			throw new IllegalArgumentException("'" + subPattern + "': Mismatched parentheses.");
		    }

		    // Any more expressions in string?
		    if( i < (limit - 1) )
		    {
			m_left = new Expr(subPattern.substring(subExprStart + 1, i),
				          m_negate, this);
			m_negate = false;
		    }
		    else
		    {
			// When the group ends the string, this node becomes a plain wrapper around it. A
			// leading '!' then stays on this node.
			m_left = new Expr(subPattern.substring(subExprStart + 1, i),
				          this);
		    }
		}
		else if( ch == ')' )
		{
		    throw new IllegalArgumentException("'" + subPattern + "': Mismatched parentheses.");
		}
		else if( ch == '&' || ch == '|' )
		{
		    if( m_left == null &&
			escaped.length() <= 0 )
		    {
			throw new IllegalArgumentException("'" + subPattern + "': No expression preceeding operator.");
		    }

		    m_op = ch == '&' ? OP_AND : OP_OR;
		    // Everything after the operator is parsed as one right operand, so "a&b|c" becomes
		    // a&(b|c): the right side groups and there is no precedence.
		    m_right = new Expr(subPattern.substring(i + 1),
			               m_thread);

		    if( escaped.length() > 0 )
		    {
			// A plain-text left operand is reparsed from the start of the string. Any earlier '!'
			// is handed down to it and cleared here.
			m_left = new Expr(subPattern.substring(0, i),
					  m_negate,
					  this);
			escaped.setLength(0);
			m_negate = false;
		    }
		    break;
		}
		else	// Just another normal character
		{
		    // It's an error if we have an expression but no operator between the two parts of the expression
		    if( m_left != null )
		    {
			throw new IllegalArgumentException("'" + subPattern + "': Missing operator.");
		    }

		    escaped.append(ch);
		}
	    }


	    // A '!' found inside the string wins; otherwise the flag from the constructor applies.
	    if( !m_negate )
	    {
		// The negate flag may have been set already
		m_negate = negate;
	    }

	    if( escaped.length() > 0 )
	    {
		m_thisExpr = escaped.toString();
	    }

	    // Do some error checking
	    if( m_thisExpr != null )
	    {
	        if( m_left != null || m_right != null )
	        {
		    // These checks only print a message. Only the fully empty case below throws.
		    System.out.println("'" + subPattern + "': thisExpr is non-null and so is m_left/m_right");
		}
	    }
	    else
	    {
		if( m_left == null )
		{
		    System.out.println("'"  + subPattern + "': thisExpr null and so is m_left");
		}
		else
		{
		    if( m_op == OP_AND ||
			m_op == OP_OR )
		    {
			if( m_right == null )
			{
			    System.out.println("'" + subPattern + "': OP specified but m_left/m_right is null");
			}
		    }
		}
	    }

	    if( m_left == null &&
	        m_right == null &&
	        m_thisExpr == null )
	    {
		throw new IllegalArgumentException("'" + subPattern + "': Empty expression.");
	    }
	}

	/**
	 * Evaluate this expression
	 */
	public boolean eval(PviExprEvaluator evaluator, Object args)
	{
	    boolean	result;

	    if( m_thisExpr != null )
	    {
		result = evaluator.eval(m_thisExpr, args);
	    }
	    else
	    {
		result = m_left.eval(evaluator, args);

		if( m_right != null )
		{
	            if( m_op == OP_AND )
	            {
		        // When negated, the right side is evaluated even if the result is already decided,
		        // though the value does not change.
		        if( result || m_negate )
		        {
			    result = result && m_right.eval(evaluator, args);
		        }
		    }
		    else // OP_OR
		    {
		        if( !result || m_negate )
		        {
			    result = result || m_right.eval(evaluator, args);
		        }
		    }
		}
	    }

	    // The negation is applied once, after the operator result, so "!a&b" means !(a&b) at this
	    // level.
	    return m_negate ? !result : result;
	}

	/**
	 * Return this expression in string form
	 */
	public String toString()
	{
	    StringBuffer	retVal = new StringBuffer();

	    toString(retVal);

	    return retVal.toString();
	}

	/**
	 * Build up a string buffer containing this expression as a string
	 */
	private void toString(StringBuffer buff)
	{
	    if( m_negate )
	    {
		buff.append('!');
	    }

	    if( m_thisExpr != null )
	    {
		buff.append(m_thisExpr);
	    }
	    else
	    {
		if( m_op != OP_NONE )
		{
		    // A node with an operator is printed in parentheses, so toString shows the grouping
		    // that was parsed. For example, "a&b|c" prints as "(a&(b|c))".
		    buff.append('(');
		    m_left.toString(buff);
		    buff.append(m_op == OP_AND ? "&" : "|");
		    m_right.toString(buff);
		    buff.append(')');
		}
		else
		{
		     m_left.toString(buff);
		}
	    }
	}

	// Types of boolean operations we can deal with
	private int	m_op = ExprEvaluator.OP_NONE;
	private Expr    m_left;
	private Expr    m_right;
	private Expr    m_thread;
	private String  m_thisExpr;
	private boolean m_negate;
    }

    private static void main(String args[])
    {
	try
	{
	    DataInputStream	 in = new DataInputStream(System.in);
	    String	 pattern;
            ExprEvaluator	evaluator;

	    while( true )
	    {
	        try
	        {
		    System.out.print("Enter expression: ");

		    // readLine returns null at end of input, so pattern.equals would then throw and end
		    // the loop through the outer catch.
		    pattern = in.readLine();

		    if( pattern.equals("done") )
		    {
		        break;
		    }
		
		    evaluator = new ExprEvaluator(pattern);

		    System.out.println("Expression: " + evaluator +
				       " = " +
				       evaluator.eval(evaluator, null));

		    System.out.println("Subexpressios:");

		    for(Enumeration e = evaluator.getSubexpressions(); e.hasMoreElements();)
		    {
			System.out.println("\t" + e.nextElement());
		    }

		}
		catch( IllegalArgumentException e )
		{		
		    e.printStackTrace();
		    System.out.println(e);
		}
	    }
	}
	catch( Exception e )
	{
	    e.printStackTrace();
	}
    }

    private Expr m_root;

    // Types of boolean operations we can deal with
    private final static int	OP_NONE = 0;
    private final static int	OP_AND  = 1;
    private final static int	OP_OR   = 2;

    // Characters that have a special meaning in a pattern
    static final String	PATTERN_CHARS = "*!&|()";
}
