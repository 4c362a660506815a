/*
 * Runs the xlet's application-wide lifecycle as static methods sharing static fields: startup,
 * loading screens, playback bookkeeping, title changes and teardown. initialize() must run first,
 * because it sets the scene and XletContext that most other methods use. Bootstrap downloads a
 * config into a BUDA boot folder, chosen by which confver.txt files exist and are writable, then
 * copies the manifest and signature into the BUDA root and requests a VFS update. Small values are
 * kept on local storage and cached in fields: the benchmark score, the resume point, the country
 * code. The media timer samples playback every second into fields that getters read.
 * releaseResources() reverses setup: it joins the main thread, then unloads caches, controllers,
 * timers, downloads and the scene.
 */
package com.wb.bdj.controller.foundation;

import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.download.ObservableFlag;
import com.wb.bdj.imagecache.ImageCache;
import com.wb.bdj.info.AudioInfo;
import com.wb.bdj.info.Config;
import com.wb.bdj.info.CountryCodes;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.DiscSetInfo;
import com.wb.bdj.info.IntUtil;
import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.info.ResumeInfo;
import com.wb.bdj.loading.SplashLoader;
import com.wb.bdj.loading.SplashTask;
import com.wb.bdj.logging.DebugKeyListener;
import com.wb.bdj.logging.Log;
import com.wb.bdj.logging.LogOverlay;
import com.wb.bdj.menu.MenuManager;
import com.wb.bdj.network.SmartBuffer;
import com.wb.bdj.network.TrailerService;
import com.wb.bdj.util.DelimitedScanner;
import com.wb.bdj.util.FileUtil;
import com.wb.bdj.util.MiscUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.selection.ServiceContext;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.xlet.XletContext;

import org.bluray.net.BDLocator;
import org.bluray.ti.Title;
import org.bluray.ti.selection.TitleContext;
import org.bluray.vfs.VFSManager;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/**
 * Performs application-wide setup, management and clean-up tasks that need
 * access to many different components of the application.
 */
public class ApplicationController 
{
	/**
	 * Set by initialize(); startServiceContext(), selectTitle() and changeTitleWithAppFlag() use
	 * it to look up the service context.
	 */
	public static XletContext xletContext;
	private static Thread mainThread;		// the main xlet thread, interrupted by releaseResources()
	/**
	 * Default HScene set by initialize(). The benchmark, the loading screens and
	 * releaseResources() draw on it or dispose it, so they must not run before initialize().
	 */
	public static Component scene;
	/**
	 * Created only when logging is enabled; releaseResources() removes it under the same
	 * condition.
	 */
	private static DebugKeyListener keyListener;
    
	public static final int TIER_LOW = 0;
    public static final int TIER_HIGH = 1;
	/**
	 * Set by runBenchmark() to TIER_LOW when the score is below 85, otherwise to TIER_HIGH.
	 */
	public static int benchmarkTier;
	/**
	 * A value of 0 means no score yet; runBenchmark() takes 0 as the signal to run the blit loop.
	 */
	public static float benchmarkScore = 0;
	
    public static final int MODE_OFF = 0;
    public static final int MODE_ON = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    /**
     * -1 means not fetched yet; getDynamicTrailerFlag() fetches it lazily, and 0 turns dynamic
     * trailers off for the rest of the session.
     */
    private static int dynamicTrailerFlag = -1; 
    
    public static long playbackStartTime = -1;
    
    /**
     * Stays -1 until the thread started by startNetworkSpeedTest() finishes its measurement, so
     * readers may see -1 for a while.
     */
    public static double networkSpeed = -1;
    public static Thread speedThread = null; 

    /**
     * In-memory copy of the resume point from wbtime.txt. saveWbTime() sets it, getPreviousTime()
     * fills it from the file, and resetPlaybackTimeFile() and reloadPreviousTime() clear it.
     */
    private static ResumeInfo savedPlaybackTime = null;

	/**
	 * Kept as "0" unless the first line of resources/ver.txt can be read and is not empty.
	 */
	public static String jarVersion = "0";
	/**
	 * Null until loadAppConfig() runs; bootstrap() treats a null config as bootstrap enabled.
	 */
	public static Config appConfig = null;
	
	public static SplashTask loadingAnimation;
	/**
	 * Maps ctrm message keys to trimmed values; each loadCtrmMessages() call replaces the whole
	 * contents.
	 */
	public static HashMap ctrmMessages = new HashMap();
	public static String bootFolder = null;
    /**
     * Null until read from or saved to dtcontry.txt; a null value makes the next getCountryCode()
     * call read the file again.
     */
    private static String countryCode = null;

    /**
     * The media timer task is scheduled on this timer; it comes from TimerRegistry, which
     * releaseResources() cancels through cancelAll().
     */
    private static Timer timer = TimerRegistry.createTimer();
    private static TimerTask mediaTimerTask;
    private static long mediaNanoseconds;		// the current playback time of the media, in nanoseconds
    private static int  elapsedSeconds;
    
    /**
     * Cache of built menu navigators by key; getDefaultMenu() stores its result under "default".
     */
    public static HashMap menus = new HashMap();
    public static ObservableFlag resourceMap = new ObservableFlag(true);
    public static String playbackTag = null;
    public static String ctrmFolder = "";		// folder name used for resources/<folder>/ctrm.txt, set by loadCtrmMessages()
    
    private static Image promoImage = null;		// the promo background image of the loading screen
    private static TrailerService.PromoBackground promoInfo = null;	// the promo background info for positioning the image
        
    
	/*=========================================================================================*/	
	
