// Stand-in for AtumAPI, written from this project's callers; not the real library.
package me.phoenixra.atum.core.exceptions;

/** Thrown by a command to tell its sender something; the message is sent to them. */
public class NotificationException extends Exception {
    public NotificationException(String message) {
        super(message);
    }
}
