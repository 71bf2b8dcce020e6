/*
 * Wraps android.util.Log so messages go under the fixed tag "trueyoga", except for the d overload
 * that takes its own tag. The d overloads without a Throwable find their caller on the current
 * stack and put its simple class name and method name before the message. Every method is gated by
 * the constant isDebug, so setting it false silences them all at once.
 */
package com.braviren.trueyoga.utils;

public class Log {

	public static final String TAG = "trueyoga";
	protected static final boolean isDebug = true;

	// d
	public static void d() {
		if (isDebug) {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();
			// Frame 3 is taken as the caller, so d must be called straight from the code whose
			// name should appear; routing it through another helper would log that helper instead.
			// The class name is cut after its last dot, so com.example.Foo becomes Foo.
			StackTraceElement trace = traces[3];
			android.util.Log.d(TAG, trace.getClassName().substring(trace.getClassName().lastIndexOf('.') + 1)
					+ "." + trace.getMethodName());
		}
	}

	public static void d(String s) {
		if (isDebug) {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();
			StackTraceElement trace = traces[3];
			android.util.Log.d(TAG, trace.getClassName().substring(trace.getClassName().lastIndexOf('.') + 1)
					+ "." + trace.getMethodName()+" "+ s);
		}
	}
	
	public static void d(String s, String mTAG) {
		if (isDebug) {
			StackTraceElement[] traces = Thread.currentThread().getStackTrace();
			StackTraceElement trace = traces[3];
			android.util.Log.d(mTAG, trace.getClassName().substring(trace.getClassName().lastIndexOf('.') + 1)
					+ "." + trace.getMethodName()+" "+ s);
		}
	}

	public static void d(String s, Throwable e) {
		if (isDebug) {
			android.util.Log.d(TAG, s, e);
		}
	}

	// w
	public static void w(Throwable throwable) {
		if (isDebug) {
			// The exception's localized message becomes the log text, and the stack trace is
			// logged with it.
			android.util.Log.w(TAG, throwable.getLocalizedMessage(), throwable);
		}
	}

	public static void w(String s) {
		if (isDebug) {
			android.util.Log.w(TAG, s);
		}
	}

	public static void w(String s, Throwable e) {
		if (isDebug) {
			android.util.Log.w(TAG, s, e);
		}
	}

	// e
	public static void e(Throwable e) {
		if (isDebug) {
			android.util.Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	public static void e(String s) {
		if (isDebug) {
			android.util.Log.e(TAG, s);
		}
	}

	public static void e(String s, Throwable e) {
		if (isDebug) {
			android.util.Log.e(TAG, s, e);
		}
	}
}
