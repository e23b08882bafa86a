/*
 * Static logging calls with empty bodies, so every message and throwable passed in is dropped.
 */
package co.dalrizo.util.logger;

public class Logger {

    private static String tag = "F.O.X DEBUG";

    public static void log(String message) {
    }


    public static void logError(String errorMessage, Throwable e) {
    }

    public static void logDebug(String message) {
    }
}