	/**
	 * Initialize the application.
	 */
	public static boolean initialize(XletContext ctx)
	{
		xletContext = ctx;
	    // The scene is shown, focused and sized to the full 1920x1080 plane before anything draws
	    // on it.
	    scene = HSceneFactory.getInstance().getDefaultHScene();
	    scene.setVisible(true);
	    scene.requestFocus();
        scene.setBounds(0, 0, 1920, 1080);
	    
		// The debug key listener and the log overlay exist only when logging is enabled.
		if (Log.isEnabled()) {
			keyListener = new DebugKeyListener();
			scene.addKeyListener(keyListener);
			LogOverlay.getInstance();
		}
		
        try		
        {
        	// Reads just the first line of ver.txt. Any failure, including a missing file, is
        	// ignored and leaves jarVersion at "0", and so does an empty first line.
        	InputStream in = FileUtil.openInputStream("resources" + File.separator + "ver.txt");
        	String ver = new BufferedReader(new InputStreamReader(in)).readLine();
        	if (ver != null) {
	        	if (ver.length() > 0)
	        		jarVersion = ver;
        	}
        }
        catch (Exception e) { }
        Log.logError("", "jar version: " + jarVersion);
        
		// The result of startup is whatever DiscEnvironment.initialize() returns for the context.
		return DiscEnvironment.initialize(xletContext);
	}
	
	
	/**
	 * Used to define the xlet's main thread so that releaseResources() can
	 * interrupt this thread. 
	 */
	public static void setMainThread(Thread mainThread)
	{
		ApplicationController.mainThread = mainThread;
	}
	
	
	/**
	 * The Bootstrap download feature. Runs only for profile 3 or above with a known boot path,
	 * and only if the Config does not disable it.
	 * 
	 * The boot folder (corecode/boot or corecode/boot_alt) is chosen by which confver.txt exists
	 * and whether it is writable. A confver.txt that is not writable is read for the old Config
	 * version. After the download, the VFS update is requested.
	 *
	 * @return true if bootstrap succeeded, false otherwise
	 */
	public static boolean bootstrap()
	{
		// Needs profile 3 or above and a non-empty boot path; otherwise it returns false with
		// nothing downloaded.
		if (DiscEnvironment.profile < 3 || "".equals(DiscEnvironment.bootPath))
			return false;
		if (appConfig != null && !appConfig.bootstrap) {
			Log.logError("", "Bootstrap: disabled");
			return false;
		}
				
		// Default target is corecode/boot with no known old config; this holds when neither
		// confver.txt is readable.
		String configFolder = "corecode" + File.separator + "boot";
		String configKnown = "";
		String bootVersionPath = DiscEnvironment.bootPath + File.separator + "confver.txt";
		String altVersionPath = DiscEnvironment.bootAltPath + File.separator + "confver.txt";
		// A readable but not writable boot confver.txt sends the download to boot_alt and keeps
		// that file as the source of the old config version. A writable one selects boot and
		// leaves configKnown empty, so the alt check below still runs.
		if (FileUtil.isReadable(bootVersionPath))
		{
			boolean writable = false;
			try {
				writable = new File(bootVersionPath).canWrite();
			}
			catch (Exception e)
			{}
			if (!writable)
			{
				configFolder = "corecode" + File.separator + "boot_alt";
				configKnown = bootVersionPath;
			}
			else {
				configFolder = "corecode" + File.separator + "boot"; 
				configKnown = "";
			}
		}
		// Runs only if no locked boot confver.txt was found. A locked alt confver.txt sends the
		// download to boot with that file as the old config; a writable one selects boot_alt.
		// Example: both files readable and writable gives boot first, then boot_alt.
		if ("".equals(configKnown) && FileUtil.isReadable(altVersionPath))
		{
			boolean writable = false;
			try {
				writable = new File(altVersionPath).canWrite();
			}
			catch (Exception e)
			{}
			if (!writable)
			{
				configFolder = "corecode" + File.separator + "boot";
				configKnown = altVersionPath;
			}
			else {
				configFolder = "corecode" + File.separator + "boot_alt"; 
				configKnown = "";
			}
		}
		// Stays "" when no locked confver.txt exists or reading it fails with an IOException.
		String configOld = "";
		if (!"".equals(configKnown))
		{
			try {
				Properties props = new Properties();		
				InputStream in = FileUtil.openInputStream(configKnown);
				props.load(in);
				in.close();
				// The "Config" key is tried first, then lowercase "config", which defaults to "".
				configOld = props.getProperty("Config");
				if (configOld == null)
					configOld = props.getProperty("config", "");
			}
			catch (IOException e)
			{}
		}
		
		try {
			boolean success = TrailerService.downloadBootstrap(configFolder, configOld);
			// Fails when the download fails or when the manifest or signature file name is empty,
			// because the VFS update needs both.
			if (!success || (DiscEnvironment.manifestFile.length() <= 0) || (DiscEnvironment.signatureFile.length() <= 0))
				return false;
			Log.logError("", "Bootstrap: succeeded. (folder=" + configFolder + ",oldConfig=" + configOld + "). preparing VFS update");
			// Downloaded files sit under budaPath/configFolder; copyAndUpdateVfs() copies them
			// into the BUDA root before requesting the update.
			String path = "".equals(configFolder) ? DiscEnvironment.budaPath : (DiscEnvironment.budaPath + File.separator + configFolder);
			copyAndUpdateVfs(path + File.separator + DiscEnvironment.manifestFile, path + File.separator + DiscEnvironment.signatureFile);
			return true;
		}
		catch (Exception e) {
			Log.logDebug("", "ERROR in bootstrap: " + e);
			return false;
		}
	}
	
	
	/**
	 * Deletes the boot config folders on BUDA, except where their confver.txt exists and 
	 * is not writable.
	 */
	public static void cleanConfigFolders()
	{
		// Same guard as bootstrap(): nothing is deleted below profile 3 or without a boot path.
		if (DiscEnvironment.profile < 3 || "".equals(DiscEnvironment.bootPath))
			return;
		String bootVersionPath = DiscEnvironment.bootPath + File.separator + "confver.txt";
		String altVersionPath = DiscEnvironment.bootAltPath + File.separator + "confver.txt";
		
		// File.canWrite() returns false for a missing file, but such a file is also not readable,
		// so the else branch still deletes. A folder is kept only when its confver.txt is readable
		// and not writable.
		boolean delete = false;
		try {
			delete = new File(bootVersionPath).canWrite();
		}
		catch (Exception e)
		{}
		
		// An empty branch keeps the folder whose confver.txt is locked.
		if (FileUtil.isReadable(bootVersionPath) && !delete)
		{}
		else
		{
			if (FileUtil.deleteRecursively(DiscEnvironment.bootPath))
				Log.logError("", "Cleaned defaultConfigPath " + DiscEnvironment.bootPath);
		}
		
		// Reset so that a failing canWrite() on the alt file does not reuse the result from the
		// boot file.
		delete = false;
		try {
			delete = new File(altVersionPath).canWrite();
		}
		catch (Exception e)
		{}
		
		if (FileUtil.isReadable(altVersionPath) && !delete)
		{}
		else
		{
			if (FileUtil.deleteRecursively(DiscEnvironment.bootAltPath))
				Log.logError("", "Cleaned altConfigPath " + DiscEnvironment.bootAltPath);
		}
	}


