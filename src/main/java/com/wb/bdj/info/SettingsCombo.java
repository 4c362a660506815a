package com.wb.bdj.info;

/**
 * The settings a state is entered with: the chapter (kept as audioId) and the
 * subtitle stream; -1 when not given.
 */
public class SettingsCombo
{
  public final int audioId ;
  public final int subtitleId ;

  public SettingsCombo( int audioId, int subtitleId )
  {
    this.audioId = audioId ;
    this.subtitleId = subtitleId ;
  }
}
