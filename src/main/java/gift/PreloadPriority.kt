package gift

/** Gift preload priority; a higher rank wins when a url is queued twice. */
enum class PreloadPriority(@JvmField val rank: Int) { BACKGROUND(0), VISIBLE(1), EVENT(2) }