	/**
	 * Runs a graphics benchmark (100 blits of a 720x480 image) to determine the performance 
	 * tier of the device. The score is cached in wbbm.txt in the corecode path and read from 
	 * there if it already exists. A score below 85 means the low tier.
	 */
	public static void runBenchmark()
	{
		// get score from the cached file if the benchmark was run before
		if (!"".equals(DiscEnvironment.corecodePath))
		{
			try {
				// A cached score from an earlier run skips the blit loop. A missing file or an
				// unparsable line leaves the score at 0, so it is measured again.
				FileReader reader = new FileReader(DiscEnvironment.corecodePath + File.separator + "wbbm.txt");
				BufferedReader bufferedReader = new BufferedReader(reader);
				String line;
				if ((line = bufferedReader.readLine()) != null) {
					benchmarkScore = Float.parseFloat(line);
					Log.logError("", "benchmark score (buda): " + benchmarkScore);
				}
			} catch (Exception e) {}
		}
		
		// Runs only when no cached score was found, or the cached score was 0.
		if (benchmarkScore == 0)
		{
			int dw = 1920;
			int dh = 1080;
			int bw = 720;
			int bh = 480;
			// Centers the test image: left = (1920 - 720) >> 1 = 600, top = (1080 - 480) >> 1 =
			// 300.
			int left = (dw - bw) >> 1;
			int top = (dh - bh) >> 1;
			int loopCount = 100;
			
			Image backBuffer = scene.createImage(bw, bh);
			
			Graphics2D srcGfx = null;
			Graphics2D destGfx = (Graphics2D)scene.getGraphics();

			long total = 0;
			long t1;
			// Each pass clears the back buffer to transparent, blits it to the screen and calls
			// sync() so the draw finishes inside the timed window. The time spent creating the
			// Graphics is included in the total.
			for (int x = 0; x < loopCount; x++) 
			{
				t1 = System.currentTimeMillis();
			    srcGfx = (Graphics2D)backBuffer.getGraphics();
			    srcGfx.setComposite(AlphaComposite.SrcOver);
			    srcGfx.setColor(new Color(0, 0, 0, 0));
			    srcGfx.fillRect(0, 0, bw, bh);
			    srcGfx.dispose();
			    srcGfx = null;
			    destGfx.drawImage(backBuffer, left, top, null);
			    Toolkit.getDefaultToolkit().sync();
			    total += System.currentTimeMillis() - t1;
			}
				
		    // After timing, the Clear composite wipes the whole screen so the test blits do not
		    // stay visible.
		    destGfx.setComposite(AlphaComposite.Clear);
		    destGfx.fillRect(0, 0, dw, dh);
		    Toolkit.getDefaultToolkit().sync();
		    destGfx.dispose();
		    destGfx = null;
		    backBuffer.flush();
		    backBuffer = null;
		    System.gc();
			
		    // Score is blits per second, as float division. Example: 100 blits in 1000 ms gives
		    // 100 (high tier); 1250 ms gives 80 (low tier). A total of 0 ms gives Infinity, which
		    // is above the threshold.
		    benchmarkScore = loopCount * 1000f / total;
		    Log.logError("", "benchmark score: " + benchmarkScore);
		    
		    if (!"".equals(DiscEnvironment.corecodePath))
		    {
				// The score is cached only when a corecode path exists; a failed write is ignored
				// and the benchmark runs again next time.
				try {	// cache the score
					FileWriter writer = new FileWriter(DiscEnvironment.corecodePath + File.separator + "wbbm.txt");
					writer.write(String.valueOf(benchmarkScore));
					writer.flush();
					writer.close();
				} catch (Exception e) {}
		    }
		}
	    
		if (benchmarkScore < 85)
			benchmarkTier = TIER_LOW;
		else
			benchmarkTier = TIER_HIGH;
	}

	
	/**
	 * Loads an xlet/app level Config instance from the specified file in the jar's 
	 * resource folder. 
	 */
	public static void loadAppConfig(String fileName)
	{
		try {
			// Created before the file is read, so if reading fails appConfig is a fresh Config
			// rather than null, holding only the attributes set before the error.
			appConfig = new Config();				
			Properties props = new Properties();
			InputStream in = FileUtil.openInputStream(DiscEnvironment.jarPath + File.separator + "15631" + File.separator + fileName);
			props.load(in);
			in.close();
			// Each property is passed to setAttribute() with its value trimmed.
			for (Iterator iter = props.keySet().iterator(); iter.hasNext(); ) {
				String key = (String)iter.next();
				String value = ((String)props.getProperty(key)).trim();
				appConfig.setAttribute(key, value, null);
			}
			// When the config enables bd_plus, general-purpose register 3059 is set to 1.
			if (appConfig.bd_plus == true)
				IntUtil.setGPR(3059, 1);
		}
		catch (Exception e) {
			Log.logError("", "ERROR in ApplicationController.loadAppConfig(): " + e.toString());
		}
	}

	
	/**
	 * Loads the various configuration data and instantiates the data-driven controllers.
	 */
	public static boolean initControllers()
	{
		// The menu set is selected first, because the fonts below are loaded from the menu path it
		// chooses.
		DiscEnvironment.selectMenuSet();
		
		LanguageStreamFactory.loadConfig(DiscEnvironment.jarPath + File.separator + "15631" + File.separator + "language_streams.txt");
		DiscSetInfo.loadDiscSetInfo();
		// Two font configs are loaded: the menu path's file first, then the jar's.
		BitmapFontRegistry.loadConfig(DiscEnvironment.menuPath + File.separator + "font.prop");	
		BitmapFontRegistry.loadConfig(DiscEnvironment.jarPath + File.separator + "15631" + File.separator + "font.prop");
		
		BdjStateManager stateController = BdjStateManager.getInstance();
		
		// If the state manager fails to initialize, the method returns false and player defaults
		// are left uninitialized.
		try {
			stateController.initialize();
		}
		catch (Exception e) {
			Log.logError("", "ERROR in StateController.init()");
			Log.logException("", e);
			return false;
		}
		LanguageDefaults.initPlayerDefaults();

		return true;
	}
	
	
	/**
	 * Loads the sounds and initializes the playback controller with the first playlist 
	 * of the black title state.
	 */
	public static void initPlayer()
	{
		try {
			// A failure to load sounds is logged and does not stop playlist initialization.
			SoundFactory.loadSounds(DiscEnvironment.jarPath + File.separator + "15631" + File.separator + "sound.prop");
		}
		catch (Exception e) {
			Log.logError("", "ERROR in ApplicationController.initPlayer(): InteractiveSoundFactory.init()");
			Log.logException("", e);
		}
		
		try {
			// Uses the first playlist id of the black title state; an empty list or a missing
			// state throws, which is logged.
			JmfPlaybackController.initPlaylist((String)BdjStateManager.getInstance().blackTitleState.getPlaylistIds().get(0));
		}
		catch (Exception e) {
			Log.logError("", "ERROR in ApplicationController.initPlayer(): JMFPlaybackController.init()");
			Log.logException("", e);
		}
	}
	
	
	/**
	 * Tells every state to rebuild its menu.
	 */
	public static void stopAllStates()
	{
		// The returned ImageCache instance is not used here.
		ImageCache.getInstance();
		// buildMenu() is called on every state the manager knows, in map iteration order.
		Iterator it = BdjStateManager.getInstance().statesById.values().iterator(); 
		while (it.hasNext()) {
			BDJState state = ((BDJState)it.next());
			state.buildMenu();
		}
	}
	
	
	/**
	 * Builds (once) and returns the default menu hierarchy, made from the menu_base*.prop 
	 * files that match the disc profile.
	 */
	public static MenuNavigator getDefaultMenu()
	{
		String key = "default";
		// Built only once. If building throws, nothing is stored, so the next call tries again and
		// this call returns null.
		if (menus.get(key) == null)
		{
			try {
				// Profile code 0 uses base, 1.0 and messaging. Profile 3 or above uses base, 1.1,
				// 2.0 and messaging. Any other profile uses base, 1.1 and messaging.
				String[] menuFiles = new String[] {
						DiscEnvironment.menuPath + File.separator + "menu_base.prop",
						DiscEnvironment.menuPath + File.separator + "menu_base_1.0.prop",
						"resources" + File.separator + "15631" + File.separator + "bda_messaging.prop"
				};
				if (DiscEnvironment.profile >= 3) {
					menuFiles = new String[] {
							DiscEnvironment.menuPath + File.separator + "menu_base.prop",
							DiscEnvironment.menuPath + File.separator + "menu_base_1.1.prop",
							DiscEnvironment.menuPath + File.separator + "menu_base_2.0.prop",
							"resources" + File.separator + "15631" + File.separator + "bda_messaging.prop"
					};
				}
				else if (DiscEnvironment.profile != DiscEnvironment.PROFILE_CODE_0) {
					menuFiles = new String[] {
							DiscEnvironment.menuPath + File.separator + "menu_base.prop",
							DiscEnvironment.menuPath + File.separator + "menu_base_1.1.prop",
							"resources" + File.separator + "15631" + File.separator + "bda_messaging.prop"
					};
				}				
				MenuManager mgr = new MenuManager(ImageCache.getInstance(), menuFiles, key);
				MenuNavigator nav = new MenuNavigator(mgr);
				menus.put(key, nav);							
			}
			catch (Exception e) {
				Log.logError("", "ERROR in ApplicationController.buildDefaultMenuHierarchy()");
				Log.logException("", e);
			}
		}
		// Null when building the menu failed.
		return ((MenuNavigator)menus.get("default"));
	}
	
	
	/**
	 * Shuts down any running controllers/threads and releases/unloads any objects that need to have
	 * their unload/destroy methods called.
	 */
	public static void releaseResources()
	{		
		// Interrupts the main thread and then waits with no timeout until it ends, before any
		// resource is unloaded.
		if (mainThread != null) {
			Log.logError("", "interrupting xletMainThread");
			mainThread.interrupt();
			try {
				mainThread.join();				// wait for xlet's main thread to finish
			} catch (InterruptedException e) 
			{
				Log.logException("", e);
			}
		}
		
		// Caches and controllers are released in this order after the main thread is done, so it
		// can no longer use them.
		ImageCache.unloadAll();
				
		BdjStateManager.getInstance().release();
		JmfPlaybackController.release();
		BitmapFontRegistry.unloadAll();
		SoundFactory.stopAll();
		GraphicsSurface.flushImage();
		TimerRegistry.cancelAll();
		SmartBuffer.cancelDownloads("Cancelled_ReleaseResources");
		// The listener is removed under the same logging condition under which initialize() added
		// it.
		if (Log.isEnabled()) {
			scene.removeKeyListener(keyListener);
			LogOverlay.getInstance().dispose();
		}		
	    // The scene is hidden before it is disposed; dispose() is called only when the scene is an
	    // HScene.
	    if (scene != null) {
	    	scene.setVisible(false);
	    	if (scene instanceof HScene)
	    		((HScene)scene).dispose();
	    }
	}
	
	

