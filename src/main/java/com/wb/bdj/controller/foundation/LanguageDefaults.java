/*
 * Chooses audio and subtitle streams for each playlist from the player's language preferences, and
 * keeps those choices consistent as streams are switched and as main movie, black title and
 * extra-content states are loaded and saved. The choices live in two places. One is the
 * ContentGroup of each state: baselineAudio/baselineSub, currentAudio/currentSub, and the side
 * slots type2Audio, type12Sub, type15Sub and imeSub. The other is each state's own feature audio
 * and subtitle; the main movie ones are reached through BdjStateManager's singleton.
 * initPlayerDefaults seeds the main movie groups, the load methods rebuild a group when a state is
 * entered, the set/change/apply methods record a switch, and the save methods read
 * JmfPlaybackController's live stream numbers back. Every stream lookup goes through
 * LanguageStreamFactory.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.BlackTitleState;
import com.wb.bdj.controller.fsm.ContentGroup;
import com.wb.bdj.controller.fsm.ECState;
import com.wb.bdj.controller.fsm.FocusPointState;
import com.wb.bdj.controller.fsm.HeaderTrailerState;
import com.wb.bdj.controller.fsm.ImeIntroState;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.info.AudioInfo;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.info.IntUtil;
import com.wb.bdj.info.LanguageChecker;
import com.wb.bdj.logging.Log;

import java.util.Iterator;

/**
 * All members are static and the class keeps no fields. Every value it reads or writes lives in
 * BdjStateManager's singleton, in ContentGroup objects, in the states' feature streams, or in
 * AudioInfo, DiscEnvironment and JmfPlaybackController.
 */
public class LanguageDefaults {

    /**
     * Last-resort subtitle choice shared by several methods below; it never returns null. It first
     * asks for a stream in the AudioInfo subtitle language, passing blnExtended through as the
     * factory's last argument, and marks that match off. If there is none, it takes subtitle
     * stream number 1. If that is missing too, it builds a new LanguageStreamObject(1, "eng").
     */
    public static LanguageStreamObject findStreamObject(int recPl, boolean blnExtended) {
        LanguageStreamObject streamObject
                = LanguageStreamFactory.selectStreamByLanguageAndIme(recPl,
                        AudioInfo.getSubtitleLanguage(), blnExtended);
        // Only the language match is forced off here; the stream 1 and built fallbacks are
        // returned without touching their on state.
        if (streamObject != null) {
            streamObject.setOn(false);
        } else {
            streamObject = LanguageStreamFactory.findSubtitleStream(recPl, 1);
            if (streamObject == null) {
                streamObject = new LanguageStreamObject(1, "eng");
            }
        }
        return streamObject;
    }

    /**
     * Seeds the ContentGroup of BdjStateManager's main movie state and the feature audio and
     * subtitle of every state in mainMovieStates. All main movie states are handled against that
     * one group. As a result, the group's currentAudio and currentSub end up describing a single
     * state: the last one iterated in the first branch, the first one iterated in the second.
     */
    public static void initPlayerDefaults() {
        ContentGroup group = ((BDJState) BdjStateManager.getInstance().
                mainMovieState).getGroup();
        // Per-state defaults are resolved only when there are several main movies and no episode
        // state. Otherwise one set of defaults is resolved for the primary main movie and copied
        // to every state.
        if (BdjStateManager.getInstance().multipleMainMovies
                && !BdjStateManager.getInstance().hasEpisodeState) {
            LanguageStreamObject[] streamDefaults;
            Iterator iterator = BdjStateManager.
                    getInstance().mainMovieStates.iterator();
            while (iterator.hasNext()) {
                MainMovieState mainMovieState = (MainMovieState) iterator.next();
                // A state keeps its existing feature streams only if both are set. If either is
                // missing, both are replaced together from its playlist's defaults.
                if (mainMovieState.getFeatureAudio() == null
                        || mainMovieState.getFeatureSub() == null) {
                    // A Japanese menu set uses the full rule table in resolveDefaultStreams; any
                    // other menu set uses the simpler language match in resolveFallbackStreams.
                    if ("jpn".equals(DiscEnvironment.loadedMenuSet)) {
                        streamDefaults
                                = resolveDefaultStreams(mainMovieState.
                                        getCurrentPlaylistId());
                    } else {
                        streamDefaults
                                = resolveFallbackStreams(mainMovieState.
                                        getCurrentPlaylistId());
                    }
                    // Both resolvers return a two-element array with audio at index 0 and subtitle
                    // at index 1.
                    mainMovieState.setFeatureAudio(streamDefaults[0]);
                    mainMovieState.setFeatureSub(streamDefaults[1]);
                }
                // An off subtitle, or one of type 13 or 17, is overwritten in place by the
                // subtitle the factory pairs with the feature audio, using a non-extended lookup.
                // When the factory finds nothing, the feature subtitle stays as it was. The same
                // test recurs in updateSubtitleSetting and applyForcedSubtitle.
                if (!mainMovieState.getFeatureSub().isOn()
                        || mainMovieState.getFeatureSub().isType13()
                        || mainMovieState.getFeatureSub().isType17()) {
                    LanguageStreamObject productionSub
                            = LanguageStreamFactory.
                            selectSubtitleForAudio(
                                    mainMovieState.getCurrentPlaylistId(),
                                    mainMovieState.getFeatureAudio(), false);
                    if (productionSub != null) {
                        mainMovieState.getFeatureSub().copyFrom(productionSub);
                    }
                }
                // The group gets new objects built from the feature streams, so later copyFrom
                // calls on group.currentAudio or currentSub change objects separate from the
                // state's own. Each pass overwrites them, so after the loop they reflect the last
                // state iterated.
                group.currentAudio = new LanguageStreamObject(
                        mainMovieState.getFeatureAudio());
                group.currentSub
                        = new LanguageStreamObject(
                                mainMovieState.getFeatureSub());
                Log.logError("",
                        "<<initPlayerDefaults: " + mainMovieState.getCurrentPlaylistId()
                        + ">> audio" + mainMovieState.getFeatureAudio().toString()
                        + " subtitle" + mainMovieState.getFeatureSub().toString());
            }
            // The audio baseline is always built from the AudioInfo audio language. On a Japanese
            // menu set the subtitle baseline is copied from group.currentSub, so it inherits the
            // last iterated state's subtitle. Other menu sets build it from the AudioInfo subtitle
            // language, with 11 as the second constructor argument.
            try {
                if ("jpn".equals(DiscEnvironment.loadedMenuSet)) {
                    group.baselineAudio
                            = new LanguageStreamObject(-1, 1, -1,
                                    AudioInfo.getAudioLanguage(), null, false);
                    group.baselineSub = new LanguageStreamObject(group.currentSub);
                } else {
                    group.baselineAudio
                            = new LanguageStreamObject(-1, 1, -1,
                                    AudioInfo.getAudioLanguage(), null, false);
                    group.baselineSub
                            = new LanguageStreamObject(-1, 11, -1,
                                    AudioInfo.getSubtitleLanguage(), null, false);
                }
            } catch (Exception e) {
                // Any exception while building the baselines is only logged at debug level, and
                // the group keeps whatever baselines it already held.
                Log.logDebug("",
                        "<<initPlayerDefaults.init()>> cannot copy default audio/sub"
                        + " to main movie content group's baseline");
            }
        } else {
            // In this branch the defaults always come from resolveDefaultStreams on the primary
            // main movie's current playlist, whatever the menu set. They become the group baseline
            // directly, without a copy.
            LanguageStreamObject[] streamDefaults
                    = resolveDefaultStreams(((BDJState) BdjStateManager.
                            getInstance().mainMovieState).getCurrentPlaylistId());
            try {
                group.baselineAudio = streamDefaults[0];
                group.baselineSub = streamDefaults[1];
            } catch (Exception e) {
                Log.logDebug("",
                        "<<initPlayerDefaults.init()>> cannot copy default audio/sub"
                        + " to main movie content group's baseline");
            }
            Iterator iterator = BdjStateManager.
                    getInstance().mainMovieStates.iterator();
            while (iterator.hasNext()) {
                MainMovieState mainMovieState = (MainMovieState) iterator.next();
                // States lacking either feature stream get their own copies of the baselines, so
                // editing one state's feature stream leaves the baseline and the other states
                // alone.
                if (mainMovieState.getFeatureAudio() == null
                        || mainMovieState.getFeatureSub() == null) {
                    mainMovieState.setFeatureAudio(
                            new LanguageStreamObject(group.baselineAudio));
                    mainMovieState.setFeatureSub(
                            new LanguageStreamObject(group.baselineSub));
                }
                if (!mainMovieState.getFeatureSub().isOn()
                        || mainMovieState.getFeatureSub().isType13()
                        || mainMovieState.getFeatureSub().isType17()) {
                    LanguageStreamObject productionSub
                            = LanguageStreamFactory.
                            selectSubtitleForAudio(
                                    mainMovieState.getCurrentPlaylistId(),
                                    mainMovieState.getFeatureAudio(), false);
                    if (productionSub != null) {
                        mainMovieState.getFeatureSub().copyFrom(productionSub);
                    }
                }
                // currentAudio and currentSub are each filled only while still null, independently
                // of each other. An existing value survives; otherwise the first state iterated
                // supplies it.
                if (group.currentAudio == null) {
                    group.currentAudio = new LanguageStreamObject(
                            mainMovieState.getFeatureAudio());
                }
                if (group.currentSub == null) {
                    group.currentSub
                            = new LanguageStreamObject(
                                    mainMovieState.getFeatureSub());
                    Log.logError("",
                            "<<initPlayerDefaults>> audio"
                            + mainMovieState.getFeatureAudio().toString()
                            + " subtitle" + mainMovieState.getFeatureSub().toString());
                }
            }
        }
    }

