/*
 * Runs menu animations one at a time on one shared Timer at a fixed 41 ms period (about 24 frames
 * per second). A static queue holds waiting animations and plain Runnable actions. schedule()
 * starts a task at once when nothing is busy and queues it otherwise; runOrQueue() does the same
 * for actions, but runs them directly on the caller's thread. An animation cancels itself after
 * its last frame, and cancel() starts the next queue entry, so the queue drains in order. The
 * timer, queue, busy flag and current task are static, and schedule, runOrQueue and startNext
 * change them under the queue's lock.
 */
package com.wb.bdj.menu;

import com.wb.bdj.controller.foundation.TimerRegistry;
import com.wb.bdj.logging.Log;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class AnimationTask extends TimerTask {
	/**
	 * Created on first use and shared by every task; reset() cancels it and drops the reference,
	 * so the next start creates a new one.
	 */
	private static Timer timer = null;
	private static final LinkedList pendingTasks = new LinkedList();
	/**
	 * Set when a task starts and cleared only when startNext finds the queue empty; while it is
	 * set, new work is queued instead of started.
	 */
	private static boolean busy = false;
	protected final MenuObject[] targets;
	private static AnimationTask currentTask = null;
	private int framesLeft;
	final int totalFrames;

	public boolean cancel() {
		// The finished task stops repeating before startNext schedules the next entry on the same
		// timer; an outside cancel also advances the queue.
		boolean r = super.cancel();
		startNext();
		return r;
	}

	private void startNext() {
		synchronized (pendingTasks) {
			if (pendingTasks.isEmpty()) {
				busy = false;
				return;
			}

			Object next = pendingTasks.removeFirst();

			if (next instanceof AnimationTask) {
				currentTask = (AnimationTask) next;
				if (timer == null)
					timer = TimerRegistry.createTimer();

				timer.scheduleAtFixedRate(currentTask, 0, 41);
			} else if (next instanceof Runnable) {
				// busy stays true while a queued action runs, so work arriving meanwhile is still
				// queued; after the action, advance continues the queue from the owning task.
				currentTask = null;
				TimerTask runNextTaskTask = new TimerTask() {
					private final Object task;
					private final AnimationTask owner;

					{
						owner = AnimationTask.this;
						task = next;
					}

					public void run() {
						try {
							((Runnable) task).run();
						} catch (RuntimeException e) {
							Log.logError(this, "Error in runNextTask");
							Log.logException(task, e);
						}
						advance(owner);
					}
				};
				if (timer == null)
					timer = TimerRegistry.createTimer();
				timer.schedule(runNextTaskTask, 0);
			}
		}
	}

	protected AnimationTask(MenuObject[] targets, int durationInMilliSecs) {
		// For example, 500 ms gives 12 frames. Anything under 42 ms gives 0, so one frame is kept
		// as the minimum.
		int framecount = (24 * durationInMilliSecs) / 1000; // 24 fps
		this.totalFrames = (framecount > 0) ? framecount : 1;
		this.framesLeft = this.totalFrames;
		this.targets = targets;
	}

	abstract void onStart();

	abstract void onFinish();

	abstract void onFrame();

	public void run() {
		// The first tick calls onStart before counting down, so with N frames onFrame runs N-1
		// times and the Nth tick calls onFinish; a one-frame task does onStart and onFinish in the
		// same tick.
		if (framesLeft == totalFrames) {
			try {
				MenuAnimator.setAnimating(true);
				onStart();
			} catch (RuntimeException e) {
				Log.logError(this, "Error AnimationTask: initAnim");
				Log.logException(this, e);
			}
		}

		framesLeft--;
		if (framesLeft > 0) { // execute all but last frame
			try {
				MenuAnimator.setAnimating(true);
				onFrame();
			} catch (RuntimeException e) {
				Log.logError(this, "Error AnimationTask: oneFrame");
				Log.logException(this, e);
			}
		} else {
			try {
				onFinish();
				MenuAnimator.setAnimating(false);
			} catch (RuntimeException e) {
				Log.logError(this, "Error AnimationTask: lastFrame or Cancel");
				Log.logException(this, e);
			}

			cancel();
		}
	}

	/*
	 * Returns true if <tt>task</tt> is manipulating one of my objects or
	 * is contained within one of my objects.
	 */
	protected boolean overlaps(AnimationTask task) {
		// Returns true as soon as an ancestor of a checked target is one of mine. Otherwise it
		// stays true only while each of task's targets, in order, is itself one of mine, compared
		// by reference. The first target with neither kind of match ends the loop with false. An
		// empty targets array on task gives true.
		boolean hit = true;
		for (int i = 0; hit && i < task.targets.length; i++) {
			hit = false;
			taskFor:
			{
				for (int j = 0; j < targets.length; j++) {
					if (task.targets[i] == targets[j]) {
						hit = true;
						break taskFor;
					}
					MenuObject taskTarget = task.targets[i];
					while ((taskTarget = taskTarget.getParent()) != null) {
						if (taskTarget == targets[j]) {
							return true;
						}
					}
				}
			}
		}
		return hit;
	}

	private static boolean canStart(AnimationTask task) {
		// False if any queued task or the running one overlaps the new task.
		for (int i = 0; i < pendingTasks.size(); i++) {
			Object t = pendingTasks.get(i);
			if (t instanceof AnimationTask)
				if (((AnimationTask) t).overlaps(task))
					return false;
		}

		// Nothing blocks the start when not busy, or when the running entry is an action
		// (currentTask null).
		return !busy || currentTask == null ? true : !currentTask.overlaps(task);
	}

	static void schedule(AnimationTask task) {
		synchronized (pendingTasks) {
			if (busy) {
				pendingTasks.add(task);
			} else {
				currentTask = task;
				if (timer == null)
					timer = TimerRegistry.createTimer();

				timer.scheduleAtFixedRate(task, 0, 41);
				busy = true;
			}
		}
	}

	static void runOrQueue(Runnable action) {
		synchronized (pendingTasks) {
			if (busy)
				pendingTasks.add(action);
			else
				action.run();
		}
	}

	public static void reset() {
		if (timer != null)
			timer.cancel();
		timer = null;
		busy = false;
		if (pendingTasks != null)
			pendingTasks.clear();
		if (currentTask != null)
			currentTask = null;
	}

	public static boolean isBusy() {
		return !pendingTasks.isEmpty() ? true : busy;
	}

	static void advance(AnimationTask task) {
		task.startNext();

	}
}