	/**
	 * Builds the SplashLoader once and runs it on every call. A jar "loading/images" list file
	 * supplies the frame names and frame count; without it, the default frames under resources are
	 * used with a frame count of 1.
	 */
	public static void startLoadingAnimation()
	{
		if (loadingAnimation == null) {
			String path = DiscEnvironment.jarPath + File.separator + "15631" + File.separator + "loading";
			String imagePath = path + File.separator + "images";
			// Both checks test the same images path.
			if (FileUtil.isReadable(path + File.separator + "images") == true &&
				FileUtil.isReadable(imagePath))
			{
				int frames = 1;
				String[] strImages = null;
				ArrayList al = new ArrayList();
				BufferedReader file = null;
			    try {
				    file = new BufferedReader(new FileReader(imagePath));
				    String strLine = null;
				    while( (strLine = file.readLine()) != null )
				    {
				    	if (strLine.startsWith("frames") == true)
				    	{
				    		// The value after the first '='; "frames=12" gives 12. A non-numeric
				    		// value throws, is caught, and the method returns with no animation
				    		// started.
				    		frames = Integer.parseInt(strLine.substring(strLine.indexOf("=") + 1));
				    		continue;
				    	}
				    	// Every other line not starting with "#", including blank lines, becomes a
				    	// frame name in file order.
				    	if (!strLine.startsWith("#"))
				    		al.add(strLine);
				    }
				    strImages = new String[al.size()];
				    strImages = (String[])al.toArray(new String[al.size()]);
			    }
				catch(Exception ex) {
					Log.logDebug("", "ERROR: reading 'loading/image' file.");
					// Returns without building or running the loader; the finally block below
					// still runs.
					return;
		        }
		        finally {
			       // file is null when the FileReader could not be opened; the resulting exception
			       // is swallowed here.
			       try { file.close(); }
			       catch(Exception ex) { }
		        }
	            	
			    loadingAnimation = new SplashLoader((HScene)scene, null, path, strImages, frames);
			}
			else 
				loadingAnimation = new SplashLoader((HScene)scene, null, "resources", SplashLoader.FRAME_NAMES, 1);
		}
		
		try {
			// run() is called on every invocation, including when the loader already existed from
			// an earlier call.
			loadingAnimation.run();
		}
		catch (Exception e) {
			Log.logDebug("", "ERROR: starting loading animation: " + e.toString());
		}
	}
	
	
	public static void startLoadingAnimationWithPromoBG()
	{
		// The promo background is used only for profile 3 or above; otherwise only the normal
		// animation starts.
		if (DiscEnvironment.profile >= 3)
		{
			try {		
				promoInfo = TrailerService.getLoadingPromoBackground();
				if (promoInfo != null) {
					promoImage = Toolkit.getDefaultToolkit().createImage(promoInfo.url);
					// The MediaTracker makes the method wait for the image to finish loading, so
					// it is fully drawn before the animation starts over it.
					MediaTracker tracker = new MediaTracker((Component)ApplicationController.scene);	// wait until the promo image is loaded
					tracker.addImage(promoImage, promoImage.hashCode());
					try {
						// Blocks until loading completes or fails; an interrupt is ignored and
						// drawing is tried anyway.
						tracker.waitForID(promoImage.hashCode());
					} catch(InterruptedException e) {}
					tracker.removeImage(promoImage, promoImage.hashCode());		
					// The image is drawn straight onto the scene's graphics at the position the
					// service gave.
					ApplicationController.scene.getGraphics().drawImage(promoImage, promoInfo.position.x, promoInfo.position.y, null);
				}
			} catch (Exception e) {
				Log.logError("", "ERROR in startLoadingAnimationWithPromoBG: " + e.toString());
			}
		}
		
		startLoadingAnimation();
	}
	
	

