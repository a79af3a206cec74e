/*
 * Hides a container behind an opaque, clickable cover while its content or web view changes, then
 * removes the cover once a new frame is drawn. With a window, the cover first shows a snapshot of
 * the old view, which a window capture may then replace. Each replaceContent call bumps a
 * generation counter. scheduleCapture races a frame wait against a one-second timeout, and
 * finishCapture runs the completion once, only for the current generation. After captureWebView
 * succeeds, captured is set and later changes skip the cover.
 */
package app.live.container;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zb.live.web.LiveWebView;

import gift.VapFailureOrHandoffTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.util.LinkedHashSet;
import java.util.WeakHashMap;

public final class WebViewSnapshotter {
    public boolean animateIn;
    public final kotlin.jvm.functions.Function2<WebView, Function0<Unit>, Unit> afterWebFrame;
    public final kotlin.jvm.functions.Function2<View, Function0<Unit>, Unit> afterWindowFrame;
    public final kotlin.jvm.functions.Function2<Window, Function1<? super Bitmap, Unit>, Function0<Unit>> captureWindow;
    /**
     * Once true, the cover has been removed for good and replaceContent applies changes
     * immediately.
     */
    public boolean captured;
    /**
     * Blocks captureWebView while a content change waits for its frame.
     */
    public boolean changing;
    public final FrameLayout container;
    public boolean contentReady;
    /**
     * Epoch counter; completions scheduled with an older value are dropped by finishCapture.
     */
    public int generation;
    public final boolean hasWindow;
    public final SnapshotCover overlay;
    /**
     * Holds every posted timeout runnable so release can cancel them all. finishCapture removes a
     * timeout once its capture settles.
     */
    public final LinkedHashSet<Runnable> pendingTimeouts;
    public Function0<Unit> pendingWebReload;
    public boolean released;
    public final Window window;
    public static final SnapshotHelper HELPER = new SnapshotHelper();

    public static final class SnapshotHelper {
        // Runs the callback once the view has committed a frame, waiting for layout first if needed.
        public static final void afterFrame(SnapshotHelper helper, View view, Function0<Unit> function0) {
            if (view.isLaidOut() && !view.isLayoutRequested()) {
                // Frame commit callbacks need API 29 and a hardware renderer; otherwise it falls
                // back to a draw listener plus two animation frames.
                if (Build.VERSION.SDK_INT >= 29 && view.isHardwareAccelerated()) {
                    view.getViewTreeObserver().registerFrameCommitCallback(new FrameCommitListener(view, function0));
                } else {
                    ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                    viewTreeObserver.addOnDrawListener(new DrawWaitListener(view, viewTreeObserver, function0));
                }
                // Forces a draw, so the callback fires even when nothing else would trigger a new
                // frame.
                view.invalidate();
            } else {
                // A view with no layout, or with a layout pending, waits for layout before waiting
                // for a frame.
                view.addOnLayoutChangeListener(new ViewLayoutListener(view, function0));
            }
        }
    }

    public WebViewSnapshotter(FrameLayout container, Window window) {
        SnapshotHelper snapshotHelper = HELPER;
        ViewCaptureAction afterWindowFrame = new ViewCaptureAction(2, snapshotHelper, SnapshotHelper.class, "afterWindowFrame",
                "afterWindowFrame(Landroid/view/View;Lkotlin/jvm/functions/Function0;)V", 0);
        WebViewCaptureAction afterWebFrame = new WebViewCaptureAction(2, snapshotHelper, SnapshotHelper.class, "afterWebFrame",
                "afterWebFrame(Landroid/webkit/WebView;Lkotlin/jvm/functions/Function0;)V", 0);
        CaptureStarter captureWindow = CaptureStarter.INSTANCE;
        Intrinsics.checkNotNullParameter(captureWindow, "captureWindow");
        this.container = container;
        this.afterWindowFrame = (kotlin.jvm.functions.Function2) afterWindowFrame;
        this.afterWebFrame = (kotlin.jvm.functions.Function2) afterWebFrame;
        this.captureWindow = (kotlin.jvm.functions.Function2) captureWindow;
        boolean windowPresent = false;
        if (window != null) {
            windowPresent = true;
        }
        this.hasWindow = windowPresent;
        this.window = window;
        Context context = container.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        SnapshotCover snapshotCover = new SnapshotCover(context);
        int backgroundColor;
        if (windowPresent) {
            Drawable background = container.getBackground();
            // Matches the cover to the container's solid background; non-color backgrounds, or no
            // window, use the fixed fallback color.
            ColorDrawable colorDrawable = background instanceof ColorDrawable ? (ColorDrawable) background : null;
            backgroundColor = colorDrawable != null ? colorDrawable.getColor() : -16777216;
        } else {
            backgroundColor = -16777216;
        }
        snapshotCover.setBackgroundColor(backgroundColor);
        // Clickable so touches land on the cover instead of the content changing beneath it.
        snapshotCover.setClickable(true);
        this.overlay = snapshotCover;
        this.pendingTimeouts = new LinkedHashSet<>();
        // The cover goes up immediately, snapshotting the current container if a window exists.
        attachOverlay();
    }

