/*
 * A single Runnable whose kind field picks one of three actions: page rendering on the fragment,
 * an access-mode change on the feed controller, or a call on the chat manager. Target and argument
 * are stored as Object and cast back in run, so kind must match what was passed in.
 */
package app.live.container;

import com.zb.live.sdk.LiveContainerFragment;
import com.zb.live.sdk.feed.LiveFeedController;

import io.agora.CallBack;
import io.agora.chat.ChatManager;

import kotlin.jvm.internal.Intrinsics;

public final class ContainerTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;
    public final boolean flag;

    /**
     * Used for kinds 0 and 1, whose argument is a page or access-mode string.
     */
    public ContainerTask(int kind, Object target, String arg, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        boolean flag = this.flag;
        Object argObj = this.arg;
        Object targetObj = this.target;
        switch (kind) {
            case 0:
                LiveContainerFragment fragment = (LiveContainerFragment) targetObj;
                String page = (String) argObj;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                Intrinsics.checkNotNullParameter(page, "$page");
                // The fragment may be detached, or its views may not be ready, by the time the
                // task runs; in either case the call is skipped.
                if (!fragment.isAdded() || !fragment.viewsReady) {
                    return;
                }
                fragment.onSecondaryPageRendered(page, flag);
                return;
            case 1:
                LiveFeedController controller = (LiveFeedController) targetObj;
                String accessMode = (String) argObj;
                Intrinsics.checkNotNullParameter(controller, "this$0");
                Intrinsics.checkNotNullParameter(accessMode, "$accessMode");
                controller.setAccessMode(accessMode, flag);
                return;
            default:
                ChatManager.g((ChatManager) targetObj, flag, (CallBack) argObj);
                return;
        }
    }

    /**
     * Sets kind to 2 so run takes the default branch, with the callback as the argument.
     */
    public ContainerTask(ChatManager chatManager, boolean flag, CallBack callBack) {
        this.kind = 2;
        this.target = chatManager;
        this.flag = flag;
        this.arg = callBack;
    }
}
