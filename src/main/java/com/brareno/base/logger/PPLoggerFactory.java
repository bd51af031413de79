/*
 * Each call builds a new logger named by the class's simple name.
 */
package com.brareno.base.logger;

public class PPLoggerFactory {

    public static PPLogger getLogger(Class<?> clazz) {
        return new PPLoggerImpl(clazz.getSimpleName());
    }
}
