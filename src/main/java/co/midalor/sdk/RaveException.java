/*
 * Error type used across the SDK. Every constructor fills the messages array, and its first entry
 * doubles as the exception message. The error code stays 0 unless the code-taking constructor or
 * factory sets it.
 */
package co.midalor.sdk;

/**
 * Error reported by the SDK: an optional server error code and the messages that came with it.
 */
public class RaveException extends RuntimeException {

    private int errorCode;
    private String[] messages;

    public RaveException(String message) {
        super(message);
        messages = new String[]{message};
    }

    public RaveException(Throwable cause) {
        super(cause);
        // With a null cause, messages holds one null element.
        messages = new String[]{cause == null ? null : cause.getMessage()};
    }

    public RaveException(String message, Throwable cause) {
        super(message, cause);
        messages = new String[]{message};
    }

    public RaveException(int errorCode, String[] messages) {
        // A null or empty array leaves the message null, and messages is stored exactly as given,
        // possibly null.
        super(messages != null && messages.length > 0 ? messages[0] : null);
        this.errorCode = errorCode;
        this.messages = messages;
    }

    public static RaveException exception(int errorCode, String message) {
        return new RaveException(errorCode, new String[]{message});
    }

    public static RaveException exception(String message) {
        return new RaveException(message);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String[] getMessages() {
        return messages;
    }
}
