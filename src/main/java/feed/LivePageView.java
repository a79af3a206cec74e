/*
 * Builds one feed page in code. The page stacks its children in z-order: the video texture at the
 * bottom, then the cover image, the mask, a bottom gradient, the text labels, the live "waves"
 * bar, and a centred spinner on top. showVideo and showCover switch between the stream and its
 * cover. The public flags record what has been shown, for the pager to read and reset. Sizes are
 * in dp scaled by the display density. For example, at density 3 the gradient is 480 px tall and
 * the label block sits 48 px from each side and 72 px above the bottom.
 */
package feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zb.live.sdk.feed.LiveSpinnerView;

/** One page of the feed pager: the room's video texture under its cover, mask and labels. */
public final class LivePageView extends FrameLayout {
    public final TextureView textureView;
    public final ImageView coverView;
    public final View gradientView;
    public final ImageView maskImage;
    public final View wavesView;
    public final View statusView;
    public final View badgeView;
    public final TextView titleView;
    public final TextView anchorNameView;
    public final LiveSpinnerView spinner;
    /**
     * The pager sets these fields. A new page starts with no room key and counts as a live room.
     */
    public String roomKey = "";
    public boolean liveRoom = true;
    public boolean videoShown;
    /**
     * Once set, this stays true after the page returns to its cover. Only videoShown is cleared
     * then.
     */
    public boolean firstFrameShown;
    public boolean maskLoaded;

    public LivePageView(Context ctx) {
        super(ctx);
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(ctx);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new ImageView(ctx);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The cover is added after the texture, so a visible cover hides the video without the
        // texture itself being hidden.
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskImage = new ImageView(ctx);
        maskImage.setScaleType(ImageView.ScaleType.FIT_XY);
        maskImage.setVisibility(GONE);
        addView(maskImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gradientView = new View(ctx);
        gradientView.setBackground(new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {0x99000000, 0}));
        float dp = getResources().getDisplayMetrics().density;
        addView(gradientView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(160 * dp), Gravity.BOTTOM));
        LinearLayout labels = new LinearLayout(ctx);
        labels.setOrientation(LinearLayout.VERTICAL);
        // Labels stack top to bottom in call order: status, badge, anchor name, then title. Sizes
        // are in sp, the default unit of setTextSize.
        statusView = label(ctx, labels, 12);
        badgeView = label(ctx, labels, 12);
        anchorNameView = label(ctx, labels, 16);
        titleView = label(ctx, labels, 14);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
        lp.setMargins(Math.round(16 * dp), 0, Math.round(16 * dp), Math.round(24 * dp));
        addView(labels, lp);
        wavesView = new View(ctx);
        wavesView.setBackgroundColor(0xFF00FEEB);
        wavesView.setVisibility(GONE);
        // The bar is 24 × 3 dp, in the top-end corner.
        addView(wavesView, new LayoutParams(Math.round(24 * dp), Math.round(3 * dp), Gravity.TOP | Gravity.END));
        spinner = new LiveSpinnerView(ctx, null);
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(Math.round(22 * dp), Math.round(22 * dp), Gravity.CENTER));
    }

    private static TextView label(Context ctx, LinearLayout parent, int sp) {
        TextView view = new TextView(ctx);
        view.setTextColor(Color.WHITE);
        view.setTextSize(sp);
        parent.addView(view);
        return view;
    }

    /** Spinner over the centre page while the room's entitlement is being loaded. */
    public void setEntitlementLoading(boolean loading) {
        spinner.setVisibility(loading ? VISIBLE : GONE);
    }

    /**
     * Only the mask is hidden. The cover, the video and the flags are left as they are.
     */
    public void resetOverlay() {
        maskImage.setVisibility(GONE);
    }

    public void showVideo() {
        videoShown = true;
        firstFrameShown = true;
        textureView.setVisibility(VISIBLE);
        coverView.setVisibility(GONE);
        maskImage.setVisibility(GONE);
        gradientView.setVisibility(VISIBLE);
        // Waves appear only for a live room.
        setWavesVisible(liveRoom);
    }

    /**
     * The texture keeps its visibility here, because the cover drawn above it hides it.
     */
    public void showCover() {
        coverView.setVisibility(VISIBLE);
        maskImage.setVisibility(GONE);
        gradientView.setVisibility(VISIBLE);
        setWavesVisible(false);
    }

    public void setWavesVisible(boolean visible) {
        wavesView.setVisibility(visible ? VISIBLE : GONE);
    }

    public static void setVideoVisible(LivePageView view, boolean visible) {
        if (visible) {
            view.showVideo();
        } else {
            // Only videoShown is cleared, so firstFrameShown still records that a first frame was
            // once shown.
            view.videoShown = false;
            view.showCover();
        }
    }
}
