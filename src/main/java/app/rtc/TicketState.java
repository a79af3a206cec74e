package app.rtc;

/**
 * The room whose video is masked, and the two mask flags (app access, ticket).
 */
public final class TicketState {
    public String room;
    public boolean ticketMasked;
    public boolean videoMasked;

    // VideoMaskAction: ordinal 0 sets videoMasked, ordinal 1 sets ticketMasked.
    public enum Source {
        APP_ACCESS,
        TICKET
    }
}
