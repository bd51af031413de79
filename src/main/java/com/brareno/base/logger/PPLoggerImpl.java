/*
 * Writes through android.util.Log under one tag, with the logger's name as prefix; the static
 * volatile level is shared by all instances and is checked before any formatting, so the default
 * WARN drops d and i calls until setLogLevel lowers it.
 */
package com.brareno.base.logger;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * android.util.Log writer behind PPLogger. One level (set by PPOptionConfig) applies to every
 * logger of the SDK: messages below it are dropped.
 */
public class PPLoggerImpl implements PPLogger {

    private static final String TAG = "BrareNo";

    private static volatile int sLogLevel = Log.WARN;

    private final String mName;

    PPLoggerImpl(String name) {
        mName = name;
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static boolean isLoggable(int level) {
        // Log levels rise from VERBOSE 2 to ERROR 6; with the level at WARN (5), DEBUG (3) fails
        // this test and INFO (4) fails too.
        return level >= sLogLevel;
    }

    @Override
    public void d(String format, Object... args) {
        log(Log.DEBUG, format, args);
    }

    @Override
    public void i(String format, Object... args) {
        log(Log.INFO, format, args);
    }

    @Override
    public void w(String format, Object... args) {
        log(Log.WARN, format, args);
    }

    @Override
    public void e(String format, Object... args) {
        log(Log.ERROR, format, args);
    }

    @Override
    public void w(Throwable t) {
        log(Log.WARN, String.valueOf(t), t);
    }

    @Override
    public void e(Throwable t) {
        log(Log.ERROR, String.valueOf(t), t);
    }

    private void log(int level, String format, Object... args) {
        if (!isLoggable(level)) {
            return;
        }

        String message = format;
        Throwable throwable = null;
        // With no arguments the format is logged as written, so a bare "%" never reaches
        // String.format.
        if (args != null && args.length > 0) {
            for (Object arg : args) {
                // When several arguments are Throwables, the last one's stack trace is the one
                // logged.
                if (arg instanceof Throwable) {
                    throwable = (Throwable) arg;
                }
            }
            try {
                message = String.format(Locale.US, String.valueOf(format), args);
            } catch (IllegalFormatException e) {
                StringBuilder sb = new StringBuilder(String.valueOf(format));
                for (Object arg : args) {
                    sb.append(' ').append(arg);
                }
                message = sb.toString();
            }
        }

        // E.g. "[PPWebFragment] load : ..." under the tag shared by all loggers.
        String text = "[" + mName + "] " + message;
        if (throwable != null) {
            text = text + '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(level, TAG, text);
    }
}
