package com.wb.bdj.info;

/**
 * Where the feature was stopped: the state, its playlist, the media time in
 * nanoseconds and the playback tag; one line of wbtime.txt.
 */
public class ResumeInfo implements java.io.Serializable
{
  public final String stateId ;
  public final int    playlistId ;
  public final long   time ;
  public final String playbackTag ;

  public ResumeInfo( String stateId, int playlistId, long time, String playbackTag )
  {
    this.stateId = stateId ;
    this.playlistId = playlistId ;
    this.time = time ;
    this.playbackTag = playbackTag ;
  }

  /** From the fields of a wbtime.txt line: time, state id, playlist id, playback tag. */
  public ResumeInfo( String time, String stateId, String playlistId, String playbackTag )
  {
    this( stateId, Integer.parseInt( playlistId.trim() ), Long.parseLong( time.trim() ), playbackTag ) ;
  }
}
