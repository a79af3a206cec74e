/*
 * Adapts the VAP player's callbacks for one play item. Config readiness is accepted by returning
 * true, and start, render and destroy do nothing. Completion and failure are each wrapped in a
 * task and posted to the manager's handler, so that follow-up work runs on the handler's thread
 * rather than the player's.
 */
package gift;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.inter.IAnimListener;

import shared.PostedTask;

/** Forwards VAP completion and failure to the main thread. */
public final class AnimListenerAdapter implements IAnimListener {
    public final GiftManager manager;
    public final GiftManager.PlayItem item;
    public final AnimView view;

    public AnimListenerAdapter(AnimView view, GiftManager.PlayItem item, GiftManager manager) {
        this.manager = manager;
        this.item = item;
        this.view = view;
    }

    @Override
    public final boolean onVideoConfigReady(AnimConfig config) {
        return true;
    }

    @Override
    public final void onVideoStart() {}

    @Override
    public final void onVideoRender(int frameIndex, AnimConfig config) {}

    @Override
    public final void onVideoComplete() {
        final GiftManager h = this.manager;
        // Completion is posted to handler rather than handled on the calling thread.
        h.handler.post(new PostedTask(item, h, view, 2));
    }

    @Override
    public final void onVideoDestroy() {}

    @Override
    public final void onFailed(int type, String msg) {
        final GiftManager h = this.manager;
        // The failure type and message go into a kind-0 VapFailureOrHandoffTask, which first
        // checks that this item and view are still current before it reports anything.
        h.handler.post(new VapFailureOrHandoffTask(item, h, view, type, msg));
    }

}
