package com.pelreto.x;

/**
 * A Runnable paired with the absolute wall-clock time at which it becomes due.
 */
final class DelayedTask {
	/**
	 * Construct a task for
	 * delayed execution.
	 * 
	 * @param task the {@link Runnable} object.
	 * @param delay the delay in milliseconds.
	 * @throws IllegalArgumentException if
	 * <code>task</code> is null.
	 */
	DelayedTask(final Runnable task, final long delay)
			throws IllegalArgumentException {
		if (task == null)
			throw new IllegalArgumentException();
		this.task = task;
		// Negative delays are clamped to zero, so delay -5 is due at once.
		this.runAt = System.currentTimeMillis() + 
		Math.max(delay, 0L);
	}

	/**
	 * Based on the system clock, so changing that clock shifts when the task is due.
	 */
	final boolean isDue() {
		return (System.currentTimeMillis() >= 
			this.runAt);
	}
	
	final Runnable	task;
	final long 			runAt;
}
