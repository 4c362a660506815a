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
    CTRMTinyController controller = BdjStateManager.getInstance().getCurrentState()!=null?BdjStateManager.getInstance().getCurrentState().getCtrmController():null;
    if(dialog!=null 
        && controller!=null)
    {
      controller.showMessage75_NetworkConnectionTimedOut(dialog);
    }
    super.expire();
  }
  
  public void setDialog(MenuCallback dialog)
  {
    this.dialog = dialog;
  }
}
