/*
 * Gathers the player and disc facts that the rest of the application reads as static state: disc
 * id, profile, display 3D capability, storage roots with the paths built from them, and the chosen
 * menu set. initialize must run first. It fills the id, profile and path fields, and returns false
 * when the profile is not accepted or no VFS root is available. selectMenuSet then needs jarPath
 * from initialize and a loaded ApplicationController.appConfig; it picks the menu directory by
 * probing candidate language directories for the configured image list file. Readers such as
 * Config.isOriginalAudioStream depend on the loadedMenuSet it sets.
 */
package com.wb.bdj.info;

import com.wb.bdj.controller.custom.CTRMTinyController;
import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.util.FileUtil;
import com.wb.bdj.util.MiscUtil;

import java.io.File;
import java.util.Enumeration;

import javax.tv.xlet.XletContext;

import org.bluray.application.AppAttributes;
import org.bluray.system.RegisterAccess;
import org.bluray.ti.Disc;
import org.bluray.ti.DiscManager;
import org.dvb.application.AppID;
import org.dvb.application.AppsDatabase;
import org.dvb.application.CurrentServiceFilter;

public class DiscEnvironment
{
	// These fields are set in initialize
	public static String currentDiscId = null ;
	/**
	 * The disc id left-padded with zeros to 32 characters. DiscSetInfo compares it
	 * case-insensitively with the discId of disc-set entries.
	 */
	public static String paddedDiscId = null ;
 
  public static final int PROFILE_CODE_0  = 0 ;
  public static final int PROFILE_CODE_1  = 1 ;
  public static final int PROFILE_CODE_3  = 3 ;
  public static final int PROFILE_CODE_8  = 8 ;
	public static final int PROFILE_CODE_19 = 19 ;
  public static final int PROFILE_CODE_22 = 22 ;
  
  
  public static final int UHD_WIDTH = 3840 ;
  public static final int UHD_HEIGHT = 2160 ;
  public static final int FHD_WIDTH = 1920 ;
  public static final int FHD_HEIGHT = 1080 ;
  public static final int HD_720_WIDTH = 1280;
  public static final int HD_720_HEIGHT = 720;
  
  
  /**
   * Only the codes 0, 1, 3, 8 and 19 are accepted from PSR 31; any other code makes initialize
   * return false.
   */
  public static int profile;  // Profile code from PSR 31, or 22 for profile 6
  /**
   * These three flags are filled from PSR 23 only when the profile is 19; otherwise they keep
   * false.
   */
  public static boolean stereo1080pCapable = false ;
  public static boolean displaySizeKnown = false ;
  public static boolean stereo720p50Capable = false ;

  /**
   * Stays null when the property is missing or reading it throws, and adaPath is then left
   * unchanged.
   */
  public static String persistentRoot = null ;
  public static String orgId = null ;
  public static String appId = null ;
  public static String bindingUnitRoot = null ;
  
  public static String vfsRoot = null ;
  public static String readCapability = null ;

  public static AppID xletAppId = null ;
  public static AppAttributes appAttributes = null ;
  
  // The following paths are a combination of the above fields
  // These are set in initialize in this class
  public static String adaPath = "" ;
  public static String budaOrgIdPath = "" ;
  public static String budaPath = "" ;
  public static String vfsPath = "" ;
  public static String jarPath = "" ;
  public static String corecodePath = "" ;  // budaPath + /corecode, or budaPath if that fails
  public static String bootPath = "" ;
  public static String bootAltPath = "" ;
  public static String dtPath = "" ;
  
  public static final String DEFAULT_JAR_NAME = "00000.jar" ;
  public static final String CORECODE_JAR_NAME = "corecode.jar" ;
  public static final String RESOURCES_DIR_NAME = "resources" ;
  public static final String VERSION_FILE_NAME = "ver.txt" ;
  
