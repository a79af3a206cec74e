package feed

import logging.AppLog

/** Feed events worth a log line (room went offline in the preview check, ...). */
object FeedEvents {
    fun report(event: String, roomId: String, detail: String = "") {
        AppLog.info("LiveFeed", "event=$event room=$roomId $detail")
        RtcPerfTrace.log("FEED_EVENT $event room=$roomId $detail ${RtcPerfTrace.elapsed()}")
    }
}
