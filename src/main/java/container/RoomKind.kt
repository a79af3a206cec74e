package container

/** Container phase: the feed, or an entered room (also read as LiveFeedPhase / `kind`). */
enum class RoomKind { FEED, ROOM }
