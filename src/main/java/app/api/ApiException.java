package app.api;

/** Gateway failure: body code, HTTP status (0 when no response) and the server's message. */
public final class ApiException extends Exception {
    public final int code;
    public final int httpStatus;
    public final String apiMessage;

    public ApiException(int code, int httpStatus, String message) {
        super(message);
        this.code = code;
        this.httpStatus = httpStatus;
        this.apiMessage = message;
    }
}
