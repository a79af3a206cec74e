/*
 * Serves the fragment in two roles: as an activity-result callback and as a window-insets
 * listener, each delegating straight to a static fragment helper.
 */
package app.live.container;

import android.net.Uri;
import android.view.View;

import com.zb.live.sdk.LiveContainerFragment;

/**
 * 把结果回调与窗口 insets 回调转交给 LiveContainerFragment。
 */
public final class ContainerListener implements androidx.activity.result.ActivityResultCallback, androidx.core.view.OnApplyWindowInsetsListener {
    public final LiveContainerFragment fragment;

    public ContainerListener(LiveContainerFragment liveContainerFragment) {
        this.fragment = liveContainerFragment;
    }

    @Override
    public final void onActivityResult(Object result) {
        // A result that is not a Uri throws ClassCastException; null is passed through.
        LiveContainerFragment.pickImageCallback(this.fragment, (Uri) result);
    }

    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(View view, androidx.core.view.WindowInsetsCompat insets) {
        // Whatever the helper returns is what the view system receives, so the helper decides
        // which insets are consumed.
        return LiveContainerFragment.setupKeyboardInsetsCallback(this.fragment, view, insets);
    }
}
