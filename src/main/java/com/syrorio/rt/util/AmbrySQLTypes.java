package com.syrorio.rt.util;

/**
 * In this file are constants representing SRV specific data types.
 * 
 * Right now there is only one, UUID.
 */
public class AmbrySQLTypes {

  /**
   * UUID type
   */
  public static final int UUID = 1234567;

  /**
   * Private: the class only holds constants and is not instantiated.
   */
  private AmbrySQLTypes() {
    super();
  }

}