    // Runs once per capture, either when the frame is ready or when the timeout fires.
    public static final void finishCapture(int epoch, WebViewSnapshotter snapshotter, Function0 done, Ref.BooleanRef finished, Ref.ObjectRef timeout) {
        if (finished.element) {
            return;
        }
        finished.element = true;
        // Whichever path wins, the timeout is cancelled and dropped from the set so release
        // doesn't touch it.
        snapshotter.container.removeCallbacks((Runnable) timeout.element);
        snapshotter.pendingTimeouts.remove((Runnable) timeout.element);
        // Skips stale work. For example, replaceContent twice moves generation to 2, and the frame
        // for epoch 1 then finds 1 ≠ 2 and does not run its change.
        if (!snapshotter.released && epoch == snapshotter.generation) {
            done.invoke();
        }
    }

    public final void attachOverlay() {
        if (this.overlay.getParent() == null) {
            // Only one view snapshot is taken per cover. Without a window, the cover shows its
            // background color alone.
            if (this.hasWindow && !this.overlay.getHasSnapshot()) {
                this.overlay.captureSnapshot(this.container);
                // The window copy also holds SurfaceViews (RTC video); it replaces the view drawing
                // unless a newer generation has started.
                Function0<Unit> noOp = () -> Unit.INSTANCE;
                // The applier gets the current generation, so a capture that finishes after a
                // newer change is ignored.
                this.captureWindow.invoke(this.window, new SnapshotApplier(this, this.generation, noOp));
            }
            this.container.addView(this.overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // Runs even when already attached, so views added later can't sit above the cover.
        this.overlay.bringToFront();
    }

    public final void captureWebView(LiveWebView webView) {
        // Skips the web capture while a content change is pending, or once the cover is gone or
        // was never attached.
        if (this.released || this.changing || this.captured || this.overlay.getParent() == null) {
            return;
        }
        // Once the web frame is drawn the cover is dropped; later changes then apply directly.
        scheduleCapture(this.generation, new WebViewReadyCallback(this, webView), () -> {
            this.captured = true;
            new OverlayReset(this).invoke();
            return Unit.INSTANCE;
        });
    }

    /** Stops all pending captures and removes the cover for good. */
    public final void release() {
        this.released = true;
        for (Runnable timeout : this.pendingTimeouts) {
            this.container.removeCallbacks(timeout);
        }
        this.pendingTimeouts.clear();
        new OverlayReset(this).invoke();
    }

    public final void replaceContent(boolean skipAnimation, final Function0<Unit> changeContent) {
        Intrinsics.checkNotNullParameter(changeContent, "changeContent");
        if (this.released) {
            return;
        }
        // Set before the captured check; while true, captureWebView does nothing.
        this.changing = true;
        if (this.captured) {
            changeContent.invoke();
            return;
        }
        this.animateIn = !skipAnimation;
        this.contentReady = false;
        // Epoch for this change; any earlier pending completion now fails the generation check in
        // finishCapture.
        int epoch = this.generation + 1;
        this.generation = epoch;
        // Re-attaches the cover if it was removed, so the old content stays visible while the
        // change waits.
        attachOverlay();
        final class AwaitWindowFrame extends Lambda<Unit> implements Function1<Function0<Unit>, Unit> {
            AwaitWindowFrame() {
                super(1);
            }

            @Override
            public final Unit invoke(Function0<Unit> ready) {
                Intrinsics.checkNotNullParameter(ready, "ready");
                WebViewSnapshotter snapshotter = WebViewSnapshotter.this;
                snapshotter.afterWindowFrame.invoke(snapshotter.container, ready);
                return Unit.INSTANCE;
            }
        }
        final class ApplyContentChange extends Lambda<Unit> implements Function0<Unit> {
            ApplyContentChange() {
                super(0);
            }

            @Override
            public final Unit invoke() {
                // The change runs only after the container has drawn a frame under the cover, or
                // after the timeout.
                WebViewSnapshotter.this.contentReady = true;
                changeContent.invoke();
                WebViewSnapshotter.this.changing = false;
                return Unit.INSTANCE;
            }
        }
        scheduleCapture(epoch, new AwaitWindowFrame(), new ApplyContentChange());
    }

    public final void scheduleCapture(final int epoch, Function1<? super Function0<Unit>, Unit> function1, final Function0<Unit> function0) {
        // Shared by the frame path and the timeout, so whichever calls finishCapture first wins.
        final Ref.BooleanRef finished = new Ref.BooleanRef();
        final Ref.ObjectRef<Runnable> timeout = new Ref.ObjectRef<>();
        // The timeout task is given the same flag and ref as the frame path, and is stored in the
        // ref so finishCapture can cancel it.
        VapFailureOrHandoffTask task = new VapFailureOrHandoffTask(epoch, this, function0, finished, timeout);
        timeout.element = task;
        this.pendingTimeouts.add(task);
        // Stop waiting for the frame after one second.
        this.container.postDelayed(timeout.element, 1000L);
        final class CaptureDone extends Lambda<Unit> implements Function0<Unit> {
            CaptureDone() {
                super(0);
            }

            @Override
            public final Unit invoke() {
                finishCapture(epoch, WebViewSnapshotter.this, function0, finished, timeout);
                return Unit.INSTANCE;
            }
        }
        // Starts the wait; the waiter calls CaptureDone once its frame is ready, possibly after
        // the timeout already ran.
        function1.invoke(new CaptureDone());
    }
}
