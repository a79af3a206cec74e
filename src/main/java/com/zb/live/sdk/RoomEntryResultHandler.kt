package com.zb.live.sdk

import androidx.core.view.ViewCompat
import androidx.core.view.doOnNextLayout

/**
 * Handles the result for a pending room entry: on failure the entry is cancelled and
 * [callback] gets **false**; otherwise, once the gesture root is laid out, [callback]
 * reports whether [entryId] is still the pending entry.
 */
class RoomEntryResultHandler(
    private val fragment: LiveContainerFragment,
    private val entryId: String,
    private val callback: (Boolean) -> Unit
) : (Boolean) -> Unit {

    override fun invoke(valid: Boolean) {
        if (!valid) {
            fragment.cancelPendingRoomEntry(entryId)
            callback(false)
            return
        }
        fragment.notifyHostPageLevel()
        val gestureRoot = fragment.gestureRoot
        if (gestureRoot == null) {
            callback(false)
        } else if (ViewCompat.isLaidOut(gestureRoot) && !gestureRoot.isLayoutRequested) {
            callback(fragment.roomEntryPresentation.pending?.entryId == entryId)
        } else {
            // The pending entry is compared only when layout completes, so an entry replaced
            // meanwhile yields false.
            gestureRoot.doOnNextLayout {
                callback(fragment.roomEntryPresentation.pending?.entryId == entryId)
            }
        }
    }
}
