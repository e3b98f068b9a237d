/*
 * An IOException, with or without a message, signalling too many rows.
 */
package com.syrorio.rt.util;

import java.io.IOException;

/**
 * IOException signalling too many rows.
 */
public class IOTooManyRowsException extends IOException
{
 public IOTooManyRowsException()
 {
  super();
 }

 public IOTooManyRowsException(String msg)
 {
  super(msg);
 }
}
