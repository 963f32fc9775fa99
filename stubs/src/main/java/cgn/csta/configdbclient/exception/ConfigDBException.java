/*
 * Stand-in for the ConfigDB client library, which can't be had here.
 */
package cgn.csta.configdbclient.exception;

/**
 * Thrown when the ConfigDB store can't be read or written, or holds no such component.
 */
public class ConfigDBException extends Exception {

    /**
     * Serial UID version
     */
    private static final long serialVersionUID = 1L;

    /**
     * @param message
     *            What went wrong
     * @param cause
     *            The cause, or null
     */
    public ConfigDBException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
