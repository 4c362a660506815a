/*
 * Names two-letter country codes as constants and groups some of them into a lookup list, so
 * callers can test a code against that group or against Brazil.
 */
package com.wb.bdj.info;

import java.util.ArrayList;

public class CountryCodes
{
  /**
   * Marker for an unknown country. It is not in the Spanish list, so isInSpanishRegion returns
   * false for it.
   */
  public static final String NOT_SET_COUNTRY = "NOT_SET" ;

  public static final String ARGENTINA = "AR" ;
  public static final String VENEZUELA = "VE" ;
  public static final String BOLIVIA = "BO" ;
  public static final String CHILE = "CL" ;
  public static final String COLOMBIA = "CO" ;
  public static final String COSTA_RICA = "CR" ;
  public static final String DOMINICAN_REPUBLIC = "DO" ;
  public static final String ECUADOR = "EC" ;
  public static final String EL_SALVADOR = "SV" ;
  public static final String GUATEMALA = "GT" ;
  public static final String HONDURAS = "HN" ;
  public static final String MEXICO = "MX" ;
  public static final String NICARAGUA = "NI" ;
  public static final String PANAMA = "PA" ;
  public static final String PARAGUAY = "PY" ;
  public static final String PERU = "PE" ;
  public static final String PUERTO_RICO = "PR" ;
  public static final String SPAIN = "ES" ;
  public static final String UNITED_STATES = "US" ;
  public static final String URUGUAY = "UY" ;

  public static final String BRAZIL = "BR" ;
  public static final String PORTUGAL = "PT" ;
  public static final String BELGIUM = "BE" ;
  public static final String CANADA = "CA" ;
  public static final String FRANCE = "FR" ;
  public static final String LUXEMBOURG = "LU" ;
  public static final String MONACO = "MC" ;
  public static final String SWITZERLAND = "CH" ;

  /**
   * Filled once by the static block below when the class loads. It holds the nineteen codes added
   * there, including UNITED_STATES; SPAIN and the codes from BRAZIL to SWITZERLAND are defined but
   * are not members. The list is public and mutable, so any change to it changes the result of
   * isInSpanishRegion for every caller.
   */
  public static final ArrayList<String> SPANISH_REGION_CODES = new ArrayList<String>() ;
  static
  {
    SPANISH_REGION_CODES.add( ARGENTINA ) ;
    SPANISH_REGION_CODES.add( VENEZUELA ) ;
    SPANISH_REGION_CODES.add( BOLIVIA ) ;
    SPANISH_REGION_CODES.add( CHILE ) ;
    SPANISH_REGION_CODES.add( COLOMBIA ) ;
    SPANISH_REGION_CODES.add( COSTA_RICA ) ;
    SPANISH_REGION_CODES.add( DOMINICAN_REPUBLIC ) ;
    SPANISH_REGION_CODES.add( ECUADOR ) ;
    SPANISH_REGION_CODES.add( EL_SALVADOR ) ;
    SPANISH_REGION_CODES.add( GUATEMALA ) ;
    SPANISH_REGION_CODES.add( HONDURAS ) ;
    SPANISH_REGION_CODES.add( MEXICO ) ;
    SPANISH_REGION_CODES.add( NICARAGUA ) ;
    SPANISH_REGION_CODES.add( PANAMA ) ;
    SPANISH_REGION_CODES.add( PARAGUAY ) ;
    SPANISH_REGION_CODES.add( PERU ) ;
    SPANISH_REGION_CODES.add( PUERTO_RICO ) ;
    SPANISH_REGION_CODES.add( UNITED_STATES ) ;
    SPANISH_REGION_CODES.add( URUGUAY ) ;
  }
  /**
   * Exact, case-sensitive match through ArrayList.contains: "MX" gives true, "mx" gives false, and
   * null simply gives false.
   */
  public static boolean isInSpanishRegion( String countryCode )
  {
    return SPANISH_REGION_CODES.contains( countryCode ) ;
  }

  /**
   * Unlike isInSpanishRegion, this throws NullPointerException for a null code, because equals is
   * called on the argument.
   */
  public static boolean isBrazil( String countryCode )
  {
    return countryCode.equals( BRAZIL ) ;
  }
}
