// Stand-in for the SVGA player 2.x (com.opensource.svgaplayer.SVGAImageView), written from the project's
// calls. It draws nothing: an animation runs LOOP_MS per loop on the main looper, then calls
// callback.onFinished (loops 0 repeats until stopped).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class SVGAImageView extends ImageView {
    static final long LOOP_MS = 1000;
    public int loops;
    public boolean clearsAfterStop = true;
    public SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private final Handler main = new Handler(Looper.getMainLooper());
    private Runnable run;

    public SVGAImageView(Context context) {
        super(context);
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    public void startAnimation() {
        stopAnimation(false);
        if (videoItem == null) return;
        int[] played = {0};
        run = new Runnable() {
            @Override
            public void run() {
                if (loops > 0 && ++played[0] >= loops) {
                    stopAnimation(clearsAfterStop);
                    if (callback != null) callback.onFinished();
                } else {
                    main.postDelayed(this, LOOP_MS);
                }
            }
        };
        main.postDelayed(run, LOOP_MS);
    }

    /** Stops without calling back; clear drops the animation as clear() does. */
    public void stopAnimation(boolean clear) {
        if (run != null) main.removeCallbacks(run);
        run = null;
        if (clear) clear();
    }

    public void clear() {
        videoItem = null;
        setImageDrawable(null);
    }
}
