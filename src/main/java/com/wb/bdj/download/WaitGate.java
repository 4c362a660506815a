/*
 * await blocks only after arm, until release wakes it and clears the arm; all three methods lock
 * on the gate.
 */
package com.wb.bdj.download;

public class WaitGate
{
  private boolean pending = false;
  
  public void await()
  {
    synchronized(this)
    {
      if(pending)
      {
        try
        {
          wait();
        }
        catch(Exception ex)
        {
          
        }
        pending = false;
      }
    }
  }
  
  public void release()
  {
    synchronized(this)
    {
      notifyAll();
      pending = false;
    }
  }
  
  public void arm()
  {
    synchronized(this)
    {
      pending = true;
    }
  }
}
