package com.syrorio.shr.util;

import com.syrorio.rt.util.AgoException;

/**
 * This class defines exception type to be thrown when an exceptional condition as occurred
 * during meta-data property filtering. If a Native Code has been established for vendor
 * exception, it may be supplied... otherwise it defaults to ZERO.
 */
public class AgPropertyFilterException extends AgoException
{
   /** Exception's vendor native code.
    */
   public int natCode;


   /** Creates instance of an AgPropertyFilterException exception object.
    * @param info Message for this exception type.
    */
   AgPropertyFilterException(String info) { this(null, info, 0); }

   /** Creates instance of an AgPropertyFilterException error object.
    * @param info Message for this error type.
    * @param natCode Native code from vendor.
    */
   AgPropertyFilterException(String info, int natCode) { this(null, info, natCode); }

   /** Creates instance of an AgPropertyFilterException error object.
    * @param cause Exception that caused creation of this exception object.
    * @param info Message for this exception type.
    * @param natCode Native code from vendor.
    */
   AgPropertyFilterException(Throwable cause, String info, int natCode)
   {
	  // Constructors are package-private, so only classes in this package create this exception.
	  // The one-argument form passes a native code of 0.
	  super(info);
	  this.natCode = natCode;
   }
};
