/*
 * Holds application-wide settings with their defaults, which the inherited
 * ConfigurableObject.setAttribute overwrites by name under the id "config". Besides plain values,
 * it answers two audio questions. One is whether a stream number is in the picture-in-picture
 * list. The other is whether a stream is an original one, and there the list it checks depends on
 * DiscEnvironment.loadedMenuSet, so that answer only holds after the menu set has been chosen.
 */
package com.wb.bdj.info;

import com.wb.bdj.menu.ConfigurableObject;
import com.wb.bdj.menu.MenuManager;

/**
 * This contains overall config data for the application. The fields
 * are set by name through setAttribute.
 *
 */
public class Config extends ConfigurableObject
{
  public String image_filename = "images.txt" ;	
  public String default_menu_lang = "eng" ;

  public static String BT709_suffix = ".png" ;
  public static String BT2020_suffix = ".png" ;

  public String disc_3D_property = DiscEnvironment.DISC_2D_ONLY ;
  
  public int default_feature_playlist = 100 ;
 
  public int encrypted_black_video = 901 ;
  
  public boolean bd_plus = false ;

  public boolean bootstrap = true ;

  public boolean forcePipProductionSub = false ;
  public int[] pipAudioStreams = null ;

  public int[] originalAudioStreams = null ;
  public int[] originalAudioStreamsJpnMenu = null ;

  public int corecodeTitle = 1 ;	
  public boolean flatten3DVideoWhenMenuVisible = true ;
	  
  public int graphicsPlaneOffsetValue = 6 ;

  
  public int sequenceId = 0 ;

  
  public int hdmvTerminateTitle = 3 ;
  
	public Config()
	{
		super( "config" ) ;
	}
	
  /**
   * Adds nothing to the inherited handling; the override only delegates to ConfigurableObject.
   */
  public void setAttribute( String name,
  						        String value,
  							      MenuManager mm )
  {
    super.setAttribute( name, value, mm ) ;
    return ;
  }



  /**
   * A null list means there are no PiP streams, so the loop condition fails at once and the method
   * returns false instead of throwing; otherwise it is a linear scan that stops at the first
   * match.
   */
  public boolean isPipAudioStream( int audioStream )
  {
    for( int i=0 ; pipAudioStreams != null && i<pipAudioStreams.length ; i++ )
    {
      if( audioStream == pipAudioStreams[i] )
      {
        return true ;
      }
    }
    return false ;
  }

  /**
   * The branch depends only on loadedMenuSet. A configured list decides the answer by itself: with
   * a non-jpn menu and originalAudioStreams {2,4}, stream 1 returns false. The stream-1 fallback
   * below applies only when the list for the active menu is null.
   */
  public boolean isOriginalAudioStream( int marlinAudioStream )
  {
    if( ( ! DiscEnvironment.loadedMenuSet.equals( "jpn" ) ) && ( originalAudioStreams != null ) )
    {
      for( int i=0 ; i<originalAudioStreams.length ; i++ )
      {
        if( marlinAudioStream == originalAudioStreams[i] )
        {
          return true ;
        }
      }
      return false ;
    }
    else if( ( DiscEnvironment.loadedMenuSet.equals( "jpn" ) ) && ( originalAudioStreamsJpnMenu != null ) )
    {
      for( int i=0 ; i<originalAudioStreamsJpnMenu.length ; i++ )
      {
        if( marlinAudioStream == originalAudioStreamsJpnMenu[i] )
        {
          return true ;
        }
      }
      return false ;
    }

    // If no original streams are configured, stream 1 is taken as the original
    return ( marlinAudioStream == 1 ) ;
  }


}
