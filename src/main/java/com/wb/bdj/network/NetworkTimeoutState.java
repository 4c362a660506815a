/*
 * Timeout for a network request, built on CountdownTimer. startTimer, resetTimer and stopTimer map
 * the start, progress and end of a request onto the base timer's reset, arm and disarm, and the
 * is* methods forward to its status queries. On expiry it can show a timed-out message before the
 * base expiry runs.
 */
package com.wb.bdj.network;

import com.wb.bdj.controller.custom.CTRMTinyController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuCallback;

public class NetworkTimeoutState extends CountdownTimer
{
  MenuCallback dialog = null;
  
  public NetworkTimeoutState(int timeoutMillis)
  {
    super(timeoutMillis);
  }
  
  public void expire()
  {
    // Without a current state the controller is null, so no message is shown.
    CTRMTinyController controller = BdjStateManager.getInstance().getCurrentState()!=null?BdjStateManager.getInstance().getCurrentState().getCtrmController():null;
    if(dialog!=null 
        && controller!=null)
    {
      controller.showMessage75_NetworkConnectionTimedOut(dialog);
    }
    // The base expiry runs whether or not the message was shown.
    super.expire();
  }
  
  public void setDialog(MenuCallback dialog)
  {
    this.dialog = dialog;
  }

  /** Starts (or restarts) the countdown of a request. */
  public void startTimer()
  {
    reset();
    arm();
  }

  /** The request made progress: the countdown begins again. */
  public void resetTimer()
  {
    reset();
  }

  /** The request is over. */
  public void stopTimer()
  {
    disarm();
  }

  public boolean isTimedOut()
  {
    return isExpired();
  }

  public boolean isRunning()
  {
    return isArmed();
  }

  public boolean isStopped()
  {
    return isIdle();
  }
}
