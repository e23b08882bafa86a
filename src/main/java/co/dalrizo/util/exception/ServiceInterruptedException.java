/*
 * Checked exception with a fixed message, or that message with the given reason inserted. For
 * example, the reason "timeout" gives "...for reason: timeout !".
 */
package co.dalrizo.util.exception;

public class ServiceInterruptedException extends Exception {

    public ServiceInterruptedException() {
        super("FOX-SDK service interrupted !");
    }

    public ServiceInterruptedException(String whatHappend) {
        super("FOX-SDK service interrupted for reason: " + whatHappend + " !");
    }
}
