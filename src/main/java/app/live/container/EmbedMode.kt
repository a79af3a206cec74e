package app.live.container

/** Navigation shell of an embedded container. */
enum class EmbedMode { HEADER_ENTRIES, BOTTOM_TABS }
