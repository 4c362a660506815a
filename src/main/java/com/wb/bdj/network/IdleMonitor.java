package com.wb.bdj.network;

import com.wb.bdj.logging.Log;

/**
 * IdleMonitor counts the time elapsed since the last reset in a background thread
 * and calls onTimeout() once that time exceeds the timeout.
 * 
 */
public class IdleMonitor extends Thread
{
	/**
	 * The amount of time to wait between successive idle checks, in milliseconds
	 */
	protected int intervalMs = 1000;
	
	/**
	 * How much time has elapsed. A negative number means the monitor has timed out and stops.
	 */
	private int elapsedMs;
	
	/**
	 * How long to wait before timing out, in milliseconds.
	 */
	private int timeoutMs;
	
	/**
	 * Creates an IdleMonitor that times out after the given
	 * number of milliseconds.
	 *  
	 * @param _timeoutMs
	 */
	public IdleMonitor(int _timeoutMs)
	{
		timeoutMs = _timeoutMs;
		elapsedMs = 0;
	}
	
	/**
	 * Returns to a no-time-has-elapsed state.
	 */
	public synchronized void resetElapsed()
	{
		// A reset after a timeout but before the next check sets the count back to zero, so the
		// thread keeps counting.
		elapsedMs = 0;
	}
	
	/*
	 * Adds intervalMs to the elapsed time after every interval until the timeout is exceeded.
	 */
	public void run()
	{
		for (;;)
		{
			try
			{
				Thread.sleep(intervalMs);
			}
			catch (InterruptedException e)
			{
				// the owner stops the monitor
				return;
			}
			
			synchronized(this)
			{
				if (elapsedMs >= 0)
				{
					elapsedMs += intervalMs;
					
					// Strictly greater: with a 3000 ms timeout and a 1000 ms interval, onTimeout
					// runs after the fourth interval, at 4000 ms.
					if (elapsedMs > timeoutMs)
					{
						// Runs while holding this object's lock, so resetElapsed blocks until it
						// returns.
						onTimeout();
						
						// mark as timed out, so the thread ends on the next check
						elapsedMs = -1;
					}
				}
				else
				{
					// Already timed out: end the thread.
					return;
				}
			}
		}
	}

	/**
	 * The action to take when no work has been done for amounts over the timeout.
	 */
	public void onTimeout()
	{
		Log.logError(this.getClass().toString(),"Network timeout occurred....");
	}
}
