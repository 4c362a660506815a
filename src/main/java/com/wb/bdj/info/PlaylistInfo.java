package com.wb.bdj.info;

import com.wb.bdj.logging.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The disc's playlists, read from BDMV/PLAYLIST/NNNNN.mpls under the VFS root:
 * the play items' in and out times and the marks (45 kHz ticks), kept in milliseconds.
 */
public class PlaylistInfo
{
  public static final int ENTRY_MARK = 1 ;
  public static final int LINK_POINT = 2 ;

  /** Playlist id (Integer) to PlaylistInfo. */
  public static final Hashtable playlists = new Hashtable() ;

  public long          startTime ;      // in-time of the first play item
  public long          durationMillis ;
  public final ArrayList marks        = new ArrayList() ;
  public final ArrayList chapterMarks = new ArrayList() ;
  public final ArrayList linkMarks    = new ArrayList() ;

  public static class TimedMark
  {
    public final int  markId ;
    public final int  type ;
    public final long timeMillis ;

    public TimedMark( int markId, int type, long timeMillis )
    {
      this.markId = markId ;
      this.type = type ;
      this.timeMillis = timeMillis ;
    }
  }

  static
  {
    reset() ;
  }

  public static boolean exists( int playlistId )
  {
    return playlists.containsKey( new Integer( playlistId ) ) ;
  }

  /** Reads the playlists of the disc now in the player. */
  public static synchronized void reset()
  {
    playlists.clear() ;
    File[] files = new File( System.getProperty( "bluray.vfs.root", "." ), "BDMV" + File.separator + "PLAYLIST" ).listFiles() ;
    for( int i = 0 ; files != null && i < files.length ; i++ )
    {
      String name = files[ i ].getName() ;
      if( name.toLowerCase().endsWith( ".mpls" ) )
      {
        try
        {
          playlists.put( Integer.valueOf( name.substring( 0, name.length() - 5 ) ), read( files[ i ] ) ) ;
        }
        catch( Exception e )
        {
          Log.logError( "", "ERROR reading playlist " + name + ": " + e ) ;
        }
      }
    }
  }

  static PlaylistInfo read( File file ) throws Exception
  {
    byte[] data = new byte[ (int) file.length() ] ;
    DataInputStream in = new DataInputStream( new FileInputStream( file ) ) ;
    try
    {
      in.readFully( data ) ;
    }
    finally
    {
      in.close() ;
    }
    if( !new String( data, 0, 4, "US-ASCII" ).equals( "MPLS" ) )
    {
      throw new Exception( "not a playlist file" ) ;
    }
    PlaylistInfo info = new PlaylistInfo() ;

    // play items: where each starts on the playlist's time line
    int pos = readInt( data, 8 ) + 6 ;
    int items = readShort( data, pos ) ;
    pos += 4 ;
    long[] inTime = new long[ items ] ;
    long[] offset = new long[ items ] ;
    long total = 0 ;
    for( int i = 0 ; i < items ; i++ )
    {
      inTime[ i ] = readInt( data, pos + 14 ) & 0xFFFFFFFFL ;
      long outTime = readInt( data, pos + 18 ) & 0xFFFFFFFFL ;
      offset[ i ] = total ;
      total += outTime - inTime[ i ] ;
      pos += 2 + readShort( data, pos ) ;
    }
    info.startTime = items > 0 ? inTime[ 0 ] / 45 : 0 ;
    info.durationMillis = total / 45 ;

    // marks: type, play item and time stamp
    pos = readInt( data, 12 ) + 4 ;
    int count = readShort( data, pos ) ;
    pos += 2 ;
    for( int m = 0 ; m < count ; m++, pos += 14 )
    {
      int type = data[ pos + 1 ] ;
      int item = readShort( data, pos + 2 ) ;
      long stamp = readInt( data, pos + 4 ) & 0xFFFFFFFFL ;
      long millis = item < items ? ( offset[ item ] + stamp - inTime[ item ] ) / 45 : 0 ;
      TimedMark mark = new TimedMark( m, type, millis ) ;
      info.marks.add( mark ) ;
      if( type == ENTRY_MARK )
      {
        info.chapterMarks.add( mark ) ;
      }
      else if( type == LINK_POINT )
      {
        info.linkMarks.add( mark ) ;
      }
    }
    return info ;
  }

  private static int readShort( byte[] data, int pos )
  {
    return ( ( data[ pos ] & 0xFF ) << 8 ) | ( data[ pos + 1 ] & 0xFF ) ;
  }

  private static int readInt( byte[] data, int pos )
  {
    return ( readShort( data, pos ) << 16 ) | readShort( data, pos + 2 ) ;
  }
}
