/*
 * Posts a CallbackTask built from the pager, the constant 3 and a ResumeAction onto the pager's
 * message queue.
 */
package feed;

import com.zb.live.sdk.feed.LiveFeedPager;
import tasks.CallbackTask;

public final class PagerLayoutHelper {
    public static void postWhenLaidOut(LiveFeedPager pager, ResumeAction resumeAction) {
        pager.post(new CallbackTask(pager, 3, resumeAction));
    }
}
