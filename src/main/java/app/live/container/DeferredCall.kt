/*
 * Runs one of several deferred operations, chosen by the integer kind, using four untyped slots
 * (target, first, second, callback) that the constructors fill. Kind 0 carries out one room-entry
 * step on a LiveContainerFragment and reports the outcome to a Boolean callback. Kind 1 ends a
 * window snapshot capture after a timeout. The other kinds forward the slots to static helpers on
 * the chat, group and push managers. run casts every slot without checking, so the caller must
 * supply slot types that match the kind, or a ClassCastException is thrown.
 */
package app.live.container

import android.graphics.Bitmap
import logging.AppLog
import com.zb.live.sdk.LiveContainerFragment
import com.zb.live.sdk.PendingEntryHolder
import com.zb.live.sdk.RoomEntryResultHandler
import io.agora.CallBack
import io.agora.ValueCallBack
import io.agora.chat.ChatManager
import io.agora.chat.Conversation
import io.agora.chat.GroupManager
import io.agora.chat.PushManager
import kotlin.jvm.internal.Ref
import java.io.Serializable

/** Runnable that performs one of several deferred calls, selected by [kind]. */
class DeferredCall : Runnable {
    @JvmField
    val kind: Int

    @JvmField
    val target: Any?

    @JvmField
    val first: Any?

    @JvmField
    val callback: Any?

    @JvmField
    val second: Any?

    constructor(manager: GroupManager?, callBack: ValueCallBack<*>?, first: String?, second: String?) {
        // This constructor always selects kind 4, which matches the GroupManager branch of run.
        kind = 4
        target = manager
        this.first = first
        callback = callBack
        this.second = second
    }

    /**
     * This constructor and the next one differ only in argument order, so each call site must
     * follow the order of the constructor it uses.
     */
    constructor(target: Any?, first: Any?, second: Serializable?, callback: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.first = first
        this.second = second
        this.callback = callback
    }

    constructor(target: Any?, callback: Any?, first: Any?, second: Any?, kind: Int) {
        this.kind = kind
        this.target = target
        this.callback = callback
        this.first = first
        this.second = second
    }

    override fun run() {
        when (kind) {
            0 -> {
                val fragment = target as LiveContainerFragment
                @Suppress("UNCHECKED_CAST")
                val onReady = callback as (Boolean) -> Unit
                val op = first as String
                val entryId = second as String
                // Every op reports false while the fragment is detached or its views are not
                // ready, so the callback still gets an answer.
                val ok = if (fragment.isAdded && fragment.viewsReady) {
                    when (op) {
                        "prepare" -> {
                            // A prepare request made while the fragment is already in room mode is
                            // refused.
                            if (fragment.isInRoomMode) {
                                false
                            } else {
                                val presentation = fragment.roomEntryPresentation
                                // Only one entry can be pending at a time. A blank id, or any
                                // entry that is already pending, makes prepare report false.
                                if (!entryId.isBlank() && presentation.pending == null) {
                                    presentation.pending = PendingEntryHolder.Entry(entryId)
                                    fragment.prepareSecondaryPresentation(
                                        "room",
                                        RoomEntryResultHandler(fragment, entryId, onReady)
                                    )
                                    // Returning here skips onReady(ok) below. onReady has been
                                    // passed to RoomEntryResultHandler instead.
                                    return
                                }
                                false
                            }
                        }
                        "painted" -> {
                            // The result is true only for the pending entry's id. In that case the
                            // webView is also captured if a secondary transition exists.
                            val matches = fragment.roomEntryPresentation.pending?.entryId == entryId
                            if (matches) fragment.secondaryWindowTransition?.captureWebView(fragment.webView)
                            matches
                        }
                        "submit" -> {
                            val pending = fragment.roomEntryPresentation.pending
                            // Submission succeeds once per entry. A first "submit" for entry "a"
                            // returns true, and a second one returns false because submitted is
                            // now set.
                            if (pending != null && pending.entryId == entryId && !pending.submitted) {
                                pending.submitted = true
                                true
                            } else {
                                false
                            }
                        }
                        "cancel" -> {
                            // cancel reports true whether or not the id matched a pending entry.
                            fragment.cancelPendingRoomEntry(entryId)
                            true
                        }
                        else -> false
                    }
                } else {
                    false
                }

                onReady(ok)
            }
            1 -> {
                val finished = target as Ref.BooleanRef
                val capture = first as WindowSnapshotCapture
                @Suppress("UNCHECKED_CAST")
                val timeout = second as Ref.ObjectRef<Runnable>
                @Suppress("UNCHECKED_CAST")
                val done = callback as (Bitmap?) -> Unit
                // This is the timeout path, so finishCapture receives a null bitmap.
                AppLog.warn("WindowSnapshotCapture", "Snapshot timed out; using opaque cover", null)
                WindowSnapshotCapture.finishCapture(finished, capture, timeout, done, null)
            }
            // The callback slot is passed as the second argument here, ahead of first and second.
            2 -> ChatManager.c(
                target as ChatManager,
                callback as List<*>?,
                first as Conversation.EMMarkType?,
                second as CallBack?
            )
            3 -> ChatManager.i(target as ChatManager, first as String?, second as String?, callback as CallBack?)
            4 -> GroupManager.c(target as GroupManager, callback as ValueCallBack<*>?, first as String?, second as String?)
            else -> PushManager.a(target as PushManager, first as String?, second as String?, callback as CallBack?)
        }
    }
}
