/*
 * Plays the dub credits only when the feature's audio matches languageCode and, if it is set,
 * enabledAudioStream; otherwise the state is skipped.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.LanguageStreamObject;
import com.wb.bdj.controller.foundation.PlayRequest;

import java.util.Properties;

/**
 * <code>DubCreditsState</code> plays only when the feature audio language is <code>languageCode</code>.
 * 
 */
public class DubCreditsState extends PlaybackState {

  /**
   * -1 means any stream number in the matching language is accepted.
   */
  public int enabledAudioStream = -1; 
  public String languageCode = "fra";
  
  /**
   * Constructor for dub credits state.
   * 
   * @param id state id
   * @param entry properties entry for this state
   */
  public DubCreditsState(String id, Properties entry) {   
    super(id, entry);
  }
  

  /**
   * Example with languageCode fra and enabledAudioStream 3: French feature audio on stream 3
   * plays, on stream 2 it skips, and any other language skips. A null language compares unequal
   * and skips, and any exception while reading the feature audio also moves on to the next state.
   */
  public void startPlayback(PlayRequest request) {
    try {
      LanguageStreamObject languageStreamObject = BdjStateManager.getInstance().mainMovieState.getFeatureAudio();
      String streamLang = languageStreamObject.getLanguage();
      int streamNum = languageStreamObject.getStreamNum();
      if (languageCode.equalsIgnoreCase(streamLang)) {
        if (enabledAudioStream != -1 && enabledAudioStream != streamNum) {
          BdjStateManager.getInstance().goToNextState();
        } else {
          super.startPlayback(request);
        }
      } else {
        BdjStateManager  bdjStateManager =  BdjStateManager.getInstance();
        bdjStateManager.goToNextState(); 
      } 
    } catch(Exception ex) {
      BdjStateManager  bdjStateManager =  BdjStateManager.getInstance();
      bdjStateManager.goToNextState(); 
    }


  }
  

}

//==============================================================================
// End of file DubCreditsState.java
//==============================================================================
