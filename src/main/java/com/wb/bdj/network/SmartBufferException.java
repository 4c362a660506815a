/*
 * Checked exception that carries only a message string.
 */
package com.wb.bdj.network;

public class SmartBufferException extends Exception
{
  private static final long serialVersionUID = 1L;

  public SmartBufferException(String message)
  {
    super(message);
  }
}
