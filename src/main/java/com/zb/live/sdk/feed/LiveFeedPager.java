/*
 * Shows a feed of rooms as a vertical pager built from three recycled page views, placed one page
 * height above, on and below the screen around dragOffset. Touches pass through
 * onInterceptTouchEvent, which claims clearly vertical drags. onTouchEvent then moves dragOffset
 * within the range the neighbours allow, or gathers pull-to-refresh overscroll on the first room,
 * and on release either fires a refresh or starts a settle through animateTo. selectIndex moving
 * by one room rotates pageViews and pageStates together and rebinds only the recycled view, while
 * larger jumps rebind all three. After binding or drag changes, applyPageStates asks the host's
 * readiness and access callbacks whether each page shows video, cover or blur mask, and
 * applyTranslations positions the views and reports offsets.
 */
package com.zb.live.sdk.feed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import animation.PagerUpdateListener;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import com.tallario.yese.R;

import accountrecovery.ApiCompat;

import gesture.GestureState;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import feed.CoverStyle;
import feed.LiveFeedRoom;
import feed.LivePageView;
import feed.CoverCache;
import feed.RtcPerfTrace;
import feed.PagerAnimationEndListener;

import app.rtc.TextureEffects;

/**
 * Vertical pager that keeps three page views (previous, current, next) and slides
 * between the rooms of the feed.
 */
public final class LiveFeedPager extends FrameLayout {

    /**
     * Host callbacks; every call site checks listener for null first, so an unset listener
     * silently drops these events.
     */
    public interface Listener {
        /**
         * Fired on ACTION_UP when no drag started and neither axis moved past the touch slop, with
         * the room at currentIndex.
         */
        void onItemTapped(LiveFeedRoom room);

        /**
         * Fired on release once the pull-down overscroll has reached 64 while pull refresh is
         * allowed; the pager then ends the drag itself.
         */
        void onRefresh();

        /**
         * true when a drag begins in either touch method; within this class false is sent only
         * after a refresh release.
         */
        void onDragStateChanged(boolean dragging);

        /**
         * offset is dragOffset in pixels, pageHeight is positive, and reason is "drag", "settle"
         * or "idle"; idle always reports offset 0.
         */
        void onPageOffset(int index, float offset, int pageHeight, String reason);

        /**
         * Sent at most once per gesture, only when that neighbour exists, with direction 1 for the
         * next room and -1 for the previous.
         */
        void onPreload(int direction, LiveFeedRoom room);

        void onPageRequested(int index, LiveFeedRoom room);
    }

    public static final int DEFAULT_INDEX = 0;

    /** Accumulated pull-down distance while the first page is pulled for refresh. */
    public float dragOverscroll;
    public Listener listener;

    /**
     * Host predicates keyed by room id. applyPageStates reads them on every pass and the setters
     * don't re-run it, so a new callback takes effect at the next re-evaluation.
     */
    public Function1<? super String, Boolean> neighborVideoReady;
    public Function1<? super String, Boolean> centerStreamReady;
    public Function1<? super String, Boolean> ticketVideoMaskState;
    /**
     * When null, the guard counts as required, which keeps every page but the centre behind the
     * mask.
     */
    public Function0<Boolean> appLiveAccessGuardRequired;
    public Function1<? super String, Boolean> roomLiveAccessState;

    /**
     * Index into items of the room on page 1; page 0 shows currentIndex - 1 and page 2 shows
     * currentIndex + 1.
     */
    public int currentIndex;
    /**
     * Vertical shift in pixels applied to all three pages; negative reveals the next room,
     * positive the previous, and touch moves keep it within [-pageHeight, pageHeight].
     */
    public float dragOffset;
    /**
     * Zero until the first size or layout pass; while zero only page 1 is visible and no offsets
     * are reported.
     */
    public int pageHeight;
    public boolean keepCoversVisible;
    /**
     * Down position, used for the slop and tap checks; lastTouchY tracks the previous move so each
     * move adds only its own delta.
     */
    public float downX;
    public float downY;
    public float lastTouchY;
    public boolean dragging;
    public int dragDirection; // 0 = none, 1 = next, -1 = prev
    /**
     * Set once onPreload has fired for the current gesture; cleared on down and on a drag release.
     */
    public boolean neighborPreviewed;
    /**
     * The running settle animation, replaced by each animateTo and set to null by cancelSettle.
     */
    public ValueAnimator settleAnimator;

    public boolean scrollEnabled = true;
    public boolean pullRefreshEnabled = true;

