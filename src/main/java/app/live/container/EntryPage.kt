package app.live.container

/** Root page the container opens at. */
enum class EntryPage(val page: String) { HOME("home"), RECHARGE("recharge") }
