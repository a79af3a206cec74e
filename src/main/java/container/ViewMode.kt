package container

/** What the container shows. */
enum class ViewMode {
    FEED_PREVIEW, SWITCHING, LIVE_ROOM, ERROR, ROOM_NONE;

    val label: String get() = name.lowercase()
}
