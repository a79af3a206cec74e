// Stand-in for the VAP player (com.tencent.qgame.animplayer.AnimView), written from the project's calls.
// It draws nothing. startPlay checks the source is a readable MP4 (an "ftyp" box first), then on a play
// thread calls onVideoConfigReady, onVideoStart, and after LOOP_MS per loop onVideoComplete and
// onVideoDestroy. A missing or unreadable file fails at once with onFailed, as the library does.
package com.tencent.qgame.animplayer;

import android.content.Context;
import android.content.res.AssetManager;
import android.widget.FrameLayout;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.tencent.qgame.animplayer.util.ScaleType;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AnimView extends FrameLayout {
    static final long LOOP_MS = 1000;
    static final int ERROR_EXTRACTOR = 10001, ERROR_FILE = 10007;
    private static final ExecutorService PLAYERS = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "vap-standin-player");
        t.setDaemon(true);
        return t;
    });
    private IAnimListener listener;
    private int loop = 1;
    private Future<?> job;

    public AnimView(Context context) {
        super(context);
    }

    public void setAnimListener(IAnimListener listener) { this.listener = listener; }

    public void setLoop(int loop) { this.loop = loop; }

    // Nothing is drawn or heard, so these settings have no effect.
    public void setScaleType(ScaleType type) {}

    public void setMute(boolean mute) {}

    public void enableVersion1(boolean enable) {}

    public void setVideoMode(int mode) {}

    public void startPlay(File file) {
        try (InputStream in = new FileInputStream(file)) {
            play(in);
        } catch (IOException e) {
            if (listener != null) listener.onFailed(ERROR_FILE, "0x7 file can't read");
        }
    }

    public void startPlay(AssetManager assetManager, String assetsPath) {
        try (InputStream in = assetManager.open(assetsPath)) {
            play(in);
        } catch (IOException e) {
            if (listener != null) listener.onFailed(ERROR_FILE, "0x7 file can't read");
        }
    }

    /** Stops without calling back. */
    public void stopPlay() {
        if (job != null) job.cancel(true);
        job = null;
    }

    private void play(InputStream in) throws IOException {
        IAnimListener l = listener;
        byte[] head = in.readNBytes(8);
        if (head.length < 8 || !"ftyp".equals(new String(head, 4, 4, StandardCharsets.ISO_8859_1))) {
            if (l != null) l.onFailed(ERROR_EXTRACTOR, "0x1 MediaExtractor exception");
            return;
        }
        stopPlay();
        long ms = LOOP_MS * Math.max(1, loop);
        job = PLAYERS.submit(() -> {
            if (l == null || !l.onVideoConfigReady(new AnimConfig())) return;
            l.onVideoStart();
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                return;
            }
            l.onVideoComplete();
            l.onVideoDestroy();
        });
    }
}