    /**
     * Resolves the default audio and subtitle for playlist recPl from the loaded menu set and the
     * AudioInfo preferences, returning fresh objects as [audio, subtitle]. selectedAudioStream and
     * selectedSubtitleStream start as placeholders and are filled by copyFrom in one branch below.
     * defaultAudio and defaultSub are only read for their stream number and language. Example:
     * Japanese menu set, audio "eng", subtitle "jpn" gives the audio numbered by defaultAudio and
     * the non-extended Japanese subtitle switched on, before the final getStreamType step.
     */
    public static LanguageStreamObject[] resolveDefaultStreams(int recPl) {
        LanguageStreamObject defaultAudio
                = new LanguageStreamObject(1, "eng");
        LanguageStreamObject defaultSub
                = new LanguageStreamObject(1, "eng");
        String audioLang = AudioInfo.getAudioLanguage();
        String subtitleLang = AudioInfo.getSubtitleLanguage();
        LanguageStreamObject selectedAudioStream
                = new LanguageStreamObject(-1, null);
        LanguageStreamObject selectedSubtitleStream
                = new LanguageStreamObject(-1, null);
        if ("jpn".equals(DiscEnvironment.loadedMenuSet)) { // Japanese disc
            if ("eng".equals(audioLang) || "NOT_SET".equals(audioLang)) { // English or unset audio
                // In the English-or-unset branch the audio is always the stream numbered by
                // defaultAudio, whatever else the playlist offers. The subtitle preference only
                // decides which subtitle is used and whether it is on.
                selectedAudioStream.copyFrom(
                        LanguageStreamFactory.findAudioStream(recPl,
                                defaultAudio.getStreamNum()));
                if ("jpn".equals(subtitleLang)) { // Japanese subtitle
                    selectedSubtitleStream.copyFrom(
                            LanguageStreamFactory.selectStreamByLanguageAndIme(recPl,
                                    "jpn", false));
                    // Only a Japanese subtitle preference switches the subtitle on in this branch.
                    // "eng" gives the English subtitle, off; any other preference still selects
                    // the Japanese subtitle but leaves it off.
                    selectedSubtitleStream.setOn(true);
                } else if ("eng".equals(subtitleLang)) { // English subtitle
                    selectedSubtitleStream.copyFrom(
                            LanguageStreamFactory.selectStreamByLanguageAndIme(recPl,
                                    "eng", false));
                    selectedSubtitleStream.setOn(false);
                } else { // other subtitle language
                    selectedSubtitleStream.copyFrom(
                            LanguageStreamFactory.selectStreamByLanguageAndIme(recPl,
                                    "jpn", false));
                    selectedSubtitleStream.setOn(false);
                }
            } else if ("jpn".equals(audioLang)) { // Japanese audio
                // The Japanese audio lookup is tried first. Only when the playlist has no Japanese
                // audio does the audio fall back to defaultAudio's language and a Japanese
                // subtitle get looked up.
                LanguageStreamObject japaneseAudio
                        = LanguageStreamFactory.
                        selectStreamByLanguage(recPl, "jpn");
                selectedAudioStream.copyFrom(japaneseAudio);
                LanguageStreamObject japaneseSub = null;
                if (japaneseAudio == null) {
                    selectedAudioStream.copyFrom(
                            LanguageStreamFactory.
                            selectStreamByLanguage(recPl, defaultAudio.getLanguage()));
                    japaneseSub
                            = LanguageStreamFactory.selectStreamByLanguageAndIme(recPl,
                                    "jpn", false);
                }
                // japaneseSub is set only on the no-Japanese-audio path, so the subtitle comes on
                // only when Japanese audio is missing and a Japanese subtitle exists. Example:
                // audio "jpn", subtitle "eng", on a playlist that has Japanese audio, gives
                // Japanese audio plus the English subtitle, off.
                if (japaneseSub != null) { // Japanese subtitle is available.
                    selectedSubtitleStream.copyFrom(
                            LanguageStreamFactory.selectStreamByLanguageAndIme(recPl,
                                    "jpn", false));
                    selectedSubtitleStream.setOn(true);
                } else if ("eng".equals(subtitleLang)) { // English subtitle
                    selectedSubtitleStream.copyFrom(
                            LanguageStreamFactory.selectStreamByLanguageAndIme(recPl,
                                    "eng", false));
                    selectedSubtitleStream.setOn(false);
                } else {
                    selectedSubtitleStream.copyFrom(
                            LanguageStreamFactory.selectStreamByLanguageAndIme(recPl,
                                    "jpn", false));
                    selectedSubtitleStream.setOn(false);
                }
            } else {
                // Any other audio preference keeps defaultAudio's stream number. The subtitle is
                // English and off for an "eng" subtitle preference, and Japanese and on otherwise.
                selectedAudioStream.copyFrom(
                        LanguageStreamFactory.findAudioStream(recPl,
                                defaultAudio.getStreamNum()));
                if ("eng".equals(subtitleLang)) { // English subtitle
                    selectedSubtitleStream.copyFrom(
                            LanguageStreamFactory.selectStreamByLanguageAndIme(recPl,
                                    "eng", false));
                    selectedSubtitleStream.setOn(false);
                } else {
                    selectedSubtitleStream.copyFrom(
                            LanguageStreamFactory.selectStreamByLanguageAndIme(recPl,
                                    "jpn", false));
                    selectedSubtitleStream.setOn(true);
                }
            }
        } else {
            // Outside a Japanese menu set, an unset preference is replaced by defaultAudio's or
            // defaultSub's language before any lookup.
            if ("NOT_SET".equals(audioLang)) {
                audioLang = defaultAudio.getLanguage();
            }
            if ("NOT_SET".equals(subtitleLang)) {
                subtitleLang = defaultSub.getLanguage();
            }
            LanguageStreamObject audioStream
                    = LanguageStreamFactory.selectStreamByLanguage(recPl, audioLang);

            // Ambiguous audio language?
            if (LanguageChecker.isAmbiguous(audioLang)) {
                // For a language that LanguageChecker reports as ambiguous, a positive value from
                // IntUtil.getGPR(3047) overrides the language match and is used directly as the
                // audio stream number. Zero or a negative value keeps the language match. Example:
                // a value of 3 selects findAudioStream(recPl, 3), which may itself be null.
                int audioNumber = IntUtil.getGPR(3047);
                if (audioNumber > 0) {
                    Log.logError("",
                            "ambiguous audio language " + audioLang + ", GPR3047="
                            + audioNumber);
                    audioStream
                            = LanguageStreamFactory.
                            findAudioStream(recPl, audioNumber);
                }
            }
            // Fallback order for audio: the match above, then the stream number that getStreamType
            // maps defaultAudio's language to, then defaultAudio's own stream number.
            if (audioStream != null) {
                selectedAudioStream.copyFrom(audioStream);
            } else if (LanguageStreamFactory.
                    getStreamType(defaultAudio.getLanguage()) != null) {
                selectedAudioStream.copyFrom(
                        LanguageStreamFactory.
                        findAudioStream(recPl,
                                LanguageStreamFactory.
                                getStreamType(defaultAudio.getLanguage()).intValue()));
            } else {
                selectedAudioStream.copyFrom(
                        LanguageStreamFactory.findAudioStream(recPl,
                                defaultAudio.getStreamNum()));
            }
            LanguageStreamObject subtitleStream
                    = LanguageStreamFactory.
                    selectStreamByLanguageAndIme(recPl, subtitleLang, false);
            // For an ambiguous subtitle language, the subtitle paired with audioStream is
            // preferred when one exists. That is audioStream as found above, before the audio
            // fallbacks were applied.
            if (LanguageChecker.isAmbiguous(subtitleLang)) {
                LanguageStreamObject ambiguousSub
                        = LanguageStreamFactory.
                        selectSubtitleForAudio(recPl, audioStream, false);
                if (ambiguousSub != null) {
                    subtitleStream = ambiguousSub;
                }
            }
            // A missing subtitle, or one of type 14, is swapped for the English subtitle. Either
            // way this branch always leaves the subtitle off.
            if (subtitleStream != null
                    && !subtitleStream.isType14()) {
                selectedSubtitleStream.copyFrom(subtitleStream);
                selectedSubtitleStream.setOn(false);
            } else {
                selectedSubtitleStream.copyFrom(
                        LanguageStreamFactory.
                        selectStreamByLanguageAndIme(recPl, "eng", false));
                selectedSubtitleStream.setOn(false);
            }
        }
        // Applies after both menu-set branches. When getStreamType maps the chosen audio's
        // language to a value, that Integer is used as a stream number and the audio is replaced
        // with that stream.
        if (LanguageStreamFactory.
                getStreamType(selectedAudioStream.getLanguage()) != null) {
            selectedAudioStream.copyFrom(
                    LanguageStreamFactory.
                    findAudioStream(recPl,
                            LanguageStreamFactory.
                            getStreamType(selectedAudioStream.getLanguage()).intValue()));
        }
        // Callers receive new objects built from the working placeholders, so they can store or
        // edit them freely.
        LanguageStreamObject[] streamDefaults
                = new LanguageStreamObject[2];
        streamDefaults[0] = new LanguageStreamObject(selectedAudioStream);
        streamDefaults[1] = new LanguageStreamObject(selectedSubtitleStream);
        return streamDefaults;
    }

