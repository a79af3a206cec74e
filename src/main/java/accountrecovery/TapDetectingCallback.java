/*
 * Wraps an activity window's callback to detect a gesture: repeated short taps on the profile
 * title shown in a LiveWebView. Every call goes to the delegate first, and touch events are
 * examined only while armed is true. On a still tap, the web view is located, the point is mapped
 * into page coordinates and a script asks the page whether the title lies under it.
 * TapResultCallback receives the answer, counts hits in tapState and fires onTap. tapGeneration
 * rises on every reset, so answers for taps sent before a reset are ignored.
 */
package accountrecovery;

import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import kotlin.collections.CollectionsKt;

import com.zb.live.web.LiveWebView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TapDetectingCallback implements Window.Callback {

    public final androidx.appcompat.app.AppCompatActivity activity;

    public final Window.Callback delegate;

    public final Function0<Unit> onTap;

    /**
     * Shared with TapResultCallback, which counts confirmed taps in it; resetTapState zeroes it.
     */
    public final TapState tapState = new TapState();

    /**
     * Distance in pixels a finger may drift from the down point before the gesture counts as
     * moved, read once from this activity's scaled touch slop.
     */
    public final int touchSlop;

    /**
     * Raw screen position and event time of the last down event, compared against later move and
     * up events.
     */
    public float downX;

    public float downY;

    public long downTime;

    /**
     * Set when the pointer leaves the slop box or a cancel or extra pointer arrives; a moved
     * gesture is never counted as a tap.
     */
    public boolean moved;

    /**
     * Read but never assigned in this class; while it is false, dispatchTouchEvent only forwards
     * and TapResultCallback drops every answer.
     */
    public boolean armed;

    /**
     * Bumped by every reset; each script call records the value at tap time, and its answer is
     * dropped if the value has changed by the time it returns.
     */
    public int tapGeneration;

    /**
     * Depth-first search of the view tree for the first shown LiveWebView; a view that is not
     * shown is skipped together with all its children.
     */
    public static LiveWebView findLiveWebView(View view) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof LiveWebView) {
            return (LiveWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            // Children are tried in index order, so when several web views are shown, the
            // lowest-indexed branch wins.
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                Intrinsics.checkNotNullExpressionValue(child, "getChildAt(...)");
                LiveWebView found = findLiveWebView(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public TapDetectingCallback(androidx.appcompat.app.AppCompatActivity activity, Window.Callback callback, Function0<Unit> onTap) {
        this.activity = activity;
        this.delegate = callback;
        this.onTap = onTap;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    /**
     * Clears the count and window start and bumps the generation, which invalidates any script
     * answer still pending.
     */
    public final void resetTapState() {
        this.tapState.count = 0;
        this.tapState.windowStart = 0;
        this.tapGeneration++;
    }

    /**
     * This and the other Window.Callback methods outside dispatchTouchEvent pass straight to the
     * delegate with no added behavior.
     */
    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        return delegate.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        return delegate.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
        return delegate.dispatchKeyShortcutEvent(keyEvent);
    }

    @Override
    public final boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        return delegate.dispatchPopulateAccessibilityEvent(accessibilityEvent);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        Object trimmedLine;
        boolean foundNonWhitespace;
        Object minIndent;
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        // The delegate always sees the event first, and its result is returned unchanged, so
        // detection never consumes or alters input.
        boolean handled = this.delegate.dispatchTouchEvent(motionEvent);
        if (!this.armed) {
            return handled;
        }
        // Masked actions 0, 1, 2, 3 and 5 are DOWN, UP, MOVE, CANCEL and POINTER_DOWN.
        int action = motionEvent.getActionMasked();
        if (action == 0) {
            this.downX = motionEvent.getRawX();
            this.downY = motionEvent.getRawY();
            this.downTime = motionEvent.getEventTime();
            // Each new down clears moved, so one tap's drift does not affect the next.
            this.moved = false;
        } else if (action == 1) {
            // A short, still tap: ask the page whether it hit the profile page title
            if (!this.moved && motionEvent.getEventTime() - this.downTime <= ((long) ViewConfiguration.getLongPressTimeout())) {
                // Position and time come from the up event. For example, with a 500 ms long-press
                // timeout, a tap held 600 ms fails the check above and resets the count.
                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();
                long eventTime = motionEvent.getEventTime();
                // The web view is looked up from the decor view on every tap, so a replaced or
                // re-shown web view is found without caching.
                View decorView = this.activity.getWindow().getDecorView();
                Intrinsics.checkNotNullExpressionValue(decorView, "getDecorView(...)");
                LiveWebView webView = findLiveWebView(decorView);
                // A missing or zero-sized web view resets the count rather than sending the script
                // a zero width or height to scale by.
                if (webView != null && webView.getWidth() != 0 && webView.getHeight() != 0) {
                    int[] location = new int[2];
                    webView.getLocationOnScreen(location);
                    // Converts the raw screen point into the web view's own pixels; for example, a
                    // tap at rawX 300 with the view at screen x 100 gives offsetX 200.
                    float offsetX = rawX - ((float) location[0]);
                    float offsetY = rawY - ((float) location[1]);
                    // A tap outside the view's bounds resets the count; the right and bottom edges
                    // count as outside.
                    if (offsetX < 0.0f || offsetY < 0.0f || offsetX >= ((float) webView.getWidth()) || offsetY >= ((float) webView.getHeight())) {
                        resetTapState();
                    } else {
                        // Captured now so that a reset before the script answers marks the answer
                        // stale.
                        int generation = this.tapGeneration;
                        // The script scales the view offset into page units: in a view 1080 px
                        // wide whose page has innerWidth 360, offsetX 540 becomes 180. It then
                        // returns a boolean telling whether the element there lies inside the
                        // title and whether the title's trimmed text equals the fixed label.
                        StringBuilder sb = new StringBuilder("\n            (function() {\n                var el = document.elementFromPoint(\n                    ");
                        sb.append((double) offsetX);
                        sb.append(" * window.innerWidth / ");
                        sb.append(webView.getWidth());
                        sb.append(",\n                    ");
                        sb.append((double) offsetY);
                        sb.append(" * window.innerHeight / ");
                        sb.append(webView.getHeight());
                        sb.append(");\n                var title = el && el.closest && el.closest('#pf-app .pf-nav .pf-title');\n                return !!title && title.textContent.trim() === '个人中心';\n            })();\n        ");
                        String script = sb.toString();
                        Intrinsics.checkNotNullParameter(script, "<this>");
                        // Inlined trimIndent(): drop blank first and last lines and strip the common indent
                        List lines = StringsKt.lines(script);
                        ArrayList nonBlankLines = new ArrayList();
                        Iterator lineIterator = lines.iterator();
                        while (lineIterator.hasNext()) {
                            Object next = lineIterator.next();
                            if (!StringsKt.isBlank((String) next)) {
                                nonBlankLines.add(next);
                            }
                        }
                        // Each non-blank line's indent is its count of leading whitespace
                        // characters; the smallest becomes the indent removed from every line.
                        ArrayList indents = new ArrayList(CollectionsKt.collectionSizeOrDefault(nonBlankLines, 10));
                        Iterator nonBlankIterator = nonBlankLines.iterator();
                        while (true) {
                            trimmedLine = null;
                            if (!nonBlankIterator.hasNext()) {
                                break;
                            }
                            String line = (String) nonBlankIterator.next();
                            int length = line.length();
                            int indent = 0;
                            while (true) {
                                if (indent >= length) {
                                    foundNonWhitespace = false;
                                    break;
                                } else if (!kotlin.text.CharsKt.isWhitespace(line.charAt(indent))) {
                                    foundNonWhitespace = true;
                                    break;
                                } else {
                                    indent++;
                                }
                            }
                            if (!foundNonWhitespace) {
                                indent = -1;
                            }
                            if (indent == -1) {
                                indent = line.length();
                            }
                            indents.add(Integer.valueOf(indent));
                        }
                        Iterator indentIterator = indents.iterator();
                        // With no non-blank lines the minimum is null and the common indent falls
                        // back to 0; for this script it is 12.
                        if (indentIterator.hasNext()) {
                            minIndent = indentIterator.next();
                            while (indentIterator.hasNext()) {
                                Object nextIndent = indentIterator.next();
                                int minValue = ((Number) minIndent).intValue();
                                int nextValue = ((Number) nextIndent).intValue();
                                if (minValue > nextValue) {
                                    minIndent = nextIndent;
                                }
                            }
                        } else {
                            minIndent = null;
                        }
                        Integer minIndentValue = (Integer) minIndent;
                        int commonIndent = minIndentValue != null ? minIndentValue.intValue() : 0;
                        int scriptLength = script.length();
                        lines.size();
                        int lastIndex = CollectionsKt.getLastIndex(lines);
                        ArrayList trimmedLines = new ArrayList();
                        Iterator iterator = lines.iterator();
                        int index = 0;
                        while (iterator.hasNext()) {
                            Object next = iterator.next();
                            int nextIndex = index + 1;
                            if (index < 0) {
                                CollectionsKt.throwIndexOverflow();
                                throw null;
                            }
                            String line = (String) next;
                            // The blank first and last lines are dropped; every other line loses
                            // up to commonIndent leading characters, so a line indented 16 keeps 4
                            // spaces.
                            if (!(index == 0 || index == lastIndex) || !StringsKt.isBlank(line)) {
                                Intrinsics.checkNotNullParameter(line, "<this>");
                                if (commonIndent >= 0) {
                                    int length = line.length();
                                    // A line shorter than the indent becomes empty instead of
                                    // making substring fail.
                                    if (commonIndent <= length) {
                                        length = commonIndent;
                                    }
                                    String substring = line.substring(length);
                                    Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                                    String indented = substring;
                                    trimmedLine = indented != null ? indented : line;
                                } else {
                                    StringBuilder message = new StringBuilder("Requested character count ");
                                    message.append(commonIndent);
                                    message.append(" is less than zero.");
                                    throw new IllegalArgumentException(message.toString());
                                }
                            } else {
                                trimmedLine = null;
                            }
                            if (trimmedLine != null) {
                                trimmedLines.add(trimmedLine);
                            }
                            trimmedLine = null;
                            index = nextIndex;
                        }
                        // Lines are rejoined with newlines into a builder sized to the original
                        // script length, which the trimmed text can't exceed.
                        StringBuilder joined = new StringBuilder(scriptLength);
                        CollectionsKt.joinTo(trimmedLines, joined, "\n", "", "", -1, "...", null);
                        String trimmedScript = joined.toString();
                        Intrinsics.checkNotNullExpressionValue(trimmedScript, "toString(...)");
                        // evaluateJavascript answers asynchronously on the main thread with the
                        // result as JSON text, so a match arrives as the string true.
                        webView.evaluateJavascript(trimmedScript, new TapResultCallback(this, generation, eventTime));
                    }
                } else {
                    resetTapState();
                }
            } else {
                // A tap that moved or lasted past the long-press timeout breaks the sequence.
                resetTapState();
            }
        } else if (action == 2) {
            // Drift beyond touchSlop on either axis marks the gesture as moved; with a slop of 16
            // px, moving 20 px to the right counts.
            if (Math.abs(motionEvent.getRawX() - this.downX) > ((float) this.touchSlop) || Math.abs(motionEvent.getRawY() - this.downY) > ((float) this.touchSlop)) {
                this.moved = true;
            }
        } else if (action == 3 || action == 5) {
            this.moved = true;
            resetTapState();
        }
        return handled;
    }

    @Override
    public final boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        return delegate.dispatchTrackballEvent(motionEvent);
    }

    @Override
    public final void onActionModeFinished(ActionMode actionMode) {
        delegate.onActionModeFinished(actionMode);
    }

    @Override
    public final void onActionModeStarted(ActionMode actionMode) {
        delegate.onActionModeStarted(actionMode);
    }

    @Override
    public final void onAttachedToWindow() {
        delegate.onAttachedToWindow();
    }

    @Override
    public final void onContentChanged() {
        delegate.onContentChanged();
    }

    @Override
    public final boolean onCreatePanelMenu(int featureId, Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "p1");
        return delegate.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public final View onCreatePanelView(int featureId) {
        return delegate.onCreatePanelView(featureId);
    }

    @Override
    public final void onDetachedFromWindow() {
        delegate.onDetachedFromWindow();
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "p1");
        return delegate.onMenuItemSelected(featureId, menuItem);
    }

    @Override
    public final boolean onMenuOpened(int featureId, Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "p1");
        return delegate.onMenuOpened(featureId, menu);
    }

    @Override
    public final void onPanelClosed(int featureId, Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "p1");
        delegate.onPanelClosed(featureId, menu);
    }

    @Override
    public final boolean onPreparePanel(int featureId, View view, Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "p2");
        return delegate.onPreparePanel(featureId, view, menu);
    }

    @Override
    public final boolean onSearchRequested() {
        return delegate.onSearchRequested();
    }

    @Override
    public final void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {
        delegate.onWindowAttributesChanged(layoutParams);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        delegate.onWindowFocusChanged(hasFocus);
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return delegate.onWindowStartingActionMode(callback);
    }

    @Override
    public final boolean onSearchRequested(SearchEvent searchEvent) {
        return delegate.onSearchRequested(searchEvent);
    }

    @Override
    public final ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return delegate.onWindowStartingActionMode(callback, type);
    }
}
