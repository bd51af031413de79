package com.brareno.base.logger;

/**
 * SDK log writer. Messages are printf-style (String.format); a Throwable among the arguments also
 * has its stack trace logged.
 */
public interface PPLogger {

    void d(String format, Object... args);

    void i(String format, Object... args);

    void w(String format, Object... args);

    void e(String format, Object... args);

    void w(Throwable t);

    void e(Throwable t);
}
