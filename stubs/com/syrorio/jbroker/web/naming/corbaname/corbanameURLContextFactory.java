/*
 * Stand-in for the corbaname JNDI URL context factory of the ORB the code was written against
 * (an outside product that no registry serves; JDK 17 has none either). Names such as
 * corbaname:iiop:host:port#a/b are resolved as the iiop factory resolves its URLs, by glassfish's
 * CosNaming JNDI context.
 */
package com.syrorio.jbroker.web.naming.corbaname;

import com.syrorio.jbroker.web.naming.iiop.iiopURLContextFactory;

public class corbanameURLContextFactory extends iiopURLContextFactory
{
}
