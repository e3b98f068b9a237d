package com.syrorio.shr.util;

/**
 * PviExprEvaluator - interface/implementable by class that can evaluate expressions.
 */
public interface PviExprEvaluator {
	/**
	 * Returns true when expr holds for obj; the meaning of obj is up to the implementation.
	 */
	public boolean eval(String expr, Object obj);
}
