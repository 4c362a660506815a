/*
 * Stores a navigation step now and carries it out later through execute. One constructor records a
 * change of state: a state key, a play request, audio and subtitle settings and an IME flag. The
 * other records a title switch: a command code and the button that caused it. Setters add the
 * context needed to schedule a commentary confirmation. execute takes at most one branch, and a
 * non-null stateKey wins over commandCode.
 */
package com.wb.bdj.download;

import com.wb.bdj.controller.custom.FeaturePlaybackTinyController;
import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.foundation.PlayRequest;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.info.SettingsCombo;
import com.wb.bdj.menu.FeatureCommentaryAudioSubtitleMenu;
import com.wb.bdj.menu.FloatingMenu;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.MenuObject;

import java.io.Serializable;

public class PendingFeatureAction implements Serializable 
{
  private static final long serialVersionUID = 1L;
  String stateKey = null;
  PlayRequest stateData = null;
  SettingsCombo info = null;
  boolean imeOn = false;
  /**
   * -1 means no title switch; execute looks at this only when stateKey is null.
   */
  int commandCode = -1;
  /**
   * Acts only when playbackController, menuContainer and button are all set; execute then
   * schedules a commentary confirmation.
   */
  boolean commentaryPending = false;
  FeaturePlaybackTinyController playbackController = null;
  MenuController menuContainer = null;
  MenuButton button = null;
  String menuName = null;
  
  /**
   * commandCode stays -1 here, so execute always follows the stateKey branch.
   */
  public PendingFeatureAction(String newStateKey, PlayRequest data, SettingsCombo settingsCombo, boolean newImeOn)
  {
    this.stateKey = newStateKey;
    this.stateData = data;
    this.info = settingsCombo;
    this.imeOn = newImeOn;
  }
  
  
  /**
   * stateKey stays null here, so execute switches titles unless commandCode is -1.
   */
  public PendingFeatureAction(int commandCode, MenuButton button)
  {
    this.commandCode = commandCode;
    this.button = button;
  }
  
  
  public void setCommentaryPending(boolean commentaryPending)
  {
    this.commentaryPending = commentaryPending;
  }

  public void setPlaybackController(FeaturePlaybackTinyController controller)
  {
    this.playbackController = controller;
  }
  
  public void setMenuContainer(MenuController menuContainer)
  {
    this.menuContainer = menuContainer;
  }
  
  public void setButton(MenuButton button)
  {
    this.button = button;
  }
  
  public void setMenuName(String menuName)
  {
    this.menuName = menuName;
  }
  
  public void execute()
  {
    if(stateKey != null)
    {
      BDJState pendingState = BdjStateManager.getInstance().getState(stateKey);
      // A key that resolves to no state makes execute do nothing, including no transition.
      if(pendingState != null)
      {
        // IME settings go only to states that have an IME engine.
        if(pendingState.getImeEngine() != null)
        {
          pendingState.setImeOn(imeOn);
          pendingState.getFeaturePlaybackController().updateImeMenu();
        }
        // Streams are applied only with the IME off and an audio id above -1; the casts require
        // the pending state to be a MainMovieState.
        if(!imeOn && info != null && info.audioId > -1)
        {
          ((MainMovieState)pendingState).onChapterChanged(info.audioId);
          ((MainMovieState)pendingState).applySubtitleStream(info.subtitleId);
          if(commentaryPending && playbackController != null && menuContainer != null && button != null)
          {
            FloatingMenu menu = null;
            // With no menu name, or a named menu that is not a FloatingMenu, null is passed as the
            // menu.
            if(menuName != null)
            {
              MenuObject commentaryMenu = menuContainer.getMenuObject(menuName);
              if(commentaryMenu != null && commentaryMenu instanceof FloatingMenu)
              {
                menu = ((FloatingMenu)commentaryMenu);
              }
            }
            FeatureCommentaryAudioSubtitleMenu audioContainer = null;
            FeatureCommentaryAudioSubtitleMenu subtitleContainer = null;
            // The button's parent becomes the audio or subtitle container only if it is found in
            // the controller's matching commentary menu array; otherwise that container stays
            // null.
            if(button.getParent() instanceof FeatureCommentaryAudioSubtitleMenu)
            {
              if(playbackController.featureCommAudioMenu != null && playbackController.featureCommAudioMenu.length > 0)
              {
                for(int j=0; j<playbackController.featureCommAudioMenu.length; j++)
                {
                  if(playbackController.featureCommAudioMenu[j].equals(button.getParent()))
                  {
                    audioContainer = (FeatureCommentaryAudioSubtitleMenu)button.getParent();
                  }
                }
              }
              if(playbackController.featureCommSubMenu != null && playbackController.featureCommSubMenu.length > 0)
              {
                for(int i=0; i<playbackController.featureCommSubMenu.length; i++)
                {
                  if(playbackController.featureCommSubMenu[i].equals(button.getParent()))
                  {
                    subtitleContainer = (FeatureCommentaryAudioSubtitleMenu)button.getParent();
                  }
                }
              }
            }
            playbackController.scheduleCommentaryConfirmation(menuContainer, this.info.audioId, this.info.subtitleId, audioContainer, subtitleContainer, menu, (MainMovieState)pendingState);
          }
        }
        // The transition comes after all settings are applied, whether or not a confirmation was
        // scheduled.
        BdjStateManager.getInstance().transitionTo(stateKey, stateData);
      }
    }
    else if(commandCode != -1)
    {
      if(button != null)
      {
        // With no button, playbackTag keeps its previous value.
        ApplicationController.playbackTag = button.getId();
      }
      ApplicationController.switchTitle(commandCode, null);
    }
  }
}
