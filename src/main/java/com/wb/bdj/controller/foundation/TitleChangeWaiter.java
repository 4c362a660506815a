package com.wb.bdj.controller.foundation;

import com.wb.bdj.util.BluRayRegisters;
import com.wb.bdj.logging.Log;

import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextListener;

/**
 * This class provides a mechanism for suspending execution until the 
 * title is changed.
 */
public class TitleChangeWaiter implements ServiceContextListener {
	volatile int requestedTitle = -1;
	
	public static final int TITLE_CHANGE_TIMEOUT_MS = 20000;

	/**
	 * Wakes the waiter only when the title number equals the one requested.
	 */
	public void receiveServiceContextEvent(ServiceContextEvent sce) {
		int i = BluRayRegisters.readPsr(4);
		if (requestedTitle == i) {
			synchronized(this) {
				notify();
			}
		}
	}
	/**
	 * Specifies the title that we are waiting for.
	 * @param itl The title we are waiting for.
	 */
	public void requestTitle(int itl) {
		requestedTitle = itl;
		synchronized(this) {
			try {
				// Checked under the lock, so a change that lands before the wait is seen here
				// rather than lost. The wait is capped at 20 s.
				if (requestedTitle != BluRayRegisters.readPsr(4))
					wait(TITLE_CHANGE_TIMEOUT_MS);  // Will return at notify or timeout.
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
		// Failure is only logged; the caller is not told.
		if (requestedTitle != BluRayRegisters.readPsr(4)) {
			Log.logError(this, "Title change failed: cannot change to title " + requestedTitle);
		}
		// Reset so later events wake no one.
		requestedTitle = -1;
	}
}
