/*
 * Holds one boolean flag and, on every setEnabled call, passes the new value to each registered
 * FlagListener in the order it was added, even when the value has not changed.
 */
package com.wb.bdj.download;

import java.util.ArrayList;

public class ObservableFlag
{
  boolean enabled = true;
  ArrayList listeners = new ArrayList();
  
  public ObservableFlag(boolean enabled)
  {
    this.enabled = enabled;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
    for(int i = 0; i < listeners.size(); i++)
      ((FlagListener)listeners.get(i)).onFlagChanged(enabled);
  }
  
  public boolean getEnabled()
  {
    return enabled;
  }
  
  public void addListener(FlagListener listener)
  {
    listeners.add(listener);
  }
}
