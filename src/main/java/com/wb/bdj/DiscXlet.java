package com.wb.bdj;

import com.wb.bdj.controller.foundation.AppSave;
import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.controller.foundation.BdjStateManager;
import com.wb.bdj.logging.Log;

import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/**
 * The disc's xlet: runs the start-up sequence on its own thread and releases
 * everything when destroyed.
 */
public class DiscXlet implements Xlet {
    /** The application's configuration file in BDMV/JAR/15631. */
    public static final String CONFIG_FILE = "config.prop";

    private XletContext context;

    public void initXlet(XletContext ctx) {
        context = ctx;
    }

    public void startXlet() {
        // startXlet returns without waiting for start-up, which runs entirely on this thread.
        Thread mainThread = new Thread("xlet main") {
            public void run() {
                startUp();
            }
        };
        // The thread is handed to ApplicationController before it starts, so it is already set
        // when startUp runs.
        ApplicationController.setMainThread(mainThread);
        mainThread.start();
    }

    void startUp() {
        // If initialize or initControllers fails, start-up stops there and the state manager is
        // never started.
        if (!ApplicationController.initialize(context)) {
            return;
        }
        ApplicationController.loadAppConfig(CONFIG_FILE);
        ApplicationController.cleanConfigFolders();
        ApplicationController.bootstrap();
        ApplicationController.runBenchmark();
        ApplicationController.startLoadingAnimationWithPromoBG();
        ApplicationController.loadCtrmMessages();
        if (!ApplicationController.initControllers()) {
            return;
        }
        ApplicationController.startNetworkSpeedTest();
        ApplicationController.stopAllStates();
        ApplicationController.initPlayer();
        AppSave.loadFromFile();
        // A failure to add the listener is only logged; the state manager still starts.
        try {
            ServiceContextFactory.getInstance().getServiceContext(context).addListener(BdjStateManager.getInstance());
        } catch (Exception e) {
            Log.logException(this, e);
        }
        BdjStateManager.getInstance().start();
    }

    public void pauseXlet() {
    }

    public void destroyXlet(boolean unconditional) {
        ApplicationController.releaseResources();
    }
}
