/*
 * A ValueCallback that forwards the received string to one of two static back-handling routines on
 * the fragment, chosen by the action number.
 */
package app.live.container;

import android.webkit.ValueCallback;

import com.zb.live.sdk.LiveContainerFragment;

public final class FragmentValueCallback implements ValueCallback {
    public final int action;
    public final LiveContainerFragment fragment;

    public FragmentValueCallback(LiveContainerFragment liveContainerFragment, int action) {
        this.action = action;
        this.fragment = liveContainerFragment;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        int action = this.action;
        LiveContainerFragment liveContainerFragment = this.fragment;
        String result = (String) obj;
        // Action 0 selects dispatchBackCallback and every other value selects the standalone
        // variant. A value that is not a String throws ClassCastException before either runs.
        switch (action) {
            case 0:
                LiveContainerFragment.dispatchBackCallback(liveContainerFragment, result);
                return;
            default:
                LiveContainerFragment.dispatchStandaloneBackCallback(liveContainerFragment, result);
                return;
        }
    }
}