    /**
     * Index 0 is the page above, 1 the visible page, 2 the page below. shiftForward and
     * shiftBackward reorder the array, so a given view does not keep its slot.
     */
    public final LivePageView[] pageViews;
    /**
     * Starts empty, so canScroll is false and selectIndex returns early until rooms are assigned.
     */
    public List<LiveFeedRoom> items;
    /**
     * Room id for which page 1 shows entitlement loading; applyPageStates clears it, and
     * pendingKey, once page 1 holds a different room.
     */
    public String centerKey;
    public String pendingKey;
    public CoverStyle coverWaitStyle;
    /**
     * Platform touch slop in pixels, used both as the drag start distance and as the tap
     * tolerance.
     */
    public final int touchSlop;
    /**
     * Its generation counter is incremented by cancelSettle and captured by animateTo.
     */
    public final GestureState gestureState;
    /** Per page: -1 = not yet decided, 0 = cover shown, 1 = video shown. */
    public final int[] pageStates;

    /**
     * Creates the three page views and adds them in array order, each filling the pager. Every
     * page state starts undecided, so the first applyPageStates pass treats each page as changed.
     */
    public LiveFeedPager(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        pageViews = new LivePageView[] {
                new LivePageView(ctx),
                new LivePageView(ctx),
                new LivePageView(ctx)
        };
        items = Collections.emptyList();
        centerKey = "";
        pendingKey = "";
        coverWaitStyle = CoverStyle.BLANK_LOADING;
        touchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
        gestureState = new GestureState();
        // Pages translated a full height above or below are clipped, so only what lies inside the
        // bounds draws.
        setClipChildren(true);
        for (int i = 0; i < pageViews.length; i++) {
            addView(pageViews[i], new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        int[] states = new int[3];
        for (int i = 0; i < 3; i++) {
            states[i] = -1;
        }
        pageStates = states;
    }

    /**
     * Animates dragOffset from its current value to target over 220 ms, with PagerUpdateListener
     * receiving each frame. Any earlier settle is cancelled first. The generation read after that
     * cancel goes to the end listener with onEnd, so a later cancelSettle leaves that listener
     * holding a value that no longer matches.
     */
    public final void animateTo(float target, Function0 onEnd) {
        cancelSettle();
        int generation = gestureState.generation;
        ValueAnimator animator = ValueAnimator.ofFloat(dragOffset, target);
        animator.setDuration(220L);
        animator.addUpdateListener(new PagerUpdateListener(this));
        animator.addListener(new PagerAnimationEndListener(this, generation, onEnd));
        settleAnimator = animator;
        animator.start();
    }

    /** Decides for every page whether its video or its cover is shown. */
    public final void applyPageStates() {
        // The centre room is looked up fresh, so a new room under page 1 drops any earlier
        // entitlement key.
        LiveFeedRoom center = roomForPage(1);
        if (!Objects.equals(center != null ? center.roomId : null, centerKey)) {
            centerKey = "";
            this.pendingKey = "";
        }
        Function1<? super String, Boolean> streamReady;
        boolean centerReady;
        // centerReady needs a room, a callback and a true answer; a missing callback counts as not
        // ready.
        if (center != null && (streamReady = centerStreamReady) != null && streamReady.invoke(center.roomId)) {
            centerReady = true;
        } else {
            centerReady = false;
        }
        // While a drag is under way and the centre stream is ready, neighbours whose own video is
        // not ready are forced to cover.
        boolean dragNeighbors = centerReady && dragging;
        LivePageView[] views = pageViews;
        int page = 0;
        for (LivePageView view : views) {
            int nextPage = page + 1;
            LiveFeedRoom room = roomForPage(page);
            boolean entitlementLoading;
            // Only page 1 can show entitlement loading.
            if (page == 1 && room != null) {
                entitlementLoading = Objects.equals(room.roomId, centerKey);
            } else {
                entitlementLoading = false;
            }
            view.setEntitlementLoading(entitlementLoading);
            update: {
                // Pages with no room are hidden; their entry in pageStates is left as it was.
                if (room == null) {
                    view.setVisibility(INVISIBLE);
                } else {
                    view.setVisibility(VISIBLE);
                    int[] states = pageStates;
                    // Rooms that are not live always show the cover, and no trace is logged.
                    if (!room.isLive) {
                        states[page] = 0;
                        view.resetOverlay();
                        LivePageView.setVideoVisible(view, false);
                    } else {
                        boolean isCenter = page == 1;
                        Function1<? super String, Boolean> maskState = this.ticketVideoMaskState;
                        String key = room.roomId;
                        boolean ticketMasked = (maskState != null ? maskState.invoke(key) : null) != null;
                        int ticketStatus = room.ticketShowStatus;
                        // ticketShowStatus 2 or -1 blocks video unless this is page 1 and
                        // ticketVideoMaskState returns a value for the room. Example: status 2 on
                        // page 0 is blocked, while status 0 passes on any page.
                        boolean ticketAllowed = ticketStatus != 2 && ticketStatus != -1 || isCenter && ticketMasked;
                        Function0<Boolean> guardRequired = this.appLiveAccessGuardRequired;
                        // With the guard required (the default with no callback), only page 1
                        // passes, and only when roomLiveAccessState returns a value for it; with
                        // no guard every page passes.
                        boolean guard = guardRequired != null ? guardRequired.invoke().booleanValue() : true;
                        Function1<? super String, Boolean> accessState = this.roomLiveAccessState;
                        boolean accessKnown = (accessState != null ? accessState.invoke(key) : null) != null;
                        boolean accessAllowed = !(guard && (!isCenter || !accessKnown));
                        if (ticketAllowed && accessAllowed) {
                            if (dragNeighbors && page != 1) {
                                Function1<? super String, Boolean> neighborReady = neighborVideoReady;
                                if (neighborReady == null || !neighborReady.invoke(key).booleanValue()) {
                                    if (states[page] != 0) {
                                        states[page] = 0;
                                        RtcPerfTrace.logSlotCover(key, "drag_blank_neighbor", page, false);
                                    }
                                    LivePageView.setVideoVisible(view, false);
                                    break update;
                                }
                                // Logged on every pass while the drag lasts, not only when the
                                // state changes.
                                RtcPerfTrace.logSlotCover(key, "drag_neighbor_ready", page, true);
                            }
                            // Only "center" and "neighbor_ready" lead to video. Page 1 gets
                            // "center" when its stream is ready, otherwise a waiting reason. A
                            // neighbour gets "neighbor_ready" only when neighborVideoReady answers
                            // true, so a neighbour at rest whose predicate returns false ends with
                            // "cover".
                            String reason;
                            if (page == 1 && centerReady) {
                                reason = "center";
                            } else {
                                reason = "center_wait";
                                if ((page != 1 || !dragging) && (page != 1 || !keepCoversVisible)) {
                                    if (page == 1) {
                                        reason = "center_no_stream";
                                    } else {
                                        Function1<? super String, Boolean> neighborReady = neighborVideoReady;
                                        if (neighborReady != null && neighborReady.invoke(key).booleanValue()) {
                                            reason = "neighbor_ready";
                                        } else {
                                            reason = "cover";
                                        }
                                    }
                                }
                            }
                            boolean showVideo = reason.equals("center") || reason.equals("neighbor_ready");
                            int state = showVideo ? 1 : 0;
                            // The trace is written only when the page's state flips, so repeated
                            // passes stay quiet. A centre page that falls back to cover is always
                            // logged as center_wait_blank_loading.
                            if (states[page] != state) {
                                states[page] = state;
                                if (!showVideo && page == 1) {
                                    reason = "center_wait_blank_loading";
                                }
                                RtcPerfTrace.logSlotCover(key, reason, page, showVideo);
                            }
                            LivePageView.setVideoVisible(view, showVideo);
                        } else {
                            // Blocked by ticket or access: the state drops to cover, and the
                            // logged reason names which check failed and whether this is the
                            // centre page.
                            if (states[page] != 0) {
                                states[page] = 0;
                                String reason = !accessAllowed && isCenter ? "app_access_pending"
                                        : !accessAllowed ? "app_access_drag_guard"
                                        : isCenter ? "ticket_mask_pending" : "ticket_drag_guard";
                                RtcPerfTrace.logSlotCover(key, reason, page, false);
                            }
                            boolean videoReady;
                            if (isCenter) {
                                videoReady = centerReady;
                            } else {
                                Function1<? super String, Boolean> neighborReady = neighborVideoReady;
                                videoReady = neighborReady != null && neighborReady.invoke(key).booleanValue();
                            }
                            boolean accessBlocked = !accessAllowed;
                            TextureView texture = view.textureView;
                            texture.setVisibility(VISIBLE);
                            // From API 31 a render effect blurs the texture itself. A ready live
                            // video is then shown through that effect, and a page blocked only by
                            // ticket falls back to its plain cover. Access-blocked pages on API 31
                            // and up, and every blocked page below 31, go on to the static mask
                            // image.
                            if (Build.VERSION.SDK_INT >= 31) {
                                // Blur the video itself instead of covering it with the mask image.
                                TextureEffects.applyMask(texture, true, true);
                                if (videoReady && view.liveRoom) {
                                    view.showVideo();
                                    break update;
                                }
                                if (!accessBlocked) {
                                    view.videoShown = false;
                                    view.showCover();
                                    view.setWillNotDraw(false);
                                    break update;
                                }
                            }
                            view.videoShown = false;
                            boolean maskLoaded = view.maskLoaded;
                            ImageView mask = view.maskImage;
                            // The mask drawable is set once per view; maskLoaded keeps later
                            // passes from loading it again.
                            if (!maskLoaded) {
                                mask.setImageResource(R.drawable.live_ticket_blur_mask);
                                view.maskLoaded = true;
                            }
                            // The mask replaces every other overlay, and the background is made
                            // transparent (color 0).
                            mask.setVisibility(VISIBLE);
                            view.coverView.setVisibility(GONE);
                            view.gradientView.setVisibility(GONE);
                            view.setWavesVisible(false);
                            view.statusView.setVisibility(GONE);
                            view.badgeView.setVisibility(GONE);
                            view.setWillNotDraw(false);
                            view.setBackgroundColor(0);
                        }
                    }
                }
            }
            page = nextPage;
        }
    }

    /**
     * Rebinds all three pages around currentIndex; indices past either end bind to nothing and
     * hide that page.
     */
    public final void bindPages() {
        bindPage(0, currentIndex - 1);
        bindPage(1, currentIndex);
        bindPage(2, currentIndex + 1);
    }

    public final void bindPage(int page, int index) {
        // getOrNull yields null for any out-of-range index, including -1 while on the first room.
        LiveFeedRoom room = (LiveFeedRoom) CollectionsKt.getOrNull(this.items, index);
        LivePageView view = pageViews[page];
        TextureView texture = view.textureView;
        TextView titleView = view.titleView;
        TextView anchorNameView = view.anchorNameView;
        // An empty slot is fully reset, including liveRoom back to true and removal of any blur
        // effect, so a room bound later starts from a neutral view.
        if (room == null) {
            view.roomKey = "";
            view.setVisibility(INVISIBLE);
            anchorNameView.setText("");
            titleView.setText("");
            view.liveRoom = true;
            view.firstFrameShown = false;
            view.videoShown = false;
            texture.setVisibility(GONE);
            // The render effect is cleared only when TextureEffects had one registered for this
            // texture.
            if (Build.VERSION.SDK_INT >= 31 && TextureEffects.viewEffects.remove(texture) != null) {
                ApiCompat.clearRenderEffect(texture);
            }
            view.resetOverlay();
            view.maskImage.setVisibility(GONE);
            view.coverView.setVisibility(GONE);
            view.gradientView.setVisibility(GONE);
            view.setWavesVisible(false);
            view.statusView.setVisibility(GONE);
            view.badgeView.setVisibility(GONE);
            view.setWillNotDraw(false);
        } else {
            String boundKey = view.roomKey;
            String key = room.roomId;
            // A different room in this view discards the first-frame and video flags and any blur,
            // so the new room starts from its cover.
            if (!Objects.equals(key, boundKey)) {
                view.firstFrameShown = false;
                view.videoShown = false;
                view.showCover();
                if (Build.VERSION.SDK_INT >= 31 && TextureEffects.viewEffects.remove(texture) != null) {
                    ApiCompat.clearRenderEffect(texture);
                }
            }
            view.roomKey = key;
            // Assigns liveRoom and tests it in one step; a room that is not live never counts as
            // showing video.
            if (!(view.liveRoom = room.isLive)) {
                view.videoShown = false;
            }
            view.setVisibility(VISIBLE);
            String anchorName = room.hostName;
            // A blank host name is replaced by a fixed fallback label.
            anchorNameView.setText(StringsKt.isBlank(anchorName) ? "\u4e3b\u64ad" : anchorName);
            titleView.setText(room.title);
            // The cover comes from CoverCache by URL on every bind, even when the room has not
            // changed.
            view.coverView.setImageBitmap(CoverCache.getCachedBitmap(room.coverUrl));
            // A view already showing video keeps it, so rebinding the same room does not bring the
            // cover back over it.
            if (!view.videoShown) {
                view.showCover();
            }
        }
    }

    /**
     * Scrolling needs at least two rooms; with one room only pull refresh can start a gesture.
     */
    public final boolean canScroll() {
        return items.size() > 1;
    }

    /**
     * Pull refresh needs the first room and both the refresh and scroll flags.
     */
    public final boolean canPullRefresh() {
        return pullRefreshEnabled && currentIndex == 0 && scrollEnabled;
    }

    /**
     * The generation is incremented before the cancel. ValueAnimator.cancel notifies its listeners
     * right away, so the captured value they hold already differs from the current one.
     */
    public final void cancelSettle() {
        gestureState.generation++;
        ValueAnimator animator = this.settleAnimator;
        if (animator != null) {
            animator.cancel();
        }
        this.settleAnimator = null;
    }

    public final Function0<Boolean> getAppLiveAccessGuardRequired() {
        return appLiveAccessGuardRequired;
    }

    /**
     * Unchecked casts narrow the stored wildcard types for callers; no conversion takes place.
     */
    public final Function1<String, Boolean> getCenterStreamReady() {
        return (Function1<String, Boolean>) centerStreamReady;
    }

    public final Function1<String, Boolean> getNeighborVideoReady() {
        return (Function1<String, Boolean>) neighborVideoReady;
    }

    public final Function1<String, Boolean> getRoomLiveAccessState() {
        return (Function1<String, Boolean>) roomLiveAccessState;
    }

    public final Function1<String, Boolean> getTicketVideoMaskState() {
        return (Function1<String, Boolean>) ticketVideoMaskState;
    }

    /** Falls back to the cover on the centre page while its stream is not ready. */
    public final void resetCenterIfStreamNotReady() {
        List<LiveFeedRoom> rooms = this.items;
        // Uses currentIndex directly. A null room or id leaves the page untouched, and a ready
        // stream returns before anything changes.
        LiveFeedRoom room = (LiveFeedRoom) CollectionsKt.getOrNull(rooms, currentIndex);
        if (room != null) {
            String key = room.roomId;
            if (key != null) {
                Function1<? super String, Boolean> ready = centerStreamReady;
                if (ready != null && ready.invoke(key).booleanValue()) {
                    return;
                }
                // Only page 1 is touched; its state becomes cover without a trace entry.
                LivePageView.setVideoVisible(pageViews[1], false);
                pageStates[1] = 0;
            }
        }
    }

    /**
     * Example with pageHeight 1000 and dragOffset -300: the pages sit at -1300, -300 and 700, so
     * 30% of the next room is visible.
     */
    public final void applyTranslations() {
        int height = this.pageHeight;
        LivePageView[] views = pageViews;
        // Before a height is known the neighbours are GONE and only the centre shows.
        if (height <= 0) {
            for (int page = 0; page < views.length; page++) {
                View view = views[page];
                view.setVisibility(page == 1 ? VISIBLE : GONE);
            }
            return;
        }
        float pageSize = height;
        views[0].setTranslationY(-pageSize + dragOffset);
        views[1].setTranslationY(dragOffset);
        views[2].setTranslationY(pageSize + dragOffset);
        // Offsets are reported only during a drag or a running settle; at rest nothing is sent
        // here, and dispatchIdle reports instead.
        if (!dragging) {
            ValueAnimator animator = this.settleAnimator;
            if (animator == null || !animator.isRunning()) {
                return;
            }
        }
        String reason = dragging ? "drag" : "settle";
        int currentHeight = this.pageHeight;
        if (currentHeight > 0) {
            Listener pagerListener = this.listener;
            if (pagerListener != null) {
                pagerListener.onPageOffset(currentIndex, dragOffset, currentHeight, reason);
            }
        }
    }

    /**
     * Reports the resting position, offset 0 for currentIndex; skipped until a height is known.
     */
    public final void dispatchIdle() {
        int height = this.pageHeight;
        if (height <= 0) {
            return;
        }
        Listener pagerListener = this.listener;
        if (pagerListener != null) {
            pagerListener.onPageOffset(currentIndex, 0.0F, height, "idle");
        }
    }

    /** Room shown on page 0 (previous), 1 (current) or 2 (next). */
    public final LiveFeedRoom roomForPage(int page) {
        List<LiveFeedRoom> rooms;
        int index;
        Object room;
        if (page != 0) {
            if (page == 1) {
                List<LiveFeedRoom> current = this.items;
                room = CollectionsKt.getOrNull(current, currentIndex);
            } else {
                // Any page other than 0, 1 or 2 yields null.
                if (page != 2) {
                    return null;
                }
                rooms = this.items;
                index = currentIndex + 1;
                room = CollectionsKt.getOrNull(rooms, index);
            }
        } else {
            rooms = this.items;
            index = currentIndex - 1;
            room = CollectionsKt.getOrNull(rooms, index);
        }
        return (LiveFeedRoom) room;
    }

    /**
     * Advances one room by reusing views: the old previous view becomes the new next page and is
     * rebound to previous + 2. Example: currentIndex 4 becomes 5, the recycled view gets index 6,
     * and the old page-2 view, already bound to room 5, becomes the centre without rebinding.
     */
    public final void shiftForward() {
        int previous = currentIndex++;
        LivePageView[] views = pageViews;
        LivePageView first = views[0];
        views[0] = views[1];
        views[1] = views[2];
        views[2] = first;
        // States rotate with the views, so each entry stays with its view.
        int[] states = pageStates;
        int firstState = states[0];
        states[0] = states[1];
        states[1] = states[2];
        states[2] = firstState;
        bindPage(2, previous + 2);
        // Both neighbours are forced to cover; the centre keeps its video only if its stream is
        // already ready.
        LivePageView.setVideoVisible(views[0], false);
        states[0] = 0;
        LivePageView.setVideoVisible(views[2], false);
        states[2] = 0;
        resetCenterIfStreamNotReady();
    }

    /**
     * Mirror of shiftForward: the old next view moves to the top and is rebound to previous - 2,
     * the new currentIndex - 1. Example: 5 becomes 4 and the recycled view shows room 3.
     */
    public final void shiftBackward() {
        int previous = currentIndex--;
        LivePageView[] views = pageViews;
        LivePageView last = views[2];
        views[2] = views[1];
        views[1] = views[0];
        views[0] = last;
        int[] states = pageStates;
        int lastState = states[2];
        states[2] = states[1];
        states[1] = states[0];
        states[0] = lastState;
        bindPage(0, previous - 2);
        LivePageView.setVideoVisible(views[2], false);
        states[2] = 0;
        LivePageView.setVideoVisible(views[0], false);
        states[0] = 0;
        resetCenterIfStreamNotReady();
    }

    /**
     * Returns null for a page outside 0 to 2; which view sits at a page changes after every shift.
     */
    public final TextureView textureViewAt(int page) {
        LivePageView view = (LivePageView) ArraysKt.getOrNull(pageViews, page);
        return view != null ? view.textureView : null;
    }

    /**
     * Out-of-range targets are clamped; index 10 with five rooms goes to 4. A step of exactly one
     * uses the shift methods so the already bound neighbour becomes the centre. Any other step,
     * including zero, rebinds all three pages. Drag state is cleared first, and the pager ends at
     * rest with an idle report.
     */
    public final void selectIndex(int index) {
        if (items.isEmpty()) {
            return;
        }
        cancelSettle();
        int target = RangesKt.coerceIn(index, 0, CollectionsKt.getLastIndex(items));
        dragOffset = 0.0F;
        dragOverscroll = 0.0F;
        dragging = false;
        dragDirection = 0;
        neighborPreviewed = false;
        int delta = target - currentIndex;
        if (delta != -1) {
            if (delta != 1) {
                currentIndex = target;
                bindPages();
            } else {
                shiftForward();
            }
        } else {
            shiftBackward();
        }
        // Visibility is decided before the pages are positioned and offsets are reported.
        applyPageStates();
        applyTranslations();
        dispatchIdle();
    }

    /**
     * Handles gestures claimed by onInterceptTouchEvent or left unconsumed by children; the early
     * false returns let events pass to the parent.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!scrollEnabled) {
            return false;
        }
        if (!canScroll() && !canPullRefresh()) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        float maxOffset = 0.0F;
        // ACTION_DOWN falls through to the end of the method; every other action is handled inside
        // this branch.
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            int slop = this.touchSlop;
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked == MotionEvent.ACTION_MOVE) {
                    // dy is measured from the previous event. After an interception lastTouchY
                    // still holds the down position, so the first move handled here carries the
                    // whole distance moved so far.
                    float dy = event.getY() - lastTouchY;
                    lastTouchY = event.getY();
                    if (!dragging) {
                        // Without an intercepted drag, the drag starts once total vertical travel
                        // from the down point exceeds the slop; smaller moves are consumed without
                        // moving pages.
                        if (!(Math.abs(event.getY() - downY) > slop)) {
                            return true;
                        }
                        dragging = true;
                        applyPageStates();
                        Listener pagerListener = this.listener;
                        if (pagerListener != null) {
                            pagerListener.onDragStateChanged(true);
                        }
                    }
                    if (dy != 0.0F) {
                        // With a single room only a downward pull has any effect; upward moves are
                        // swallowed.
                        if (!canScroll() && canPullRefresh() && dy < 0.0F) {
                            return true;
                        }
                        // On the first room a downward pull accumulates overscroll, capped at 128,
                        // instead of moving the pages, once the pages are back at rest. dragOffset
                        // stays unchanged.
                        if (canPullRefresh() && dy > 0.0F && dragOffset >= 0.0F) {
                            float pulled = dragOverscroll + dy;
                            dragOverscroll = pulled > 128.0F ? 128.0F : pulled;
                            return true;
                        }
                        dragOverscroll = 0.0F;
                        // A finger moving up (dy < 0) heads for the next room.
                        this.dragDirection = dy < 0.0F ? 1 : dy > 0.0F ? -1 : this.dragDirection;
                        float offset = dragOffset + dy;
                        float minOffset;
                        // The offset may reach a full page up only when a next room exists, and a
                        // full page down only when a previous room exists. Example: the first of
                        // five rooms with pageHeight 1000 gives [-1000, 0].
                        if (canScroll() && currentIndex < CollectionsKt.getLastIndex(this.items)) {
                            minOffset = -(float) pageHeight;
                        } else {
                            minOffset = 0.0F;
                        }
                        if (canScroll() && currentIndex > 0) {
                            maxOffset = pageHeight;
                        }
                        if (minOffset > maxOffset) {
                            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maxOffset
                                    + " is less than minimum " + minOffset + ".");
                        }
                        if (offset < minOffset) {
                            offset = minOffset;
                        } else if (offset > maxOffset) {
                            offset = maxOffset;
                        }
                        dragOffset = offset;
                        applyTranslations();
                        // The neighbour in the drag direction is announced once per gesture; a
                        // direction toward a missing room leaves neighborPreviewed false, so
                        // reversing can still announce the other side.
                        if (canScroll() && !neighborPreviewed) {
                            int direction = this.dragDirection;
                            if (direction != 0) {
                                LiveFeedRoom neighbor = (LiveFeedRoom) CollectionsKt.getOrNull(this.items, currentIndex + direction);
                                if (neighbor != null) {
                                    neighborPreviewed = true;
                                    Listener pagerListener = this.listener;
                                    if (pagerListener != null) {
                                        pagerListener.onPreload(this.dragDirection, neighbor);
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
                // Other actions, such as extra pointers, are not consumed.
                if (actionMasked != MotionEvent.ACTION_CANCEL) {
                    return false;
                }
            }
            // A release without a drag can only be a tap; a cancel without a drag is simply
            // consumed.
            if (!dragging) {
                float distanceY = Math.abs(event.getY() - downY);
                float distanceX = Math.abs(event.getX() - downX);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float tapSlop = slop;
                    if (distanceY < tapSlop && distanceX < tapSlop) {
                        List<LiveFeedRoom> rooms = this.items;
                        LiveFeedRoom room = (LiveFeedRoom) CollectionsKt.getOrNull(rooms, currentIndex);
                        if (room != null) {
                            Listener pagerListener = this.listener;
                            if (pagerListener != null) {
                                pagerListener.onItemTapped(room);
                            }
                        }
                    }
                }
                return true;
            }
            neighborPreviewed = false;
            // A pull of at least 64, half the 128 cap, refreshes instead of settling. On the first
            // room dragOffset cannot exceed 0 and the pull needs it at 0 or more, so it is still 0
            // and nothing needs animating.
            if (canPullRefresh() && dragOverscroll >= 64.0F) {
                dragOverscroll = 0.0F;
                Listener pagerListener = this.listener;
                if (pagerListener != null) {
                    pagerListener.onRefresh();
                }
                dragging = false;
                applyPageStates();
                Listener current = this.listener;
                if (current != null) {
                    current.onDragStateChanged(false);
                }
                dispatchIdle();
            } else {
                dragOverscroll = 0.0F;
                // Settles to a neighbour when the pages moved at least 15% of the height toward an
                // existing room, else back to 0. Example: pageHeight 1000 gives 150, so dragOffset
                // -200 with a next room animates to -1000, while -100 returns to 0.
                float threshold = pageHeight * 0.15F;
                float target;
                Function0<Unit> onEnd;
                if (dragOffset <= -threshold && currentIndex < CollectionsKt.getLastIndex(this.items)) {
                    target = -(float) pageHeight;
                    onEnd = new PagerResetFull(this);
                } else {
                    if (!(dragOffset >= threshold) || currentIndex <= 0) {
                        animateTo(0.0F, new PagerResetBare(this));
                        return true;
                    }
                    target = pageHeight;
                    onEnd = new PagerResetMain(this);
                }
                animateTo(target, onEnd);
            }
            return true;
        }
        // A new touch stops any settle and resets all per-gesture state; returning true keeps the
        // rest of the stream coming here.
        cancelSettle();
        downX = event.getX();
        downY = event.getY();
        lastTouchY = event.getY();
        dragging = false;
        this.dragDirection = 0;
        neighborPreviewed = false;
        dragOverscroll = 0.0F;
        return true;
    }

    public final void setAppLiveAccessGuardRequired(Function0<Boolean> fn) {
        this.appLiveAccessGuardRequired = fn;
    }

    public final void setCenterStreamReady(Function1<? super String, Boolean> fn) {
        this.centerStreamReady = fn;
    }

    /**
     * Re-runs applyPageStates only when the style actually changes.
     */
    public final void setCoverWaitStyle(CoverStyle style) {
        if (this.coverWaitStyle == style) return;
        this.coverWaitStyle = style;
        applyPageStates();
    }

    /**
     * Same change check; the switch is logged before the pages are re-evaluated.
     */
    public final void setKeepCoversVisible(boolean keep) {
        if (this.keepCoversVisible == keep) {
            return;
        }
        this.keepCoversVisible = keep;
        RtcPerfTrace.log("PAGER_KEEP_COVERS keep=" + keep + " " + RtcPerfTrace.elapsed());
        // The cover release (peel) is marked at most once per settle, and only after a settle.
        if (!keep && RtcPerfTrace.peelTimeMs <= 0L && RtcPerfTrace.enterTimeMs > 0L) {
            RtcPerfTrace.logCoverPeel("keep_covers_false");
        }
        applyPageStates();
    }

    public final void setNeighborVideoReady(Function1<? super String, Boolean> fn) {
        this.neighborVideoReady = fn;
    }

    public final void setRoomLiveAccessState(Function1<? super String, Boolean> fn) {
        this.roomLiveAccessState = fn;
    }

    public final void setTicketVideoMaskState(Function1<? super String, Boolean> fn) {
        this.ticketVideoMaskState = fn;
    }

    public final Listener getListener() {
        return listener;
    }

    public final boolean getPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public final boolean getScrollEnabled() {
        return scrollEnabled;
    }

    /**
     * On down it resets the same gesture state as onTouchEvent and returns false, so children
     * still receive the down; returning true on a move takes the rest of the gesture from them.
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        if (!canScroll() && !canPullRefresh()) {
            return false;
        }
        int actionMasked = ev.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked == MotionEvent.ACTION_MOVE) {
                // Example: dy 30 and dx 25 passes (30 > 27.5) when the slop is below 30, while dx
                // 28 would not (30 < 30.8).
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                // Take over only clearly vertical drags beyond the touch slop.
                if (!dragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) * 1.1F) {
                    dragging = true;
                    applyPageStates();
                    Listener pagerListener = this.listener;
                    if (pagerListener != null) {
                        pagerListener.onDragStateChanged(true);
                    }
                    return true;
                }
            }
        } else {
            cancelSettle();
            downX = ev.getX();
            downY = ev.getY();
            lastTouchY = ev.getY();
            dragging = false;
            dragDirection = 0;
            neighborPreviewed = false;
            dragOverscroll = 0.0F;
        }
        // While a drag is active, later events keep being intercepted.
        return dragging;
    }

    /**
     * Fills pageHeight only while it is still unknown, then repositions the pages; onSizeChanged
     * handles later size changes.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (pageHeight <= 0) {
            pageHeight = getHeight();
        }
        applyTranslations();
    }

    /**
     * The first positive height binds all pages and decides their states, since nothing was bound
     * before; later changes only reposition the pages using the new height.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boolean firstSize = this.pageHeight <= 0;
        this.pageHeight = h;
        if (firstSize && h > 0) {
            bindPages();
            applyPageStates();
        }
        applyTranslations();
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void setPullRefreshEnabled(boolean enabled) {
        this.pullRefreshEnabled = enabled;
    }

    /**
     * Read at the start of each touch method; turning it off mid-gesture stops further handling
     * and leaves dragOffset where it was.
     */
    public final void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }
}
