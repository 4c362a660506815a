/*
 * Country picker for dynamic trailers; it can be skipped only on its first visit, and it starts
 * trailer loading when it stops.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.network.SmartBuffer;

import java.util.Properties;

public class DTCountryPickPageState extends PlaybackState {

  /**
   * Cleared by the first startPlayback, so after one showing the picker is never skippable again.
   */
  boolean countryPickFirst = true;
  
  /**
   * Constructor for DT country picker.
   * 
   * @param id - state id
   * @param entry - parameters for this state in .properties file.
   */
  public DTCountryPickPageState(String id, Properties entry) {   
    super(id, entry);
  }
  
  /**
   * Skippable on the first visit when the flag is 0, 3 or 4, or when a country code is already
   * known. For example, flag 1 with no country code shows the picker.
   */
  public boolean isSkippable() {
    int flag = ApplicationController.getDynamicTrailerFlag(); 
    boolean canSkip = countryPickFirst && 
                      (flag == 0 ||
                      flag == 3 ||
                      flag == 4 ||
                      ApplicationController.getCountryCode() != null);
    return canSkip;
  }
  
  public void startPlayback(PlayRequest request) {
    super.startPlayback(request);
    countryPickFirst = false;
  }
  
  public void onMediaStarted() {
    // Focuses the saved country before the superclass handles the media start.
    if(dynamicTrailerController != null)
      dynamicTrailerController.setSavedCountryFocused();
    
    super.onMediaStarted();
  }

  public void stop() {
    super.stop();
    
    // Trailers load after the superclass stop, and only when the flag is non-zero.
    if (ApplicationController.getDynamicTrailerFlag() != 0) {
      SmartBuffer.loadTrailers();
    }
  }

  public boolean handleKey(int key, MenuController menuController) {
    // RC keys are not handled on the Country Picker
    return false;
  }
}

//==============================================================================
// End of file DTCountryPickPageState.java
//==============================================================================
