package gift

/** Gift animation format: VAP (.mp4) or SVGA. */
enum class VideoFormat { VAP, SVGA }
