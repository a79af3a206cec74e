/*
 * An Error subclass that holds only a message and cannot be subclassed.
 */
package live.error;

public final class SdkError extends Error {
    public SdkError(String message) {
        super(message);
    }
}