  /**
   * Menu-set directory names under jarPath. selectMenuSet uses the default set, the two Spanish
   * sets and the two Portuguese sets, and the two alternates are the only values it writes to GPR
   * 3046.
   */
  public static final String DEFAULT_MENU_SET_DIR = "04518" ;
  public static final String SPANISH_MENU_SET_DIR = "18912" ;	
  public static final String SPANISH_ALT_MENU_SET_DIR = "18913" ;
  public static final String PORTUGUESE_ALT_MENU_SET_DIR = "01518" ;
  public static final String PORTUGUESE_MENU_SET_DIR = "15825" ;
  public static final String MENU_SET_09709_DIR = "09709" ;
  public static final String MENU_SET_18066_DIR = "18066" ;
  public static final String DISC_SET_DIR = "15631" ;
  public static final String LOADING_DIR = "loading" ;
  public static final String SOUND_PROP_FILE = "sound.prop" ;
  public static final String FONT_PROP_FILE = "font.prop" ;
  public static final String STATES_PROP_FILE = "states.prop" ;
  public static final String DT_STATES_PROP_FILE = "dt_states.prop" ;
  public static final String MENU_BASE_PROP_FILE = "menu_base.prop" ;
  public static final String MENU_BASE_1_0_PROP_FILE = "menu_base_1.0.prop" ;
  public static final String MENU_BASE_1_1_PROP_FILE = "menu_base_1.1.prop" ;
  public static final String MENU_BASE_2_0_PROP_FILE = "menu_base_2.0.prop" ;
  public static final String LANGUAGE_STREAMS_FILE = "language_streams.txt" ;
  public static final String DISC_SET_PROP_FILE = "disc_set.prop" ;
  public static final String PIP_ELEMENTS_FILE = "pipElements.txt" ;
  public static final String IMAGES_DIR = "images" ;
  
  public static final String MENU_LIVE_BASE_PROP_FILE = "menuLive_base.prop" ;
  public static final String MENU_LIVE_LCS_BASE_PROP_FILE = "menuLive_LCS_base.prop" ;
  public static final String LIVE_FONT_PROP_FILE = "liveFont.prop" ;
  
  public static final String WBBM_FILE = "wbbm.txt" ;
  public static final String WBTIME_FILE = "wbtime.txt" ;
  public static final String WBEE_FILE = "wbee.txt" ;
  public static final String APP_SAVE_FILE = "appsave.ser" ;
  public static final String DT_COUNTRY_FILE = "dtcontry.txt" ;
  public static final String CORECODE_DIR = "corecode" ;
  public static final String BOOT_DIR = "boot" ;
  public static final String BOOT_ALT_DIR = "boot_alt" ;
  public static final String CONF_VERSION_FILE = "confver.txt" ;
  public static final String CTRM_FILE = "ctrm.txt" ;
  public static final String DT_DIR = "dt" ;

  /**
   * Values for Config.disc_3D_property, which defaults to DISC_2D_ONLY.
   */
  public static final String DISC_3D_ONLY = "3d_only" ;
  public static final String DISC_2D_ONLY = "2d_only" ;
  public static final String DISC_3D_2D = "3d_2d" ;

  
  public static final String BDA_MESSAGING_PROP_FILE = "bda_messaging.prop" ;
  
  public static String manifestFile  = "" ;
  public static String signatureFile  = "" ;
  /**
   * Set by selectMenuSet. menuPath is the chosen directory under jarPath, and loadedMenuSet is the
   * language whose candidate matched, or "eng" when the default directory is used.
   */
  public static String menuPath  = "" ;
  public static String loadedMenuSet  = "" ;
  public static String menuLanguage = "" ;
  
  public static final String RELEASE_FLAG_SUFFIX = "z" ;
  public static final String RELEASE_FLAG_PREFIX = "ReleaseFlag" ;
  /**
   * Set to true by selectMenuSet when an application named RELEASE_FLAG_PREFIX +
   * RELEASE_FLAG_SUFFIX is listed for the current service; it then turns jpn language choices into
   * eng. Nothing in this class resets it.
   */
  public static boolean releaseFlagSet =  false ;
  
  
  /**
   * Never returns null. A null or empty id, or any exception from getId, gives "0"; this includes
   * a null current disc, because getId is then called inside the try.
   */
  public static String getCurrentDiscId()
  {
    String newCurrentDiscId = null ;
    Disc disc = DiscManager.getDiscManager().getCurrentDisc() ;

    try
    {
      newCurrentDiscId = disc.getId() ;
      if( ( newCurrentDiscId == null ) || ( newCurrentDiscId.length() == 0 ) )
      {
        newCurrentDiscId = "0" ;
      }
    }
    catch( Exception e )
    {
      Log.logDebug( "", "ERROR in getting Disc Id. set to 0" ) ;
      Log.logException( "", e ) ;
      newCurrentDiscId = "0" ;
    }
    
    return newCurrentDiscId ;
  }


