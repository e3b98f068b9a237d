package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public final class MethodMDHelper
{
	//===========================================================================
	// Constants
	//===========================================================================
	public static final String VISIBILITY_PUBLIC = "public";
	public static final String VISIBILITY_PROTECTED = "protected";
	public static final String VISIBILITY_PRIVATE = "private";

	public static final String RETURN_TYPE_VOID = "void";
	public static final String RETURN_TYPE_BOOL = "boolean";
	public static final String RETURN_TYPE_STRING = "String";
	public static final String RETURN_TYPE_INT = "int";

	public static final int COMPARE_EQUAL = 0;
	public static final int COMPARE_DIFFERENT_SUBSET = 1;
	public static final int COMPARE_DIFFERENT_SUPERSET = 2;
	public static final int COMPARE_DIFFERENT = 4;

	//===========================================================================
	// Helper class should not be instantiable.
	//===========================================================================
	private MethodMDHelper()
	{
	}

	//===========================================================================
	// Support for isolated metadata method
	//===========================================================================

	/**
	 * Constructs a new method using passed in parameters.
	 */
	public static AgMetaData newMethod(String visibility, String returnType, String methodName, String[] methodParameters, String exceptions, String code)
	{
		return createNewMethod(visibility, returnType, methodName, methodParameters, false, exceptions, code, false);
	}

	/**
	 * Same as the other newMethod, except that the <code>bracesIncluded</code>
	 * arguement. If it is <code>true</code> then the braces are included in
	 * the code and no additional set is added during rendering.
	 */
	public static AgMetaData newMethod(String visibility, String returnType, String methodName, String[] methodParameters, String exceptions, String code, boolean bracesIncluded)
	{
		return createNewMethod(visibility, returnType, methodName, methodParameters, false, exceptions, code, bracesIncluded);
	}

	/**
	 * Same as newMethod(...) except this is used to defined an event.  This not
	 * translate to any specific format, this is to help segregate proper use of
	 * the defintion.  The param array is stored differently.
	 */
	public static AgMetaData newEvent(String visibility, String returnType, String methodName, String[] methodParameters, String exceptions, String code)
	{
		return createNewMethod(visibility, returnType, methodName, methodParameters, true, exceptions, code, false);
	}

	/**
	 * Conveinent method to create the method and add it.  This returns the
	 * newly created represenative metadata.
	 */
	public static AgMetaData addMethod(AgMetaData containingNode, String visibility, String returnType, String methodName, String[] methodParameters, String exceptions, String code)
	{
		AgMetaData returnMD = newMethod(visibility, returnType, methodName, methodParameters, exceptions, code);
		addMethod(containingNode, returnMD);
		return returnMD;
	}

	/**
	 * Returns the enumeration of methods held under the given metadata tree.
	 * This will return only the metadata objects representative of methods.
	 */
	public static Enumeration getMethods(AgMetaData containingNode)
	{
		AgMetaData codeTree = MDHelper.getCode(containingNode);
		if (codeTree == null)
		{
			codeTree = containingNode;
		}
		return new MethodsEnumeration(codeTree);
	}

	/**
	 * Same as addMethod(...), but this is used to add an event.
	 */
	public static void addEvent(AgMetaData containingNode, String visibility, String returnType, String methodName, String[] methodParameters, String exceptions, String code)
	{
		addMethod(containingNode, newEvent(visibility, returnType, methodName, methodParameters, exceptions, code));
	}

	/**
	 * Adds the passed in metadata tree into this containing metadata node.
	 * This is used to easy support on building methods and add them into the
	 * containing node.  An event is just like a method but just filed off
	 * differently.
	 */
	public static void addMethod(AgMetaData containingNode, AgMetaData methodTree)
	{
		// The "CODE" child is created lazily on the first add. getMethods and getEvents fall back
		// to the containing node itself when it is missing.
		AgMetaData codeTree = MDHelper.getCode(containingNode);
		if (codeTree == null)
		{
			codeTree = new AgMetaData("CODE");
			containingNode.appendTail(codeTree);
		}
		codeTree.appendTail(methodTree);
	}

	/**
	 * Returns the enumeration of all the events (can also be consider blocks)
	 * held in this node.
	 */
	public static Enumeration getEvents(AgMetaData containingNode)
	{
		AgMetaData codeTree = MDHelper.getCode(containingNode);
		if (codeTree == null)
		{
			codeTree = containingNode;
		}
		return new MetaDataTypeEnumeration(codeTree, "Methods", false, true, true);
	}

	/**
	 * Returns the event (method) that has a method name that equals the passed
	 * in one.  This returns null if not found.  An event is just like a method
	 * but just filed off differently.
	 */
	public static AgMetaData findEvent(AgMetaData containingNode, String eventName, boolean exactCase)
	{
		AgMetaData codeTree = MDHelper.getCode(containingNode);
		if (codeTree != null)
		{
			// A null tag matches children of any tag, so events and methods can both be found
			// here. findMethod restricts the search to "Methods".
			return codeTree.findChild(null, "Name", eventName, false, !exactCase);
		}
		return null;
	}

	/**
	 * Returns the method that has a method name that equals the passed
	 * in one.  This returns null if not found.
	 */
	public static AgMetaData findMethod(AgMetaData containingNode, String methodName, boolean exactCase)
	{
		AgMetaData codeTree = MDHelper.getCode(containingNode);
		if (codeTree != null)
		{
			return codeTree.findChild("Methods", "Name", methodName, false, !exactCase);
		}
		return null;
	}

	//===========================================================================
	// Support for dealing with an existing method
	//===========================================================================

	/**
	 * Set the visibility of the same in the passed in metadata tree.  This
	 * expect the tree to be a representative of the method.
	 */
	public static void setVisibility(AgMetaData methodTree, String visibility)
	{
		methodTree.setValue("Visibility", visibility);
	}

	/**
	 * Returns the visibility of the method represented by this tree.
	 */
	public static String getVisibility(AgMetaData methodTree)
	{
		return methodTree.getStringValue("Visibility", null);
	}

	/**
	 * Set the return type of the same in the passed in metadata tree.  This
	 * expect the tree to be a representative of the method.
	 */
	public static void setReturnType(AgMetaData methodTree, String returnType)
	{
		methodTree.setValue("Type", returnType);
	}

	/**
	 * Returns the return type of the method represented by this tree.
	 */
	public static String getReturnType(AgMetaData methodTree)
	{
		return methodTree.getStringValue("Type", null);
	}

	/**
	 * Returns the name of the method in the given tree.
	 */
	public static String getName(AgMetaData methodTree)
	{
		return getName(methodTree, null);
	}

	/**
	 * Returns the name of the method in the given tree.
	 */
	public static String getName(AgMetaData methodTree, String defaultValue)
	{
		String name = methodTree.getStringValue("Name", null);
		if (name == null)
		{
			// "Method" is the attribute consulted when "Name" is absent.
			name = methodTree.getStringValue("Method", null);
		}
		if (name == null)
		{
			return defaultValue;
		}
		return name;
	}

	/**
	 * Sets the name of the method in the given tree.
	 */
	public static void setName(AgMetaData methodTree, String name)
	{
		methodTree.setValue("Name", name);
	}

	/**
	 * Returns the number of parameters in this method signature.
	 */
	public static int getParameterCount(AgMetaData methodTree)
	{
		//
		// Not very efficient to do here, just wrap the other one and do the
		// parsing.
		//
		int count = 0;
		Enumeration parameters = getParameters(methodTree);
		while (parameters.hasMoreElements())
		{
			count++;
			parameters.nextElement();
		}
		return count;
	}

	/**
	 * Returns an array of parameter information.  Contains the information for
	 * each parameter chunked out in groups of two.  The first element is the
	 * type of parameter (eg. TEvent, String), the second is the name of the
	 * variable (eg. eventArgs, abcHander_arg).
	 */
	public static String[] getParametersInfo(AgMetaData methodTree)
	{
		int count = getParameterCount(methodTree);
		// Returns null, not an empty array, when there are no parameters, and callers test for
		// null. Otherwise the result is laid out as type, name, type, name, and so on.
		if (count == 0)
		{
			return null;
		}
		String[] returnArray = new String[count * 2];

		Enumeration parameters = getParameters(methodTree);
		int index = 0;
		while (parameters.hasMoreElements())
		{
			AgMetaData methodNode = (AgMetaData)parameters.nextElement();
			returnArray[index++] = getParameterTypeName(methodNode, null);
			returnArray[index++] = getParameterVarName(methodNode, null);
		}
		return returnArray;
	}

	/**
	 * Sets the list of parameters to the ones passed in this array.  This array
	 * should contain the information chunked out in groups of two.  The first
	 * element is the type of parameter (eg. TEvent, String), the second is the
	 * name of the variable (eg. eventArgs, abcHander_arg).  The type and name
	 * are where valid depending on the isEvent.
	 */
	public static void setParameters(AgMetaData methodTree, String[] methodParameters, boolean isEvent)
	{
		// Remove old ones
		Enumeration parameters = getParameters(methodTree);
		while (parameters.hasMoreElements())
		{
			((AgMetaData)parameters.nextElement()).remove();
		}

		if(methodParameters != null)
		{
			int length = methodParameters.length;

			int paramCount = 1;
			for (int i = 0; i < length; i += 2)
			{
	            	    // Entries are read in type/name pairs, so an odd-length array throws
	            	    // ArrayIndexOutOfBoundsException on the last type. Positions start at 1,
	            	    // so each pair is inserted in front of the next new position's node, or
	            	    // appended once the count runs past the end.
	            	    setParameter(methodTree, paramCount++, methodParameters[i], methodParameters[i+1], isEvent);
			}
		}
	}

	/**
	 * Appends the parameter at the end of the list.  This is the same as
	 * doing setParameter(methodTree, 0, type, var, isEvent);
	 */
	public static void addParameter(AgMetaData methodTree, String type, String var, boolean isEvent)
	{
		setParameter(methodTree, 0, type, var, isEvent);
	}

	/**
	 * Returns the enumeration of parameters held under the given metadata
	 * tree.  This will return only the metadata objects representative
	 * of parameters and not the complete chunck of metadata.
	 */
	public static Enumeration getParameters(AgMetaData methodTree)
	{
		return new ParameterEnumeration(methodTree);
	}

	/**
	 * Sets the parameter at the index position (indexes start at 1) for the
	 * specified method tree.  This is little funny because an event is also
	 * considered a method but there is just little subtle indifferences due to
	 * different rendering.  If no existing parameter is found at the index
	 * (for example when it is zero), then the new parameter is added to the
	 * end of the list.
	 */
	public static void setParameter(AgMetaData methodTree, int index, String type, String var, boolean isEvent)
	{
		String tag;
		String nameAtt;
		if (isEvent)
		{
			// Event parameters use a different tag and name attribute than method parameters.
			// getParameterVarName reads both attributes.
			tag = "Parameter";
			nameAtt = "VarName";
		}
		else
		{
			tag = "Parameters";
			nameAtt = "Name";
		}

		AgMetaData newParameterNode = new AgMetaData(tag);
		newParameterNode.setValue(nameAtt, var);
		newParameterNode.setValue("Type", type);
		AgMetaData existingNode = getParameter(methodTree, index);
		if (existingNode != null)
		{
			existingNode.insertBefore(newParameterNode);
		}
		else
		{
			methodTree.addChild(newParameterNode);
		}
	}

	/**
	 * Returns the parameter of the method at the index position which starts
	 * at 1.  If index is zero or negative, then this returns null.
	 */
	public static AgMetaData getParameter(AgMetaData methodTree, int index)
	{
		if (index <= 0){
			return null;
		}
		int i = 0;
		AgMetaData returnMD = null;
		Enumeration parameters = getParameters(methodTree);
		// There is no hasMoreElements check here. An index larger than the parameter count relies
		// on nextElement, which for MethodsEnumeration returns null rather than throwing; what
		// ParameterEnumeration does is not shown.
		while (i < index)
		{
			returnMD = (AgMetaData)parameters.nextElement();
			i++;
		}
		return returnMD;
	}

	/**
	 * Returns the type name of the passed in metadata representing a
	 * parameter.
	 */
	public static String getParameterTypeName(AgMetaData parameterTree, String defaultValue)
	{
		// A numeric "Value" attribute takes precedence over the "Type" string. For example, a
		// value of 105 maps to "int" through m_xlate_type. A value with no table entry falls back
		// to "Type".
		int typeEnum = parameterTree.getIntValue("Value", -1);
		if (typeEnum != -1)
		{
			for (int i = 0; i < m_xlate_type.length; i += 2)
			{
				if (((Integer)m_xlate_type[i]).intValue() == typeEnum)
				{
					return (String)m_xlate_type[i + 1];
				}
			}
		}
		return parameterTree.getStringValue("Type", defaultValue);
	}

	/**
	 * Returns the var name of the passed in metadata representing a
	 * parameter.
	 */
	public static String getParameterVarName(AgMetaData parameterTree, String defaultValue)
	{
		// "Name" (method parameters) is checked before "VarName" (event parameters). The fallback
		// is evaluated eagerly, even when "Name" is present.
		return parameterTree.getStringValue("Name", parameterTree.getStringValue("VarName", defaultValue));
	}

	/**
	 * Compares the two metadata methods in regard to the parameters.
	 */
	public static int compareParameters(AgMetaData methodTree1, AgMetaData methodTree2)
	{
		String[] params1 = getParametersInfo(methodTree1);
		String[] params2 = getParametersInfo(methodTree2);

		// getParametersInfo returns null rather than an empty array, so null is treated as zero.
		// Counts are array lengths, which are twice the number of parameters.
		int params1Count = params1 == null ? 0 : params1.length;
		int params2Count = params2 == null ? 0 : params2.length;

		// Check if any parameters
		if (params1Count != params2Count)
		{
			return COMPARE_DIFFERENT;
		}
		if (params1Count == 0 && params2Count == 0)
		{
			return COMPARE_EQUAL;
		}

		// Check the types.
		for (int i = 0; i < params1Count; i += 2)
		{
			// just check the type, [i + 1] should be the variable name
			// but thats' not important.
			if (!params1[i].equals(params2[i]))
			{
				return COMPARE_DIFFERENT;
			}
		}

		return COMPARE_EQUAL;
	}

	/**
	 * Returns the exceptions in string format.
	 */
	public static String getExceptionsString(AgMetaData methodTree)
	{
		String[] exceptions = getExceptions(methodTree);
		// getExceptions never returns null, so the length check is safe and an empty result gives
		// null.
		int length = exceptions.length;
		if (length == 0)
		{
			return null;
		}
		StringBuffer returnString = new StringBuffer(exceptions[0]);
		for (int i = 1; i < length; i++)
		{
			returnString.append(", ");
			returnString.append(exceptions[i]);
		}
		return returnString.toString();
	}

	/**
	 * Returns the exceptions in array form.
	 */
	public static String[] getExceptions(AgMetaData methodTree)
	{
		Enumeration exceptionEnum = new MetaDataTypeEnumeration(methodTree, "Exception", false, false, true);
		if (exceptionEnum.hasMoreElements())
		{
			Vector returnVector = new Vector();
			while (exceptionEnum.hasMoreElements())
			{
				AgMetaData exceptionMD = (AgMetaData)exceptionEnum.nextElement();
				// Older entries may only carry "Name", so it serves as the fallback. A node with
				// neither attribute adds a null entry.
				String type = exceptionMD.getStringValue("Type");
				if (type == null)
				{
					type = exceptionMD.getStringValue("Name");
				}
				returnVector.addElement(type);
			}
			String[] returnArray = new String[returnVector.size()];
			returnVector.copyInto(returnArray);
			return returnArray;
		}

		return new String[0];
	}

	/**
	 * Sets the exceptions.  The exceptions are in string format so nicely parse
	 * them out.
	 */
	public static void setExceptions(AgMetaData methodTree, String exceptions)
	{
		// Remove existing ones.
		Enumeration exceptionEnum = new MetaDataTypeEnumeration(methodTree, "Exception", false, false, true);
		while (exceptionEnum.hasMoreElements())
		{
			((AgMetaData)exceptionEnum.nextElement()).remove();
		}

		if (exceptions != null)
		{
			// Commas, spaces and semicolons are all separators, so "IOException, ;Foo" yields two
			// exceptions and never an empty one.
			StringTokenizer tokens = new StringTokenizer(exceptions, ", ;");
			while (tokens.hasMoreElements())
			{
				addException(methodTree, (String)tokens.nextElement());
			}
		}
	}

	/**
	 * Adds an exception with the specified name (class name).
	 */
	public static void addException(AgMetaData methodTree, String exceptionName)
	{
		AgMetaData newException = new AgMetaData("Exception");
		newException.setValue("Name", exceptionName);
		newException.setValue("Type", exceptionName);
		methodTree.addChild(newException);
	}

	/**
	 * Compares the exceptions of the two passed in methods.
	 */
	public static int compareExceptions(AgMetaData methodTree1, AgMetaData methodTree2)
	{
		String[] exceptions1 = getExceptions(methodTree1);
		String[] exceptions2 = getExceptions(methodTree2);

		// Trivial cases
		if (exceptions1.length == 0 || exceptions2.length == 0)
		{
			if (exceptions1.length == 0 && exceptions2.length == 0)
			{
				return COMPARE_EQUAL;
			}
			else
			{
				return COMPARE_DIFFERENT;
			}
		}

		// Compare
		boolean exceptions1In2 = Misc.isEachInList(exceptions1, exceptions2);
		boolean exceptions2In1 = Misc.isEachInList(exceptions2, exceptions1);
		if (exceptions1In2 && exceptions2In1)
		{
			return COMPARE_EQUAL;
		}
		else if (exceptions1In2)
		{
			// The result is a bit mask. COMPARE_DIFFERENT (4) is always set alongside SUBSET (1)
			// or SUPERSET (2), giving 5 or 6, so callers should test bits rather than check for
			// equality.
			return COMPARE_DIFFERENT | COMPARE_DIFFERENT_SUBSET;
		}
		else if (exceptions2In1)
		{
			return COMPARE_DIFFERENT | COMPARE_DIFFERENT_SUPERSET;
		}
		return COMPARE_DIFFERENT;
	}

	/**
	 * Sets the code body of this method.  This does not include the braces.
	 */
	public static void setCodeString(AgMetaData methodTree, String codeString)
	{
		setCodeString(methodTree, codeString, false);
	}

	/**
	 * Sets the code body of this method.  This takes a parameter to indicate
	 * if the braces are included in the codeString or not.  An empty
	 * codeString removes the code.
	 */
	public static void setCodeString(AgMetaData methodTree, String codeString, boolean bracesIncluded)
	{
		AgMetaData codeNode = MDHelper.getCodePropMetaData(methodTree);
		// An empty or null body deletes the code node, so getCodeString then returns null and
		// toString renders empty braces, or ";" when the method is abstract.
		if (Misc.emptyString(codeString))
		{
			if (codeNode != null)
			{
				codeNode.remove();
			}
		}
		else
		{
			if (codeNode == null)
			{
				codeNode = new AgMetaData();
				methodTree.addChild(codeNode);
			}
			codeNode.setValue("Code", codeString);
			// The braces flag is stored beside the code so that toString knows whether to wrap the
			// body in its own braces.
			codeNode.setValue("BracesIncluded", bracesIncluded);
		}
	}

	/**
	 * Returns the code body of this method.
	 */
	public static String getCodeString(AgMetaData methodTree)
	{
		String retval = null;

		AgMetaData codeNode = MDHelper.getCodePropMetaData(methodTree);
		if (null != codeNode)
		{
			retval = codeNode.getStringValue("Code", null);
		}

		return retval;
	}

	/**
	 * Returns a string representation of the method.  This makes up a string
	 * that is suitable for metadata prints.  This does not include any
	 * comments.
	 */
	public static String toString(AgMetaData methodTree)
	{
		return toString(methodTree, false);
	}

	/**
	 * Returns a string representation of the method.  This makes up a string
	 * that is suitable for metadata prints.  This does not include any
	 * comments.  The boolean arguement indicates if this is an abstract method
	 * or not.
	 */
	public static String toString(AgMetaData methodTree, boolean abstractMethod)
	{
		return toString(methodTree, abstractMethod, false);
	}

	/**
	 * Returns a string representation of the method.  This makes up a string
	 * that is suitable for metadata prints.  This does not include any
	 * comments.  The boolean arguement indicates if this is an abstract method
	 * or not.  Another boolean to indicate if the code should be ignore.
	 */
	public static String toString(AgMetaData methodTree, boolean abstractMethod, boolean ingnoreCode)
	{
		StringBuffer returnBuffer = new StringBuffer();

		//
		// Vis
		//
		String vis = getVisibility(methodTree);
		if (vis != null)
		{
			returnBuffer.append(vis);
			returnBuffer.append(' ');
		}

		//
		// Return type
		//
		String returnType = getReturnType(methodTree);
		if (!StringMisc.isEmpty(returnType))
		{
			returnBuffer.append(returnType);
			returnBuffer.append(" ");
		}

		//
		// Name and parameters
		//
		returnBuffer.append(getName(methodTree) + "(");
		String[] params = getParametersInfo(methodTree);
		if (params == null)
		{
			// OK, no parameters
		}
		else
		{
			int paramSize = params.length;
			// A non-null params array always holds at least one pair (getParametersInfo returns
			// null for zero), so indexes 0 and 1 are valid.
			appendParamString(returnBuffer, params[0], params[1]);
			for (int i = 2; i < paramSize; i += 2)
			{
				returnBuffer.append(", ");
				appendParamString(returnBuffer, params[i], params[i+1]);
			}
		}
		returnBuffer.append(")");

		//
		// Exceptions
		//
		String exceptions = getExceptionsString(methodTree);
		if (exceptions != null)
		{
			returnBuffer.append("\n\t\tthrows " + exceptions);
		}

		//
		// Code, left out when the caller asks to ignore it.
		//
		String code = null;
		// When the code is ignored, the output is the same as for a method without a body: ";" if
		// abstract, otherwise empty braces.
		if (!ingnoreCode)
			code = getCodeString(methodTree);
		boolean bracesIncluded = false;

		if (null != code)
		{
			// The code node is looked up again only when code was found, so it is non-null here.
			AgMetaData codeNode = MDHelper.getCodePropMetaData(methodTree);
			bracesIncluded = codeNode.getBooleanValue("BracesIncluded", false);
		}

		if (code == null)
		{
			if (abstractMethod == true)
			{
				returnBuffer.append(";");
			}
			else
			{
				returnBuffer.append ("\n\t{\n\t}");
			}
		}
		else
		{
			if (!bracesIncluded)
			{
				if (Misc.emptyString (code))
				{
					returnBuffer.append ("\n\t{\n\t}");
				}
				else
				{
					returnBuffer.append("\n\t{\n\t" + code + "\n\t}");
				}
			}
			else
			{
				returnBuffer.append("\n\t" + code);
			}
		}

		return returnBuffer.toString();
	}

	/**
	 * Returns a string representation of the method.  This makes up a string
	 * quite different from toString(...) and is suitable to make up more "pretty"
	 * user friendly description.  Everything is in signature form, that is
	 * it is scrapped down to the very basic information to identify this
	 * method.
	 */
	public static String toPrettyString(AgMetaData methodTree)
	{
		return toPrettyString(methodTree, false, null);
	}

	/**
	 * Same as toPrettyString(...), but takes an added parameter to indicate if
	 * the variable names of the params should be appended after their types.
	 * Example, "onEvent(String)" vs. "onEvent(String text)".
	 */
	public static String toPrettyString(AgMetaData methodTree, boolean includeParameterType)
	{
		return toPrettyString(methodTree, includeParameterType, null);
	}

	/**
	 * Same as toPrettyString(...), but takes an added parameter to set the
	 * default name if it is not found.
	 */
	public static String toPrettyString(AgMetaData methodTree, String defaultName)
	{
		return toPrettyString(methodTree, false, defaultName);
	}

	/**
	 * Same as toPrettyString(...), but takes an added parameter to indicate if
	 * the variable names of the params should be appended or not and a
	 * default name.
	 */
	public static String toPrettyString(AgMetaData methodTree, boolean includeParameterType, String defaultName)
	{
		StringBuffer returnBuffer = new StringBuffer();

		//
		// Just the name and parameters
		//
		returnBuffer.append(getName(methodTree, defaultName) + "(");
		String[] params = getParametersInfo(methodTree);
		if (params != null)
		{
			int paramSize = params.length;
			returnBuffer.append(params[0]);
			// Despite its name, this flag controls appending the variable name after the type,
			// e.g. "onEvent(String text)".
			if (includeParameterType && !StringMisc.isEmpty(params[1]))
			{
				returnBuffer.append(' ');
				returnBuffer.append(params[1]);
			}
			for (int i = 2; i < paramSize; i += 2)
			{
				// Separators here have no trailing space, unlike toString, which writes ", ".
				returnBuffer.append(",");
				returnBuffer.append(params[i]);
				if (includeParameterType && !StringMisc.isEmpty(params[i+1]))
				{
					returnBuffer.append(' ');
					returnBuffer.append(params[i+1]);
				}
			}
		}
		returnBuffer.append(")");

		return returnBuffer.toString();
	}

	//===========================================================================
	// Private functions
	//===========================================================================

	/**
	 * Creates the method or event (defered on isEvent) and fills it
	 * with the appropriate metadata.
	 */
	private static AgMetaData createNewMethod(String visibility, String returnType, String methodName, String[] methodParameters, boolean isEvent, String exceptions, String code, boolean bracesIncluded)
	{
		// Events are created as untagged nodes, so they are absent from getMethods and findMethod,
		// which only look at "Methods" children. findEvent searches without a tag filter.
		AgMetaData returnMetaData = (isEvent) ?
			new AgMetaData() : new AgMetaData("Methods");

		setMethodMetaData(returnMetaData, visibility, returnType,
			methodName, methodParameters, isEvent, exceptions, code, bracesIncluded);

		return returnMetaData;
	}

	/**
	 * Sets the metadata of the method.
	 */
	private static void setMethodMetaData(AgMetaData methodTree, String visibility, String returnType, String methodName, String[] methodParameters, boolean isEvent, String exceptions, String code, boolean bracesIncluded)
	{
		setVisibility(methodTree, visibility);
		setReturnType(methodTree, returnType);
		setName(methodTree, methodName);
		// setParameters and setExceptions remove any existing entries first. On a freshly created
		// node those removals find nothing.
		setParameters(methodTree, methodParameters, isEvent);
		setExceptions(methodTree, exceptions);
        	setCodeString(methodTree, code, bracesIncluded);
	}

	//===========================================================================
	// Utility methods
	//===========================================================================

	/**
	 * Utility to append the parameter to the stringBuffer.
	 */
	public static void appendParamString(StringBuffer stringBuffer, String type, String var)
	{
		stringBuffer.append(type);
		if (var != null)
		{
			stringBuffer.append(' ');
			stringBuffer.append(var);
		}
	}

	//===========================================================================
	// Private data
	//===========================================================================

	/**
	 * m_xlate_type is the mapping table used by the method to determine
	 * the mapping between the parameter type integer value and the string
	 * equivalent.
	 */
	private final static Object[] m_xlate_type =
	{
		new Integer(98),		"boolean",
		new Integer(99),		"char",
		new Integer(66),		"byte",
		new Integer(115),		"short",
		new Integer(105),		"int",
		new Integer(108),		"long",
		new Integer(102),		"float",
		new Integer(100),		"double",
		new Integer(121),		"byte[]",
		new Integer(83),		"String",
		new Integer(85),		"UUID",
		new Integer(76),		"URL",
		new Integer(48),		"Color",
		new Integer(49),		"AgoFontIdentifier"
	};
}
