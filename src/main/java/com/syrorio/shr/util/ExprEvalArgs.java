package com.syrorio.shr.util;

import com.syrorio.rt.util.PatternMatcher;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * Arguments for evaluating an expression: the evaluator, a precompiled
 * PatternMatcher for each subexpression, and a name.
 */
public class ExprEvalArgs
{
    /**
     * Constructor
     */
    public ExprEvalArgs(ExprEvaluator evl, boolean cs)
    {
        // Remember stuff
        m_evaluator = evl;
        
        // PatternMatchers for each sub expression, keyed by subexpression.
        Enumeration se = evl.getSubexpressions();
        while (se.hasMoreElements())
        {
            // Subexpressions are assumed to be Strings; anything else throws ClassCastException.
            String subExpr = (String)se.nextElement();

            // ! expressions
            if (subExpr.startsWith("!"))
                subExpr = subExpr.substring(1);

            // Create PatternMatcher
            PatternMatcher pm = new PatternMatcher(subExpr, cs);
            
            // shove it in the HashMap
            m_matchers.put(subExpr, pm);
        }
    }

    /**
     * Get ExprEvaluator
     */
    public ExprEvaluator getEvaluator()
    {
        return m_evaluator;
    }

    /**
     * Set name.
     */
    public void setName(String name)
    {
        m_name = name;
    }

    
    /**
     * Get name.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     *  Get precompiled PatternMatcher
     */
    public PatternMatcher getMatcher(String name)
    {
        // Look up by the subexpression without its "!"; an unknown key returns null.
        return (PatternMatcher)m_matchers.get(name);
    }

    
    // Data members
    private String m_name;
    private ExprEvaluator m_evaluator;
    private HashMap m_matchers = new HashMap();
    
}
