/*
 * Logging wrappers around android.util.Log that build the tag from the caller, as
 * Name.method()@42: the simple class name, the method name and the line number. Each wrapper reads
 * the current thread's stack trace and takes element 3 as the code that called it, past the frames
 * for getStackTrace and for the wrapper itself. If that class cannot be loaded by name, the
 * ClassNotFoundException is swallowed and nothing is logged. Only d checks DEBUG; every other
 * level always logs.
 */
package pl.pb.jogger.utils;

import android.util.Log;

public class L {
	/**
	 * Because this is a true compile-time constant, d always logs; setting it to false silences d
	 * alone.
	 */
	private static final boolean DEBUG = true;

	public static void d(String text) {
		StackTraceElement[] stack = Thread.currentThread()
				.getStackTrace();
		try {
			// If this wrapper is called through another helper, the frames shift and the tag names
			// that helper instead of the real caller.
			if (DEBUG)
				Log.d(Class.forName(stack[3].getClassName())
						.getSimpleName()
						+ "."
						+ stack[3].getMethodName()
						+ "()@"
						+ stack[3].getLineNumber(), text);
		} catch (ClassNotFoundException ex) {
		}
	}

	public static void e(String text) {
		StackTraceElement[] stack = Thread.currentThread()
				.getStackTrace();
		try {
			Log.e(Class.forName(stack[3].getClassName())
					.getSimpleName()
					+ "."
					+ stack[3].getMethodName()
					+ "()@"
					+ stack[3].getLineNumber(), text);
		} catch (ClassNotFoundException ex) {
		}
	}

	public static void i(String text) {
		StackTraceElement[] stack = Thread.currentThread()
				.getStackTrace();
		try {
			Log.i(Class.forName(stack[3].getClassName())
					.getSimpleName()
					+ "."
					+ stack[3].getMethodName()
					+ "()@"
					+ stack[3].getLineNumber(), text);
		} catch (ClassNotFoundException ex) {
		}
	}

	public static void v(String text) {
		StackTraceElement[] stack = Thread.currentThread()
				.getStackTrace();
		try {
			Log.v(Class.forName(stack[3].getClassName())
					.getSimpleName()
					+ "."
					+ stack[3].getMethodName()
					+ "()@"
					+ stack[3].getLineNumber(), text);
		} catch (ClassNotFoundException ex) {
		}
	}

	public static void w(String text) {
		StackTraceElement[] stack = Thread.currentThread()
				.getStackTrace();
		try {
			Log.w(Class.forName(stack[3].getClassName())
					.getSimpleName()
					+ "."
					+ stack[3].getMethodName()
					+ "()@"
					+ stack[3].getLineNumber(), text);
		} catch (ClassNotFoundException ex) {
		}
	}
	
	public static void wtf(String text) {
		StackTraceElement[] stack = Thread.currentThread()
				.getStackTrace();
		try {
			Log.wtf(Class.forName(stack[3].getClassName())
					.getSimpleName()
					+ "."
					+ stack[3].getMethodName()
					+ "()@"
					+ stack[3].getLineNumber(), text);
		} catch (ClassNotFoundException ex) {
		}
	}
}
