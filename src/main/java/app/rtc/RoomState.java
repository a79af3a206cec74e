package app.rtc;

/** State of a pooled ex-connection room. */
public enum RoomState {
    JOINING,
    JOINED,
    LEAVING
}
