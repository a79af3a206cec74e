// Part of the Agora RTC stand-in only (no such class in the SDK): the hooks a test or the start uses to say
// who publishes where, and to see what the audience side receives.
package io.agora.rtc2;

import android.view.View;
import java.util.HashSet;
import java.util.Set;

public final class RtcStandIn {
    private RtcStandIn() {}

    /** Remote user uid starts publishing audio and video in channel (now, or for later joins). */
    public static void publish(String channel, int uid) {
        synchronized (RtcEngine.LOCK) {
            RtcEngine.PUBLISHED.computeIfAbsent(channel, k -> new HashSet<>()).add(uid);
            RtcEngine.syncAll();
        }
    }

    /** Remote user uid leaves channel: offline for every connection there. */
    public static void unpublish(String channel, int uid) {
        synchronized (RtcEngine.LOCK) {
            Set<Integer> s = RtcEngine.PUBLISHED.get(channel);
            if (s != null) s.remove(uid);
            RtcEngine.syncAll();
        }
    }

    /** The view showing uid's video in channel now (joined, video received, canvas bound), or null. */
    public static View rendering(String channel, int uid) {
        synchronized (RtcEngine.LOCK) {
            for (RtcEngine.Conn c : joined(channel)) if (c.video.contains(uid) && c.views.get(uid) != null) return c.views.get(uid);
            return null;
        }
    }

    /** Whether uid's audio in channel is received and played at a volume above 0. */
    public static boolean audible(String channel, int uid) {
        synchronized (RtcEngine.LOCK) {
            for (RtcEngine.Conn c : joined(channel)) if (c.hears(uid)) return true;
            return false;
        }
    }

    /** The token in force on a joined connection to channel, or null. */
    public static String token(String channel) {
        synchronized (RtcEngine.LOCK) {
            for (RtcEngine.Conn c : joined(channel)) return c.token;
            return null;
        }
    }

    /** Waits until every callback queued so far has been delivered. */
    public static void awaitIdle() {
        try {
            RtcEngine.WORKER.submit(() -> {}).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets all publishers and destroys the engine, for a fresh start between tests. */
    public static void reset() {
        synchronized (RtcEngine.LOCK) {
            RtcEngine.PUBLISHED.clear();
            RtcEngine.destroy();
        }
        awaitIdle();
    }

    private static Set<RtcEngine.Conn> joined(String channel) {
        Set<RtcEngine.Conn> out = new HashSet<>();
        if (RtcEngine.instance != null) {
            for (RtcEngine.Conn c : RtcEngine.instance.conns.values()) if (c.joined && channel.equals(c.channel)) out.add(c);
        }
        return out;
    }
}
