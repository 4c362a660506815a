package com.wb.bdj.logging;

/**
 * The application's log: errors always go to the console; debug and info
 * messages only while logging is on (system property bdj.log=true), and then
 * also to the on-screen LogOverlay.
 */
public class Log {
    private static final boolean enabled = Boolean.getBoolean("bdj.log");

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logDebug(Object source, String message) {
        if (enabled) {
            write("DEBUG", source, message);
        }
    }

    public static void logInfo(Object source, String message) {
        if (enabled) {
            write("INFO", source, message);
        }
    }

    public static void ok(Object source, String message) {
        if (enabled) {
            write("OK", source, message);
        }
    }

    public static void logError(Object source, String message) {
        write("ERROR", source, message);
    }

    public static void logException(Object source, Throwable t) {
        write("ERROR", source, String.valueOf(t));
        if (enabled) {
            LogOverlay.logThrowable(t);
        }
    }

    private static void write(String level, Object source, String message) {
        String name = source instanceof Class ? ((Class) source).getName()
                : source instanceof String ? (String) source : source == null ? "" : source.getClass().getName();
        String line = level + " " + name + ": " + message;
        if (enabled) {
            LogOverlay.log(line);
        } else {
            System.err.println(line);
        }
    }
}
