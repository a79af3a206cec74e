package container

/** Container phase: the feed, or an entered room. */
enum class RoomKind { FEED, ROOM }
