// Stand-in for the Agora RTC SDK 4.x (io.agora.rtc2.RtcEngine), written from the project's calls. No media
// moves: RtcStandIn.publish says which remote uids publish in which channel, and each joined connection
// reports join, leave, users joining or going offline, remote video state and first video / audio frames
// to its event handler, on one worker thread as the SDK's own callback thread would.
package io.agora.rtc2;

import android.view.View;
import io.agora.rtc2.video.VideoCanvas;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public class RtcEngine {
    static final Object LOCK = new Object();
    static final Map<String, Set<Integer>> PUBLISHED = new HashMap<>();
    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "rtc-standin-callbacks");
        t.setDaemon(true);
        return t;
    });
    static RtcEngine instance;
    private static final Random RNG = new Random();

    final IRtcEngineEventHandler handler;
    /** Connections by key: "" is the default channel, "channelId/localUid" an ex connection. */
    final Map<String, Conn> conns = new HashMap<>();
    boolean videoEnabled; // the SDK starts with the video module off

    RtcEngine(RtcEngineConfig config) {
        handler = config.mEventHandler;
    }

    /** One engine at a time: a second create returns the first engine. */
    public static RtcEngine create(RtcEngineConfig config) throws Exception {
        synchronized (LOCK) {
            if (config.mContext == null || config.mAppId == null || config.mAppId.isEmpty()) {
                throw new IllegalArgumentException("RtcEngine.create: invalid context or appId");
            }
            if (instance == null) instance = new RtcEngineEx(config);
            return instance;
        }
    }

    /** Leaves every channel without callbacks and drops the engine. */
    public static void destroy() {
        synchronized (LOCK) {
            if (instance != null) {
                for (Conn c : instance.conns.values()) c.joined = false;
                instance.conns.clear();
            }
            instance = null;
        }
    }

    public int enableVideo() {
        synchronized (LOCK) {
            videoEnabled = true;
            syncAll();
            return 0;
        }
    }

    public int enableAudio() { return 0; }

    // An audience member publishes nothing, so local mutes change nothing anyone receives.
    public int muteLocalAudioStream(boolean muted) { return 0; }

    public int muteLocalVideoStream(boolean muted) { return 0; }

    public int joinChannel(String token, String channelId, int uid, ChannelMediaOptions options) {
        return join("", token, channelId, uid, options, handler);
    }

    public int leaveChannel() { return leave(""); }

    public int renewToken(String token) { return update("", null, token); }

    public int updateChannelMediaOptions(ChannelMediaOptions options) { return update("", options, null); }

    public int setupRemoteVideo(VideoCanvas canvas) { return canvas("", canvas); }

    public int muteAllRemoteAudioStreams(boolean muted) { return mute("", true, null, muted); }

    public int muteAllRemoteVideoStreams(boolean muted) { return mute("", false, null, muted); }

    public int muteRemoteAudioStream(int uid, boolean muted) { return mute("", true, uid, muted); }

    public int muteRemoteVideoStream(int uid, boolean muted) { return mute("", false, uid, muted); }

    static String key(RtcConnection c) { return c.channelId + "/" + c.localUid; }

    Conn conn(String key) { return conns.computeIfAbsent(key, k -> new Conn()); }

    int join(String key, String token, String channel, int uid, ChannelMediaOptions o, IRtcEngineEventHandler h) {
        synchronized (LOCK) {
            if (channel == null || channel.isEmpty() || o == null) return -2;
            Conn c = conn(key);
            if (c.joined) return -17; // already in this channel
            apply(c, o);
            c.h = h;
            c.channel = channel;
            // The token is stored but never checked, so a bad or expired token causes no error
            // here, unlike the SDK.
            c.token = token;
            c.uid = uid != 0 ? uid : 1 + RNG.nextInt(Integer.MAX_VALUE - 1);
            c.t0 = System.currentTimeMillis();
            c.joined = true;
            int u = c.uid;
            // Only this join callback is sent; the SDK would also report connection state changes
            // through onConnectionStateChanged, which this stub never calls.
            post(c, x -> x.onJoinChannelSuccess(channel, u, c.elapsed()));
            sync(c);
            return 0;
        }
    }

    int leave(String key) {
        synchronized (LOCK) {
            Conn c = conns.remove(key); // its canvases, mutes and volumes go with it
            if (c != null && c.joined) {
                c.joined = false;
                IRtcEngineEventHandler h = c.h;
                // onLeaveChannel gets an empty RtcStats here, where the SDK fills it with the
                // call's statistics.
                if (h != null) WORKER.execute(() -> h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
            }
            return 0;
        }
    }

    int update(String key, ChannelMediaOptions o, String token) {
        synchronized (LOCK) {
            Conn c = conns.get(key);
            if (c == null || !c.joined) return -8; // not in the channel
            if (o != null) apply(c, o);
            else if (token == null || token.isEmpty()) return -2;
            else c.token = token;
            sync(c);
            return 0;
        }
    }

    int canvas(String key, VideoCanvas v) {
        synchronized (LOCK) {
            if (v == null) return -2;
            Conn c = conn(key);
            if (v.view == null) {
                c.views.remove(v.uid);
            } else {
                for (Conn o : conns.values()) o.views.values().remove(v.view); // a view shows one stream
                c.views.put(v.uid, v.view);
            }
            sync(c);
            return 0;
        }
    }

    int mute(String key, boolean audio, Integer uid, boolean muted) {
        synchronized (LOCK) {
            Conn c = conn(key);
            Map<Integer, Boolean> m = audio ? c.muteA : c.muteV;
            if (uid != null) {
                m.put(uid, muted);
            } else { // the last call wins: an all-mute drops per-user settings
                m.clear();
                if (audio) c.allA = !muted; else c.allV = !muted;
            }
            sync(c);
            return 0;
        }
    }

    int volume(String key, int uid, int volume) {
        synchronized (LOCK) {
            conn(key).volume.put(uid, volume);
            return 0;
        }
    }

    /**
     * Only the token and the two auto-subscribe options take effect; role, profile, latency and
     * publish settings are ignored, unlike the SDK, which applies them.
     */
    static void apply(Conn c, ChannelMediaOptions o) {
        if (o.token != null) c.token = o.token;
        if (o.autoSubscribeAudio != null) { c.allA = o.autoSubscribeAudio; c.muteA.clear(); }
        if (o.autoSubscribeVideo != null) { c.allV = o.autoSubscribeVideo; c.muteV.clear(); }
    }

    static void syncAll() {
        if (instance != null) for (Conn c : instance.conns.values()) instance.sync(c);
    }

    /** Reports what changed for a joined connection since its last sync. Caller holds LOCK. */
    void sync(Conn c) {
        if (!c.joined) return;
        Set<Integer> pubs = PUBLISHED.getOrDefault(c.channel, Set.of());
        for (Iterator<Integer> it = c.users.iterator(); it.hasNext(); ) {
            int uid = it.next();
            if (pubs.contains(uid)) continue;
            it.remove();
            c.framed.remove(uid);
            c.heard.remove(uid);
            if (c.video.remove(uid)) post(c, x -> x.onRemoteVideoStateChanged(uid, 0, 7, c.elapsed()));
            post(c, x -> x.onUserOffline(uid, 0));
        }
        for (int uid : pubs) {
            if (uid == c.uid) continue;
            boolean fresh = c.users.add(uid);
            if (fresh) post(c, x -> x.onUserJoined(uid, c.elapsed()));
            boolean v = videoEnabled && on(c.muteV, c.allV, uid);
            if (v && c.video.add(uid)) {
                int r = fresh ? 0 : 4;
                post(c, x -> x.onRemoteVideoStateChanged(uid, 1, r, c.elapsed()));
                post(c, x -> x.onRemoteVideoStateChanged(uid, 2, r, c.elapsed()));
            } else if (!v && c.video.remove(uid)) {
                c.framed.remove(uid);
                post(c, x -> x.onRemoteVideoStateChanged(uid, 0, 3, c.elapsed()));
            }
            if (v && c.views.containsKey(uid) && c.framed.add(uid)) {
                // Width and height are fixed at 720 and 1280, where the SDK reports the size of
                // the first decoded frame.
                post(c, x -> x.onFirstRemoteVideoFrame(uid, 720, 1280, c.elapsed()));
            }
            if (on(c.muteA, c.allA, uid) && c.heard.add(uid)) post(c, x -> x.onFirstRemoteAudioFrame(uid, c.elapsed()));
        }
    }

    /** Queued callbacks of a connection that has left are dropped. */
    static void post(Conn c, Consumer<IRtcEngineEventHandler> cb) {
        IRtcEngineEventHandler h = c.h;
        if (h != null) WORKER.execute(() -> { if (c.joined) cb.accept(h); });
    }

    static boolean on(Map<Integer, Boolean> mute, boolean all, int uid) {
        Boolean m = mute.get(uid);
        return m != null ? !m : all;
    }

    static final class Conn {
        IRtcEngineEventHandler h;
        String channel, token;
        int uid;
        long t0;
        volatile boolean joined;
        boolean allA = true, allV = true;
        final Map<Integer, Boolean> muteA = new HashMap<>(), muteV = new HashMap<>();
        final Map<Integer, View> views = new HashMap<>();
        final Map<Integer, Integer> volume = new HashMap<>();
        final Set<Integer> users = new HashSet<>(), video = new HashSet<>(), framed = new HashSet<>(), heard = new HashSet<>();

        int elapsed() { return (int) (System.currentTimeMillis() - t0); }

        boolean hears(int uid) { return users.contains(uid) && on(muteA, allA, uid) && volume.getOrDefault(uid, 100) > 0; }
    }
}
