package com.syrorio.rt.util;

import java.util.Enumeration;

/**
 * A generalized, hierarchical data structure consisting of a type string plus a list of
 * named attributes, and any number of child nodes.
 */

public interface AgiMetaData
	extends AgiPropertyBag, QSortCompare
{

	/**
	 * Returns the parent of the current AgMetaData object in the hierarchy.
	 *
	 * @return The parent of the current object, or null if it has no parent
	 */
	public AgiMetaData getParentAgiMeta();

	/**
	 * Gets a given AgiMetaData child.
	 *
	 * @return The requested AgiMetaData child
	 */
	public AgiMetaData getAgiMetaChild(int idx);

	/**
	 * Returns the type of the current AgMetaData object.
	 *
	 * @return The type of the current object
	 */
	public String getType();



	/**
	 * Sets the type of the current AgMetaData object.
	 *
	 * @param newType
	 */
	public void setType(String newType);

	/**
	 * return an enumeration that can be used to enumerate the hierarchy
	 * in a depth first manner.
	 *
	 * @return the enumeration
	 */
	public Enumeration depthFirstElements();
   /**
    * Removes the property with the given name.
	* @return the Object that is removed
    */
	public Object deleteProperty(String key);

	/**
	 * Renames the property key to newName; the boolean reports the outcome.
	 */
	public boolean renameProperty(String key, String newName);

	/**
	 * Retrieves the attribute having the given name at the current level in the hierarchy.
	 */
	public String getStringValue(String property);

	/**
	 * Retrieves the attribute having the given name at the current level in the hierarchy.
	 *
	 */
	public String getStringValue(String property,String defaultValue);
	/**
	 * Retrieves the attribute having the given name at the current level in the hierarchy
	 * as an array of strings.
	 */
	public String[] getStringArrayValue(String property);

	/**
	 * Returns the integer value of the property.
	 *
	 */
	public int getIntValue(String property,int nDefault);

   /**
	* Returns the double value of the property.
	*/
	public double getDoubleValue(String property,int nDefault);
	/**
	 * Returns the boolean value of the property.
	 */
	 public boolean getBooleanValue(String property,boolean bDefault);

	/**
	 * Returns an array of integer values of the property.
	 */
    public int[] getIntArrayValue(String property);

	/**
	 * Returns the number of values.
	 */
	public int getValueCount();

	/**
	 * Maps the given name to the index of the name
	 *
	 */
	public int getIndex(String name);  // no ancestors

	/**
	 * Returns the name given its index.
	 */
	public String getName(int index);   // no ancestors

	/**
	 * Sets the name at the given index.
	 */
	public void setName(int index, String name);

	/**
	 * Sets the value at the given index.
	 */
	public void setValue(int index, Object value);

	/**
	 * Clears out all attributes and children.
	 */
	public void clear();

	/**
	 * Retrieves the first child.
	 */
	public AgiMetaData getFirstAgiMetaChild();

	/**
	 * Retrieves the next sibling.
	 */
	public AgiMetaData getNextAgiMetaData();
	/**
	 * Retrieves the previous sibling.
	 */
	public AgiMetaData getPrevAgiMetaData();
	/**
	 * Compares another AgiMetaData object to this one.
	 *
	 * Returns true if the two objects are equal.
	 */
	public boolean equals(Object other);
	/**
	 * Unhooks this instance's <code>MetaData</code> from the hierarchy.
	 * @return metadata for further unlinking of nodes
	 */
	public AgiMetaData removeMeta();
	/**
	 * Returns a node of the given type, optionally creating one.
	 * @param dataType the type
	 * @param bCreate flag specifying whether to create or not
	 */
	public AgiMetaData getTypedAgiMetaData(String dataType, boolean bCreate);

	/**
	 * Comparator method, used for sorting
	 *
	 * @param other the other object to compare to
	 * @return QSortCompare values for return values
	 * @see com.syrorio.rt.util.QSortCompare
	 */
	public int compare(QSortCompare other, Object context);

	/**
	 * Debugging aid with no arguments or result; where the output goes is left to the implementer.
	 */
	public void DEBUGDump();


}
