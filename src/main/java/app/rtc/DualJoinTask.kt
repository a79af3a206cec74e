/*
 * Opens an extra audience-only Agora connection so a room's video can be preloaded next to the
 * main one, or only rebinds the view when the controller's main connection is already joined to
 * that room. The task runs as a plain function: it creates the engine, picks a local uid that
 * avoids the other slots and the controller, then either reuses a slot already joining or joined
 * on the same channel, or evicts slots down to the limit and calls joinChannelEx. All slot and
 * canvas state belongs to the controller's feedManager, which the task changes directly.
 */
package app.rtc

import android.view.TextureView
import app.live.core.AppUtils
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.RtcConnection

class DualJoinTask(
        private val controller: LiveRtcManager,
        private val roomId: String,
        private val view: TextureView,
        private val tag: String,
        private val localUid: Int,
        private val channel: String,
        private val token: String,
        private val priority: Int
) : () -> Unit {
    override fun invoke() {
        // When the main connection already sits in this room, only the texture, cover and canvas
        // are switched and no second channel is opened.
        if (controller.joinedRoomId == roomId && controller.connection != null && controller.joined) {
            controller.feedTexture = view
            controller.setPrimaryTexture(view)
            controller.refreshCover()
            controller.feedManager.rebindCanvas(roomId, view, false)
            return
        }
        LiveRtcManager.createEngine(controller, tag)
        // The video module is off until enableVideo; a preload may come before any default join.
        controller.rtcEngine?.enableVideo()
        val engineEx = controller.rtcEngineEx ?: run {
            controller.log("RTC_DUAL_JOIN_FAIL reason=engine_not_ex")
            return
        }
        val feedManager = controller.feedManager

        // Slot uids that AppUtils.isNonZero rejects are left out, and the controller's own uid is
        // added so the extra connection avoids it.
        val validUids = feedManager.slotsByRoom.values
                .map { it.localUid }
                .filter { AppUtils.isNonZero(it) }
                .toSet()
        val usedUids = validUids + controller.localUid

        // Derive a free uid from the room id when the requested one is unusable or already taken.
        var effectiveLocalUid = localUid
        if (effectiveLocalUid <= 0 || usedUids.contains(effectiveLocalUid)) {
            // Masking clears the sign bit, so a hashCode of -5 becomes 2147483643; only a zero
            // result falls back to 1.
            effectiveLocalUid = roomId.hashCode() and 0x7fffffff
            if (effectiveLocalUid <= 0) {
                effectiveLocalUid = 1
            }
            var attempts = 0
            // Probes upward at most 64 times; stepping past Int.MAX_VALUE masks to 0, which is
            // replaced by 2. If all 64 candidates are taken, the last one is used as it is.
            while (usedUids.contains(effectiveLocalUid) && attempts < 64) {
                effectiveLocalUid = (effectiveLocalUid + 1) and 0x7fffffff
                if (effectiveLocalUid <= 0) {
                    effectiveLocalUid = 2
                }
                attempts++
            }
        }

        feedManager.engine = engineEx
        // The room the controller joined, the active feed room and the target room are the rooms
        // the eviction loop below tries first to keep.
        val keepSet = buildSet<String> {
            controller.joinedRoomId?.let(::add)
            feedManager.activeRoomId?.let(::add)
            add(roomId)
        }
        val code = run {
            feedManager.engine = engineEx
            val existing = feedManager.slotsByRoom[roomId]
            // A slot for the same room and channel that is still joining or joined is reused
            // instead of rejoined; it gets the new view and moves to the end of the slot order.
            if (existing != null &&
                    existing.roomId == roomId &&
                    existing.channel == channel &&
                    (existing.state == RoomState.JOINING || existing.state == RoomState.JOINED)
            ) {
                feedManager.moveSlotToEnd(roomId)
                val canvasReady = feedManager.claimCanvas(engineEx, existing, view)
                existing.hostUid = priority
                // A joined slot that lacks video or still has audio is switched to video-only.
                if (existing.state == RoomState.JOINED &&
                        (!existing.videoSubscribed || existing.audioSubscribed)
                ) {
                    feedManager.updateSubscription(
                        engineEx,
                        existing,
                        false,
                        "preload_upgrade_warm"
                    )
                }
                feedManager.muteAudioIfNeeded(engineEx, existing, "preload_reuse")
                if (AppUtils.isNonZero(existing.remoteUid)) {
                    // With a ready canvas the remote video is bound at once and bound again 48 ms
                    // later through CanvasRebindTask, which gets the current generation and remote
                    // uid.
                    if (canvasReady) {
                        feedManager.bindVideoHard(existing, existing.remoteUid)
                        val firstUid = existing.remoteUid
                        val gen = existing.generation
                        val canvasView = feedManager.findCanvas(existing)
                        if (canvasView != null) {
                            feedManager.handler.postDelayed(
                                CanvasRebindTask(feedManager, existing, gen, canvasView, firstUid),
                                48L
                            )
                        }
                    } else {
                        feedManager.bindRemoteVideo(existing, existing.remoteUid)
                    }
                }
                feedManager.logSink("RTC_DUAL_JOIN room=$roomId code=0 reuse=1 state=${existing.state} localUid=${existing.localUid}")
                return@run 0
            }
            val preserve = buildSet {
                addAll(keepSet)
                add(roomId)
                feedManager.activeRoomId?.takeIf { it.isNotEmpty() }?.let(::add)
            }
            // Evicts the first key in iteration order, and moveSlotToEnd places recently used
            // rooms last; a room outside preserve goes first, then any room but the active one. If
            // neither exists the loop stops and the count can stay at or above slotLimit.
            while (feedManager.slotsByRoom.size >= feedManager.slotLimit) {
                val evictRoomId = feedManager.slotsByRoom.keys.firstOrNull { it !in preserve }
                    ?: feedManager.slotsByRoom.keys.firstOrNull { it != feedManager.activeRoomId }
                    ?: break
                feedManager.leaveRoom(engineEx, evictRoomId, "evict")
            }
            // A slot left for this room on another channel or in another state is left before its
            // replacement is created.
            if (existing != null) {
                feedManager.leaveRoom(engineEx, roomId, "rejoin")
            }
            val connection = RtcConnection().apply {
                channelId = channel
                localUid = effectiveLocalUid
            }
            val slot = RtcSlotManager.Slot(roomId, channel, connection, priority, effectiveLocalUid)
            slot.eventHandler = RtcEventHandler(slot, feedManager)
            feedManager.slotsByRoom[roomId] = slot
            feedManager.claimCanvas(engineEx, slot, view)
            feedManager.moveSlotToEnd(roomId)
            val options = ChannelMediaOptions().apply {
                channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
                clientRoleType = Constants.CLIENT_ROLE_AUDIENCE
                autoSubscribeVideo = true
                autoSubscribeAudio = false
                publishCameraTrack = false
                publishMicrophoneTrack = false
                audienceLatencyLevel =
                    Constants.AUDIENCE_LATENCY_LEVEL_LOW_LATENCY
            }
            // Set to match the options: video subscribed, audio not.
            slot.videoSubscribed = true
            slot.audioSubscribed = false
            val code = engineEx.joinChannelEx(token, connection, options, slot.eventHandler)
            feedManager.muteAudioIfNeeded(engineEx, slot, "preload_requested")
            feedManager.eventLogger.invoke(
                "ex.join",
                "room=$roomId code=$code localUid=$effectiveLocalUid reqUid=$localUid"
            )
            feedManager.logSink("RTC_DUAL_JOIN room=$roomId code=$code localUid=$effectiveLocalUid reqUid=$localUid")
            // After a failed join the slot is dropped only if it still owns the map entry; its
            // view pairing is cleared in both binder maps and it is marked LEAVING with a new
            // generation.
            if (code != 0 && feedManager.slotsByRoom[roomId] === slot) {
                feedManager.slotsByRoom.remove(roomId)
                val registry = feedManager.canvasBinder
                val boundView = registry.ownerToCanvas.remove(slot)
                if (boundView != null) {
                    if (registry.canvasToOwner[boundView] === slot) {
                        registry.canvasToOwner.remove(boundView)
                    }
                }
                slot.state = RoomState.LEAVING
                slot.generation++
                slot.firstFrameReceived = false
                slot.canvas = null
            }
            code
        }
        if (code != 0) {
            controller.log("RTC_DUAL_JOIN_FAIL reason=code_$code room=$roomId localUid=$effectiveLocalUid reqUid=$localUid")
        }
    }
}
