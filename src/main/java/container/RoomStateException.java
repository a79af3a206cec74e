/*
 * Illegal-state exception that carries a numeric code along with its message, and returns the
 * stored message from getMessage.
 */
package container;

public final class RoomStateException extends IllegalStateException {
    public final int code;
    public final String message;

    @Override // java.lang.Throwable
    public final String getMessage() {
        return this.message;
    }

    public RoomStateException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
