/*
 * Runs one of two teardown steps for a GiftManager, chosen by kind. Kind 0 removes the SVGA view
 * and the VAP view from their parents, stopping VAP playback first, and clears both fields. Any
 * other kind delegates to stopPlayback.
 */
package gift;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.tencent.qgame.animplayer.AnimView;

/** Kind 0 detaches the gift views from their parents; any other kind runs stopPlayback(). */
public final class ViewTeardownTask implements Runnable {

    public final int kind;
    public final GiftManager manager;

    public ViewTeardownTask(final GiftManager manager, final int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        final int k = kind;
        final GiftManager h = manager;
        switch (k) {
            case 0: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(h, "this$0");
                View iv = h.svgaView;
                if (iv != null) {
                    ViewParent p = iv.getParent();
                    // A parent that is not a ViewGroup is left in place, but the field is still
                    // cleared below.
                    ViewGroup vg = p instanceof ViewGroup
                            ? (ViewGroup) p : null;
                    if (vg != null) {
                        vg.removeView(iv);
                    }
                }
                h.svgaView = null;
                AnimView av = h.vapView;
                if (av != null) {
                    // VAP playback is stopped before its view is detached; the SVGA view gets no
                    // such stop here.
                    av.stopPlay();
                    ViewParent p = av.getParent();
                    ViewGroup vg = p instanceof ViewGroup
                            ? (ViewGroup) p : null;
                    if (vg != null) {
                        vg.removeView(av);
                    }
                }
                h.vapView = null;
                break;
            }
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(h, "this$0");
                h.stopPlayback();
                break;
        }
    }
}
