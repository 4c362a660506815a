package com.wb.bdj.info;

import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.ConfigurableObject;
import com.wb.bdj.menu.MenuManager;
import com.wb.bdj.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * This class loads the disc_set.prop file in the 15631 directory under the jar path.
 * It contains the info for all discs in a disc set.
 *
 */
public class DiscSetInfo
{
  /**
   * Keyed by the disc name, which is the part of each property key before the first period.
   */
  private static final HashMap<String,DiscSetObject> discSetObjects = new HashMap<String,DiscSetObject>() ;
  /**
   * Cache of findDiscSetObject hits, keyed by the 32-character padded id. Misses are not cached,
   * and the cache is never cleared.
   */
  private static final HashMap<String,DiscSetObject> discSetByPaddedId = new HashMap<String,DiscSetObject>() ;
  public static String wrongDiscTextDefault = null ;
  public static final String defaultDiscName = "core_code_default" ;	
	
  public static void loadDiscSetInfo()
  {
    // Only applications that are not disc bound load a disc set.
    if( DiscEnvironment.isNotDiscBound() == false )
    {
      return ;
    }
    
    Properties discSetProps = new Properties();
	  try
	  {
		  String discSetFile = DiscEnvironment.jarPath
	                       +  File.separator + DiscEnvironment.DISC_SET_DIR
	                       +  File.separator + DiscEnvironment.DISC_SET_PROP_FILE ;
		  InputStream in = FileUtil.openInputStream( discSetFile );
	    discSetProps.load( in ) ;
	    in.close() ;
	  }
	  catch( FileNotFoundException fnfe )
	  {
	    // no disc set file, nothing to load
	  }
	  catch( Exception e )
	  {
	    Log.logDebug( "","ERROR in loadDiscSetInfot(): " + e.toString() ) ;
	    Log.logException("", e ) ;
	  }
	    
	  for( Iterator i= discSetProps.keySet().iterator() ; i.hasNext() ; )
	  {
	    String key = (String) i.next() ;
	    String val = discSetProps.getProperty( key ).trim() ;

	    // Keys look like "<discName>.<attribute>", e.g. "disc2.discId". The split is at the first
	    // period, so the attribute may contain more periods. Keys with no period or a leading one
	    // are skipped.
	    int period = key.indexOf( '.' ) ;
	    if( period <= 0 )
	    {
	      continue ;
	    }
	      
      String discName = key.substring( 0, period ) ;
	      
      // Existing entries are reused, so every attribute of one disc lands in one object.
      DiscSetObject discSetObject = (DiscSetObject) discSetObjects.get( discName ) ;
	    if( discSetObject == null )
	    {
	      discSetObject = new DiscSetObject( discName ) ;
	    }
      
      String attribName = key.substring( period + 1 ) ;			
			discSetObject.setAttribute( attribName, val, null ) ;
				
			// Remember a non-empty wrongDiscText as the default for all discs
			if ( "wrongDiscText".equalsIgnoreCase( attribName ) && discSetObject.wrongDiscText != null && discSetObject.wrongDiscText.trim().length() > 0 ) {
			  // Properties iterate in hash order, so when several discs set a non-empty
			  // wrongDiscText, which one becomes the default is not fixed.
			  wrongDiscTextDefault = discSetObject.wrongDiscText ;
			}
	    discSetObjects.put( discName, discSetObject ) ;
	  }
	    
		// Only discs whose wrongDiscText is still null take the default.
		if ( wrongDiscTextDefault != null ) {
			for( Iterator i=discSetObjects.values().iterator() ; i.hasNext() ; )
			{
				DiscSetObject dso = (DiscSetObject) i.next() ;
				if ( dso.wrongDiscText == null ) dso.wrongDiscText = wrongDiscTextDefault ;
			}
		}
	  
	  Log.logError( "", "Loaded DiscSet Info for " + discSetObjects.size() + " discs" ) ;	

	}
	
  
  /**
   * Given a disc name, this method will return
   * true when an additional disc needs to be loaded in order
   * to play the requested video playlist.
   * 
   * @param discName The name (id) of the disc that contains the
   * movie that needs to be played.
   * 
   * @return Returns true when an additional disc needs to be loaded
   */
  public static boolean isSwitchDiscNeeded( String discName )
  {
    if( discName == null )
    {
      Log.logError( "", "ERROR in DiscSetInfo.isSwitchDiscNeeded(): discName cannot be null" ) ;	
      return false ;
    }
    
    if( discName.equals( defaultDiscName ) )
    {
      // The default disc name is treated as the current disc
      return false ;
    }
    
    DiscSetObject discSetObject = getDiscSetObject( discName ) ;
    
    if( discSetObject != null )
    {
      String paddedCurrentDiscId = DiscEnvironment.paddedDiscId ;
      // discId is not padded here, so the file must give it in the 32-character form to match.
      // Case is ignored.
      return ! discSetObject.discId.equalsIgnoreCase( paddedCurrentDiscId ) ;
    }

    // The disc name was not found in the disc_set.prop file for this disc set
    Log.logError( "", "ERROR in DiscSetInfo.isSwitchDiscNeeded/isCurrentDisc: " + discName + " is not found" ) ;
		// An unknown name counts as another disc, so isCurrentDisc returns false for it.
		return true ;
	}
	
	public static boolean isCurrentDisc( String discName )
	{
    // A null name gives true here, since isSwitchDiscNeeded returns false for null.
    return ( ! isSwitchDiscNeeded( discName ) ) ;
	}
	
	
	public static DiscSetObject getDiscSetObject( String discName )
	{
    if( discName == null )
    {
      Log.logError( "", "ERROR in DiscSetInfo.getDiscSetObject(): discName cannot be null" ) ;	
      return null ;
    }
    
    DiscSetObject discSetObject = (DiscSetObject) discSetObjects.get( discName ) ;
    return discSetObject ;
  }
	
	
	public static DiscSetObject getCurrentDiscSetObject()
	{
    return findDiscSetObject( DiscEnvironment.paddedDiscId ) ;
	}

  public static DiscSetObject findDiscSetObject( String discId )
  {
    if( discId == null )
    {
      return null ;
    }

    // Pads the same way as DiscEnvironment.paddedDiscId, so short ids still match stored
    // 32-character ids.
    while( discId.length() < 32 )
    {
      discId = "0" + discId ;
    }

    DiscSetObject discSetObject = (DiscSetObject) discSetByPaddedId.get( discId ) ;
    if( discSetObject != null )
    {
      return discSetObject ;
    }

    for( Iterator i=discSetObjects.values().iterator() ; i.hasNext() ; )
    {
      discSetObject = (DiscSetObject) i.next() ;
      if( discId.equalsIgnoreCase( discSetObject.discId ) )
      {
        discSetByPaddedId.put( discId, discSetObject ) ;
        return discSetObject ;
      }
    }

    return null ;
  }

  public static boolean hasDiscSet( String discId )
  {
    return( findDiscSetObject( discId ) != null ) ;
  }

	
	
	public static class DiscSetObject extends ConfigurableObject
	{
  	public DiscSetObject( String name )
  	{
  		super( name ) ;
  	}
  		
    public void setAttribute( String name,
    						  String value,
    						  MenuManager mm )
    {
      super.setAttribute( name, value, mm ) ;
      return ;
    }
  
    
    // The disc name this object was loaded under
    public String getDiscName()
    {
      return id ;
    }
    
    
    public String discNum = null ;
    public String discId = null ;
    
    public String defaultEpisode = null ;
    public String insertDiscText = null ;
    public String wrongDiscText = null ;
    
  }
	
	
}
