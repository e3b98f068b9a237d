package com.syrorio.shr.util;

import com.syrorio.rt.util.Misc;

import java.util.ArrayList;
import java.util.List;

/**
 * ListFilter is a class used to filter lists of objects based upon the evaluation of a given expression and
 * the toString() representation of each object in the list.
 */
public class ListFilter
{
	/**
	 * Filter the objects specified in <code>objects</code> based upon the expression <code>expr</code>.
	 * 
	 * @param objects the objects to filter
	 * @param expr the expression to use as filter
	 * @param bOrForSlash true implies that forward and backslash match to each other.
	 * @return ArrayList of objects whose toString() value matched the expression
	 */
	public static ArrayList filter(Object[] objects, String expr, boolean bOrForSlash)
	{
		// The expression is parsed once per call and matched against each element's toString.
		// Matches keep their input order.
		ExprEvaluator eval = new ExprEvaluator(expr);
		ExprEvalArgs evalArgs = new ExprEvalArgs(eval, bOrForSlash);
		ArrayList matchList = new ArrayList();

		for (int i = 0; i < objects.length; i++)
		{
			evalArgs.setName(objects[i].toString());
			if (eval.eval(m_handler, evalArgs))
				matchList.add(objects[i]);
		}

		return matchList;
	}

	/**
	 * Filter the objects specified in <code>objList</code> based upon the expression <code>expr</code>.
	 * 
	 * @param objList the list of objects to filter
	 * @param expr the expression to use as filter
	 * @param bOrForSlash true implies that forward and backslash match to each other.
	 * @return ArrayList of objects whose toString() value matched the expression
	 */
	public static ArrayList filter(List objList, String expr, boolean bOrForSlash)
	{
		// An empty list returns before get(0) is needed to choose the array type.
		if (objList.size() == 0)
			return new ArrayList();

		// Construct new array and filter
		Object[] array =
			Misc.listToArray(
				objList,
				objList.get(0).getClass()); // Assumes list contains homogeneous objects (all same types inc subclasses).
		return filter(array, expr, bOrForSlash);
	}

	/**
	 * Provides a simple test interface to the ListFilter class.
	 * 
	 * @param args the strings to filter followed by the pattern
	 */
	public static void main(String args[])
	{
		if (args.length < 2)
		{
			System.out.println(
				"Usage: java com.syrorio.shr.util.ListFilter strings... pattern");
		}
		else
		{
			// The last argument is the pattern and the rest are the strings. Slashes are not
			// treated as equal.
			ArrayList list = filter(java.util.Arrays.copyOf(args, args.length - 1), args[args.length - 1], false);

			System.out.println("Matches:");
			for (int i = 0, size = list.size(); i < size; ++i)
			{
				System.out.println("\t" + list.get(i));
			}
		}

		return;
	}
	/**
	 * One handler is shared by all filter calls.
	 */
	private static StrExprHandler m_handler = new StrExprHandler();
}