  public static boolean initialize( XletContext context )
  {
    currentDiscId = getCurrentDiscId();
    paddedDiscId = new String( currentDiscId );
    // For example, the id "1A2B" gains 28 leading zeros; ids of 32 characters or more are left as
    // they are.
    while( paddedDiscId.length() < 32 )
    {
      paddedDiscId = "0" + paddedDiscId;
    }

    // Profile 6 players skip PSR 31 and get code 22.
    if( BluRayRegisters.isProfile6() )
    {
      profile = PROFILE_CODE_22 ;
    }
    else
    {
      RegisterAccess registers = RegisterAccess.getInstance();
      int psr31         = registers.getPSR( 31 );
      // Bits 16 to 20 of PSR 31 hold the profile: 0x00130000 gives 19, and 0x00030000 gives 3.
      profile           = ( psr31 >> 16 ) & 0x1F;

      // Returning here happens before any root or path field is touched; only the disc ids and
      // profile have been set.
      if( ( profile != PROFILE_CODE_0 ) && ( profile != PROFILE_CODE_1 ) && (  profile != PROFILE_CODE_3) && (  profile != PROFILE_CODE_8 ) && ( profile != PROFILE_CODE_19 ) )
      {
        Log.logError( "", "ERROR: Profile info is not available: " + profile );
        return false;
      }
    }

    try
    {
      persistentRoot = System.getProperty("dvb.persistent.root");
    }
    catch( Exception e )
    {
      persistentRoot = null;
    }

    // Both ids are used twice: as hexadecimal numbers for the AppID, and as text segments in
    // adaPath and budaOrgIdPath.
    orgId = (String)context.getXletProperty("dvb.org.id");
    appId = (String)context.getXletProperty("dvb.app.id");

    // The lookup runs only when both fields are null. A successful lookup is kept, while a failed
    // one resets both below and is retried on the next call. Ids are parsed as hex, so org id "10"
    // becomes 16; a null or non-hex id throws inside the try.
    if( ( xletAppId == null ) && ( appAttributes == null ) )
    {
      try
      {
        xletAppId = new AppID( Integer.parseInt( orgId, 16 ), Integer.parseInt( appId, 16 ) );
        AppsDatabase appsDatabase = AppsDatabase.getAppsDatabase();
        if( appsDatabase != null )
        {
          appAttributes = (AppAttributes) appsDatabase.getAppAttributes( xletAppId );
        }
      }
      catch( Exception e )
      {
        xletAppId  = null;
        appAttributes = null;
      }
    }

    if( BluRayRegisters.isProfile6() )
    {
      try
      {
        bindingUnitRoot = System.getProperty("bluray.bindingunit.root");
      }
      catch( SecurityException e )
      {
        bindingUnitRoot = null;
        Log.logError( "", "bluray.bindingunit.root is not available: " + e.getMessage() );
      }
    }
    else
    {
      // Outside profile 6, the binding unit root is read only when the profile is not 0 and
      // bluray.localstorage.level is above 0. A missing level defaults to -1, which counts as
      // having no local storage.
      if( ( profile == DiscEnvironment.PROFILE_CODE_0 ) || ( CTRMTinyController.safeGetIntProperty("bluray.localstorage.level", -1 ) <= 0 ) )
      {
        bindingUnitRoot = null;
      }
      else
      {
        try
        {
          bindingUnitRoot = System.getProperty("bluray.bindingunit.root");
        }
        catch( SecurityException e )
        {
          bindingUnitRoot = null;
          Log.logError( "", "bluray.bindingunit.root is not available: " + e.getMessage() );
        }
      }
    }

    try
    {
      // If this read throws, vfsRoot keeps its earlier value, which is null on a first run, and
      // that later makes initialize return false.
      vfsRoot = System.getProperty("bluray.vfs.root");
    }
    catch( Exception e )
    {
      Log.logError( "", "bluray.vfs.root is not available: " + e.getMessage() );
    }

    try
    {
      // Like vfsRoot, this keeps its earlier value when the property read throws.
      readCapability = System.getProperty("bluray.disc.avplayback.readcapability");
    }
    catch( Exception e )
    {
      Log.logError( "", "bluray.disc.avplayback.readcapability is not available: " + e.getMessage() );
    }


    if( persistentRoot != null && persistentRoot.length() > 0 )
    {
      if( persistentRoot.charAt( persistentRoot.length() - 1 ) != '\0' )
      {
        adaPath = persistentRoot + File.separator + orgId + File.separator + appId ;
      }
      else
      {
        adaPath = persistentRoot + orgId + File.separator + appId ;
      }
    }

    Log.logError( "", "adaPath=" + adaPath );

    if( bindingUnitRoot != null && bindingUnitRoot.length() > 0 )
    {
      if( bindingUnitRoot.charAt( bindingUnitRoot.length() - 1 ) != '\0' )
      {
        budaOrgIdPath = bindingUnitRoot + File.separator + orgId ;
      }
      else
      {
        budaOrgIdPath = bindingUnitRoot + orgId ;
      }

      // Ends in the unpadded disc id, read again from the DiscManager. An exception from that read
      // is not caught here and leaves initialize.
      budaPath = bindingUnitRoot + File.separator +
        context.getXletProperty("dvb.org.id") + File.separator +
        context.getXletProperty("dvb.app.id") + File.separator +
        DiscManager.getDiscManager().getCurrentDisc().getId();	

      System.out.println( "Buda path = " + budaPath ) ;

      try
      {
        corecodePath = budaPath + File.separator + CORECODE_DIR ;
        // mkdirs returns false when the directory already exists, so isDirectory is checked too,
        // and only a real failure throws.
        if( !new File( corecodePath ).mkdirs() && !new File( corecodePath ).isDirectory() )
          throw new java.io.IOException( "cannot create " + corecodePath ) ;
        bootPath = corecodePath + File.separator + BOOT_DIR ;
        bootAltPath = corecodePath + File.separator + BOOT_ALT_DIR ;
      }
      catch( Exception e )
      {
        // On failure, the core-code files sit directly in budaPath, while bootPath and bootAltPath
        // keep their earlier values, "" on a first run.
        corecodePath = budaPath;
      }
      // Set whenever a binding unit root exists, under whichever corecodePath was chosen above.
      dtPath = corecodePath + File.separator + DT_DIR ;
    }

    Log.logError( "", "budaOrgIdPath=" + budaOrgIdPath );
    Log.logError( "", "budaPath=" + budaPath );

    vfsPath = vfsRoot;

    if( ( vfsPath == null ) || ( vfsPath.length() == 0 ) )
    {
      Log.logDebug( "", "bluray.bindingunit.root is empty: " + vfsPath );
      return false;
    }
    else
    {
      // A trailing NUL character is removed before the path is joined with anything.
      if( vfsPath.charAt( vfsPath.length() - 1 ) == '\0' )
      {
        vfsPath = vfsPath.substring( 0, vfsPath.length() - 1);
      }

      Log.logError( "", "vfsPath=" + vfsPath );

      // For example, a vfsPath of "/vfs" gives "/vfs/BDMV/JAR" where the separator is '/'.
      jarPath = vfsPath + File.separator + "BDMV" + File.separator + "JAR" ;

      if( profile == PROFILE_CODE_19 )
      {
        // the display's 3D capability (PSR23): known once the display told its size (bits 8-15),
        // stereoscopic 1920x1080/23.976p and 1280x720/59.94p (bit 0), 1280x720/50p (bit 1)
        int display = BluRayRegisters.readPsr( 23 ) ;
        // Example: a display value of 0x0101 means the size is known and 1080p/720p59.94 stereo
        // works, but 720p50 stereo does not.
        displaySizeKnown = ( display & 0xFF00 ) != 0 ;
        stereo1080pCapable = ( display & 1 ) != 0 ;
        stereo720p50Capable = ( display & 2 ) != 0 ;
      }

      return true;
    }
  }

  
  
