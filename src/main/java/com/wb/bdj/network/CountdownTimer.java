package com.wb.bdj.network;

/**
 * CountdownTimer is a tick-based timer that can be started/stopped.
 */
public class CountdownTimer extends Thread
{
	/**
	 * Concurrent-access variables
	 */
	private volatile boolean running   = true;        // running lets the thread be terminated
	private volatile boolean idle = true;             // idle means we're done and available for next iteration
	private volatile boolean armed = false;           // armed means we're waiting for the timer to start
	private volatile boolean expired = false;         // expired means the last timer expired.

	/**
	 * Amount of time left on the countdown
	 */
	private int remainingMillis;
	
	/**
	 * Starting value in milliseconds. Stored for reset purposes
	 */
	private int timeoutMillis;
	
	/**
	 * Length of a clock tick.
	 */
	final private int tickMillis = 1000;
	
	/**
	 * Constructor
	 * @param _timeoutMillis - milliseconds before timer goes off
	 */
	public CountdownTimer(int _timeoutMillis)
	{
		timeoutMillis = _timeoutMillis;
		remainingMillis = _timeoutMillis;
	}

	/**
	 * Waits under the lock until armed, then sleeps one tick at a time. With a 3000 ms timeout the
	 * count goes 3000, 2000, 1000, 0, and expiry comes on the fourth tick, about 4000 ms after
	 * arming.
	 */
	public void run()
	{
		while (running)
		{

			synchronized(this)
			{
				while (!armed)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						// We've been interrupted
						return;
					}
				}
				
				// Thread has been armed. Release lock and go back to sleep.
				idle = false;
			}
			
			try
			{
				Thread.sleep(tickMillis);
			}
			catch (InterruptedException e)
			{ 
				continue;
			}
			
			//if at any time I'm not idle then do something about my time
			if (!idle)
			{
				synchronized(this)
				{
					// A timeout that is not a multiple of tickMillis goes below zero first, e.g.
					// 2500, 1500, 500, -500, then expires on the next tick.
					if (remainingMillis > 0)
					{
						// burn another clock tick
						remainingMillis -= tickMillis; 
					}
					else
					{
						// Timer successfully expired
						remainingMillis = 0;
						expire();
					}
				}
			}

			
		} //while (running)

	} //run

	/**
	 * initial call by client to start an instance of the timer
	 */
	public synchronized void arm()
	{
		// Ignored while a countdown is running. remainingMillis is not restored here, so call
		// reset before re-arming after an expiry.
		if (idle)
		{
			armed = true;
			expired = false;
			notify();
		}
	}

	/**
	 * tell timer to re-cycle a new time (remainingTime = timeoutMillis)
	 */
	public synchronized void reset()
	{
		remainingMillis = timeoutMillis;
		expired = false;
	}

	/**
	 * mark that the timer has expired, and set the state OFF
	 */
	public void expire()
	{
		// Not synchronized itself; run calls it while holding this object's lock.
		idle = true;
		armed = false;
		expired = true;
	}
	
	/**
	 * stop the running timer and get ready for next timer arm
	 */
	public synchronized void disarm()
	{
		idle = true;
		armed = false;
	}
	
	/**
	 * @return true if the last timer expired, false otherwise
	 */
	public boolean isExpired()
	{
		return expired;
	}
	
	/**
	 * @return true if the timer is inactive
	 */
	public boolean isIdle()
	{
		return idle;
	}
	
	/**
	 * @return if the timer has been armed but has not yet expired
	 */
	public boolean isArmed()
	{
		return armed;
	}
	
	/**
	 * Tells timer thread that it should be terminated
	 */
	public synchronized void shutdown()
	{
		// running is cleared before the interrupt, so the thread leaves its loop whether it was
		// woken from wait or from sleep.
		running = false;
		interrupt();
	}
}
