package gift;

import app.bridge.TaskRunnable;

import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

/** Posts SVGA completion to the main thread. */
public final class SvgaCallbackAdapter implements SVGACallback {
    public final GiftManager manager;
    public final GiftManager.PlayItem item;
    public final SVGAImageView view;

    public SvgaCallbackAdapter(SVGAImageView view, GiftManager.PlayItem item, GiftManager manager) {
        this.manager = manager;
        this.item = item;
        this.view = view;
    }

    @Override
    public final void onFinished() {
        final GiftManager h = this.manager;
        // Completion work is posted to handler instead of running inline; kind 2 selects the
        // TaskRunnable branch.
        h.handler.post(new TaskRunnable(item, h, view, 2));
    }

    /**
     * Pause, repeat and step events are ignored.
     */
    @Override
    public final void onPause() {}

    @Override
    public final void onRepeat() {}

    @Override
    public final void onStep(int frame, double percentage) {}
}
