package com.syrorio.rt.jndi;

import javax.naming.NameClassPair;

public class AgNameClassTuple extends NameClassPair {

	private Object m_value;

	public AgNameClassTuple(String name, String className, Object value, boolean isRelative) {
		 super(name,className,isRelative);
		 m_value = value;
	}

	public AgNameClassTuple(String name, String className, Object value) {
		 super(name,className);
		 m_value = value;
	}

	public AgNameClassTuple(String name, String className, boolean isRelative) {
		 this(name,className,null,isRelative);
	}

	public AgNameClassTuple(String name, String className) {
		 this(name,className,null);
	}

	/**
	 * Returns value for this object pair
	 */
	public Object getValue() { return m_value; }

	/**
	 * Returns true if obj is an AgNameClassTuple with the same name,
	 * class name and value as this object; false otherwise.
	 */
	public boolean equals(Object obj) {

		boolean bEqual = false;

		// Name, class name and value must all match. A null value equals only a null value, and
		// isRelative is ignored.
		if (obj != null && obj instanceof AgNameClassTuple) {
			AgNameClassTuple agObj = (AgNameClassTuple)obj;
			if (getName().equals(agObj.getName()) &&
				getClassName().equals(agObj.getClassName())) {
				if (m_value == null) {
					bEqual = (agObj.m_value == null);
				} else {
					bEqual = (agObj != null &&
							  m_value.equals(agObj.m_value));
				}
			}
		}
		return bEqual;
	}

} /* AgNameClassTuple */
