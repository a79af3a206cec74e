package render;

import android.view.TextureView;

import app.rtc.LiveRtcManager;

/**
 * Posted on a TextureView after a canvas bind: lays it out and redraws it while it is still the
 * primary texture. kind is the lambda kind the callers pass (5).
 */
public final class RedrawTask implements Runnable {
    public final LiveRtcManager manager;
    public final int kind;
    public final TextureView view;

    public RedrawTask(LiveRtcManager manager, int kind, TextureView view) {
        this.manager = manager;
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        if (this.manager.primaryTexture == this.view) {
            this.view.requestLayout();
            this.view.invalidate();
        }
    }
}
