package com.wb.bdj.info;

import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.util.MiscUtil;

/**
 * The player's language settings, kept in its status registers as ISO 639-2
 * codes (three letters packed in a PSR): PSR16 audio, PSR17 subtitles,
 * PSR18 menus, PSR19 the country (ISO 3166, two letters). A register left at
 * zero reads as "NOT_SET".
 */
public class AudioInfo
{
  public static final int PSR_AUDIO_LANGUAGE    = 16 ;
  public static final int PSR_SUBTITLE_LANGUAGE = 17 ;
  public static final int PSR_MENU_LANGUAGE     = 18 ;
  public static final int PSR_COUNTRY           = 19 ;

  public static String getLanguage()
  {
    return readCode( PSR_MENU_LANGUAGE ) ;
  }

  public static String getAudioLanguage()
  {
    return readCode( PSR_AUDIO_LANGUAGE ) ;
  }

  public static String getSubtitleLanguage()
  {
    return readCode( PSR_SUBTITLE_LANGUAGE ) ;
  }

  public static String getCountryCode()
  {
    return readCode( PSR_COUNTRY ) ;
  }

  /** The three sources of the menu set, in order: menu, audio and subtitle language. */
  public static String getPrimaryLanguage()
  {
    return getLanguage() ;
  }

  public static String getSecondaryLanguage()
  {
    return getAudioLanguage() ;
  }

  public static String getTertiaryLanguage()
  {
    return getSubtitleLanguage() ;
  }

  private static String readCode( int psr )
  {
    int value = BluRayRegisters.readPsr( psr ) & 0xFFFFFF ;
    return value == 0 ? "NOT_SET" : MiscUtil.unpackFourCC( value ) ;
  }
}
