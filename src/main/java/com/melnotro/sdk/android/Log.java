package com.melnotro.sdk.android;

/**
 * The SDK's logger. Messages go to android.util.Log only when Constants.LOG_MODE is on.
 */
public class Log {

	public static void d(String tag, String msg) {
		if (Constants.LOG_MODE) {
			android.util.Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (Constants.LOG_MODE) {
			android.util.Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (Constants.LOG_MODE) {
			android.util.Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (Constants.LOG_MODE) {
			android.util.Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (Constants.LOG_MODE) {
			android.util.Log.e(tag, msg, tr);
		}
	}

	public static void wtf(String tag, String msg) {
		if (Constants.LOG_MODE) {
			android.util.Log.wtf(tag, msg);
		}
	}

	public static void wtf(String tag, Throwable tr) {
		if (Constants.LOG_MODE) {
			android.util.Log.wtf(tag, tr);
		}
	}

	public static void wtf(String tag, String msg, Throwable tr) {
		if (Constants.LOG_MODE) {
			android.util.Log.wtf(tag, msg, tr);
		}
	}
}
