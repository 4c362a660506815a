package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.logging.Log;

import java.util.Properties;

/**
 * State for another application. Starting it only logs the start.
 * 
 */
public class AnotherAppState extends BDJState {


  /**
   * Constructor for another app state.
   * 
   * @param id - state id
   * @param entry - parameters for this state in .properties file.
   */
  public AnotherAppState(String id, Properties entry) {   
    super(id, entry);
  }
  
  /**
   * Only logs the state id as an error-level entry; this override never calls super.startPlayback,
   * so nothing plays.
   */
  public void startPlayback(PlayRequest request) {
    Log.logError(this, id + ".start()");
  }

}
