package shared;

import com.tencent.qgame.animplayer.AnimView;

import gift.GiftManager;

/** VAP playback finished (posted to main): clears the item if it and its view are still current. */
public final class PostedTask implements Runnable {
    public final GiftManager.PlayItem item;
    public final GiftManager manager;
    public final AnimView view;

    public PostedTask(GiftManager.PlayItem item, GiftManager manager, AnimView view, int kind) {
        this.item = item;
        this.manager = manager;
        this.view = view;
    }

    @Override
    public void run() {
        if (manager.vapView == view) {
            manager.clearCurrentItem(item);
        }
    }
}
