package feed

/** Room pool shown by the feed pager. key is the pool's wire name (H5 feedContext). */
enum class FeedContext(@JvmField val key: String) {
    RECOMMEND("recommend"),
    PURCHASED_TICKET("purchased_ticket"),
    DISCOVER_FEED("discover_feed"),
    FOLLOW_RECOMMEND("follow_recommend"),
    FOLLOWING("following");

    fun sessionKey(): String = key

    companion object {
        /** Accepts the wire name or the enum name, any case; null for blank or unknown. */
        fun fromWire(value: String?): FeedContext? {
            val v = value?.trim().orEmpty()
            return entries.firstOrNull { it.key.equals(v, true) || it.name.equals(v, true) }
        }
    }
}