	public static void stopLoadingAnimation()
	{
		if (loadingAnimation != null) {
			// The loader is stopped, released and dropped only when it is running; a loader that
			// is not running is kept and reused by the next start.
			if (loadingAnimation.isRunning()) {		
				loadingAnimation.stop();
	    		loadingAnimation.releaseResources();
				loadingAnimation = null;
			}
		}
		if (promoImage != null) {
			// The promo area is cleared and the image flushed only when its size is known.
			// promoImage and promoInfo themselves stay set.
			if (promoImage.getHeight(null) > 0 && promoImage.getWidth(null) > 0) {		// flush the background promo image
				ApplicationController.scene.getGraphics().clearRect(promoInfo.position.x, promoInfo.position.y, promoInfo.position.x + promoImage.getWidth(null) + 1, promoInfo.position.y + promoImage.getHeight(null) + 1);
				promoImage.flush();
			}
		}
	}
	
	
	/**
	 * Writes one line of the form "time,stateId,playlistId,playbackTag" to wbtime.txt, replacing
	 * any earlier content. A null playbackTag is written as the text "null". A null argument does
	 * nothing.
	 */
	public static void saveWbTime(ResumeInfo resumeTime)
	{
		if (resumeTime == null)
			return;
		try {
			FileWriter writer = new FileWriter(DiscEnvironment.corecodePath + File.separator + "wbtime.txt");
			StringBuffer line = new StringBuffer();
			line.append(resumeTime.time) .append(",")
				.append(resumeTime.stateId) .append(",")
				.append(String.valueOf(resumeTime.playlistId)) .append(",")
				.append(playbackTag);
			writer.write(line.toString());
			writer.flush();				
			writer.close();
			
			// remember the last saved time in memory
			savedPlaybackTime = new ResumeInfo(resumeTime.stateId, resumeTime.playlistId, resumeTime.time, playbackTag);
			
		} catch (Exception e) {
			Log.logDebug("", "error writing wbtime.txt");
		}
	}
	
