/*
 * Thin static wrappers, each forwarding one call to a platform API, so callers can build
 * ContentInfo objects, look up a rounded corner and clear a TextureView render effect through one
 * class.
 */
package accountrecovery;

import android.content.ClipData;
import android.os.Bundle;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.TextureView;
import android.view.WindowInsets;

public final class ApiCompat {

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static RoundedCorner getRoundedCorner(WindowInsets insets) {
        // Corner position 1 is passed as is; the insets return null when no rounded corner is
        // reported for that position.
        return insets.getRoundedCorner(1);
    }

    public static void setBuilderFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static void setBuilderExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static void clearRenderEffect(TextureView view) {
        view.setRenderEffect(null);
    }
}
