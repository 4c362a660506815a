package com.wb.bdj.loading;

/** A loading animation: started by run, shown until stopped. */
public interface SplashTask {
    void run();

    void stop();

    boolean isRunning();

    void releaseResources();
}
