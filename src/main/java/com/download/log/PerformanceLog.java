package com.download.log;

/**
 * Logs how long each RPC took, with the number of calls and the total time so far.
 */
public class PerformanceLog {

	private static final String TAG = "PerformanceLog";

	private static PerformanceLog sInstance;

	private int mCount;
	private long mTotalMillis;

	/**
	 * Makes the log on the first call; later calls return the same instance.
	 */
	public static synchronized PerformanceLog createInstance() {
		if (sInstance == null) {
			sInstance = new PerformanceLog();
		}
		return sInstance;
	}

	/**
	 * Records one call of the operation that began at startMillis and ends now.
	 */
	public synchronized void record(String operation, long startMillis) {
		// The cost is wall-clock time, so a clock change between start and now can make it
		// negative.
		long cost = System.currentTimeMillis() - startMillis;
		mCount++;
		// Count and total are kept per process; synchronized keeps the pair consistent across
		// threads.
		mTotalMillis += cost;
		LogCatLog.i(TAG, operation + ": " + cost + "ms (" + mCount + " calls, " + mTotalMillis + "ms)");
	}
}
