/*
 * A Runnable that maps an action number to one of three static fragment callbacks, so one class
 * can be posted for each of them.
 */
package app.live.container;

import com.zb.live.sdk.LiveContainerFragment;

public final class FragmentActionTask implements Runnable {
    public final int action;
    public final LiveContainerFragment fragment;

    public FragmentActionTask(LiveContainerFragment liveContainerFragment, int action) {
        this.action = action;
        this.fragment = liveContainerFragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        LiveContainerFragment liveContainerFragment = this.fragment;
        // 0 goes to standalone back-close and 1 to surface recovery; any other value goes to
        // back-from-web.
        switch (action) {
            case 0:
                LiveContainerFragment.dispatchStandaloneBackCloseCallback(liveContainerFragment);
                return;
            case 1:
                LiveContainerFragment.recoverSurfaceCallback(liveContainerFragment);
                return;
            default:
                LiveContainerFragment.dispatchBackFromWebCallback(liveContainerFragment);
                return;
        }
    }
}
