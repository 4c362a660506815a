package com.wb.bdj.info;

import java.util.Locale;

/**
 * Language codes (ISO 639-2): which ones stand for more than one stream variant
 * on a disc (Castilian and Latin Spanish, European and Brazilian Portuguese,
 * French and Canadian French, Mandarin and Cantonese), and their display names.
 */
public class LanguageChecker
{
  private static final String AMBIGUOUS = ",spa,por,fra,chi,zho," ;

  public static boolean isAmbiguous( String code )
  {
    return code != null && code.length() == 3 && AMBIGUOUS.indexOf( "," + code + "," ) > -1 ;
  }

  /** The language's name in that language, or "" for no language. */
  public static String getDisplayName( String code )
  {
    if( code == null || code.length() == 0 || "NOT_SET".equals( code ) )
    {
      return "" ;
    }
    Locale locale = new Locale( code ) ;
    String[] languages = Locale.getISOLanguages() ;   // the disc's three-letter codes, e.g. fra for fr
    for( int i = 0 ; i < languages.length ; i++ )
    {
      if( new Locale( languages[ i ] ).getISO3Language().equals( code ) )
      {
        locale = new Locale( languages[ i ] ) ;
        break ;
      }
    }
    return locale.getDisplayLanguage( locale ) ;
  }
}
