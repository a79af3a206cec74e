/*
 * Receives Agora engine callbacks for the default channel and turns those that concern the
 * expected host into tasks run on the main thread. Most handlers take a snapshot of the manager
 * first, test the callback against it (channel, join generation, host uid), and pass the snapshot
 * to postOnMain with a task object such as JoinSuccessTask or VideoStoppedTask. A join success is
 * committed under manager.lock before its task is posted. Errors are reported to onJoinFailed
 * while not yet joined, and a finished leave starts the join that was waiting.
 */
package app.rtc;

import kotlin.jvm.internal.Intrinsics;

import android.util.Log;

import config.AppConfig;
import io.agora.rtc2.IRtcEngineEventHandler;
import kotlin.jvm.functions.Function1;

public final class EngineEventHandler extends IRtcEngineEventHandler {
    public final LiveRtcManager session;

    public EngineEventHandler(LiveRtcManager manager) {
        super();
        this.session = manager;
    }

    @Override
    public final void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        LiveRtcManager manager = this.session;
        RtcCallbackSession snap = LiveRtcManager.snapshot(manager);
        String message = "join ok channel=" + channel + " uid=" + uid + " elapsed=" + elapsed;
        if (AppConfig.debug) {
            Log.i("LiveSDK.RTC", message);
        }
        // A null or blank channel name is accepted as the default channel; any other name must
        // equal the snapshot's channel, or the callback does nothing.
        if (channel == null || kotlin.text.StringsKt.isBlank(channel) || Intrinsics.areEqual(channel, snap.channel)) {
            // Returns unless the snapshot still awaits the default join for its own generation,
            // e.g. awaiting 5 with generation 5 goes on.
            if (snap.awaitingDefaultJoinGeneration != snap.generation) {
                return;
            }
            boolean committed;
            // The callback only counts while it still belongs to the pending join.
            synchronized (manager.lock) {
                int generation = snap.generation;
                committed = false;
                // Commit only if no newer join has started, this generation is still pending, and
                // room, channel and host uid are unchanged since the snapshot. Setting
                // pendingJoinGen to -1 makes a repeated success for the same generation
                // fail this check.
                if (manager.joinGeneration.get() == generation && manager.pendingJoinGen == generation
                        && Intrinsics.areEqual(snap.roomId, manager.joinedRoomId)
                        && Intrinsics.areEqual(snap.channel, manager.joinedChannel)
                        && snap.expectedHostUid == manager.hostUid) {
                    // pendingUid receives the generation, not the uid; JoinSuccessTask compares it
                    // with its snapshot's generation on the main thread, so only the last
                    // committed join applies.
                    manager.pendingUid = generation;
                    manager.pendingJoinGen = -1;
                    committed = true;
                }
            }
            if (!committed) {
                return;
            }
            // Posted outside the lock; the snapshot goes along so the main-thread task is judged
            // against the generation that was committed here.
            manager.postOnMain(snap, "onJoinChannelSuccess", 0, false, new JoinSuccessTask(manager, snap, uid, channel, elapsed));
        }
    }

    @Override
    public final void onError(int err) {
        Log.e("LiveSDK.RTC", "agora error=" + err);
        // Error 109 (token expired) is also written to the session log as RTC_TOKEN_EXPIRED, with an empty room
        // when none is joined.
        if (err == 109) {
            this.session.log("RTC_TOKEN_EXPIRED room=" + (this.session.joinedRoomId != null ? this.session.joinedRoomId : "") + " err=109");
        }
        // The joined flag is only set by JoinSuccessTask, so errors count as join failures before
        // that point; afterwards they are only logged.
        if (!this.session.joined) {
            Function1 onJoinFailed = this.session.onJoinFailed;
            if (onJoinFailed != null) {
                onJoinFailed.invoke("agora error " + err);
            }
        }
    }

    @Override
    public final void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        LiveRtcManager manager = this.session;
        RtcCallbackSession snap = LiveRtcManager.snapshot(manager);
        // Written for every first frame, host or not; uidMatch is 1 when uid equals the snapshot's
        // expected host uid, e.g. 1001 against 1001 gives uidMatch=1, 1002 gives 0.
        manager.log("RTC_FRAME_CALLBACK path=default callbackRoom=" + (snap.roomId != null ? snap.roomId : "") + " currentRoom=" + (manager.joinedRoomId != null ? manager.joinedRoomId : "") + " uidMatch=" + (uid == snap.expectedHostUid ? 1 : 0) + " size=" + width + 'x' + height + " elapsed=" + elapsed);
        String message = "first frame uid=" + uid + " " + width + "x" + height + " elapsed=" + elapsed + " expectedHost=" + manager.hostUid;
        if (AppConfig.debug) {
            Log.i("LiveSDK.RTC", message);
        }
        // Frames from other uids are only logged in debug builds; only the host's first frame
        // reaches handleHostFirstFrame through FirstFrameBinder.
        if (!snap.matchesHostUid(uid)) {
            String ignored = "ignore first frame uid=" + uid + " expectedHost=" + manager.hostUid + " \u2014 video will decode but not bind TextureView";
            if (AppConfig.debug) {
                Log.w("LiveSDK.RTC", ignored);
            }
        } else {
            manager.postOnMain(snap, "onFirstRemoteVideoFrame", uid, true, new FirstFrameBinder(uid, manager));
        }
    }

    @Override
    public final void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        if (AppConfig.debug) {
            Log.i("LiveSDK.RTC", "leave ok");
        }
        LiveRtcManager manager = this.session;
        // The leave is done: run the join that waited for it.
        manager.mainHandler.post(() -> {
            manager.joinPending = false;
            LiveRtcManager.runPendingJoin(manager);
        });
    }

    @Override
    public final void onUserJoined(int uid, int elapsed) {
        LiveRtcManager manager = this.session;
        RtcCallbackSession snap = LiveRtcManager.snapshot(manager);
        String message = "remote joined uid=" + uid + " expectedHost=" + manager.hostUid;
        if (AppConfig.debug) {
            Log.i("LiveSDK.RTC", message);
        }
        // Users other than the expected host never change remoteUid or bindings.
        if (!snap.matchesHostUid(uid)) {
            String ignored = "ignore remote joined uid=" + uid + " (host filter)";
            if (AppConfig.debug) {
                Log.w("LiveSDK.RTC", ignored);
            }
        } else {
            manager.postOnMain(snap, "onUserJoined", uid, true, new UserJoinedTask(uid, manager));
        }
    }

    @Override
    public final void onUserOffline(int uid, int reason) {
        LiveRtcManager manager = this.session;
        RtcCallbackSession snap = LiveRtcManager.snapshot(manager);
        String message = "remote offline uid=" + uid + " reason=" + reason;
        if (AppConfig.debug) {
            Log.i("LiveSDK.RTC", message);
        }
        // Only the expected host going offline ends the stream; other users leave silently.
        if (!snap.matchesHostUid(uid)) {
            return;
        }
        manager.postOnMain(snap, "onUserOffline", uid, true, new UserOfflineTask(manager));
    }

    @Override
    public final void onConnectionStateChanged(int state, int reason) {
        // Connection changes are only logged in debug builds; no state is touched.
        String message = "connection state=" + state + " reason=" + reason;
        if (AppConfig.debug) {
            Log.i("LiveSDK.RTC", message);
        }
    }

    @Override
    public final void onConnectionLost() {
        if (AppConfig.debug) {
            Log.w("LiveSDK.RTC", "connection lost");
        }
    }

    @Override
    public final void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {
        LiveRtcManager manager = this.session;
        RtcCallbackSession snap = LiveRtcManager.snapshot(manager);
        // Non-host uids are dropped; states 1 and 2 also get a debug warning, other states return
        // silently.
        if (!snap.matchesHostUid(uid)) {
            if (state == 1 || state == 2) {
                String message = "ignore remote video state=" + state + " uid=" + uid + " expectedHost=" + manager.hostUid;
                if (AppConfig.debug) {
                    Log.w("LiveSDK.RTC", message);
                }
                return;
            }
            return;
        }
        // State 0 ends the stream only for reasons 0 and 7, and other stop reasons change nothing.
        // State 1 binds the uid, 2 reports playback ready, 4 ends the stream, and any other state
        // is ignored.
        if (state == 0) {
            if (reason == 0 || reason == 7) {
                manager.postOnMain(snap, "remoteVideoStopped", uid, true, new VideoStoppedTask(manager));
            }
        } else if (state == 1) {
            manager.postOnMain(snap, "remoteVideoStarting", uid, true, new RemoteVideoStartingTask(manager, uid, reason));
        } else if (state == 2) {
            manager.postOnMain(snap, "remoteVideoDecoding", uid, true, new HostDecodingReadyTask(uid, manager));
        } else if (state == 4) {
            manager.postOnMain(snap, "remoteVideoFailed", uid, true, new VideoFailedTask(manager));
        }
    }
}
