/*
 * Starts a parsed SVGA animation on the handler thread, but only if the view, epoch and item it
 * was created for are still the manager's current ones.
 */
package gift;

import android.util.Log;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAVideoEntity;

/** Parse success → start animation. */
public final class SvgaStartTask implements Runnable {
    public final GiftManager manager;
    public final SVGAImageView view;
    public final int token;
    public final GiftManager.PlayItem item;
    public final SVGAVideoEntity videoItem;
    public final String source;

    public SvgaStartTask(
            GiftManager manager,
            SVGAImageView view,
            int token,
            GiftManager.PlayItem item,
            SVGAVideoEntity videoItem,
            String source) {
        this.manager = manager;
        this.view = view;
        this.token = token;
        this.item = item;
        this.videoItem = videoItem;
        this.source = source;
    }

    @Override
    public final void run() {
        final GiftManager h = this.manager;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(h, "this$0");
        SVGAImageView iv = this.view;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(iv, "$iv");
        GiftManager.PlayItem item = this.item;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(item, "$item");
        SVGAVideoEntity videoItem = this.videoItem;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(videoItem, "$videoItem");
        String source = this.source;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "$source");
        // Three checks guard against stale parses: the view must still be the manager's svgaView,
        // the token must equal epoch, and the item must be current. For example, a parse started
        // at epoch 2 that finishes after epoch became 3 leaves the view untouched.
        if (h.svgaView == iv) {
            int token = h.epoch;
            if (this.token == token && h.currentItem == item) {
                // The entity is set before startAnimation so that the view has frames to play.
                iv.setVideoItem(videoItem);
                iv.startAnimation();
                Log.i("GiftManager", "playing svga source=" + source + " loops=" + item.loops);
            }
        }
    }
}
