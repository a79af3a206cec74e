/*
 * Coroutine body that builds a small JPEG preview of an image file and reports it through a result
 * callback. The file is read for its bounds, decoded at a power-of-two sample size, scaled so its
 * longest side is at most 480 px, then compressed and encoded as a base64 data URI. A failure in
 * those steps is logged and leaves the preview empty, and the callback is called once with success
 * either way.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

@kotlin.coroutines.jvm.internal.DebugMetadata(c = "com.zb.live.core.internal.BridgeDispatcher$dispatch$10$1", f = "BridgeDispatcher.kt", l = {}, m = "invokeSuspend")
public final class ImagePreviewContinuation extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, Continuation<? super Unit>, Object> {

    public final String filePath;

    public final kotlin.jvm.functions.Function3<Integer, String, JSONObject, Unit> callback;

    public ImagePreviewContinuation(String filePath, kotlin.jvm.functions.Function3<? super Integer, ? super String, ? super JSONObject, Unit> resultCallback, Continuation<? super ImagePreviewContinuation> continuation) {
        super(2, (Continuation) continuation);
        this.filePath = filePath;
        this.callback = (kotlin.jvm.functions.Function3<Integer, String, JSONObject, Unit>) resultCallback;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new ImagePreviewContinuation(this.filePath, this.callback, (Continuation) continuation);
    }

    @Override
    public final Object invoke(kotlinx.coroutines.CoroutineScope scope, Continuation<? super Unit> continuation) {
        return ((ImagePreviewContinuation) (Object) create(scope, continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            String path = this.filePath;
            Object coroutineSingletons = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
            // Rethrows if the result passed in holds a failure, before any file is touched.
            kotlin.ResultKt.throwOnFailure(result);
            ConcurrentHashMap.KeySetView<String, Boolean> dismissedViewers = BridgeDispatcher.dismissedPromptViewers;
            String preview = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int outWidth = options.outWidth;
                int outHeight = options.outHeight;
                // An unreadable or non-image file leaves the bounds non-positive, so no decode
                // happens and the preview stays empty.
                if (outWidth > 0 && outHeight > 0) {
                    // Example: a 4000 x 3000 image has longest side 4000; 4000, 2000 and 1000 all
                    // exceed 960, so sampling stops at 8 and decodes about 500 x 375.
                    int longestSide = Math.max(outWidth, outHeight);
                    int sampleSize;
                    // Halve the decode size until the longest side fits in 960 px
                    for (sampleSize = 1; longestSide / sampleSize > 960; sampleSize *= 2) {
                    }
                    BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                    sampleOptions.inSampleSize = sampleSize;
                    Bitmap original = BitmapFactory.decodeFile(path, sampleOptions);
                    if (original != null) {
                        int maxSide = Math.max(original.getWidth(), original.getHeight());
                        // The divisor is kept at least 1 and the scale at most 1, so small images
                        // are never enlarged. Example: 500 x 375 gives 480 / 500 = 0.96, so the
                        // target is 480 x 360.
                        float scale = Math.min(1.0f, 480.0f / (maxSide < 1 ? 1 : maxSide));
                        int width = (int) (original.getWidth() * scale);
                        // Truncation can reach zero for very thin images, so each side is clamped
                        // to 1.
                        if (width < 1) {
                            width = 1;
                        }
                        int height = (int) (original.getHeight() * scale);
                        if (height < 1) {
                            height = 1;
                        }
                        Bitmap bitmap;
                        if (width == original.getWidth() && height == original.getHeight()) {
                            bitmap = original;
                        } else {
                            bitmap = Bitmap.createScaledBitmap(original, width, height, true);
                            // createScaledBitmap may return the source itself, which must not be
                            // recycled while still in use.
                            if (bitmap != original) {
                                original.recycle();
                            }
                            kotlin.jvm.internal.Intrinsics.checkNotNull(bitmap);
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // JPEG at quality 72; the bitmap is recycled right after, so the bytes in
                        // the stream are all that remains.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 72, byteArrayOutputStream);
                        if (bitmap != original) {
                            bitmap.recycle();
                        } else {
                            original.recycle();
                        }
                        // Flag 2 is Base64.NO_WRAP, which keeps the data URI on one line.
                        preview = "data:image/jpeg;base64," + Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2);
                    }
                }
            } catch (Throwable e) {
                // A failed decode, scale or encode is only logged; the callback below still
                // reports success, with an empty preview.
                AppLog appLog = AppLog.INSTANCE;
                String message = "chat preview failed: " + e.getMessage();
                appLog.getClass();
                AppLog.warn("BridgeDispatcher", message, null);
            }
            String previewValue = preview == null ? "" : preview;
            Integer code = new Integer(0);
            JSONObject data = new JSONObject().put("path", path).put("url", path).put("preview", previewValue);
            this.callback.invoke(code, "success", data);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // Throwables outside the inner catch, such as those from throwOnFailure or the
            // callback, propagate unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as JSONException without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
