/*
 * Starts the online promo feature and feeds preview menus with the promo list. jumpToWBLive starts
 * a looping animation, runs the network checks in order, fetches a stream description, checks BUDA
 * space, then replaces old streams on the BUDA. It switches title on success and shows a timeout
 * message otherwise. downloadStreamFiles records extracted files in downloadedFiles, so
 * jumpToWBLive can delete them after an IOException or PreparingFailedException. The preview path
 * fetches the promo list once on a background thread, caches it, and hands it to a
 * PreviewBoxTinyController for delayed display.
 */
package com.wb.bdj.controller.custom;

import com.wb.xml.HttpResponse;
import com.wb.bdj.loading.SplashLoader;
import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.controller.foundation.MenuCallback;
import com.wb.bdj.controller.foundation.MenuController;
import com.wb.bdj.controller.fsm.BDJState;
import com.wb.bdj.download.StreamInfo;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.info.IntUtil;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.LoopAnimationTask;
import com.wb.bdj.menu.MenuAnimator;
import com.wb.bdj.menu.MenuButton;
import com.wb.bdj.menu.TextMenu;
import com.wb.bdj.network.NetworkClient;
import com.wb.bdj.network.NetworkException;
import com.wb.bdj.network.NetworkTimeoutState;
import com.wb.bdj.network.SmartBufferException;
import com.wb.bdj.network.TrailerService;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bluray.vfs.PreparingFailedException;
import org.bluray.vfs.VFSManager;

/**
 * WBLiveLauncherTinyController is the tiny controller for WBLive launcher
 * 
 *
 */
public class WBLiveLauncherTinyController extends TinyController
{
	public MenuTinyController menuController = null;
	/**
	 * When set, receives the promo list as its popup arguments each time a preview is shown.
	 */
	public TextMenu promoTxtBox = null;
	
	/**
	 * Names of the files extracted by the latest download; it is set before the first zip is
	 * fetched, so cleanup sees partial results.
	 */
	ArrayList downloadedFiles = null;
	LoopAnimationTask loopingAnimation = null;
	/**
	 * Null until the first background fetch of the promo list stores its result; afterwards it is
	 * reused without another fetch.
	 */
	private List cachedFiles = null;
	
	/**
	 * The timeout watcher shared by the network calls of one jumpToWBLive run; it is shut down in
	 * the finally block.
	 */
	NetworkTimeoutState downloader = null;
	
	/**
	 * Passed to every CTRM check and message, so closing any of their popups stops the looping
	 * animation through onExit. The other callbacks do nothing.
	 */
	private MenuCallback popupInitiator = new MenuCallback(){
		public void onEnter(Object[] args, MenuController mc){}
		public void onRefresh(){}
		public void onLeave(Object[] args, MenuController mc){}
		public void onExit(){cancelLoopingAnimation();}
	};
	
	public WBLiveLauncherTinyController(String id)
	{
		super(id);
	}

	public MenuCallback getIPopupInitiator(){
		return popupInitiator;
	}

