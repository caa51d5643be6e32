/*
 * Logs an uncaught exception with the thread name and package name, then passes it on to whatever
 * default handler was set when this instance was built.
 */
package cn.calsania.common.exception;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was there before.
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashExceptionHandler";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CrashExceptionHandler(Context context) {
        this.context = context;
        // The handler is captured in the constructor, so build this instance before installing it
        // as the default, or it cannot chain to the earlier one.
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "uncaught exception in " + thread.getName() + " of " + context.getPackageName(), throwable);
        // With no earlier handler, the exception is only logged.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
