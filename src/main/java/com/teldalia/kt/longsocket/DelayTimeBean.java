package com.teldalia.kt.longsocket;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A request's time-out entry in ShakeAndVibrate.DELAY_QUEUE: it expires TIME_OUT ms after it is
 * made, and then start() tells its IDelayChange. The "STOP" entry expires at once and ends the
 * delay thread.
 */
public class DelayTimeBean implements Delayed {

	/** how long a request waits for its reply, in ms */
	public static long TIME_OUT = 30000;

	private final String id;
	private final String message;
	private final IDelayChange change;
	private final long endTime;

	/**
	 * A bean made with only an id has no listener, so its start() does nothing.
	 */
	public DelayTimeBean(String id) {
		this(id, null, null);
	}

	public DelayTimeBean(String id, IDelayChange change) {
		this(id, null, change);
	}

	public DelayTimeBean(String id, String message, IDelayChange change) {
		this.id = id;
		this.message = message;
		this.change = change;
		// The deadline is fixed here from TIME_OUT as it is now, so a later change to TIME_OUT
		// leaves existing entries alone. "STOP" gets no wait and comes out of the queue at once.
		this.endTime = System.currentTimeMillis() + ("STOP".equals(id) ? 0 : TIME_OUT);
	}

	public String getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Entries without a listener, such as "STOP", end silently.
	 */
	public void start() {
		if (change != null) {
			change.endDelay();
		}
	}

	@Override
	public long getDelay(TimeUnit unit) {
		return unit.convert(endTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}

	@Override
	public int compareTo(Delayed o) {
		// Orders by time left, so the head of a DelayQueue is the entry that expires soonest.
		return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
	}
}