	/**
	 * jumpToWBLive
	 * - check network to start
	 * - initiate download chain
	 * - jumpTo playlist (pass title like)
	 */
	public void jumpToWBLive(MenuButton bu, MenuController mc, String strTitle){
		// start the looping animation
		try{
			// If loading fails the error is only logged and the launch continues with whatever
			// loopingAnimation already held.
			loopingAnimation = MenuAnimator.loadAnimation("resources", SplashLoader.FRAME_NAMES, 3000);
		}catch(Exception e){
			Log.logDebug("", "error starting looping animation: "+e.toString());
		}
		BDJState currentState = BdjStateManager.getInstance().getCurrentState();
		CTRMTinyController ctrm = currentState!=null?currentState.getCtrmController():null;
		// The checks run in the order 71, 72, 74, 73 and stop at the first failure. A null state
		// or null CTRM controller also takes the else branch, which stops the animation.
		if(ctrm!=null && ctrm.check71_NetworkSupport(popupInitiator) && ctrm.check72_NetworkConnected(popupInitiator) && ctrm.check74_NetworkPermissionGranted("promo.example:80-", popupInitiator) && ctrm.check73_NetworkCanConnect("promo.example", 80, popupInitiator)){
			boolean bSuccess = false;
			int targetTitle = -1;
			try{
				// An invalid title is only logged; targetTitle stays -1 and the download still
				// goes ahead.
				targetTitle = Integer.parseInt(strTitle);
			}catch(Exception e){
				Log.logError(this, "ERROR: invalid title argument for jumpToWBLive:"+strTitle);
			}
			try{
				// hit URL for the first time to obtain list of files to download
				downloader = new NetworkTimeoutState(30000);
				// setDaemon must come before start, because Thread throws on setDaemon once
				// started.
				downloader.setDaemon(true);
				downloader.start();
				downloader.setDialog(popupInitiator);
				// The body carries the loaded menu language; the reply is parsed into the stream
				// sizes, URLs and manifest names used below.
				HttpResponse hr = NetworkClient.xmlCall("http://promo.example/web/streaming.jsp", "<menuLang>" + DiscEnvironment.loadedMenuSet + "</menuLang>", downloader);
				StreamInfo si = new StreamInfo(hr);
				
				// try for BUDA first...
				int requiredBudaMB = 0;
				if(si.getTotalSize()>0){
					// Bytes shifted right by 20 give whole megabytes, rounded down: 5,242,880
					// bytes gives 5. If the check fails the method returns, and the finally block
					// still shuts down the downloader.
					requiredBudaMB = (int)(si.getTotalSize()>>20);
					if(!ctrm.checkBUDA(requiredBudaMB, -1, popupInitiator))
						return;
				}
				
				try{
					downloadedFiles = downloadStreamFiles(si);
					bSuccess = true;
					// Register 3052 gets -1 on success and 100000 after an IOException or
					// PreparingFailedException; timeouts and network errors leave it as it was.
					IntUtil.setGPR(3052, -1);
				}catch(SmartBufferException e){
					Log.logError(this, "ERROR: ConnectionTimeoutException");
					Log.logException(this, e);
				}catch(NetworkException e){
					Log.logError(this, "ERROR: NetworkException");
					Log.logException(this, e);
				}catch(IOException e){
					Log.logError(this, "ERROR: IOException");
					Log.logException(this, e);
					IntUtil.setGPR(3052, 100000);
					// ...IF THERE'S AN IOEXCEPTION THEN THE VFM HAS NOT BEEN CALLED SO WE NEED TO CLEANUP
					if(downloadedFiles!=null){
						// Only files extracted before the failure are listed, since
						// downloadedFiles grows as each zip is extracted.
						deleteFiles((String[])downloadedFiles.toArray(new String[downloadedFiles.size()]));
					}
				}catch(PreparingFailedException e){
					Log.logError(this, "ERROR: PreparingFailedException. Check bumf.xml");
					IntUtil.setGPR(3052, 100000);
					// ...IF THERE'S AN PreparingFailedException THEN THE VFM HAS NOT BEEN CALLED SO WE NEED TO CLEANUP
					if(downloadedFiles!=null){
						deleteFiles((String[])downloadedFiles.toArray(new String[downloadedFiles.size()]));
					}
				}
				// On success the focused button is recorded before menus exit, so the controller
				// knows which button to restore later.
				if(bSuccess){
					// NEED TO TELL THE CONTROLLER WHAT MENU BUTTON HAS FOCUS
					ApplicationController.playbackTag = bu.getId();
					mc.exitMenus(false);
					mc.switchTitle(targetTitle, null);
				}else{
					ctrm.showMessage75_NetworkConnectionTimedOut(popupInitiator);
				}
			}catch(IOException ioe){
				Log.logError(this, "ERROR: IOException at streaming.jsp");
				Log.logException(this, ioe);
				ctrm.showMessage75_NetworkConnectionTimedOut(popupInitiator);
			}catch(Exception e){
				Log.logException(this, e);
				ctrm.showMessage75_NetworkConnectionTimedOut(popupInitiator);
				return;
			}finally{
				// Runs on every path, including the early returns after a failed BUDA check or an
				// unexpected exception.
				if(downloader!=null)
					downloader.shutdown();
			}	
		}else{ // networking issue so we'll stop animating
			cancelLoopingAnimation();
		}
	}
	
	private void cancelLoopingAnimation(){
		if(loopingAnimation != null){
			// Locks on the animation object itself before cancelling, then clears the field so a
			// later call does nothing.
			synchronized(loopingAnimation){
				loopingAnimation.cancel();
				loopingAnimation = null;
			}
		}	
	}
	
