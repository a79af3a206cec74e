package app.live.container

/** How the room (secondary) page is presented. */
enum class SecondaryPresentation { AUTOMATIC }
