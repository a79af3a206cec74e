/*
 * One Runnable class that carries three untyped fields and a kind number, and picks its job from
 * the kind when run. Kind 0 opens customer service and reports the outcome, kind 1 queues gift
 * preload URLs by priority, kind 2 clears the current SVGA gift playback if it is still current
 * and plays the next, and kind 3 prepares a fragment's secondary presentation or reports false.
 * Kind 4 and every other value forward the fields to static ChatManager and ChatThreadManager
 * methods. Each branch casts the fields to the types it expects, so what the fields hold must
 * match the kind.
 */
package app.bridge;

import android.view.View;

import com.opensource.svgaplayer.SVGAImageView;
import com.zb.live.sdk.LiveContainerFragment;

import gift.GiftManager;
import gift.PreloadPriority;
import io.agora.CallBack;
import io.agora.ValueCallBack;
import io.agora.chat.ChatManager;
import io.agora.chat.ChatThreadManager;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public final class TaskRunnable implements Runnable {

    /**
     * Selects the branch in run(); only 0 to 4 have dedicated cases, and any other value takes the
     * default branch.
     */
    public final int kind;

    public final Object first;

    public final Object second;

    public final Object third;

    /**
     * Builds a kind 3 task; the page goes in second and the callback in third.
     */
    public TaskRunnable(LiveContainerFragment fragment, String page, kotlin.jvm.functions.Function1 ready) {
        this.kind = 3;
        this.first = fragment;
        this.third = ready;
        this.second = page;
    }

    public TaskRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                BridgeDispatcher dispatcher = (BridgeDispatcher) this.first;
                String target = (String) this.second;
                kotlin.jvm.functions.Function3 callback = (kotlin.jvm.functions.Function3) this.third;
                Intrinsics.checkNotNullParameter(dispatcher, "this$0");
                Intrinsics.checkNotNullParameter(callback, "$callback");
                try {
                    dispatcher.runtime.getClass();
                    SdkRuntime.INSTANCE.openCustomerService(target);
                    // Success is reported only after openCustomerService returns without throwing.
                    callback.invoke(0, "success", null);
                } catch (Exception e) {
                    // Any Exception becomes code 500 with a fixed message; throwables that are not
                    // Exceptions propagate.
                    callback.invoke(500, "\u6682\u65f6\u65e0\u6cd5\u6253\u5f00\u5ba2\u670d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", null);
                }
                break;
            case 1:
                List list = (List) this.first;
                GiftManager giftManager = (GiftManager) this.second;
                PreloadPriority playPriority = (PreloadPriority) this.third;
                Intrinsics.checkNotNullParameter(list, "$urls");
                Intrinsics.checkNotNullParameter(giftManager, "this$0");
                Intrinsics.checkNotNullParameter(playPriority, "$priority");
                // Counts the URLs actually placed in a queue; nothing is pumped while it stays
                // zero.
                int queued = 0;
                for (String url : (List<String>) list) {
                    String string = kotlin.text.StringsKt.trim(url).toString();
                    // Blank entries and strings without a scheme separator are skipped.
                    if (string.length() == 0 || !kotlin.text.StringsKt.contains(string, "://", false)) {
                        continue;
                    }
                    // The lower-case copy is used only for the scheme test; caches and queues see
                    // the trimmed string in its original case.
                    String lowerCase = string.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                    // Only http(s) URLs that are neither cached nor already downloading
                    if (!kotlin.text.StringsKt.startsWith(lowerCase, "http://", false) && !kotlin.text.StringsKt.startsWith(lowerCase, "https://", false)
                            || giftManager.resourceCache.contains(string) || giftManager.inFlightUrls.contains(string)) {
                        continue;
                    }
                    ArrayDeque<String> eventQueue = giftManager.eventQueue;
                    ArrayDeque<String> visibleQueue = giftManager.visibleQueue;
                    ArrayDeque<String> backgroundQueue = giftManager.backgroundQueue;
                    PreloadPriority queuedPriority;
                    // Finds the queue already holding the URL, checking event, then visible, then
                    // background.
                    if (eventQueue.contains(string)) {
                        queuedPriority = PreloadPriority.EVENT;
                    } else if (visibleQueue.contains(string)) {
                        queuedPriority = PreloadPriority.VISIBLE;
                    } else if (backgroundQueue.contains(string)) {
                        queuedPriority = PreloadPriority.BACKGROUND;
                    } else {
                        queuedPriority = null;
                    }
                    // Keep entries already queued at the same or a higher priority
                    if (queuedPriority != null && queuedPriority.rank >= playPriority.rank) {
                        continue;
                    }
                    // The URL is removed from every queue first, so it ends up in exactly one.
                    eventQueue.remove(string);
                    visibleQueue.remove(string);
                    backgroundQueue.remove(string);
                    ArrayDeque<String> targetQueue = eventQueue;
                    // Ordinal 0 goes to the background queue, 1 to visible and 2 to event; any
                    // other ordinal throws.
                    int ordinal = playPriority.ordinal();
                    if (ordinal != 0) {
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                throw new kotlin.NoWhenBranchMatchedException();
                            }
                        } else {
                            targetQueue = visibleQueue;
                        }
                    } else {
                        targetQueue = backgroundQueue;
                    }
                    targetQueue.addLast(string);
                    queued++;
                }
                if (queued > 0) {
                    giftManager.pumpPreload();
                }
                break;
            case 2:
                GiftManager.PlayItem playItem = (GiftManager.PlayItem) this.first;
                GiftManager giftManager2 = (GiftManager) this.second;
                SVGAImageView imageView = (SVGAImageView) this.third;
                Intrinsics.checkNotNullParameter(playItem, "$item");
                Intrinsics.checkNotNullParameter(giftManager2, "this$0");
                Intrinsics.checkNotNullParameter(imageView, "$iv");
                int currentEpoch = giftManager2.epoch;
                // All three checks must pass; a task whose epoch, item or view has since changed
                // does nothing, so a late callback cannot stop a newer playback.
                if (playItem.epoch == currentEpoch && giftManager2.currentItem == playItem && giftManager2.svgaView == imageView) {
                    giftManager2.currentItem = null;
                    giftManager2.playing = false;
                    imageView.setVisibility(View.GONE);
                    imageView.clear();
                    // State is cleared and the view hidden before playNext, so the next item
                    // starts with playing false and no current item.
                    giftManager2.playNext();
                    break;
                }
                break;
            case 3:
                LiveContainerFragment liveContainerFragment = (LiveContainerFragment) this.first;
                kotlin.jvm.functions.Function1 ready = (kotlin.jvm.functions.Function1) this.third;
                String page = (String) this.second;
                Intrinsics.checkNotNullParameter(liveContainerFragment, "this$0");
                Intrinsics.checkNotNullParameter(ready, "$ready");
                Intrinsics.checkNotNullParameter(page, "$page");
                // If the fragment is detached or its views are not ready, ready gets false at once
                // so the caller is not left waiting.
                if (liveContainerFragment.isAdded() && liveContainerFragment.viewsReady) {
                    liveContainerFragment.prepareSecondaryPresentation(page, ready);
                    break;
                } else {
                    ready.invoke(Boolean.FALSE);
                    break;
                }
            case 4:
                // Only forwards the three fields; no checks are made on them here.
                ChatManager.o((ChatManager) this.first, (String) this.second, (CallBack) this.third);
                break;
            default:
                ChatThreadManager.a((ChatThreadManager) this.first, (List) this.second, (ValueCallBack) this.third);
                break;
        }
    }
}
