package com.syrorio.orb.api;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

//This exception is thrown when a certain feature is not supported in the plugin interface
//of CORBA.

public class OrbNotSupportedException extends AgoException {

  /**
   * Raised when the plugin interface lacks a requested feature.
   */
  public OrbNotSupportedException() {
    super();
  }
	
  /**
   * Plain message with no parent cause.
   */
  public OrbNotSupportedException(String message) {
    this(null, message);
  }
	
  public OrbNotSupportedException(Throwable parent, String message) {
    super(parent, message);
  }

  /**
   * Message comes from the resource manager by id, with no cause and no substitution arguments.
   */
  public OrbNotSupportedException(AgoRsrcMgr rsrcMgr, int msgid) {
    this(null, rsrcMgr, msgid, null, null);
  }

  public OrbNotSupportedException(
            Throwable e, 
            AgoRsrcMgr rsrcMgr,
            int        msgid, 
            String     arg1, 
            String     arg2)
  {
    super(e, rsrcMgr, msgid, arg1, arg2);
  }
}