	/**
	 * Returns the cached resume point if there is one; otherwise it parses the first line of
	 * wbtime.txt and caches the result. It returns null when the file is missing, empty or cannot
	 * be parsed.
	 */
	public static ResumeInfo getPreviousTime()
	{
		// the in-memory value is used first, otherwise wbtime.txt is read
		if (savedPlaybackTime != null)
			return savedPlaybackTime;
		
		savedPlaybackTime = null;
		
		if ("".equals(DiscEnvironment.corecodePath) == false)
		{
			try {
				FileReader reader = new FileReader(DiscEnvironment.corecodePath + File.separator + "wbtime.txt");
				BufferedReader bufferedReader = new BufferedReader(reader);
				String line;
				if ((line = bufferedReader.readLine()) != null) {
					try {
						// Splits the line on commas into four fields, which are passed to
						// ResumeInfo in the order they appear in the file.
						DelimitedScanner delimitedString = new DelimitedScanner(line, ",");
						savedPlaybackTime = new ResumeInfo(delimitedString.next(), delimitedString.next(), delimitedString.next(), delimitedString.next());
						bufferedReader.close();
						return savedPlaybackTime;
					} catch (Exception e) {
						// A parse failure leaves savedPlaybackTime null and falls through to close
						// the reader.
						Log.logDebug("", "error in getting previous time");
					}
				}
				bufferedReader.close();
			} catch (Exception e) {
				Log.logError("", "No previous playback time");
			}
		}
		return savedPlaybackTime;
	}
	
	/**
	 *	Resets the saved playback time file.
	 */
	public static void resetPlaybackTimeFile() 
	{
		if ("".equals(DiscEnvironment.corecodePath) == false)
		{
			try {
				OutputStreamWriter writer = new FileWriter(DiscEnvironment.corecodePath + File.separator + "wbtime.txt");
				// write(int) writes one character with code 0, so the file no longer holds a
				// resume line.
				writer.write(0);
				writer.flush();
				writer.close();
			} catch (Exception e) {}
		}
		// The cache is cleared even when there is no corecode path, so the next getPreviousTime()
		// reads the file again.
		savedPlaybackTime = null;
	}
	
	/**
	 * Make sure getPreviousTime() returns the last saved time
	 */
	public static void reloadPreviousTime()
	{
		// Clearing the cache first forces getPreviousTime() to read wbtime.txt again.
		savedPlaybackTime = null;
		getPreviousTime();
	}
	

	

	/**
	 * Cancels any running media timer task and starts a new one that samples the media time 
	 * every second.
	 */
	public static void startMediaTimer()
	{
		// Reset so getMediaNanoseconds() returns 0 until the new task records a positive time.
		mediaNanoseconds = 0;
		
		if (mediaTimerTask != null) {
			mediaTimerTask.cancel();
			mediaTimerTask = null;
		}
		mediaTimerTask = new TimerTask() {
			public void run() {
				// A non-positive player time is skipped, keeping the last good value. The value of
				// register 5 is stored as elapsed seconds only when it is below 1000.
				long ns = JmfPlaybackController.player.getMediaNanoseconds();
				int secs = BluRayRegisters.readPsr(5);
				if (ns > 0) 
					setMediaNanoseconds(ns);

				if (secs < 1000)
					setElapsedSeconds(secs);
			}
		};		
		// Runs at once and then every 1000 ms at a fixed rate on the shared timer.
		timer.scheduleAtFixedRate(mediaTimerTask, 0, 1000);
	}
	
	public static void stopMediaTimer()
	{
		if (mediaTimerTask != null) {
			mediaTimerTask.cancel();
			mediaTimerTask = null;
		}
	}
	
	public static long getMediaNanoseconds()
	{
		return mediaNanoseconds;
	}
	
	public static int getElapsedSeconds()
	{
		return elapsedSeconds;
	}
	
	

