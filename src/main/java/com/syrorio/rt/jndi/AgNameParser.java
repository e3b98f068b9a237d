/*
 * Parses names as CompoundNames using a fixed syntax, shared by every name this parser produces.
 */
package com.syrorio.rt.jndi;

import java.io.Serializable;
import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * SilverStream NameParser Implementation. Implements the JNDI NameParser interface.
 */
public class AgNameParser implements NameParser, Serializable {

	Properties m_Syntax;

public AgNameParser()
{
	// Left-to-right components separated by "/", compared without case, with a double quote
	// starting a quoted component.
	m_Syntax = new Properties();
	m_Syntax.put("jndi.syntax.direction", "left_to_right");
	m_Syntax.put("jndi.syntax.separator", "/");
	m_Syntax.put("jndi.syntax.ignorecase", "true");
	m_Syntax.put("jndi.syntax.beginquote", "\"");
}

/**
 * Parses a String.
 */
public Name parse(String name) throws NamingException
{
	// Each call returns a fresh CompoundName, so callers may modify the result freely.
	return new CompoundName(name, m_Syntax);
}
}
