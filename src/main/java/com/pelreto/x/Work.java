package com.pelreto.x;

import java.util.LinkedList;

/**
 * Background work facility. Users of the service can submit
 * work items in the form of runnable blocks of code to execute
 * at arbitrary time in the future.
 *
 */
public class Work implements Runnable {
	/**
	 * Construct the work object with the given name.
	 * The name will be used to create a thread.
	 * 
	 * @param name the name.
	 */
	public Work(String name) {
		this.name = "Work["+name+"]";
	}
	/**
	 * Open the service.
	 */
	public void open() {
		DBG.msg(name+".open");
		// Reset so a closed instance can be opened again.
		stopped = false;
		thread = new Thread(this, name);
		thread.setPriority(Thread.NORM_PRIORITY);
		// A daemon thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}
	/**
	 * Submit a task for immediate execution.
	 * 
	 * @param body the task body.
	 */
	public void submit(final Runnable body) {
		submit(body, 0L);
	}
	/**
	 * Submit <code>body</code> for execution <code>delay</code>
	 * milliseconds from now.
	 * 
	 * @param body the task body.
	 * @param delay the number of milliseconds.
	 */
	public void submit(final Runnable body, final long delay) {
		if (body != null) {
			DelayedTask task = new DelayedTask(body, delay);
			synchronized (queue) {
				queue.add(task);
				// Wakes the worker if it is waiting on an empty queue.
				queue.notify();
			}
		}
	}
	/**
	 * Main loop.
	 */
	public void run() {
		DBG.msg(Thread.currentThread().getName() + " running...");
		// A task that throws is logged and the loop goes on with the next one.
		try {
			while (!this.stopped) {
				DelayedTask task = null;
				synchronized (queue) {
					if (queue.isEmpty())
						queue.wait();
					int count = queue.size();
					// Takes the first due task in submission order, not the one with the earliest
					// due time.
					for (int i = 0; i < count; i++) {
						DelayedTask curr = (DelayedTask)queue.get(i);
						if (curr.isDue()) {
							task = curr;
							break;
						}
					}
					// remove task if there is one
					queue.remove(task);
				}
				// Runs outside the lock so submit can add work meanwhile; stopped is checked again
				// so a close after dequeuing skips the task.
				if ((task != null) && (task.task != null) && !this.stopped) {
					try {
						task.task.run();
					} catch (RuntimeException t2) {
						DBG.msg(t2);
					}
				}
			}
		} catch (InterruptedException t0) {
			// just fall through & exit gracefully
		} catch (Exception t1) {
			DBG.msg(t1);
		}
		DBG.msg(Thread.currentThread().getName() + " done.");
	}
	/**
	 * Close the service.
	 */
	public void close() {
		this.stopped = true;
		if ((thread != null) && thread.isAlive()) {
			// The interrupt breaks the wait on an empty queue; join then waits at most 500 ms
			// before the queue is cleared.
			thread.interrupt();
			try {
				thread.join(500L);
			} catch (InterruptedException e) {
				// just Continue
			}
		}
		synchronized (this.queue) {
			queue.clear();
		}
		DBG.msg(name+".close");
	}
	private final LinkedList queue = new LinkedList();
	private final String name;	
	private Thread thread;
	private boolean stopped;
}