	/**
	 * Removes old streams from the BUDA, downloads the new ones and
	 * requests a VFS update when the manifest was among them.
	 */
    private ArrayList downloadStreamFiles(StreamInfo si) throws SmartBufferException, NetworkException, IOException, PreparingFailedException {

        // First step is to determine which previous versions of videos
        // are on the BUDA and need to be deleted.
        File budaPos = new File(DiscEnvironment.budaPath);
        // Selects every file whose name contains ".m2t" past its first character, except
        // 00999.m2t, which is kept; for example 00001.m2ts is deleted.
        File []youtubeFiles = budaPos.listFiles(new FileFilter() {
            public boolean accept(File f) {
                String name = f.getName();
                if (name.indexOf(".m2t") > 0 && !name.equals("00999.m2t")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        for (int i=0; i<youtubeFiles.length; i++) {
            try{
                // Failed deletions are ignored, so old streams may stay on the BUDA.
                youtubeFiles[i].delete();
            }catch(Exception e){
                // Do nothing.
            }
        }
        
        // Second step is to download manifest and streams
        ArrayList budaFiles = downloadedFiles = new ArrayList();
        // Because downloadedFiles already points at budaFiles, files from this first zip are
        // visible to cleanup if the optional second download throws.
        budaFiles.addAll(NetworkClient.downloadExtractZip(si.getDownloadUrl(), DiscEnvironment.budaPath, downloader));
        String string = si.getExtraDownloadUrl();
        // The extra zip is fetched only when its URL is non-empty.
        if(string != null && string.length() > 0){
        	budaFiles.addAll(NetworkClient.downloadExtractZip(string, DiscEnvironment.budaPath, downloader));
        }
        
        Log.logError(this, "downloaded "+budaFiles.size()+ " files");
        
        // third step if successful then call for VFS update
    	boolean bVFSUpdateReady = false;
    	for(int i=0; i<budaFiles.size(); i++){
    		// The manifest name must occur after the first character of an extracted path, so a
    		// path that starts with the bare name does not count.
    		if(((String)budaFiles.get(i)).indexOf(si.getManifestFileName())>0){
    			bVFSUpdateReady = true; // extracted files includes the bumf file and we'll invoke VFM on it
    			break;
    		}
    	}
    	if(bVFSUpdateReady){
            // The VFS update is requested only when the manifest came down in this run, using the
            // manifest and signature paths under the BUDA.
            VFSManager.getInstance().requestUpdating(DiscEnvironment.budaPath+File.separator+si.getManifestFileName(), DiscEnvironment.budaPath+File.separator+si.getSignatureFileName(), true);
            Log.logError(this, "Finish requesting VFS Update");
    	}
        
        return budaFiles;
    }
    
	private void deleteFiles(String[] fileNames){
		for(int i=0; i<fileNames.length; i++) new File(DiscEnvironment.budaPath, fileNames[i]).delete();
	}

	public void displayPreviewMenu(final MenuButton trigger, final MenuController ctrlr, final String previewBoxCtrlrId, final String strMenuName, final String strInterval){
		displayPreviewMenu(trigger, ctrlr, previewBoxCtrlrId, strMenuName, strInterval, "false");
	}
	
	public void displayPreviewMenu(final MenuButton trigger, final MenuController ctrlr, final String previewBoxCtrlrId, final String strMenuName, final String strInterval, final String bAnimateShow){
		// Nothing happens unless the id resolves to a PreviewBoxTinyController.
		TinyController c = ctrlr.getMenuManager().getController(previewBoxCtrlrId);
		if(c instanceof PreviewBoxTinyController){
			final TinyController previewController = c;
			// Until a fetch has stored its result, each call starts its own background fetch, so
			// the caller is never blocked by the network.
			if(cachedFiles==null){
				// Start download thread and then continue on from there
				Thread downloadFileList = new Thread(){
					public void run(){
						try{
						List translatedFiles = TrailerService.getLivePromos();
						cachedFiles = translatedFiles;
						// A fetch failure is logged and no preview is shown; cachedFiles stays
						// null, so the next call tries again.
						showPreviewWhenReady(trigger, ctrlr, previewBoxCtrlrId, strMenuName, strInterval, bAnimateShow, previewController, cachedFiles);
						}catch(Exception e){
							Log.logException(this, e);
						}
					}
				};
				downloadFileList.start();
			} else{
				showPreviewWhenReady(trigger, ctrlr, previewBoxCtrlrId, strMenuName, strInterval, bAnimateShow, previewController, cachedFiles);
			}
		}
	}
	
	private void showPreviewWhenReady(MenuButton trigger, MenuController ctrlr, String previewBoxCtrlrId, String strMenuName, String strInterval, String bAnimateShow, TinyController previewController, List translatedFiles){
		// A null or empty promo list shows no preview at all.
		if(translatedFiles==null || translatedFiles.size()==0){
			return;
		}else{
			if(promoTxtBox!=null)
				promoTxtBox.setPopupArgs(new Object[]{translatedFiles});
			((PreviewBoxTinyController)previewController).displayPreviewMenu(trigger, ctrlr, strMenuName, strInterval, bAnimateShow);	
		}
	}

}