	/**
	 * Sets menuPath, loadedMenuSet and menuLanguage. Candidates are tried in this order: the first
	 * source, its alternate, the second source, the third source, the configured default language,
	 * and finally DEFAULT_MENU_SET_DIR. A candidate wins when the Config image_filename inside it
	 * is readable.
	 */
	public static void selectMenuSet()
	{
    // Check for Release Flag and change language for jpn Release Flag
    Enumeration appAttribs = null;
    // Scans the applications of the current service and stops at the first exact release-flag
    // name.
    appAttribs = AppsDatabase.getAppsDatabase().getAppAttributes( new CurrentServiceFilter() );

    while( appAttribs.hasMoreElements() )
    {
      AppAttributes appAtr = (AppAttributes) appAttribs.nextElement();
      String appName = appAtr.getName();
      if( ( appName != null ) && ( ! appName.equals( "" ) ) ) //Verify the string is not null or empty.
      {
        if( appName.startsWith( RELEASE_FLAG_PREFIX ) ) // Look for an application name that starts with the prefix
        {
          // Only the exact prefix plus suffix counts; a name with extra characters after the
          // suffix does not set the flag.
          if( appName.substring(RELEASE_FLAG_PREFIX.length() ).equals( RELEASE_FLAG_SUFFIX ) ) // The rest of the name must be the suffix
          {
            releaseFlagSet = true;
            break;
          }
        }
      }
    }

    String setJap = AudioInfo.getPrimaryLanguage() ;  // First source
    // NOT_SET always becomes eng, and jpn becomes eng only when the release flag was found; the
    // next two sources follow the same rule.
    if( "NOT_SET".equals( setJap ) || ( releaseFlagSet && ( "jpn".equals( setJap ) ) ) )
    {
      setJap = "eng" ;
    }
    String setAust = AudioInfo.getSecondaryLanguage() ;  // Second source
    if( "NOT_SET".equals( setAust ) || ( releaseFlagSet && ( "jpn".equals( setAust ) ) ) )
    {
      setAust = "eng" ;
    }
    String setSing = AudioInfo.getTertiaryLanguage() ;  // Third source
    if( "NOT_SET".equals( setSing ) || ( releaseFlagSet && ( "jpn".equals( setSing ) ) ) )
    {
      setSing = "eng" ;
    }

    // The last language source comes from the application config and falls back to eng when it is
    // null.
    String setLang = ApplicationController.appConfig.default_menu_lang;  // Fourth source
    if( setLang == null )
    {
      setLang = "eng";
    }
    
		// The directory name is MiscUtil.encodeLetters applied to the language, unless the
		// register check below substitutes a stored alternate.
		String setJapPath = MiscUtil.encodeLetters( setJap );  // First source
		if( "fra".equals( setJap ) || "spa".equals( setJap ) || "por".equals( setJap ) )
		{
			// For fra, spa and por, GPR 3046 is zero-padded and compared with the two alternate
			// directory names. Only a match replaces the encoded name; any other register value is
			// ignored.
			String settingThreeAlternate = MiscUtil.zeroPad( IntUtil.getGPR( 3046 ) ) ;
			if( SPANISH_ALT_MENU_SET_DIR.equals( settingThreeAlternate ) || PORTUGUESE_ALT_MENU_SET_DIR.equals( settingThreeAlternate ) )
			{
				setJapPath = settingThreeAlternate ;
			}
		}
		setJapPath =  jarPath + File.separator + setJapPath ;  // first source

		String setJapAltPath = "" ;
		
		// For spa and por, the alternate candidate is the other member of the pair. If the first
		// path already contains the main directory, the alternate is tried next, and otherwise the
		// main one is. For other languages setJapAltPath stays empty and that candidate is
		// skipped.
		if( "spa".equals( setJap ) )
		{
      if( setJapPath.indexOf( DiscEnvironment.SPANISH_MENU_SET_DIR ) > -1 )	
      {
        setJapAltPath = jarPath + File.separator + DiscEnvironment.SPANISH_ALT_MENU_SET_DIR ;
      }
      else
      {
        setJapAltPath = jarPath + File.separator + DiscEnvironment.SPANISH_MENU_SET_DIR ;
      }
		}
		else if( "por".equals( setJap ) )
		{
      if( setJapPath.indexOf( DiscEnvironment.PORTUGUESE_MENU_SET_DIR ) > -1 )	
      {
        setJapAltPath = jarPath + File.separator + DiscEnvironment.PORTUGUESE_ALT_MENU_SET_DIR ;
      }
      else
      {
        setJapAltPath = jarPath + File.separator + DiscEnvironment.PORTUGUESE_MENU_SET_DIR ;
      }
		}
		
		
		String setAustPath = jarPath + File.separator + MiscUtil.encodeLetters( setAust ) ;  // second source
		String setSingPath = jarPath + File.separator + MiscUtil.encodeLetters( setSing ) ;  // third source
		String setLangPath = jarPath + File.separator + MiscUtil.encodeLetters( setLang ) ;  // fourth source


    // Readability of the image list file is the only test that a candidate directory holds a
    // usable menu set.
    if( FileUtil.isReadable( setJapPath + File.separator + ApplicationController.appConfig.image_filename ) )
    {
      menuPath = setJapPath ;
      loadedMenuSet = setJap ;
    }
    else if( ( ! "".equals( setJapAltPath ) ) && FileUtil.isReadable( setJapAltPath + File.separator + ApplicationController.appConfig.image_filename ) )
    {
      menuPath = setJapAltPath ;
      loadedMenuSet = setJap ;
    }
    else if( FileUtil.isReadable( setAustPath + File.separator + ApplicationController.appConfig.image_filename ) )
    {
      menuPath = setAustPath ;
      loadedMenuSet = setAust;
    }
    else if( FileUtil.isReadable( setSingPath + File.separator + ApplicationController.appConfig.image_filename ) )
    {
      menuPath = setSingPath ;
      loadedMenuSet = setSing ;
    }
    else if( FileUtil.isReadable( setLangPath + File.separator + ApplicationController.appConfig.image_filename ) )
    {
      menuPath = setLangPath ;
      loadedMenuSet = setLang ;
    }
    else
    {
      // Fall back to the English menu set
      menuPath = jarPath + File.separator + DEFAULT_MENU_SET_DIR;
      // The default directory is not probed, so menuPath can name a directory that lacks the image
      // file.
      loadedMenuSet = "eng" ;
    }

    // Remember an alternate menu set when one is used
		String currentMenuSet = menuPath.substring( menuPath.lastIndexOf( File.separator ) + 1) ;
		// Only the two alternate directories are written back to GPR 3046, so a later call with
		// fra, spa or por finds the same alternate first. The value is stored as an integer, so
		// "01518" becomes 1518, which is why the read above pads it with MiscUtil.zeroPad before
		// comparing.
		if ( SPANISH_ALT_MENU_SET_DIR.equals( currentMenuSet ) || PORTUGUESE_ALT_MENU_SET_DIR.equals( currentMenuSet ) ) {
			try
			{
				IntUtil.setGPR( 3046, Integer.parseInt( currentMenuSet ) ) ;
			}
			catch( Exception e )
			{
        Log.logException( "", e ) ;
			}
		}
		
		// The alternate directories get their own menuLanguage codes, which lets readers of
		// menuLanguage tell them apart from the main set that has the same loadedMenuSet.
		if ( SPANISH_ALT_MENU_SET_DIR.equals( currentMenuSet ) )
		{
			menuLanguage = "las" ;
		}
		else if( PORTUGUESE_ALT_MENU_SET_DIR.equals( currentMenuSet ) )
		{
			menuLanguage = "bpo" ;
		}
		else
		{
			menuLanguage = loadedMenuSet ;  // same as loadedMenuSet otherwise
		}

    Log.logError( "", "menuPath=" + menuPath + ", loadedMenuSet=" + loadedMenuSet + " (" + currentMenuSet + ")" ) ;
	}
	
	
	
  /**
   * Returns false when initialize could not resolve appAttributes, so an unknown binding is
   * treated as disc-bound, and DiscSetInfo.loadDiscSetInfo then skips loading.
   */
  public static boolean isNotDiscBound()
  {
    if( appAttributes != null )
    {
      return ( ! appAttributes.isDiscBound() ) ;
    }
    return false ;
  }

  
  /**
   * Always returns false.
   */
  public static boolean isDevelopmentBuild()
  {
    return false ;
  }
  
}
