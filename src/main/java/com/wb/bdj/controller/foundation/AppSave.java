/*
 * Captures the application's playback and navigation state into a serializable snapshot, writes it
 * as appsave.ser under the disc's ADA folder and optionally the corecode folder, and later
 * restores it into the running state manager. saveToFile first pushes audio, subtitle and resume
 * values into GPRs, then builds a snapshot with constructObj, records its id in GPR 3049 and
 * writes the copies. loadFromFile reads the ADA copy if readable, else the corecode copy, and
 * applies it through loadObj only when GPR 3049 still holds that snapshot's id. Per-state values
 * travel in BDJStateFields objects keyed by state id, so restoring relies on the state manager
 * holding states with the same ids.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.controller.fsm.BlackTitleState;
import com.wb.bdj.controller.fsm.ContentGroup;
import com.wb.bdj.controller.fsm.ECState;
import com.wb.bdj.controller.fsm.MainMovieState;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.IntUtil;
import com.wb.bdj.info.ResumeInfo;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.FileUtil;
import com.wb.bdj.util.MiscUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

public class AppSave implements Serializable
{

    private static final long serialVersionUID = 1L;
    
    /**
     * Low 8 bits of the clock at construction, so 0 to 255; a clock ending in 0x1A3 gives 0xA3
     * (163). It is written to GPR 3049 on save and compared with that register on load, so a file
     * only applies when the two match.
     */
    final int id;
    public boolean appCtrl_menuAudio;
    public String appCtrl_lastFocusedECBtnId;
    public String lastCurrentStateId;
    public String startStateId;
    public String mainMovieStateId;
    public String blackTitleId;
    public String ecStateId;
    /**
     * Maps state id to a BDJStateFields, or to a MainMovieStateFields for main movie states; raw
     * HashMap, so values are cast when read.
     */
    public HashMap savedBDJStates;
    
    public AppSave()
    {
        savedBDJStates = new HashMap();
        id = (int)(System.currentTimeMillis() & 0xFF);
    }
    
    /**
     * Snapshots controller and state-manager fields at call time; currentState, blackTitleState
     * and mainMovieState must be non-null, while a null ecState is stored as a null id.
     */
    public static AppSave constructObj()
    {
        AppSave appSave = new AppSave();
        
        appSave.appCtrl_menuAudio = ApplicationController.resourceMap.getEnabled();
        appSave.appCtrl_lastFocusedECBtnId = ApplicationController.playbackTag;

        // Save BdjStateManager fields
        BdjStateManager bdjStateManager = BdjStateManager.getInstance();
        appSave.lastCurrentStateId = bdjStateManager.currentState.getId();
        appSave.startStateId = bdjStateManager.blackTitleState.getId();
        appSave.mainMovieStateId = bdjStateManager.mainMovieState.getId();
        appSave.blackTitleId = bdjStateManager.blackTitleState.getId();
        appSave.ecStateId = (bdjStateManager.ecState != null) ? bdjStateManager.ecState.getId() : null;
        
        // Save BDJState list fields
        Iterator it = bdjStateManager.statesById.values().iterator();
        while (it.hasNext()) 
        {
            BDJState state = (BDJState)it.next();
            
            // Main movie states get the subclass so their resume chapter is saved too; every other
            // state saves only the common fields.
            if (state instanceof MainMovieState)
            {
                MainMovieStateFields fields = new MainMovieStateFields((MainMovieState)state);
                appSave.savedBDJStates.put(state.getId(), fields);
            }
            else
            {
                BDJStateFields fields = new BDJStateFields(state);
                appSave.savedBDJStates.put(state.getId(), fields);
            }
        }
        
        return appSave;
    }
    
    /**
     * Applies a snapshot to the live singletons. Ids are resolved through statesById, so an id
     * that no longer exists, or a null id, is skipped and the current reference is kept; typed
     * references are replaced only when the found state has the expected class.
     */
    public static void loadObj(AppSave appSave)
    {
        // Set ApplicationController fields
        ApplicationController.resourceMap.setEnabled(appSave.appCtrl_menuAudio);
        ApplicationController.playbackTag = appSave.appCtrl_lastFocusedECBtnId;
        
        // Set the BdjStateManager fields
        BdjStateManager bdjStateManager = BdjStateManager.getInstance();
        // Resolved now but used only at the end, after the per-state copy.
        BDJState lastCurrentState = (BDJState)bdjStateManager.statesById.get(appSave.lastCurrentStateId);
        
        BDJState startState = (BDJState)bdjStateManager.statesById.get(appSave.startStateId);
        if (startState != null) 
        {
            bdjStateManager.startState = startState;
        }
        
        BDJState mainMovieState = (BDJState)bdjStateManager.statesById.get(appSave.mainMovieStateId);
        if (mainMovieState != null && mainMovieState instanceof MainMovieState) 
        {
            bdjStateManager.mainMovieState = (MainMovieState)mainMovieState;
        }
        
        BDJState blackTitleState = (BDJState)bdjStateManager.statesById.get(appSave.blackTitleId);
        if (blackTitleState != null && blackTitleState instanceof BlackTitleState) 
        {
            bdjStateManager.blackTitleState = (BlackTitleState)blackTitleState;
        }

        BDJState ecState = (BDJState)bdjStateManager.statesById.get(appSave.ecStateId);
        if (ecState != null && ecState instanceof ECState) 
        {
            bdjStateManager.ecState = (ECState)ecState;
        }
        
        // Set BDJState list field values
        Object[] stateIds = appSave.savedBDJStates.keySet().toArray();
        for (int i = 0; i < stateIds.length; i++) {
            BDJState state = (BDJState)bdjStateManager.statesById.get(stateIds[i]);
            BDJStateFields savedFields = (BDJStateFields)appSave.savedBDJStates.get(stateIds[i]);
            if (state != null && savedFields != null) {
                savedFields.copyFieldsToState(state);
            }
        }
        
        // Done last so it overrides whatever previous state the loop restored for the start state:
        // the start state leads back to the state that was current at save time.
        if (startState != null && lastCurrentState != null)
        {
            startState.setPrevState(lastCurrentState);
        }
    }
    
    /**
     * Order matters: saveToGPR runs before the snapshot is built, and GPR 3049 is set to the new
     * id before the files are written.
     */
    public static void saveToFile()
    {
        AppSave.saveToGPR();
        
        File discAdaDir = new File(DiscEnvironment.adaPath, DiscEnvironment.currentDiscId);
        File corecodeDir = null;
        
        try {
            // File.mkdir returns false rather than throwing when the folder exists or cannot be
            // made; the catch covers exceptions such as a SecurityException.
            discAdaDir.mkdir();
        } catch (Exception mkdirException) {
            Log .logDebug(AppSave.class, "ERROR: cannot create disc id folder under ADA");
        }

        // An empty corecode path leaves corecodeDir null, and writeToFile then skips that copy.
        if (!"".equals(DiscEnvironment.corecodePath))
        {
            corecodeDir = new File(DiscEnvironment.corecodePath);
        }
        

        try
        {
            AppSave appSave = AppSave.constructObj();
            
            // Set GPR for loading this instance
            IntUtil.setGPR(3049, appSave.id);

            // Each write catches its own errors, so a failed ADA write does not stop the corecode
            // write.
            AppSave.writeToFile(discAdaDir, appSave);        
            AppSave.writeToFile(corecodeDir, appSave);
        }
        catch (Exception ex)
        {
            Log .logDebug(AppSave.class, "ERROR: cannot write appsave file");
            Log .logException(AppSave.class, ex);
        }
    }
    
    /**
     * Writes appSave as appsave.ser inside dir, replacing any earlier file of that name; a null
     * dir is ignored and I/O failures are logged, not thrown.
     */
    public static void writeToFile(File dir, AppSave appSave)
    {
        if (dir != null)
        {
            try
            {
                FileOutputStream fos = new FileOutputStream(new File(dir, "appsave.ser"));
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(appSave);
                oos.close();
                fos.close();
                Log .logError(AppSave.class, "saved AppSave (" + appSave.id + ") to " + dir.getPath());
            }
            catch(Exception ioe)
            {
                Log .logDebug(AppSave.class, "ERROR: cannot write AppSave to " + dir);
                Log .logException(AppSave.class, ioe);
            }
        }
    }
    
    /**
     * Publishes the main movie's audio and subtitle choice and resume time to GPRs 3050 to 3058.
     * Languages are packed with MiscUtil.packFourCC; when subtitles are off, both the subtitle
     * language and its stream number are written as 0.
     */
    public static void saveToGPR()
    {
        BdjStateManager bdjStateManager = BdjStateManager.getInstance();
        
        int ml = MiscUtil.packFourCC(bdjStateManager.mainMovieState.group.currentAudio.getLanguage());
        int al = (bdjStateManager.mainMovieState.group.currentSub.isOn()) ? MiscUtil.packFourCC(bdjStateManager.mainMovieState.group.currentSub.getLanguage()) : 0 ;
        
        IntUtil.setGPR(3050, ml);
        IntUtil.setGPR(3051, al);
        // The 64-bit resume time is split across two GPRs: the int cast keeps the low 32 bits and
        // the shift gives the high 32. For 0x0000000200000010 ns, 3054 gets 16 and 3055 gets 2.
        IntUtil.setGPR(3054, (int)(bdjStateManager.mainMovieState.getResumeTimeNanoSecond() & 0xFFFFFFFF));
        IntUtil.setGPR(3055, (int)(bdjStateManager.mainMovieState.getResumeTimeNanoSecond() >> 32));
        IntUtil.setGPR(3056, bdjStateManager.mainMovieState.group.currentAudio.getStreamNum());
        IntUtil.setGPR(3058, (bdjStateManager.mainMovieState.group.currentSub.isOn()) ? bdjStateManager.mainMovieState.group.currentSub.getStreamNum() : 0);
    }
    
    /**
     * If neither file is readable nothing happens. Any read or deserialization error, including a
     * class mismatch, is logged and swallowed, leaving the live state as it was.
     */
    public static void loadFromFile()
    {
        try
        {        
            File appSaveFile = null;
            
            if (FileUtil.isReadable(DiscEnvironment.adaPath + File.separator + DiscEnvironment.currentDiscId + File.separator + "appsave.ser"))
            {
                appSaveFile = new File(DiscEnvironment.adaPath + File.separator + DiscEnvironment.currentDiscId + File.separator + "appsave.ser");
            }
            else if (FileUtil.isReadable(DiscEnvironment.corecodePath + File.separator + "appsave.ser"))
            {
                appSaveFile = new File(DiscEnvironment.corecodePath + File.separator + "appsave.ser");
            }
            
            if (appSaveFile != null)
            {
                FileInputStream fis = new FileInputStream (appSaveFile);
                ObjectInputStream ois = new ObjectInputStream(fis);
                AppSave restoredAppSave = (AppSave)ois.readObject();
                ois.close();
                fis.close();
                
                // The id check ties the file to the save that set GPR 3049; a file whose id
                // differs from the register is read but not applied.
                if (restoredAppSave != null && IntUtil.getGPR(3049) == restoredAppSave.id) 
                {
                    loadObj(restoredAppSave);
                    
                    Log .logError("", "Loaded AppSave " + appSaveFile.getAbsolutePath());
                    
                    // Once cleared, a later call compares file ids against 0 and normally leaves
                    // the live state alone until a new save sets the register again.
                    IntUtil.setGPR(3049, 0);
                    
                    Log .logError("", "GPR Cleared for AppSave " + IntUtil.getGPR(3049));
                }
            }
        }
        catch (Exception ioe)
        {
            Log .logDebug(AppSave.class, "ERROR while reading appsave file: " + ioe.getMessage());
        }
    }
    
    /**
     * Serializable copy of one BDJState's fields. The previous state is kept as an id, not a
     * reference, and relinked through statesById when restored; the group and the two language
     * streams are copied through their copy constructors.
     */
    static class BDJStateFields implements Serializable 
    {
        private static final long serialVersionUID = 1L;
        
        public final ContentGroup group;
        public final String prevStateId;
        public final int currentPlaylistId;
        public final boolean mediaStarted;
        public final boolean mediaEnded;
        public final boolean imeOn;
        public final LanguageStreamObject featureAudio;
        public final LanguageStreamObject featureSub;
        public final ResumeInfo resumeTime;
  
        public BDJStateFields(BDJState state) 
        {
            this.group = (state.group != null) ? new ContentGroup(state.group) : null;
            this.prevStateId = (state.getPrevState() != null) ? state.getPrevState().getId() : null;
            this.currentPlaylistId = state.getCurrentPlaylistId();
            this.mediaStarted = state.isMediaStarted();
            this.mediaEnded = state.isMediaEnded();
            this.imeOn = state.isImeOn();
            this.featureAudio = (state.getFeatureAudio() != null) ? new LanguageStreamObject(state.getFeatureAudio()) : null;
            this.featureSub = (state.getFeatureSub() != null) ? new LanguageStreamObject(state.getFeatureSub()) : null;
            this.resumeTime = state.getResumeTimeObject();
        }

        /**
         * Pushes the saved values into a live state. The group is copied only into an existing
         * group, the previous state is replaced only if the saved id resolves, and audio, subtitle
         * and resume values are set even when the saved value is null.
         */
        public void copyFieldsToState(BDJState state) 
        {
            if (state.group != null) {
                state.group.copyFrom(this.group);
            }
            BDJState prevState = (BDJState)BdjStateManager.getInstance().statesById.get(this.prevStateId);
            if (prevState != null) {
                state.setPrevState(prevState);
            }
            state.setCurrentPlaylistId(this.currentPlaylistId);
            state.setMediaStarted(this.mediaStarted);
            state.setMediaEnded(this.mediaEnded);
            state.setImeOn(this.imeOn);
            state.setFeatureAudio(this.featureAudio);
            state.setFeatureSub(this.featureSub);
            state.setResumeTime(this.resumeTime);
        }
    }
    
    /**
     * Adds the main movie's resume chapter; its copyFieldsToState expects a MainMovieState and
     * restores the common fields first.
     */
    static class MainMovieStateFields extends BDJStateFields implements Serializable 
    {
        private static final long serialVersionUID = 1L;

        public int resumeChapter;
        
        public MainMovieStateFields(MainMovieState state) 
        {
            super(state);
            this.resumeChapter = state.getResumeChapter();
        }

        public void copyFieldsToState(BDJState state) 
        {
            super.copyFieldsToState(state);
            ((MainMovieState)state).setResumeChapter(this.resumeChapter);
        }
    }

}
