package com.wb.bdj.info;

import org.bluray.system.RegisterAccess;

/**
 * The player's general purpose registers (GPRs), where the disc keeps its own
 * values across titles. Status registers are read through BluRayRegisters.readPsr.
 */
public class IntUtil {

  public static int getGPR( int register )
  {
    return RegisterAccess.getInstance().getGPR( register ) ;
  }

  public static void setGPR( int register, int value )
  {
    RegisterAccess.getInstance().setGPR( register, value ) ;
  }
}