    /**
     * Simpler default rule, used for non-Japanese menu sets by initPlayerDefaults. If the playlist
     * has audio in the preferred audio language, that audio is used with the preferred-language
     * subtitle turned off. Otherwise audio stream 1 is used with a subtitle in the preferred audio
     * language turned on. Example: preference "fra" with no French audio gives audio stream 1 plus
     * a French subtitle, on, if the playlist has one.
     */
    public static LanguageStreamObject[] resolveFallbackStreams(int recPl) {
        String audioLang = AudioInfo.getAudioLanguage();
        String subtitleLang = AudioInfo.getSubtitleLanguage();
        LanguageStreamObject[] streamDefaults
                = new LanguageStreamObject[2];
        LanguageStreamObject selectedSubtitleStream = null;
        LanguageStreamObject selectedAudioStream
                = LanguageStreamFactory.
                selectStreamByLanguage(recPl, audioLang);
        if (selectedAudioStream != null) {
            streamDefaults[0] = new LanguageStreamObject(selectedAudioStream);
            selectedSubtitleStream
                    = LanguageStreamFactory.
                    selectStreamByLanguageAndIme(recPl, subtitleLang, false);
            if (selectedSubtitleStream != null) {
                selectedSubtitleStream.setOn(false);
            }
        } else {
            // Here the audio is stored exactly as the factory returned it, not through the copy
            // constructor.
            streamDefaults[0]
                    = LanguageStreamFactory.
                    findAudioStream(recPl, 1);
            selectedSubtitleStream
                    = LanguageStreamFactory.
                    selectStreamByLanguageAndIme(recPl, audioLang, false);
            if (selectedSubtitleStream != null) {
                selectedSubtitleStream.setOn(true);
            }
        }
        // Whichever subtitle was found is copied. With none, findStreamObject supplies one, so
        // index 1 is never null.
        if (selectedSubtitleStream != null) {
            streamDefaults[1] = new LanguageStreamObject(selectedSubtitleStream);
        } else {
            streamDefaults[1] = findStreamObject(recPl, false);
        }
        return streamDefaults;
    }

    /**
     * Rebuilds a main movie state's feature streams and its group's current streams when the state
     * is loaded, then runs updateSubtitleSetting. Candidates are first gathered into locals and
     * then applied by priority. The local featureSub is filled from group.type2Audio, an audio
     * value, and only decides which audio becomes current.
     */
    public static void loadMainMovieSetting(MainMovieState mainMovieState) {
        ContentGroup group = mainMovieState.getGroup();
        LanguageStreamObject productionAudio = null;
        LanguageStreamObject productionSub = null;
        LanguageStreamObject productionCommentary = null;
        LanguageStreamObject featureSub = null;
        LanguageStreamObject featureForcedSub = null;
        LanguageStreamObject featureCommentarySub = null;
        // With several main movies the saved choices may come from another playlist, so each one
        // is matched onto this state's current playlist with selectMatchingStream.
        if (BdjStateManager.getInstance().multipleMainMovies) {
            // While settingsChanged is unset, the state's own feature streams are matched; once it
            // is set, the group baselines are matched instead. Both paths fall back to audio
            // stream 1 and to findStreamObject.
            if (!group.settingsChanged) {
                productionAudio
                        = LanguageStreamFactory.
                        selectMatchingStream(((BDJState) mainMovieState).
                                getCurrentPlaylistId(),
                                mainMovieState.getFeatureAudio());
                if (productionAudio == null) {
                    productionAudio
                            = LanguageStreamFactory.
                            findAudioStream(((BDJState) mainMovieState).
                                    getCurrentPlaylistId(), 1);
                }
                productionSub
                        = LanguageStreamFactory.
                        selectMatchingStream(((BDJState) mainMovieState).
                                getCurrentPlaylistId(),
                                mainMovieState.getFeatureSub());
                if (productionSub == null) {
                    productionSub
                            = findStreamObject(((BDJState) mainMovieState).
                                    getCurrentPlaylistId(),
                                    mainMovieState.isImeActive());
                }
            } else {
                productionAudio
                        = LanguageStreamFactory.
                        selectMatchingStream(((BDJState) mainMovieState).
                                getCurrentPlaylistId(), group.baselineAudio);
                if (productionAudio == null) {
                    productionAudio
                            = LanguageStreamFactory.
                            findAudioStream(((BDJState) mainMovieState).
                                    getCurrentPlaylistId(), 1);
                }
                productionSub
                        = LanguageStreamFactory.
                        selectMatchingStream(((BDJState) mainMovieState).
                                getCurrentPlaylistId(), group.baselineSub);
                if (productionSub == null) {
                    productionSub
                            = findStreamObject(((BDJState) mainMovieState).
                                    getCurrentPlaylistId(),
                                    mainMovieState.isImeActive());
                }
            }
            // A stored imeSub is carried over only when IME is active here and
            // group.imeSettingsChanged is set. When IME is active but that flag is unset,
            // productionCommentary is worked out later from the production subtitle.
            if (mainMovieState.isImeActive() && group.imeSettingsChanged) {
                productionCommentary
                        = LanguageStreamFactory.
                        selectMatchingStream(((BDJState) mainMovieState).
                                getCurrentPlaylistId(), group.imeSub);
                if (productionCommentary == null) {
                    productionCommentary
                            = findStreamObject(((BDJState) mainMovieState).
                                    getCurrentPlaylistId(), true);
                }
            }
            // type2Audio and type12Sub are reused only when they were recorded on this same
            // playlist, and type12Sub is looked at only while a type2Audio exists.
            if (group.type2Audio != null) {
                if (group.type2Audio.getPlaylistId() == ((BDJState) mainMovieState).
                        getCurrentPlaylistId()) {
                    featureSub = new LanguageStreamObject(group.type2Audio);
                }
                if (group.type12Sub != null
                        && group.type12Sub.getPlaylistId() == ((BDJState) mainMovieState).
                        getCurrentPlaylistId()) {
                    featureForcedSub = new LanguageStreamObject(group.type12Sub);
                }
            }
            // A type15Sub from another playlist is matched onto this one and may become null; one
            // from the same playlist is copied directly.
            if (group.type15Sub != null) {
                if (group.type15Sub.getPlaylistId() != ((BDJState) mainMovieState).
                        getCurrentPlaylistId()) {
                    featureCommentarySub
                            = LanguageStreamFactory.
                            selectMatchingStream(((BDJState) mainMovieState).
                                    getCurrentPlaylistId(), group.type15Sub);
                } else {
                    featureCommentarySub = new LanguageStreamObject(group.type15Sub);
                }
            }
        } else {
            // With a single main movie the group values already belong to this playlist, so they
            // are copied without matching.
            productionAudio = new LanguageStreamObject(group.baselineAudio);
            productionSub = new LanguageStreamObject(group.baselineSub);
            if (group.imeSettingsChanged
                    && group.imeSub != null) {
                productionCommentary = new LanguageStreamObject(group.imeSub);
            }
            if (group.type2Audio != null) {
                featureSub = new LanguageStreamObject(group.type2Audio);
            }
            if (group.type12Sub != null) {
                featureForcedSub = new LanguageStreamObject(group.type12Sub);
            }
            if (group.type15Sub != null) {
                featureCommentarySub = new LanguageStreamObject(group.type15Sub);
            }
        }
        // The state's feature audio and subtitle and the group's currentAudio and currentSub must
        // already exist, because values are copied into them rather than assigned.
        mainMovieState.getFeatureAudio().
                copyFrom(productionAudio);
        // The type2Audio copy becomes the current audio only when IME is inactive; the feature
        // audio always gets the production audio.
        if (!mainMovieState.isImeActive()
                && featureSub != null) {
            group.currentAudio.copyFrom(featureSub);
        } else {
            group.currentAudio.copyFrom(productionAudio);
        }
        if (mainMovieState.isImeActive()) {
            // With unchanged IME settings, the extended subtitle in the production subtitle's
            // language and locale is chosen and takes over its on state. If there is none, the
            // extended findStreamObject choice is used.
            if (!group.imeSettingsChanged) {
                productionCommentary
                        = LanguageStreamFactory.
                        selectSubtitleStream(((BDJState) mainMovieState).
                                getCurrentPlaylistId(),
                                productionSub.getLanguage(),
                                productionSub.getLocale(), true);
                if (productionCommentary != null) {
                    productionCommentary.setOn(productionSub.isOn());
                } else {
                    productionCommentary
                            = findStreamObject(((BDJState) mainMovieState).
                                    getCurrentPlaylistId(), true);
                }
            }
            // imeSub is created on first use and updated in place afterwards.
            if (group.imeSub == null) {
                group.imeSub = new LanguageStreamObject(productionCommentary);
            } else {
                group.imeSub.copyFrom(productionCommentary);
            }
            group.currentSub.copyFrom(productionCommentary);
        } else {
            // Without IME the priority is type15Sub, then type12Sub, then the production subtitle.
            // Only the last one writes the feature subtitle, so the side subtitles never overwrite
            // the state's stored choice here.
            if (featureCommentarySub != null) {
                group.currentSub.copyFrom(featureCommentarySub);
            } else if (featureForcedSub != null) {
                group.currentSub.copyFrom(featureForcedSub);
            } else if (featureSub != null) {
                group.currentSub.copyFrom(productionSub);
                mainMovieState.getFeatureSub().
                        copyFrom(productionSub);
            } else {
                group.currentSub.copyFrom(productionSub);
                mainMovieState.getFeatureSub().
                        copyFrom(productionSub);
            }
        }
        // This must run after currentSub is settled, because it reads group.currentSub to decide
        // whether a subtitle paired with the audio should replace it.
        updateSubtitleSetting(mainMovieState);
        Log.logError("", "<<" + mainMovieState.getId()
                + ":loadMainMovieSetting>> audio" + group.currentAudio.toString()
                + " subtitle" + group.currentSub.toString());
    }