	/**
	 * Polls for the current service up to 51 times with 50 sleeps of 200 ms, about 10 seconds in
	 * total, then starts it as a Title with the app flag set. Returns false on timeout or on any
	 * exception.
	 */
	public static boolean startServiceContext()
	{
		try {
			TitleContext mediaCtx = (TitleContext)ServiceContextFactory.getInstance().getServiceContext(xletContext);			
			Service service = null;
			int tries = 0;
			while ((service = ((ServiceContext) mediaCtx).getService()) == null) {
				if (tries++ >= 50) 
					break;
				Thread.sleep(200);
			}
			if (service == null)
				return false;
			else {
				mediaCtx.start((Title)service, true);
				return true;
			}
		}
		catch (Exception e) {
			Log.logException("", e);
		}
		return false;
	}

	
	/**
	 * Copies both files into the BUDA path (unless they are already there) and requests 
	 * the VFS update. Checked exceptions are rethrown undeclared.
	 */
	public static void copyAndUpdateVfs(String manifestPath, String signaturePath)
	{
		// Copies each file into the BUDA root unless its parent directory already equals budaPath,
		// ignoring case. The copy uses a 4 KB buffer, and the finally blocks close both streams
		// even when a copy fails. The update request names the files through DiscEnvironment, so
		// the copied names must match DiscEnvironment.manifestFile and signatureFile.
		try {
		    BufferedInputStream manifestIn = null;
		    BufferedOutputStream manifestOut = null;
		    try {
		        File manifest = new File(manifestPath);
		        if (!manifest.getParent().equalsIgnoreCase(DiscEnvironment.budaPath))
		        {
				  	manifestIn = new BufferedInputStream(new FileInputStream(manifest));
					manifestOut = new BufferedOutputStream(new FileOutputStream(new File(DiscEnvironment.budaPath, manifest.getName())));
				    byte[] manifestBuffer = new byte[4096];
				    int read;
				    while ((read = manifestIn.read(manifestBuffer)) > -1) 
				    	manifestOut.write(manifestBuffer, 0, read);
				    manifestOut.flush();
		        }
		    } finally {
		    	if (manifestIn != null)
		    		manifestIn.close();
		    	if (manifestOut != null)
		    		manifestOut.close();
		    }

		    BufferedInputStream signatureIn = null;
		    BufferedOutputStream signatureOut = null;
		    try {
		        File signature = new File(signaturePath);
		        if (!signature.getParent().equalsIgnoreCase(DiscEnvironment.budaPath))
		        {
				  	signatureIn = new BufferedInputStream(new FileInputStream(signature));
					signatureOut = new BufferedOutputStream(new FileOutputStream(new File(DiscEnvironment.budaPath, signature.getName())));
				    byte[] signatureBuffer = new byte[4096];
				    int read;
				    while ((read = signatureIn.read(signatureBuffer)) > -1)
				    	signatureOut.write(signatureBuffer, 0, read);
				    signatureOut.flush();
		        }
		    } finally {
		    	if (signatureIn != null)
		    		signatureIn.close();
		    	if (signatureOut != null)
		    		signatureOut.close();
		    }

		    // Requests the VFS update with the BUDA-root manifest and signature; the third
		    // argument is passed as true.
		    VFSManager.getInstance().requestUpdating(DiscEnvironment.budaPath + File.separator + DiscEnvironment.manifestFile,
		    		DiscEnvironment.budaPath + File.separator + DiscEnvironment.signatureFile, true);
		}
		catch (Throwable t) {
			// sneakyThrow() never returns; the throw keyword only satisfies the compiler.
			throw sneakyThrow(t);
		}
	}

	
	/**
	 * Moves to the other app state, stops the current state, saves the app state and 
	 * selects the given title.
	 */
	public static void switchTitle(int titleId, ServiceContextListener childListener)
	{
		BdjStateManager stateController = BdjStateManager.getInstance();
		// The transition to anotherAppState comes first, so the current state stopped below is the
		// state after the transition.
		stateController.transitionTo(stateController.anotherAppState.getId(), null);

		BDJState state = BdjStateManager.getInstance().getCurrentState();
		if (state != null)
			state.stop();
		
		// save state
		AppSave.saveToFile();
		
		selectTitle(titleId, childListener);
	}
	
	
	/**
	 * Selects the title through the xlet's service context. The optional listener is added on
	 * every call, so repeated calls register it again. Exceptions are logged and not rethrown.
	 */
	public static void selectTitle(int titleId, ServiceContextListener childListener)
	{
		try {
			// The locator is built from the title id alone, with -1 as the playlist argument.
			BDLocator loc = new BDLocator(null, titleId, -1);				
			Title service = (Title) SIManager.createInstance().getService(loc);
			ServiceContext mediaCtx = (TitleContext) ServiceContextFactory.getInstance().getServiceContext(xletContext);
			if (childListener != null)
				mediaCtx.addListener(childListener);
			mediaCtx.select(service);
		}
		catch (Exception e) {
			Log.logException("", e);
		}
	}
	
	
	/**
	 * Starts the given title with the given app flag. Without the flag, nothing is done 
	 * if the title is already the current one.
	 */
	public static void changeTitleWithAppFlag(int titleId, boolean appFlag)
	{
		// Without the app flag, nothing happens when register 4 already equals titleId.
		if (!appFlag) {
			if (BluRayRegisters.readPsr(4) == titleId)
				return;
		}
		
		try {
			BDLocator loc = new BDLocator(null, titleId, -1);
			Title service = (Title) SIManager.createInstance().getService(loc);
			TitleContext mediaCtx = (TitleContext)ServiceContextFactory.getInstance().getServiceContext(xletContext);
			// The playback state tracker is added as a listener on every call before the title
			// starts.
			mediaCtx.addListener(JmfPlaybackController.stateTracker);
			mediaCtx.start(service, appFlag);
		}
		catch (Exception e) {
			Log.logError("", "ERROR in ApplicationController.changeTitleWithAppFlag(" + titleId + "," + appFlag + ")");
			Log.logException("", e);
		}
				
		// Only without the app flag is the title also requested through the state tracker; this
		// also runs when starting the title threw.
		if (appFlag == false)
			JmfPlaybackController.stateTracker.requestTitle(titleId);
	}
	
	
	/**
	 * Loads the language-based ctrm messages from the resource folder matching the disc 
	 * language (and country for Spanish and Portuguese), falling back to folder 04518.
	 */
	public static void loadCtrmMessages()
	{
		Properties props = new Properties();
		String disc_country = AudioInfo.getLanguage();
		// The folder name comes from encodeLetters() on the disc language; Spanish and Portuguese
		// then override it by country code.
		ctrmFolder = MiscUtil.encodeLetters(disc_country);
		
		Log.logError("", "Country Code=" +AudioInfo.getCountryCode());
		
		if ("spa".equals(disc_country) || "por".equals(disc_country))
		{
			String cntry_code = AudioInfo.getCountryCode();
		
			if ("spa".equals(disc_country)) {
				if (CountryCodes.isInSpanishRegion(cntry_code))
					ctrmFolder = "18913";
				else
					ctrmFolder = "18912";
			}
			
			if ("por".equals(disc_country)) {
				if (CountryCodes.isBrazil(cntry_code))
					ctrmFolder = "01518";
				else
					ctrmFolder = "15825";
			}
		}
		
		try {			
			InputStream in = null;
			// Falls back to the 04518 folder only when the language folder's ctrm.txt is missing.
			// If the fallback is also missing, the outer handler logs it and props stays empty.
			try {
				in = FileUtil.openInputStream("resources" + File.separator + ctrmFolder + File.separator + "ctrm.txt");
			} catch (FileNotFoundException e) {
				Log.logDebug("", "ERROR: " + File.separator + ctrmFolder + File.separator + "ctrm.txt" + " does not exist, default to eng.");
				in = FileUtil.openInputStream("resources" + File.separator + "04518" + File.separator + "ctrm.txt");
			}
			props.load(in);
			in.close();
		} catch (FileNotFoundException e) {
			Log.logDebug("", "ERROR: new yeah" + "resources" + File.separator + "04518" + File.separator + "ctrm.txt" + " does not exist, "
					+ "as well as " + "ctrm.txt" + " in " + "04518");
		} catch (Exception e) {
			Log.logDebug("", "ERROR in ApplicationController.initCTRMMessages(): " + e.toString());
			Log.logException("", e);
		}
		
		// Cleared even when loading failed, so after a failure the map is empty rather than
		// holding the previous language's messages.
		ctrmMessages.clear();
		for (Iterator iter = props.keySet().iterator(); iter.hasNext(); ) {
			String key = (String)iter.next();
			String value = ((String)props.getProperty(key)).trim();
			ctrmMessages.put(key, value);
		}
	}

	
	/**
	 * Links the states and starts a thread that measures the network speed with the 
	 * speed.m2t file in the dynamic trailer path, then deletes that file.
	 */
	public static void startNetworkSpeedTest()
	{
		// Runs only for profile 3 or above, with a header state, and when the dynamic trailer flag
		// is positive; that check may fetch the flag from the service.
		if (DiscEnvironment.profile >= 3)
		{
			if (BdjStateManager.getInstance().headerState != null)
			{
				if (ApplicationController.getDynamicTrailerFlag() > 0) 
				{
					try {
						if (false) throw new FileNotFoundException();		// keeps the FileNotFoundException handler below
						BdjStateManager.getInstance().linkStates();
						
						speedThread = new Thread() {
							public void run()
							{
								// Runs on its own thread, so networkSpeed stays -1 until the
								// measurement returns; the speed.m2t file is then deleted and a
								// failed delete is ignored.
								networkSpeed = TrailerService.measureNetworkSpeed(DiscEnvironment.dtPath + File.separator + "speed.m2t");
								Log.logInfo("", "### === Network Speed: " + networkSpeed);
								try {
									(new File(DiscEnvironment.dtPath + File.separator + "speed.m2t")).delete();
								}
								catch (Exception e) {};
							}
						};
						speedThread.start();
					}
					catch (FileNotFoundException e) {
						// A failure sets the flag to 0, which turns dynamic trailers off for the
						// session without a refetch.
						dynamicTrailerFlag = 0;
					}
					catch (Exception e) {
						Log.logError("", "ERROR in StateController.autoPlugInDynamicTrailerStates(). Turning off dynamic trailer");
						Log.logException("", e);
						dynamicTrailerFlag = 0;
					}
				}
			}
		}
	}
	
	
	/**
	 * Below profile 3 this always returns 0. Otherwise the flag is fetched once with the current
	 * country code, which may be null, and the cached value is returned until it is reset.
	 */
	public static int getDynamicTrailerFlag()
	{
		if (DiscEnvironment.profile < 3)			
			dynamicTrailerFlag = 0;
		else {
			if (dynamicTrailerFlag == -1)
				dynamicTrailerFlag = TrailerService.fetchDtFlag(getCountryCode());
		}
		return dynamicTrailerFlag;
	}
	
	
	public static void resetDynamicTrailerFlag()
	{
		// Sets the flag to 0, not -1, so getDynamicTrailerFlag() will not fetch it again.
		dynamicTrailerFlag = 0;
	}
	
	
	/**
	 * Returns the cached code, or else the trimmed first line of dtcontry.txt under the BUDA org
	 * path. A missing file, an empty file or an empty path returns null, and the read is tried
	 * again on the next call.
	 */
	public static String getCountryCode()
	{
		if (countryCode != null)
			return countryCode;

		if ("".equals(DiscEnvironment.budaOrgIdPath) == false)
		{			
			try {
				FileReader reader = new FileReader(DiscEnvironment.budaOrgIdPath + File.separator + "dtcontry.txt");
				BufferedReader bufferedReader = new BufferedReader(reader);
				String line;
				if ((line = bufferedReader.readLine()) != null) {
					countryCode = line.trim();
					return countryCode;
				}
				bufferedReader.close();
			} catch (FileNotFoundException e) {
			} catch (Exception e) {
				Log.logError("", "Error reading dtcontry.txt");
			}
		}
		return countryCode;
	}

	
	/**
	 * Saves the country code to dtcontry.txt and remembers it for this session.
	 */
	public static void saveCountryCode(String code)
	{
		// A null code is ignored. The cache is updated only after the write succeeds, so a failed
		// write keeps the old value.
		if (code == null)
			return;
		try {
			FileWriter writer = new FileWriter(DiscEnvironment.budaOrgIdPath + File.separator + "dtcontry.txt");
			writer.write(code);
			writer.flush();				
			writer.close();
			countryCode = code;
		} catch (Exception e) {
			Log.logDebug("", "Error writing dtcontry.txt");
		}
	}
	
	
	// simple setter methods --------------------------------------------------------------------------------------
	
	
	static long setMediaNanoseconds(long highPrecisionMedia) 
	{ 
		// Called from the media timer task; the setter returns the value it stores.
		ApplicationController.mediaNanoseconds = highPrecisionMedia;
		return highPrecisionMedia; 
	}

	static int setElapsedSeconds(int lowerPrecisionTime) 
	{ 
		ApplicationController.elapsedSeconds = lowerPrecisionTime;
		return lowerPrecisionTime; 
	}

	/**
	 * Rethrows any throwable without declaring it.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site, and the cast is erased, so the
		// original Throwable, checked or not, is thrown unchanged without being declared.
		throw (T) thrown;
	}

}
