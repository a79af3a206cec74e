package app.bridge

/** Navigation shell of the opened container. */
enum class NavigationMode { HEADER_ENTRIES, BOTTOM_TABS }
