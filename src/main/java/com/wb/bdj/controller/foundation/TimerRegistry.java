package com.wb.bdj.controller.foundation;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Registry of timers so that they can all be cancelled together
 *
 */
public class TimerRegistry {

    private static ArrayList timers = new ArrayList();
    
    /**
     * Adds itself when built and removes itself on cancel, so the list holds only uncancelled
     * tracked timers.
     */
    private static class TrackedTimer extends Timer
    {
    	public TrackedTimer()
    	{
    		getTimers().add(this);
    	}
    	
    	public void cancel()
    	{
    		super.cancel();
    		getTimers().remove(this);
    	}
    }
 
    /**
     * Create a new timer
     * @return the new timer
     */
    public static Timer createTimer()
    {
        return new TrackedTimer();
    }

    /**
     * Cancel all timers that were created with createTimer
     */
    public static void cancelAll()
    {
    	// Walks backwards because each cancel removes that timer from the list.
    	for(int i = (timers.size() - 1); i >= 0; i--)
    	{
    		((Timer) timers.get(i)).cancel();
    	}
    }

    static ArrayList getTimers() {
        return timers;
    }
    
}
