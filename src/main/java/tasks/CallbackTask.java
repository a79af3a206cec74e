/*
 * Runs one of four deferred actions chosen by kind, using target and payload as that action's two
 * inputs, each cast to the type its branch expects. Kind 0 schedules a delayed profile install on
 * the main thread. Kinds 1 and 2 drive a live container fragment. Any other kind runs a pager
 * action once the pager can show its page.
 */
package tasks;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import androidx.fragment.app.FragmentActivity;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.zb.live.sdk.LiveContainerFragment;
import com.zb.live.sdk.feed.LiveFeedController;
import com.zb.live.sdk.feed.LiveFeedPager;

import java.util.Random;

import tasks.DelayedInstallTask;

import feed.PagerLayoutListener;

import logging.AppLog;

import kotlin.jvm.functions.Function0;


public final class CallbackTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public CallbackTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                ProfileInstallerInitializer profileInstallerInitializer = (ProfileInstallerInitializer) target;
                Context context = (Context) payload;
                profileInstallerInitializer.getClass();
                // On API 28 and up the handler is asynchronous, so its messages are not held back
                // by sync barriers on the main looper.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? Handler.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                // Math.max(1000, 1) is 1000, so the delay is 5000 plus 0 to 999 ms, which gives
                // 5000 to 5999 ms.
                int nextInt = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new DelayedInstallTask(3, context), nextInt + 5000);
                return;
            case 1:
                LiveContainerFragment.onHostReady((LiveContainerFragment) target, (FragmentActivity) payload);
                return;
            case 2:
                final LiveContainerFragment liveContainerFragment = (LiveContainerFragment) target;
                LiveFeedController liveFeedController = (LiveFeedController) payload;
                // Both checks throw NullPointerException if the fragment or the feed is null,
                // before anything is logged.
                Intrinsics.checkNotNullParameter(liveContainerFragment, "this$0");
                Intrinsics.checkNotNullParameter(liveFeedController, "$feed");
                AppLog appLog = AppLog.INSTANCE;
                String message = "recommend retry requested visible=" + liveContainerFragment.feedSurfaceVisible;
                appLog.getClass();
                AppLog.log("LiveContainerFragment", message);
                liveFeedController.enterRecommend(false);
                return;
            default:
                LiveFeedPager liveFeedPager = (LiveFeedPager) target;
                final Function0 function0 = (Function0) payload;
                Intrinsics.checkNotNullParameter(liveFeedPager, "$pager");
                Intrinsics.checkNotNullParameter(function0, "$action");
                liveFeedPager.requestLayout();
                // The action runs at once only if the pager already has a height and its texture
                // view at index 1 exists and is available. A height of 0 means the pager has not
                // been laid out yet.
                if (liveFeedPager.getHeight() > 0) {
                    TextureView pageTextureView = liveFeedPager.textureViewAt(1);
                    if (pageTextureView != null && pageTextureView.isAvailable()) {
                        function0.invoke();
                        return;
                    }
                }
                // Otherwise the pager and action go to a PagerLayoutListener registered on the
                // view tree, which is called on each global layout pass.
                liveFeedPager.getViewTreeObserver().addOnGlobalLayoutListener(new PagerLayoutListener(liveFeedPager, function0));
                return;
        }
    }
}
