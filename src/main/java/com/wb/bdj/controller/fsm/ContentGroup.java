/*
 * Holds one content group's language-stream settings in two sets. The first is the configured
 * streams (main, default and commentary audio, subtitles, extra and feature streams) with their
 * selected and shown flags. The second is the live selection (current, baseline, IME and typed
 * streams) with its change and playback flags. The copy constructor duplicates both sets, building
 * new LanguageStreamObject instances so the new group shares no stream objects with its source.
 * copyFrom replaces only the live selection and mergeFrom combines only the configured set, so
 * callers choose which half moves between groups.
 */
package com.wb.bdj.controller.fsm;

import com.wb.bdj.controller.foundation.LanguageStreamObject;

import java.io.Serializable;

public class ContentGroup implements Serializable {

  private static final long VERSION = 1L;

  /**
   * Package-private id set at construction; the copy constructor copies it, but neither copyFrom
   * nor mergeFrom changes it.
   */
  String groupId;
  
  public LanguageStreamObject mainAudio;
  
  public LanguageStreamObject defaultAudio;
  
  public LanguageStreamObject commentaryAudio;
  
  public LanguageStreamObject mainSubtitle;
  
  public LanguageStreamObject forcedSubtitle;
  
  public LanguageStreamObject commentarySubtitle;
  
  public LanguageStreamObject extraStream;
  
  public LanguageStreamObject featureStream;
    
  /**
   * Configured-set flags; all start false, and both the copy constructor and mergeFrom overwrite
   * them outright.
   */
  public boolean audioSelected = false;
  
  public boolean subtitleSelected = false;

  public boolean sceneSelected = false;

  public boolean episodeSelected = false;

  public boolean commentarySelected = false;

  public boolean menuShown = false;

  // the streams now selected, the ones the group started with, and the remembered special ones
  public LanguageStreamObject currentAudio;

  public LanguageStreamObject currentSub;

  public LanguageStreamObject baselineAudio;

  public LanguageStreamObject baselineSub;

  public LanguageStreamObject imeSub;

  public LanguageStreamObject type2Audio;

  public LanguageStreamObject type12Sub;

  public LanguageStreamObject type15Sub;

  /**
   * Live-selection flags that start false; copyFrom and the copy constructor take them over, while
   * mergeFrom leaves them untouched.
   */
  public boolean audioChanged = false;

  public boolean subtitleChanged = false;

  public boolean imeSubtitleChanged = false;

  public boolean settingsChanged = false;

  public boolean imeSettingsChanged = false;

  public boolean played = false;

  public boolean resumable = false;

  public boolean skipped = false;

  /**
   * Creates an empty content group.
   * 
   * @param id group id
   */
  public ContentGroup(String id) {
    this.groupId = id;
  }
  
  /**
   * Each non-null configured stream gets a new LanguageStreamObject and null ones stay null; the
   * flags are copied, then copyFrom handles the live selection. A null src throws
   * NullPointerException on the first field read.
   */
  public ContentGroup(ContentGroup src) {
    this.groupId = src.groupId;
    
    if (src.mainAudio != null) this.mainAudio = new LanguageStreamObject(src.mainAudio);
    if (src.defaultAudio != null) this.defaultAudio = new LanguageStreamObject(src.defaultAudio);
    if (src.commentaryAudio != null) this.commentaryAudio = new LanguageStreamObject(src.commentaryAudio);
    if (src.mainSubtitle != null) this.mainSubtitle = new LanguageStreamObject(src.mainSubtitle);
    if (src.forcedSubtitle != null) this.forcedSubtitle = new LanguageStreamObject(src.forcedSubtitle);
    if (src.commentarySubtitle != null) this.commentarySubtitle = new LanguageStreamObject(src.commentarySubtitle);
    if (src.extraStream != null) this.extraStream = new LanguageStreamObject(src.extraStream);
    if (src.featureStream != null) this.featureStream = new LanguageStreamObject(src.featureStream);

    this.audioSelected = src.audioSelected;
    this.subtitleSelected = src.subtitleSelected;
    this.sceneSelected = src.sceneSelected;
    this.episodeSelected = src.episodeSelected;
    this.commentarySelected = src.commentarySelected;
    this.menuShown = src.menuShown;
    copyFrom(src);
  }

  /** Takes over the other group's stream selection and its flags. */
  public void copyFrom(ContentGroup src) {
    // Each stream goes through copy, so a null in src becomes null here and replaces whatever this
    // group held.
    this.currentAudio = copy(src.currentAudio);
    this.currentSub = copy(src.currentSub);
    this.baselineAudio = copy(src.baselineAudio);
    this.baselineSub = copy(src.baselineSub);
    this.imeSub = copy(src.imeSub);
    this.type2Audio = copy(src.type2Audio);
    this.type12Sub = copy(src.type12Sub);
    this.type15Sub = copy(src.type15Sub);
    this.audioChanged = src.audioChanged;
    this.subtitleChanged = src.subtitleChanged;
    this.imeSubtitleChanged = src.imeSubtitleChanged;
    this.settingsChanged = src.settingsChanged;
    this.imeSettingsChanged = src.imeSettingsChanged;
    this.played = src.played;
    this.resumable = src.resumable;
    this.skipped = src.skipped;
  }

  /**
   * Null-preserving copy helper used for every live-selection stream.
   */
  private static LanguageStreamObject copy(LanguageStreamObject o) {
    return o != null ? new LanguageStreamObject(o) : null;
  }

  /**
   * A null src leaves this group unchanged. Otherwise each configured stream becomes whatever
   * LanguageStreamObject.merge returns for this group's value and the source's, while the six
   * flags are taken from src outright rather than merged.
   */
  public void mergeFrom(ContentGroup src) {
    if ( src != null ) {
      this.mainAudio = LanguageStreamObject.merge(mainAudio, src.mainAudio);
      this.defaultAudio = LanguageStreamObject.merge(defaultAudio, src.defaultAudio);
      this.commentaryAudio = LanguageStreamObject.merge(commentaryAudio, src.commentaryAudio);
      this.mainSubtitle = LanguageStreamObject.merge(mainSubtitle, src.mainSubtitle);
      this.forcedSubtitle = LanguageStreamObject.merge(forcedSubtitle, src.forcedSubtitle);
      this.commentarySubtitle = LanguageStreamObject.merge(commentarySubtitle, src.commentarySubtitle);
      this.extraStream = LanguageStreamObject.merge(extraStream, src.extraStream);
      this.featureStream = LanguageStreamObject.merge(featureStream, src.featureStream);

      this.audioSelected = src.audioSelected;
      this.subtitleSelected = src.subtitleSelected;
      this.sceneSelected = src.sceneSelected;
      this.episodeSelected = src.episodeSelected;
      this.commentarySelected = src.commentarySelected;
      this.menuShown = src.menuShown;
    }
  }

}

//==============================================================================
// End of file ContentGroup.java
//==============================================================================