    /**
     * When the group's current subtitle is off or of type 13 or 17, this looks up the subtitle the
     * factory pairs with the feature audio, using IME activity as the extended flag, and makes it
     * current. Without IME, a match switches the feature and baseline subtitles off, so the paired
     * subtitle lives only in currentSub; with IME, a match is also stored in imeSub. currentSub
     * and baselineSub must exist, and imeSub must exist whenever IME is active.
     */
    public static void updateSubtitleSetting(MainMovieState mainMovieState) {
        ContentGroup group = ((BDJState) mainMovieState).group;
        if (!group.currentSub.isOn()
                || group.currentSub.isType13() || group.currentSub.isType17()) {
            LanguageStreamObject productionSub
                    = LanguageStreamFactory.
                    selectSubtitleForAudio(((BDJState) mainMovieState).
                            getCurrentPlaylistId(),
                            mainMovieState.getFeatureAudio(),
                            mainMovieState.isImeActive());
            if (productionSub != null) {
                if (!mainMovieState.isImeActive()) {
                    mainMovieState.getFeatureSub().setOn(false);
                    group.baselineSub.setOn(false);
                } else {
                    group.imeSub.copyFrom(productionSub);
                }
                group.currentSub.copyFrom(productionSub);
            } else if (!mainMovieState.isImeActive()) {
                mainMovieState.getFeatureSub().setOn(false);
                group.currentSub.copyFrom(mainMovieState.getFeatureSub());
            } else {
                // IME with no paired subtitle: when appConfig.forcePipProductionSub is set and the
                // current audio is one of its pip streams, the extended subtitle in the feature
                // audio's language and locale is switched on. If that lookup succeeds, the
                // fallback below is skipped.
                productionSub = null;
                if (ApplicationController.appConfig.forcePipProductionSub
                        && ApplicationController.appConfig.
                        isPipAudioStream(group.currentAudio.getStreamNum())) {
                    productionSub
                            = LanguageStreamFactory.
                            selectSubtitleStream(((BDJState) mainMovieState).
                                    getCurrentPlaylistId(),
                                    mainMovieState.getFeatureAudio().
                                    getLanguage(),
                                    mainMovieState.getFeatureAudio().
                                    getLocale(), true);
                    if (productionSub != null) {
                        productionSub.setOn(true);
                        group.imeSub.copyFrom(productionSub);
                        group.currentSub.copyFrom(productionSub);
                    }
                }
                // Otherwise the extended subtitle in the feature subtitle's language is used,
                // switched off. If that is missing too, productionSub becomes group.currentSub
                // itself, so setOn(false) turns the current subtitle off directly and the later
                // copy into currentSub copies the object onto itself.
                if (productionSub == null) {
                    productionSub
                            = LanguageStreamFactory.
                            selectSubtitleStream(((BDJState) mainMovieState).
                                    getCurrentPlaylistId(),
                                    mainMovieState.getFeatureSub().
                                    getLanguage(),
                                    mainMovieState.getFeatureSub().
                                    getLocale(), true);
                    if (productionSub != null) {
                        productionSub.setOn(false);
                    } else {
                        productionSub = group.currentSub;
                        productionSub.setOn(false);
                    }
                }
                group.imeSub.copyFrom(productionSub);
                group.currentSub.copyFrom(productionSub);
            }
        }
    }

    /**
     * Records audio stream streamNum for a main movie state; a number not found on the current
     * playlist changes nothing. currentAudio takes the stream even when its number is unchanged,
     * and updateSubtitleSetting runs after any type 1 choice.
     */
    public static void setMainAudio(MainMovieState mainMovieState, int streamNum) {
        LanguageStreamObject productionAudio
                = LanguageStreamFactory.findAudioStream(((BDJState) mainMovieState).
                        getCurrentPlaylistId(), streamNum);
        if (productionAudio != null) {
            ContentGroup group = ((BDJState) mainMovieState).group;
            // audioChanged reflects only this call. settingsChanged is only ever raised here, and
            // no method in this class sets it back to false.
            group.audioChanged = group.currentAudio.getStreamNum() != streamNum;
            if (!group.settingsChanged) {
                group.settingsChanged = group.audioChanged;
            }
            group.currentAudio.copyFrom(productionAudio);
            // A type 1 stream becomes the baseline and feature audio. If a type2Audio was active
            // without IME, it and type12Sub are dropped, and the current subtitle returns to the
            // feature subtitle before the paired-subtitle check.
            if (group.currentAudio.isType1()) {
                group.baselineAudio.copyFrom(group.currentAudio);
                mainMovieState.getFeatureAudio().
                        copyFrom(group.currentAudio);
                if (group.type2Audio != null
                        && !mainMovieState.isImeActive()) {
                    group.type2Audio = null;
                    group.type12Sub = null;
                    group.currentSub.copyFrom(mainMovieState.getFeatureSub());
                }
                updateSubtitleSetting(mainMovieState);
            } else if (group.currentAudio.isType2()
                    && !mainMovieState.isImeActive()) {
                // A type 2 stream without IME is remembered only in type2Audio; the baseline and
                // feature audio keep their previous values.
                if (group.type2Audio != null) {
                    group.type2Audio.copyFrom(group.currentAudio);
                } else {
                    group.type2Audio = new LanguageStreamObject(group.currentAudio);
                }
            }
        }
    }

    /**
     * Like setMainAudio, but it acts only when streamNum differs from the current audio's number,
     * drops only type2Audio (leaving type12Sub), and never touches the subtitle. Example: with
     * current stream 2, a request for 2 sets audioChanged to false and copies nothing.
     */
    public static void changeMainAudio(MainMovieState mainMovieState, int streamNum) {
        LanguageStreamObject productionAudio
                = LanguageStreamFactory.
                findAudioStream(((BDJState) mainMovieState).
                        getCurrentPlaylistId(), streamNum);
        if (productionAudio != null) {
            ContentGroup group = ((BDJState) mainMovieState).group;
            group.audioChanged = group.currentAudio.getStreamNum() != streamNum;
            if (!group.settingsChanged) {
                group.settingsChanged = group.audioChanged;
            }
            if (group.audioChanged) {
                group.currentAudio.copyFrom(productionAudio);
                if (group.currentAudio.isType1()) {
                    mainMovieState.getFeatureAudio().copyFrom(group.currentAudio);
                    group.baselineAudio.copyFrom(group.currentAudio);
                    if (group.type2Audio != null
                            && !mainMovieState.isImeActive()) {
                        group.type2Audio = null;
                    }
                } else if (group.currentAudio.isType2()
                        && !mainMovieState.isImeActive()) {
                    if (group.type2Audio != null) {
                        group.type2Audio.copyFrom(group.currentAudio);
                    } else {
                        group.type2Audio = new LanguageStreamObject(group.currentAudio);
                    }
                }
            }
        }
    }

    /**
     * Changes the current subtitle stream of a main movie state.
     */
    public static void changeMainSubtitle(MainMovieState mainMovieState,
            int streamNum) {
        // Stream number 0 means switch off and is accepted even though no stream is found; a
        // positive number must exist on the playlist. A non-positive number that the factory does
        // find also takes the switch-off path below.
        LanguageStreamObject productionSub
                = LanguageStreamFactory.
                findSubtitleStream(((BDJState) mainMovieState).
                        getCurrentPlaylistId(), streamNum);
        if (productionSub != null || streamNum == 0) {
            ContentGroup group = mainMovieState.getGroup();
            // subtitleChanged is true when switching off an on subtitle that is not type 13, when
            // turning on while off, or when picking a different number while on. Example: current
            // subtitle on at stream 3; a request for 0 gives true, 3 gives false, and 4 gives
            // true.
            group.subtitleChanged = (streamNum == 0 && group.currentSub.isOn() && !group.currentSub.isType13())
                    || (streamNum > 0 && !group.currentSub.isOn())
                    || (group.currentSub.isOn() && group.currentSub.getStreamNum() != streamNum);
            if (!group.settingsChanged) {
                // Without IME a change raises settingsChanged. With IME it is tracked on
                // imeSubtitleChanged and imeSettingsChanged instead, where type 17 is exempt in
                // the switch-off case. imeSub must exist whenever IME is active.
                group.settingsChanged = (!mainMovieState.isImeActive() && group.subtitleChanged);
            }
            if (mainMovieState.isImeActive()) {
                group.imeSubtitleChanged = (streamNum == 0 && group.imeSub.isOn() && !group.imeSub.isType17())
                        || (streamNum > 0 && !group.imeSub.isOn())
                        || (group.imeSub.isOn() && group.imeSub.getStreamNum() != streamNum);
                if (!group.imeSettingsChanged) {
                    group.imeSettingsChanged = group.imeSubtitleChanged;
                }
            }
            // The chosen stream is switched on, made current, and routed by type. Types 11 or 14
            // become the baseline and feature subtitle and clear both side slots. Type 12 without
            // IME goes to type12Sub and type 15 to type15Sub, each clearing the other. Types 16 or
            // 18 go to imeSub. A type 12 stream with IME active falls through to the later checks.
            if (streamNum > 0) {
                productionSub.setOn(true);
                group.currentSub.copyFrom(productionSub);
                if (group.currentSub.isType11() || group.currentSub.isType14()) {
                    group.baselineSub.copyFrom(group.currentSub);
                    mainMovieState.getFeatureSub().
                            copyFrom(group.currentSub);
                    group.type12Sub = null;
                    group.type15Sub = null;
                } else if (group.currentSub.isType12()
                        && !mainMovieState.isImeActive()) {
                    group.type15Sub = null;
                    if (group.type12Sub == null) {
                        group.type12Sub = new LanguageStreamObject(group.currentSub);
                    } else {
                        group.type12Sub.copyFrom(group.currentSub);
                    }
                } else if (group.currentSub.isType15()) {
                    group.type12Sub = null;
                    if (group.type15Sub == null) {
                        group.type15Sub = new LanguageStreamObject(group.currentSub);
                    } else {
                        group.type15Sub.copyFrom(group.currentSub);
                    }
                } else if (group.currentSub.isType16() || group.currentSub.isType18()) {
                    if (group.imeSub == null) {
                        group.imeSub = new LanguageStreamObject(group.currentSub);
                    } else {
                        group.imeSub.copyFrom(group.currentSub);
                    }
                }
            } else {
                // Switching off turns off the current subtitle (and, without IME, the baseline)
                // and clears both side slots. updateSubtitleSetting then puts in a subtitle paired
                // with the audio, if one exists.
                if (!mainMovieState.isImeActive()) {
                    group.baselineSub.setOn(false);
                }
                group.currentSub.setOn(false);
                group.type12Sub = null;
                group.type15Sub = null;
                updateSubtitleSetting(mainMovieState);
            }
        }
    }

