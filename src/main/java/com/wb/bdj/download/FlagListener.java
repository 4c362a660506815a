/*
 * Callback that receives a flag's new value each time it is set.
 */
package com.wb.bdj.download;

public interface FlagListener
{
  void onFlagChanged(boolean enabled);
}
