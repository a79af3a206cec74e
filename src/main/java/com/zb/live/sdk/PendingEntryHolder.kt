package com.zb.live.sdk

/** The one room entry waiting for its secondary presentation. */
class PendingEntryHolder {
    class Entry(@JvmField val entryId: String) {
        @JvmField var submitted = false
    }

    @JvmField var pending: Entry? = null

    fun take(entryId: String): Entry? = pending?.takeIf { it.entryId == entryId }?.also { pending = null }
}
