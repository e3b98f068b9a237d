/*
 * Wraps a Phaos X500Name and forwards each name-component getter to it unchanged, returning
 * whatever the wrapped name holds for that attribute.
 */
package com.syrorio.shr.util;

import com.phaos.cert.X500Name;

/** 
 * A X500 name
 **/
public class AgX500Name 
{
  private X500Name x500name;

  /**
   * The name is stored without a null check, so a null argument makes every getter throw
   * NullPointerException.
   */
  public AgX500Name(X500Name name)
  {
    x500name = name;
  }

  public String getName()
  {
    return x500name.getName();
  }

  public String getCommonName()
  {
    return x500name.getCommonName();
  }

  public String getCountryName()
  {
    return x500name.getCountryName();
  }

  public String getEmail()
  {
    return x500name.getEmail();
  }

  public String getLocalityName()
  {
    return x500name.getLocalityName();
  }

  public String getOrganizationName()
  {
    return x500name.getOrganizationName();
  }

  public String getOrgUnitName()
  {
    return x500name.getOrgUnitName();
  }

  public String getStateName()
  {
    return x500name.getStateName();
  }

}