    /**
     * Variant of changeMainSubtitle. It acts only when the relevant change flag is set, counts
     * switching off any on subtitle as a change, reuses subtitleChanged as imeSubtitleChanged, and
     * also routes types 13 and 17. For a switch-off request it reads the stream actually playing
     * from JmfPlaybackController.subtitlingControl.
     */
    public static void applyMainSubtitle(MainMovieState mainMovieState,
            int streamNum) {
        LanguageStreamObject productionSub
                = LanguageStreamFactory.
                findSubtitleStream(((BDJState) mainMovieState).
                        getCurrentPlaylistId(), streamNum);
        if (productionSub != null || streamNum == 0) {
            ContentGroup group = mainMovieState.getGroup();
            group.subtitleChanged = (streamNum == 0 && group.currentSub.isOn())
                    || (streamNum > 0 && !group.currentSub.isOn())
                    || (group.currentSub.isOn() && group.currentSub.getStreamNum() != streamNum);
            if (!group.settingsChanged) {
                group.settingsChanged = (!mainMovieState.isImeActive() && group.subtitleChanged);
            }
            if (mainMovieState.isImeActive()) {
                group.imeSubtitleChanged = group.subtitleChanged;
                if (!group.imeSettingsChanged) {
                    group.imeSettingsChanged = group.imeSubtitleChanged;
                }
            }
            // Under IME, imeSubtitleChanged equals subtitleChanged here, so in both cases this
            // test reduces to subtitleChanged.
            if ((!mainMovieState.isImeActive() && group.subtitleChanged)
                    || (mainMovieState.isImeActive() && group.imeSubtitleChanged)) {
                if (streamNum > 0) {
                    productionSub.setOn(true);
                    group.currentSub.copyFrom(productionSub);
                    if (group.currentSub.isType11() || group.currentSub.isType14()) {
                        group.baselineSub.copyFrom(group.currentSub);
                        mainMovieState.getFeatureSub().
                                copyFrom(group.currentSub);
                        group.type12Sub = null;
                        group.type15Sub = null;
                    } else if (group.currentSub.isType12()) {
                        group.type15Sub = null;
                        if (group.type12Sub == null) {
                            group.type12Sub = new LanguageStreamObject(group.currentSub);
                        } else {
                            group.type12Sub.copyFrom(group.currentSub);
                        }
                    } else if (group.currentSub.isType15()) {
                        group.type12Sub = null;
                        if (group.type15Sub == null) {
                            group.type15Sub = new LanguageStreamObject(group.currentSub);
                        } else {
                            group.type15Sub.copyFrom(group.currentSub);
                        }
                    } else if (group.currentSub.isType16() || group.currentSub.isType18()) {
                        if (group.imeSub == null) {
                            group.imeSub = new LanguageStreamObject(group.currentSub);
                        } else {
                            group.imeSub.copyFrom(group.currentSub);
                        }
                    } else if (group.currentSub.isType13()) {
                        // A type 13 stream is compared, using LanguageStreamObject.equals, with
                        // the subtitle paired to the current audio. If they differ, it becomes the
                        // baseline and feature subtitle. If they match, it stays current, but the
                        // feature and baseline subtitles are switched off rather than storing it
                        // as a choice.
                        LanguageStreamObject productionProductionSub
                                = LanguageStreamFactory.
                                selectSubtitleForAudio(((BDJState) mainMovieState).
                                        getCurrentPlaylistId(), group.currentAudio,
                                        mainMovieState.isImeActive());
                        if (!group.currentSub.equals(productionProductionSub)) {
                            // Selected stream differs from the audio's default subtitle
                            group.baselineSub.copyFrom(group.currentSub);
                            mainMovieState.getFeatureSub().
                                    copyFrom(group.currentSub);
                            group.type12Sub = null;
                            group.type15Sub = null;
                        } else {
                            mainMovieState.getFeatureSub().
                                    setOn(false);
                            group.baselineSub.setOn(false);
                        }
                    } else if (group.currentSub.isType17()) {
                        // Type 17 is stored in imeSub, the same way as types 16 and 18.
                        if (group.imeSub == null) {
                            group.imeSub = new LanguageStreamObject(group.currentSub);
                        } else {
                            group.imeSub.copyFrom(group.currentSub);
                        }
                    }
                } else {
                    // Switch-off path: both side slots are cleared first, whatever the lookup
                    // below finds.
                    group.type12Sub = null;
                    group.type15Sub = null;
                    boolean blnUpdateSubtitle = false;
                    // The subtitle number the playback controller reports is used here, since
                    // streamNum is 0 or below on this path.
                    int subtitleNumber = JmfPlaybackController.subtitlingControl.
                            getCurrentStreamNumber();
                    LanguageStreamObject productionProductionSub
                            = LanguageStreamFactory.
                            findSubtitleStream(((BDJState) mainMovieState).
                                    getCurrentPlaylistId(), subtitleNumber);
                    if (productionProductionSub != null) {
                        productionProductionSub.setOn(false);
                        group.currentSub.copyFrom(productionProductionSub);
                        // For types 14 and 18, the stored settings are updated only when the
                        // stream differs from the subtitle paired with the current audio; any
                        // other type always updates. Example: a type 14 stream equal to the paired
                        // subtitle stays current, switched off, and the feature and baseline
                        // subtitles are left untouched.
                        if (productionProductionSub.isType14()) {
                            LanguageStreamObject productionProductionProductionSub
                                    = LanguageStreamFactory.
                                    selectSubtitleForAudio(((BDJState) mainMovieState).
                                            getCurrentPlaylistId(),
                                            group.currentAudio,
                                            mainMovieState.isImeActive());
                            if (!group.currentSub.equals(productionProductionProductionSub)) {
                                // Switched-off stream differs from the audio's default subtitle
                                blnUpdateSubtitle = true;
                            }
                        } else if (productionProductionSub.isType18()) {
                            LanguageStreamObject productionProductionProductionSub
                                    = LanguageStreamFactory.
                                    selectSubtitleForAudio(((BDJState) mainMovieState).
                                            getCurrentPlaylistId(),
                                            group.currentAudio,
                                            mainMovieState.isImeActive());
                            if (!group.currentSub.equals(productionProductionProductionSub)) {
                                // Switched-off stream differs from the audio's default subtitle
                                blnUpdateSubtitle = true;
                            }
                        } else {
                            blnUpdateSubtitle = true;
                        }
                        // Without IME, the update switches off the feature and baseline subtitles
                        // and shows the feature subtitle. With IME, it switches imeSub off and
                        // shows it, or creates imeSub from the current subtitle when it is
                        // missing.
                        if (blnUpdateSubtitle) {

                            if (!mainMovieState.isImeActive()) {
                                mainMovieState.getFeatureSub().
                                        setOn(false);
                                group.baselineSub.setOn(false);
                                group.currentSub.copyFrom(((BDJState) mainMovieState).
                                        getFeatureSub());
                            } else if (group.imeSub != null) {
                                group.imeSub.setOn(false);
                                group.currentSub.copyFrom(group.imeSub);
                            } else {
                                group.imeSub = new LanguageStreamObject(group.currentSub);
                            }
                        }
                    } else {
                        // If the playing number is not known to the factory, only this error is
                        // logged; the side slots stay cleared and the current subtitle is
                        // unchanged.
                        Log.logError("", "ERROR: subtitle " + subtitleNumber
                                + " is not specified in " + "language_streams.txt");
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the state's menu navigator reports an active menu. Otherwise it hands the
     * playback controller's two live stream numbers to the state: the audio control's number to
     * onDisplayChanged and the subtitle number to onAudioChanged.
     */
    public static void applyMenuStreams(MainMovieState mainMovieState) {
        if (!mainMovieState.getMenuNavigator().getMenuActive()) {
            mainMovieState.onDisplayChanged(JmfPlaybackController.
                    audioControl.getCurrentStreamNumber());
            mainMovieState.onAudioChanged(
                    JmfPlaybackController.getSubtitleStreamNumber());
        }
    }

    /**
     * Acts only when BdjStateManager reports dummyFeatureCreated. It fills the primary main movie
     * group's current streams from its baselines if either is missing, replacing both together.
     */
    public static void initBlackTitleStreams(BlackTitleState blackTitleState) {
        if (BdjStateManager.getInstance().dummyFeatureCreated) {
            ContentGroup group = ((BDJState) BdjStateManager.
                    getInstance().mainMovieState).getGroup();
            if (group.currentAudio == null || group.currentSub == null) {
                group.currentAudio = new LanguageStreamObject(group.baselineAudio);
                group.currentSub = new LanguageStreamObject(group.baselineSub);
            }
        }
    }

    /**
     * Builds an extra-content state's feature and current streams when it is loaded, then applies
     * the forced subtitle check. While settingsChanged is unset, defaults come from the main movie
     * group's baselines, except that header/trailer states use the AudioInfo preferences. Once it
     * is set, the state's own previous choices and type2Audio/type12Sub take precedence. The group
     * baselines are created here on first use.
     */
    public static void loadECSetting(ECState ecState) {
        ContentGroup group = ecState.getGroup();
        ContentGroup mainGroup = ((BDJState) BdjStateManager.
                getInstance().mainMovieState).getGroup();
        if (!group.settingsChanged) {
            LanguageStreamObject defaultAudio;
            // A header/trailer state uses the plain audio preference only while
            // IntUtil.getGPR(3047) is zero or negative. A positive value makes it follow the main
            // movie's baseline like other states.
            if (ecState instanceof HeaderTrailerState
                    && IntUtil.getGPR(3047) <= 0) {
                defaultAudio = new LanguageStreamObject(-1,
                        AudioInfo.getAudioLanguage());
            } else {
                defaultAudio = mainGroup.baselineAudio;
            }
            String defaultLanguage;
            // The header/trailer default subtitle language is "jpn" on a Japanese menu set and the
            // subtitle preference otherwise.
            if ("jpn".equals(DiscEnvironment.loadedMenuSet)) {
                defaultLanguage = "jpn";
            } else {
                defaultLanguage = AudioInfo.getSubtitleLanguage();
            }
            LanguageStreamObject defaultSub;
            if (ecState instanceof HeaderTrailerState) {
                defaultSub = new LanguageStreamObject(-1, 11, -1,
                        defaultLanguage, null, true);
            } else {
                defaultSub = mainGroup.baselineSub;
            }
            // Baselines are created on first load and updated in place later. defaultAudio and
            // defaultSub may be the main group's own objects, so they are copied into this group,
            // never stored.
            if (group.baselineAudio == null) {
                group.baselineAudio = new LanguageStreamObject(defaultAudio);
            } else {
                group.baselineAudio.copyFrom(defaultAudio);
            }
            if (group.baselineSub == null) {
                group.baselineSub = new LanguageStreamObject(defaultSub);
            } else {
                group.baselineSub.copyFrom(defaultSub);
            }
            LanguageStreamObject productionAudio = null;
            LanguageStreamObject productionSub = null;
            // New streams are picked only when the state has no feature audio. Otherwise the
            // existing feature streams are kept and simply become the baseline and current below.
            if (ecState.getFeatureAudio() == null) {
                LanguageStreamObject productionCommentary;
                // A type2Audio carries over when this playlist has a commentary counterpart for
                // it. type12Sub is then replaced by its counterpart on this playlist, which may be
                // null; with none, the baseline subtitle is used, switched off.
                if (group.type2Audio != null
                        && (productionCommentary
                        = LanguageStreamFactory.
                        selectCommentaryStream(((BDJState) ecState).
                                getCurrentPlaylistId(), group.type2Audio)) != null) {
                    ecState.setFeatureAudio(new LanguageStreamObject(
                            productionCommentary));
                    group.type12Sub = LanguageStreamFactory.
                            selectSubtitleCommentary(((BDJState) ecState).
                                    getCurrentPlaylistId(), group.type12Sub);
                    if (group.type12Sub != null) {
                        ecState.setFeatureSub(new LanguageStreamObject(
                                group.type12Sub));
                    } else {
                        ecState.setFeatureSub(new LanguageStreamObject(
                                group.baselineSub));
                        ecState.getFeatureSub().setOn(false);
                    }
                } else {
                    // Otherwise the audio is matched to the baseline audio. A subtitle is searched
                    // only when no feature subtitle exists yet. It is on only when the baseline
                    // subtitle is type 11 or 14 and on, except on a header/trailer state whose
                    // audio language equals the subtitle's. Example: a type 11 English baseline
                    // that is on, with English audio in a header/trailer, gives the English
                    // subtitle switched off.
                    productionAudio = LanguageStreamFactory.
                            selectAudioStream(((BDJState) ecState).
                                    getCurrentPlaylistId(), group.baselineAudio);
                    if (productionAudio != null) {
                        ecState.setFeatureAudio(
                                new LanguageStreamObject(productionAudio));
                        // No subtitle chosen yet
                        if (ecState.getFeatureSub() == null) {
                            productionSub = LanguageStreamFactory.
                                    selectSubtitleProduction(((BDJState) ecState).
                                            getCurrentPlaylistId(),
                                            group.baselineSub);
                            if (productionSub != null) {
                                if ((group.baselineSub.isType11() || group.baselineSub.isType14())
                                        && group.baselineSub.isOn()) {
                                    if (ecState instanceof HeaderTrailerState
                                            && ecState.getFeatureAudio().
                                            getLanguage().equals(
                                                    productionSub.getLanguage())) {
                                        productionSub.setOn(false);
                                    } else {
                                        productionSub.setOn(true);
                                    }
                                } else {
                                    productionSub.setOn(false);
                                }
                            }
                        }
                    } else {
                        // Without a baseline audio match, audio stream 1 is used. The subtitle is
                        // then found by the baseline audio first (on), then as a Japanese subtitle
                        // on a Japanese menu set (on), then from the baseline subtitle using the
                        // same on rule as above.
                        ecState.setFeatureAudio(
                                LanguageStreamFactory.
                                findAudioStream(((BDJState) ecState).
                                getCurrentPlaylistId(), 1));
                        // No subtitle chosen yet
                        if (ecState.getFeatureSub() == null) {
                            productionSub = LanguageStreamFactory.
                                    selectSubtitleProduction(((BDJState) ecState).
                                            getCurrentPlaylistId(),
                                            group.baselineAudio);
                            if (productionSub != null) {
                                productionSub.setOn(true);
                            } else if ("jpn".equals(DiscEnvironment.loadedMenuSet)) {
                                productionSub
                                        = LanguageStreamFactory.
                                        selectStreamByLanguageAndIme(((BDJState) ecState).
                                                getCurrentPlaylistId(),
                                                "jpn", false);
                                if (productionSub != null) {
                                    productionSub.setOn(true);
                                }
                            } else if (group.baselineSub != null) {
                                productionSub = LanguageStreamFactory.
                                        selectSubtitleProduction(((BDJState) ecState).
                                                getCurrentPlaylistId(),
                                                group.baselineSub);
                                if (productionSub != null && group.baselineSub.isOn()) {
                                    if (ecState instanceof HeaderTrailerState
                                            && ecState.getFeatureAudio().
                                            getLanguage().equals(
                                                    productionSub.getLanguage())) {
                                        productionSub.setOn(false);
                                    } else {
                                        productionSub.setOn(true);
                                    }
                                }
                            }
                        }
                    }
                    // When no subtitle was picked, including when a feature subtitle already
                    // existed and the search was skipped, the feature subtitle is set to
                    // findStreamObject's choice for this playlist.
                    if (productionSub != null) {
                        ecState.setFeatureSub(
                                new LanguageStreamObject(productionSub));
                    } else {
                        ecState.setFeatureSub(
                                findStreamObject(((BDJState) ecState).
                                getCurrentPlaylistId(),
                                ecState.isImeActive()));
                    }
                }
            }
            // The chosen streams are copied into the group baseline in place, and the current
            // streams get separate copies.
            group.baselineAudio.copyFrom(ecState.getFeatureAudio());
            group.baselineSub.copyFrom(ecState.getFeatureSub());
            group.currentAudio
                    = new LanguageStreamObject(ecState.getFeatureAudio());
            group.currentSub
                    = new LanguageStreamObject(ecState.getFeatureSub());
        } else {
            // With settingsChanged set, the audio comes from type2Audio's commentary counterpart
            // when a type2Audio exists, even if that lookup gives null. Otherwise it is the
            // existing feature audio, else the baseline match, else stream 1.
            LanguageStreamObject productionAudio = null;
            LanguageStreamObject productionSub = null;
            if (group.type2Audio != null) {
                productionAudio
                        = LanguageStreamFactory.
                        selectCommentaryStream(((BDJState) ecState).
                                getCurrentPlaylistId(), group.type2Audio);
            } else if (ecState.getFeatureAudio() != null) {
                productionAudio = ecState.getFeatureAudio();
            } else {
                productionAudio
                        = LanguageStreamFactory.
                        selectAudioStream(((BDJState) ecState).
                                getCurrentPlaylistId(), group.baselineAudio);
                if (productionAudio == null) {
                    productionAudio
                            = LanguageStreamFactory.
                            findAudioStream(((BDJState) ecState).
                                    getCurrentPlaylistId(), 1);
                }
            }
            // The subtitle is type12Sub's commentary counterpart when type12Sub exists. Otherwise
            // it is the existing feature subtitle, else the baseline match, else
            // findStreamObject's choice, but only when its getType() is positive. Example: a
            // fallback of type 0 leaves the subtitle null.
            if (group.type12Sub != null) {
                productionSub = LanguageStreamFactory.
                        selectSubtitleCommentary(((BDJState) ecState).
                                getCurrentPlaylistId(), group.type12Sub);
            } else {
                if (ecState.getFeatureSub() != null) {
                    productionSub = ecState.getFeatureSub();
                } else {
                    productionSub
                            = LanguageStreamFactory.
                            selectSubtitleProduction(((BDJState) ecState).
                                    getCurrentPlaylistId(), group.baselineSub);
                    if (productionSub == null) {
                        LanguageStreamObject fallbackSub = findStreamObject(((BDJState) ecState).
                                getCurrentPlaylistId(), false);
                        if (fallbackSub.getType() > 0) {
                            productionSub = fallbackSub;
                        }
                    }
                }
            }
            // A null choice leaves the feature stream as it was and sets the group's current
            // stream to null, which the save methods test for.
            if (productionAudio != null) {
                ecState.setFeatureAudio(
                        new LanguageStreamObject(productionAudio));
                group.currentAudio = new LanguageStreamObject(productionAudio);
            } else {
                group.currentAudio = null;
            }
            if (productionSub != null) {
                ecState.setFeatureSub(
                        new LanguageStreamObject(productionSub));
                group.currentSub = new LanguageStreamObject(productionSub);
            } else {
                group.currentSub = null;
            }
        }
        // The forced check runs only when both current streams are present. It runs with pip
        // disabled, so it can only swap in the subtitle paired with the audio.
        if (group.currentAudio != null && group.currentSub != null) {
            applyForcedSubtitle(group.currentSub,
                    ecState.getCurrentPlaylistId(),
                    group.currentAudio, ecState.isImeActive(), false);
        }
        Log.logError("",
                "<<" + ecState.getId()
                + ":loadECSetting>> audio"
                + (group.currentAudio != null ? group.currentAudio.toString() : "")
                + " subtitle"
                + (group.currentSub != null ? group.currentSub.toString() : ""));
    }

    /**
     * Records audio stream streamNum for an extra-content state when it exists on the playlist.
     * With no current audio, audioChanged is false and nothing changes. A different number updates
     * the baseline, feature and current audio and drops type2Audio; baselineAudio and the feature
     * audio must exist.
     */
    public static void setECAudio(ECState ecState, int streamNum) {
        LanguageStreamObject productionAudio
                = LanguageStreamFactory.findAudioStream(((BDJState) ecState).
                        getCurrentPlaylistId(), streamNum);
        if (productionAudio != null) {
            ContentGroup group = ((BDJState) ecState).group;
            group.audioChanged = group.currentAudio != null && group.currentAudio.getStreamNum() != streamNum;
            if (!group.settingsChanged) {
                group.settingsChanged = group.audioChanged;
            }
            if (group.audioChanged) {
                group.baselineAudio.copyFrom(productionAudio);
                ecState.getFeatureAudio().
                        copyFrom(productionAudio);
                group.currentAudio.copyFrom(productionAudio);
                group.type2Audio = null;
            }
        }
    }

    public static void setECSubtitle(ECState ecState, int streamNum) {
        LanguageStreamObject productionSub
                = LanguageStreamFactory.
                findSubtitleStream(ecState.getCurrentPlaylistId(),
                        streamNum);
        ContentGroup group = ecState.getGroup();
        // Nothing happens without a current subtitle, or when the number is neither 0 nor found on
        // the playlist.
        if (group.currentSub != null && (productionSub != null || streamNum == 0)) {
            // Same change test as in applyMainSubtitle: switching off any on subtitle, turning on
            // while off, or a different number while on. Only subtitleChanged gates the update;
            // the IME flags are just recorded, and imeSub must exist whenever IME is active.
            group.subtitleChanged = (streamNum == 0 && group.currentSub.isOn())
                    || (streamNum > 0 && !group.currentSub.isOn())
                    || (group.currentSub.isOn() && group.currentSub.getStreamNum() != streamNum);
            if (!group.settingsChanged) {
                group.settingsChanged = (!ecState.isImeActive() && group.subtitleChanged);
            }
            if (ecState.isImeActive()) {
                group.imeSubtitleChanged = (streamNum == 0 && group.imeSub.isOn())
                        || (streamNum > 0 && !group.imeSub.isOn())
                        || (group.imeSub.isOn() && group.imeSub.getStreamNum() != streamNum);
                if (!group.imeSettingsChanged) {
                    group.imeSettingsChanged = group.imeSubtitleChanged;
                }
            }
            if (group.subtitleChanged) {
                if (streamNum > 0) {
                    productionSub.setOn(true);
                    group.currentSub.copyFrom(productionSub);
                    // Types 11 and 14 become the baseline and feature subtitle. Type 13 does too,
                    // but only when it differs from the subtitle paired with the current audio;
                    // otherwise the baseline and feature subtitles are switched off. Any other
                    // type changes only currentSub.
                    if (group.currentSub.isType11() || group.currentSub.isType14()) {
                        group.baselineSub.copyFrom(productionSub);
                        ecState.getFeatureSub().
                                copyFrom(productionSub);
                    } else if (group.currentSub.isType13()) {
                        LanguageStreamObject ecProductionSub
                                = LanguageStreamFactory.
                                selectSubtitleForAudio(((BDJState) ecState).
                                        getCurrentPlaylistId(),
                                        group.currentAudio,
                                        ecState.isImeActive());
                        if (!group.currentSub.equals(ecProductionSub)) {
                            // Selected stream differs from the audio's default subtitle
                            group.baselineSub.copyFrom(productionSub);
                            ecState.getFeatureSub().
                                    copyFrom(productionSub);
                        } else {
                            group.baselineSub.setOn(false);
                            ecState.getFeatureSub().
                                    setOn(false);
                        }
                    }
                } else {
                    // Switching off puts findStreamObject's choice into the baseline, feature and
                    // current subtitle. The result may be the preference-language stream marked
                    // off or one of its fallbacks.
                    productionSub
                            = findStreamObject(((BDJState) ecState).
                                    getCurrentPlaylistId(), false);
                    group.baselineSub.copyFrom(productionSub);
                    ecState.getFeatureSub().
                            copyFrom(productionSub);
                    group.currentSub.copyFrom(productionSub);
                }
                // Any real change drops type12Sub.
                group.type12Sub = null;
            }
        }
    }

    /**
     * Runs before an extra-content state is left, and only when both of its feature streams exist.
     * It records the audio and subtitle numbers JmfPlaybackController reports through setECAudio
     * and setECSubtitle. It then clears the feature and current streams, so the next loadECSetting
     * rebuilds them from the group baselines and flags.
     */
    public static void saveECSetting(ECState ecState) {
        ContentGroup group = ecState.getGroup();
        if ((ecState.getFeatureAudio() != null
                && ecState.getFeatureSub() != null)) {
            int audioNumber = JmfPlaybackController.audioControl.
                    getCurrentStreamNumber();
            if (group.currentAudio != null) {
                setECAudio(ecState, audioNumber);
            }
            int subtitleNumber = JmfPlaybackController.getSubtitleStreamNumber();
            // A positive subtitle number is passed even without a current subtitle, but
            // setECSubtitle returns early in that case.
            if (group.currentSub != null || subtitleNumber > 0) {
                setECSubtitle(ecState, subtitleNumber);
            }
            Log.logError("", "<<" + ecState.getId()
                    + ":saveECSetting>> settingsChanged = " + group.settingsChanged);
            Log.logError("", "<<" + ecState.getId()
                    + ":saveECSetting>> audio" + group.baselineAudio.toString()
                    + " subtitle" + group.baselineSub.toString());
            ecState.setFeatureAudio(null);
            ecState.setFeatureSub(null);
            group.currentAudio = null;
            group.currentSub = null;
        }
    }

    /**
     * Runs the paired-subtitle check on subtitleObject in place: when it is off or of type 13 or
     * 17, the subtitle the factory pairs with audioObject replaces it. A second lookup is tried
     * only with blnForcePip, appConfig.forcePipProductionSub and a pip audio stream: a subtitle in
     * the audio's language and locale, switched on. Otherwise subtitleObject is left as it was.
     */
    private static void applyForcedSubtitle(LanguageStreamObject subtitleObject,
            int recPl,
            LanguageStreamObject audioObject,
            boolean blnExtended,
            boolean blnForcePip) {
        if (!subtitleObject.isOn()
                || subtitleObject.isType13()
                || subtitleObject.isType17()) {
            LanguageStreamObject productionSub
                    = LanguageStreamFactory.
                    selectSubtitleForAudio(recPl,
                            audioObject,
                            blnExtended);
            if (productionSub != null) {
                subtitleObject.copyFrom(productionSub);
            } else if (blnForcePip
                    && ApplicationController.appConfig.forcePipProductionSub
                    && ApplicationController.appConfig.
                    isPipAudioStream(audioObject.getStreamNum())) {
                // Find a production subtitle.
                productionSub
                        = LanguageStreamFactory.
                        selectSubtitleStream(recPl,
                                audioObject.getLanguage(),
                                audioObject.getLocale(), false);
                if (productionSub != null) {
                    productionSub.setOn(true);
                    subtitleObject.copyFrom(productionSub);
                }
            }
        }
    }

    /**
     * Loads a focus point or IME intro state against nextState's group. Audio is stream 1 whenever
     * that stream exists. While neither this group's settingsChanged nor the main group's
     * imeSettingsChanged is set, the subtitle follows the main group's imeSub (focus point) or
     * baselineSub (IME intro). After that, it follows the main group's imeSub.
     */
    public static void loadImeIntroSetting(ECState ecState) {
        ContentGroup group = ecState.getGroup();
        ContentGroup mainGroup
                = ((BDJState) ecState).nextState.getGroup();
        if (!group.settingsChanged && !mainGroup.imeSettingsChanged) {
            LanguageStreamObject productionAudio
                    = LanguageStreamFactory.
                    findAudioStream(ecState.getCurrentPlaylistId(), 1);
            if (productionAudio != null) {
                ecState.setFeatureAudio(productionAudio);
            }
            LanguageStreamObject productionSub = null;
            if (ecState instanceof FocusPointState) {
                // A focus point reuses imeSub only when it is on or of type 14. Otherwise, or when
                // nothing matches, findStreamObject's non-extended choice is used, and no forced
                // check is applied.
                if (mainGroup.imeSub != null
                        && (mainGroup.imeSub.isOn() || mainGroup.imeSub.isType14())) {
                    productionSub
                            = LanguageStreamFactory.selectSubtitleProduction(((BDJState) ecState).
                                    getCurrentPlaylistId(), mainGroup.imeSub);
                }
                if (productionSub == null) {
                    productionSub = findStreamObject(((BDJState) ecState).
                            getCurrentPlaylistId(), false);
                }
            } else if (ecState instanceof ImeIntroState) {
                // An IME intro takes the subtitle in the main baseline's language and locale,
                // together with its on state. It then runs the forced check with pip allowed,
                // against nextState's feature audio.
                productionSub = LanguageStreamFactory.
                        selectSubtitleStream(ecState.getCurrentPlaylistId(),
                                mainGroup.baselineSub.getLanguage(),
                                mainGroup.baselineSub.getLocale(), false);
                if (productionSub != null) {
                    productionSub.setOn(mainGroup.baselineSub.isOn());
                } else {
                    productionSub = findStreamObject(((BDJState) ecState).
                            getCurrentPlaylistId(), false);
                }
                applyForcedSubtitle(productionSub,
                        ecState.getCurrentPlaylistId(),
                        ((BDJState) ecState).nextState.getFeatureAudio(),
                        false,
                        true);
            }
            ecState.setFeatureSub(productionSub);
        } else {
            // Either flag being set raises both, so this group and the main group stay in the
            // changed state from here on. mainGroup.imeSub must exist on this path.
            mainGroup.imeSettingsChanged = true;
            group.settingsChanged = true;
            LanguageStreamObject productionAudio
                    = LanguageStreamFactory.
                    findAudioStream(ecState.getCurrentPlaylistId(), 1);
            if (productionAudio != null) {
                ecState.setFeatureAudio(productionAudio);
            }
            LanguageStreamObject productionSub
                    = LanguageStreamFactory.
                    selectSubtitleStream(ecState.getCurrentPlaylistId(),
                            mainGroup.imeSub.getLanguage(),
                            mainGroup.imeSub.getLocale(),
                            false);
            if (productionSub != null) {
                // A type 17 imeSub is carried over switched off, even if it was on.
                productionSub.setOn(mainGroup.imeSub.isOn()
                        && !mainGroup.imeSub.isType17());
            } else {
                productionSub = findStreamObject(((BDJState) ecState).
                        getCurrentPlaylistId(), false);
            }
            applyForcedSubtitle(productionSub,
                    ecState.getCurrentPlaylistId(),
                    ((BDJState) ecState).nextState.getFeatureAudio(),
                    false,
                    true);
            ecState.setFeatureSub(productionSub);
        }
        // Baselines are created on first load and updated in place afterwards; the current streams
        // are always fresh copies.
        if (group.baselineAudio == null) {
            group.baselineAudio = new LanguageStreamObject(
                    ecState.getFeatureAudio());
        } else {
            group.baselineAudio.copyFrom(ecState.getFeatureAudio());
        }
        if (group.baselineSub == null) {
            group.baselineSub = new LanguageStreamObject(
                    ecState.getFeatureSub());
        } else {
            group.baselineSub.copyFrom(ecState.getFeatureSub());
        }
        group.currentAudio = new LanguageStreamObject(
                ecState.getFeatureAudio());
        group.currentSub = new LanguageStreamObject(
                ecState.getFeatureSub());
        Log.logError("",
                "<<" + ecState.getId()
                + ":loadImeIntroSetting>> audio"
                + (group.currentAudio != null ? group.currentAudio.toString() : "")
                + " subtitle"
                + (group.currentSub != null ? group.currentSub.toString() : ""));
    }

    /**
     * Saving variant for an extra-content state whose changes also flow into nextState's group. It
     * records the live stream numbers through setECAudio and setECSubtitle, clearing each current
     * stream once it is recorded. When the group's settings have changed, the state's subtitle
     * language is carried into nextState as an extended subtitle stored in its imeSub.
     */
    public static void saveInFeatureECSetting(ECState ecState) {
        ContentGroup group = ecState.getGroup();
        if ((ecState.getFeatureAudio() != null
                && ecState.getFeatureSub() != null)) {
            int audioNumber
                    = JmfPlaybackController.audioControl.getCurrentStreamNumber();
            if (group.currentAudio != null) {
                setECAudio(ecState, audioNumber);
                group.currentAudio = null;
            }
            int subtitleNumber = JmfPlaybackController.getSubtitleStreamNumber();
            if (group.currentSub != null || subtitleNumber > 0) {
                setECSubtitle(ecState, subtitleNumber);
                group.currentSub = null;
                // settingsChanged is tested after setECSubtitle, so a change recorded by this save
                // counts. It may also be left set from earlier calls, since nothing here clears
                // it.
                if (group.settingsChanged) {
                    ContentGroup inFeatureGroup
                            = ((BDJState) ecState).nextState.getGroup();
                    // Raising imeSettingsChanged on the next state's group is what makes
                    // loadMainMovieSetting reuse the imeSub stored below instead of deriving a new
                    // one.
                    inFeatureGroup.imeSettingsChanged = true;
                    LanguageStreamObject productionSub
                            = LanguageStreamFactory.
                            selectSubtitleStream(((BDJState) ecState).
                                    nextState.getCurrentPlaylistId(),
                                    ecState.getFeatureSub().getLanguage(),
                                    ecState.getFeatureSub().getLocale(),
                                    true);
                    if (productionSub != null) {
                        productionSub.setOn(ecState.getFeatureSub().isOn());
                    } else {
                        productionSub
                                = findStreamObject(((BDJState) ecState).
                                        nextState.getCurrentPlaylistId(), true);
                    }
                    // The forced check uses nextState's feature audio, with the extended lookup
                    // and pip allowed.
                    applyForcedSubtitle(productionSub,
                            ((BDJState) ecState).nextState.getCurrentPlaylistId(),
                            ((BDJState) ecState).nextState.getFeatureAudio(),
                            true,
                            true);
                    if (inFeatureGroup.imeSub == null) {
                        inFeatureGroup.imeSub = new LanguageStreamObject(productionSub);
                    } else {
                        inFeatureGroup.imeSub.copyFrom(productionSub);
                    }
                }
            }
            Log.logError("", "<<" + ecState.getId()
                    + ":saveInFeatureECSetting>> settingsChanged = " + group.settingsChanged);
            Log.logError("", "<<" + ecState.getId()
                    + ":saveInFeatureECSetting>> audio"
                    + ecState.getFeatureAudio().toString()
                    + " subtitle" + ecState.getFeatureSub().toString());
            // Only the feature streams are cleared here; a current stream that was not recorded
            // above stays as it is.
            ecState.setFeatureAudio(null);
            ecState.setFeatureSub(null);
        }
    }

    /**
     * Returns a new audio object describing a state's audio. For a main movie state, the source is
     * the group's current audio when it is BdjStateManager's current state, the baseline when
     * dummyFeatureCreated is set, and otherwise type2Audio if set, else the feature audio. Any
     * other state gets LanguageStreamObject(1, "eng") unchanged.
     */
    public static LanguageStreamObject buildAudioStream(BDJState state) {
        ContentGroup group = state.getGroup();
        LanguageStreamObject engAudio
                = new LanguageStreamObject(1, "eng");
        if (state instanceof MainMovieState) {
            if (BdjStateManager.getInstance().getCurrentState() == state) {
                engAudio.copyFrom(group.currentAudio);
            } else if (BdjStateManager.getInstance().dummyFeatureCreated) {
                engAudio.copyFrom(group.baselineAudio);
            } else {
                engAudio.copyFrom((group.type2Audio != null)
                        ? group.type2Audio : state.getFeatureAudio());
            }
        } else if (state instanceof ImeIntroState) {
        }
        return engAudio;
    }

    /**
     * Same pattern for subtitles. For a main movie state that is neither current nor covered by
     * dummyFeatureCreated, the priority is imeSub when IME is active, then type12Sub, then
     * type15Sub, then the feature subtitle. Other states get LanguageStreamObject(1, "eng").
     */
    public static LanguageStreamObject buildSubtitleStream(BDJState state) {
        ContentGroup group = state.getGroup();
        LanguageStreamObject engSub
                = new LanguageStreamObject(1, "eng");
        if (state instanceof MainMovieState) {
            if (BdjStateManager.getInstance().getCurrentState() == state) {
                engSub.copyFrom(group.currentSub);
            } else if (BdjStateManager.getInstance().dummyFeatureCreated) {
                engSub.copyFrom(group.baselineSub);
            } else if (state.isImeActive() && group.imeSub != null) {
                engSub.copyFrom(group.imeSub);
            } else if (group.type12Sub != null) {
                engSub.copyFrom(group.type12Sub);
            } else if (group.type15Sub != null) {
                engSub.copyFrom(group.type15Sub);
            } else {
                engSub.copyFrom(state.getFeatureSub());
            }
        } else if (state instanceof ImeIntroState) {
        }
        return engSub;
    }

    /**
     * Copies the current streams of state's group onto every other main movie state, matched to
     * each one's current playlist with selectMatchingStream. It falls back to audio stream 1 and
     * to findStreamObject. The comparison is by identity, so only the very object passed in is
     * skipped; the group's currentAudio and currentSub must exist.
     */
    public static void propagateStreamSettings(BDJState state) {
        ContentGroup group = state.getGroup();
        LanguageStreamObject productionAudio;
        LanguageStreamObject productionSub;
        Iterator iterator = BdjStateManager.
                getInstance().mainMovieStates.iterator();
        while (iterator.hasNext()) {
            MainMovieState mainMovieState = (MainMovieState) iterator.next();
            if (mainMovieState != state) {
                // With an episode state present, states whose disc needs switching according to
                // DiscSetInfo are left untouched.
                if (BdjStateManager.getInstance().hasEpisodeState
                        && DiscSetInfo.isSwitchDiscNeeded(mainMovieState.discName)) {
                    continue;
                }
                // A type 2 current audio is not propagated; the other states keep their own
                // feature audio.
                if (!group.currentAudio.isType2()) {
                    productionAudio
                            = LanguageStreamFactory.
                            selectMatchingStream(mainMovieState.getCurrentPlaylistId(),
                                    group.currentAudio);
                    if (productionAudio == null) {
                        productionAudio
                                = LanguageStreamFactory.
                                findAudioStream(mainMovieState.getCurrentPlaylistId(), 1);
                    }
                    mainMovieState.getFeatureAudio().
                            copyFrom(productionAudio);
                }
                // A type 12 or type 15 current subtitle is likewise not propagated; any other
                // subtitle is matched and copied into the target's feature subtitle in place.
                if (!group.currentSub.isType12() && !group.currentSub.isType15()) {
                    productionSub
                            = LanguageStreamFactory.
                            selectMatchingStream(mainMovieState.getCurrentPlaylistId(),
                                    group.currentSub);
                    if (productionSub == null) {
                        productionSub = findStreamObject(mainMovieState.
                                getCurrentPlaylistId(), mainMovieState.isImeActive());
                    }
                    mainMovieState.getFeatureSub().copyFrom(productionSub);
                }
            }
        }
    }
}
