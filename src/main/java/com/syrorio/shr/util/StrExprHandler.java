package com.syrorio.shr.util;

import com.syrorio.rt.util.PatternMatcher;

/**
 * StrExprHandler - evaluates an expression by matching it as a pattern against a name.
 */
public class StrExprHandler implements PviExprEvaluator {
	public boolean eval(String expr, Object obj) {
        // obj must be an ExprEvalArgs, otherwise a ClassCastException is thrown; an expression
        // with no matcher never matches.
        ExprEvalArgs args = (ExprEvalArgs) obj;
        PatternMatcher pm = args.getMatcher(expr);
        if (pm == null) return false;
        return pm.isMatch(args.getName());
	}
}
