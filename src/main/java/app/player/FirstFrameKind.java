package app.player;

/** What signalled a slot's first frame (AppUtils.isFirstFrameAccepted). */
public enum FirstFrameKind {
    PHYSICAL_FIRST_FRAME,
    DECODING,
    SYNTHESIZED
}
