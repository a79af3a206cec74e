/*
 * Unrelated static helpers with no state shared between them. Two route a coroutine failure to its
 * handlers or run a block without dispatch, and one starts a list of deferred jobs and suspends
 * until one shared continuation resumes. The rest do small lookups: a binary search over an int
 * directory, a named key template, color lightness from relative luminance, theme color
 * attributes, and a font file walk that finds the emoji metadata block. The only thread-bound data
 * is the per-thread array reused by the lightness check.
 */
package app.live.core;

import a5.t_2;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import app.common.AppConfig;
import b4.s_2;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;
import k0.e0_2;
import k0.l0_2;
import u4.p_2;
import w4.f1_2;
import w4.h0_2;
import w4.q_2;
import w4.r1_2;
import w4.w0_2;
import w4.y_2;

/**
 * AppUtils' copies of library internals that no app code calls, moved here as the first commit
 * wrote them. They reach private or obfuscated members of kotlinx.coroutines, AndroidX, Material,
 * Tink and the font metadata reader, so this file stays out of the build (build/excluded.txt).
 */
final class AppUtilsLibraryCopies {
    /**
     * Each entry of the list is called with the context and the exception, and the loop does not
     * stop on failure. If an entry throws, the failure goes to the current thread's uncaught
     * handler. When it rethrew the same exception, it goes unwrapped; otherwise it is wrapped,
     * with the original added as suppressed.
     */
    public static final void handleCoroutineException(e4.f_2 coroutineContext, Throwable exception) {
        for (y_2 handler : (List<y_2>) a5.g_2.a) {
            try {
                handler.c0(coroutineContext, exception);
            } catch (Throwable handlerError) {
                Throwable runtimeException;
                if (exception == handlerError) {
                    runtimeException = exception;
                } else {
                    runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", handlerError);
                    addSuppressedSafe(runtimeException, exception);
                }
                Thread thread = Thread.currentThread();
                thread.getUncaughtExceptionHandler().uncaughtException(thread, runtimeException);
            }
        }
        // After every entry has run, the exception itself is also handed to the current thread's
        // uncaught handler, so it reaches that handler even when the list is empty. Any failure
        // while adding the suppressed object is swallowed.
        try {
            addSuppressedSafe(exception, new a5.h_2(coroutineContext));
        } catch (Throwable ignored) {
        }
        Thread thread = Thread.currentThread();
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }

    public static void applyViewElevation(View view, i2.f_2 drawable) {
        y1.a_2 overlay = drawable.a.b;
        // Nothing is computed unless the drawable's field is non-null and its flag is set.
        if (overlay != null && overlay.a) {
            ViewParent parent = view.getParent();
            float elevation = 0.0F;
            // Sums the value read for every ancestor that is a View, stopping at the first
            // non-View parent.
            for (; parent instanceof View; parent = parent.getParent()) {
                View parentView = (View) parent;
                WeakHashMap<View, l0_2> viewProperties = e0_2.a;
                elevation += e0_2.i_2.i(parentView);
            }
            i2.f_2.b_2 state = drawable.a;
            // The drawable is updated and refreshed only when the summed value differs, so
            // repeated calls with an unchanged hierarchy do no work.
            if (state.m != elevation) {
                state.m = elevation;
                drawable.o();
            }
        }
    }

    /**
     * Searches the first segmented.e.length entries of segmented.f for pos + 1 and returns the
     * index of the first entry not below it, whether found or not. With {3, 7, 10}, pos 6 finds 7
     * at index 1; pos 4 misses, ends with low 1, and ~(-2) also gives 1.
     */
    public static final int findInsertionIndex(r5.v_2 segmented, int pos) {
        int key = pos + 1;
        int length = segmented.e.length;
        int[] directory = segmented.f;
        int high = length - 1;
        int low = 0;
        while (true) {
            int mid;
            if (low <= high) {
                // The addition binds before the unsigned shift, so this is (low + high) >>> 1,
                // which stays non-negative even if the sum overflows int.
                mid = low + high >>> 1;
                int value = directory[mid];
                if (value < key) {
                    low = mid + 1;
                    continue;
                }
                if (value > key) {
                    high = mid - 1;
                    continue;
                }
            } else {
                mid = -low - 1;
            }
            return mid < 0 ? ~mid : mid;
        }
    }

    public static q2.h_2 getKeyTemplate(String str) throws GeneralSecurityException {
        Map unmodifiableMap;
        AtomicReference<q2.f_2> atomicReference = q2.q_2.a;
        synchronized (q2.q_2.class) {
            unmodifiableMap = Collections.unmodifiableMap(q2.q_2.d);
        }
        // Never returns null: an unknown name throws GeneralSecurityException carrying that name.
        q2.h_2 h2Var = (q2.h_2) unmodifiableMap.get(str);
        if (h2Var != null) {
            return h2Var;
        } else {
            throw new GeneralSecurityException("cannot find key template: " + str);
        }
    }

    public static boolean isColorLight(int color) {
        // A color value of 0 returns false at once, and alpha is never read.
        if (color != 0) {
            ThreadLocal threadLocal = d0.a_2.a;
            // The three-element array is reused per thread instead of being allocated on each
            // call.
            double[] dArr = (double[]) threadLocal.get();
            if (dArr == null) {
                dArr = new double[3];
                threadLocal.set(dArr);
            }
            int iRed = Color.red(color);
            int iGreen = Color.green(color);
            int iBlue = Color.blue(color);
            if (dArr.length != 3) {
                throw new IllegalArgumentException("outXyz must have a length of 3.");
            }
            // convert sRGB channels to linear values
            double red = iRed / 255.0;
            double linearRed = red < 0.04045 ? red / 12.92 : Math.pow((red + 0.055) / 1.055, 2.4);
            double green = iGreen / 255.0;
            double linearGreen = green < 0.04045 ? green / 12.92 : Math.pow((green + 0.055) / 1.055, 2.4);
            double blue = iBlue / 255.0;
            double linearBlue = blue < 0.04045 ? blue / 12.92 : Math.pow((blue + 0.055) / 1.055, 2.4);
            dArr[0] = (0.1805 * linearBlue + (0.3576 * linearGreen + 0.4124 * linearRed)) * 100.0;
            double luminance = dArr[1] = (0.0722 * linearBlue + (0.7152 * linearGreen + 0.2126 * linearRed)) * 100.0;
            dArr[2] = (linearBlue * 0.9505 + (linearGreen * 0.1192 + linearRed * 0.0193)) * 100.0;
            // The middle component is luminance on a 0 to 100 scale. White gives 100, so it is
            // light; mid-gray 128 becomes about 0.216 linear, gives 21.6, and counts as dark.
            if (luminance / 100.0 > 0.5) {
                return true;
            }
        }
        return false;
    }

    public static t0.b_2 readMetadata(MappedByteBuffer mappedBuffer) throws IOException {
        // The duplicate has its own position and byte order, so the caller's buffer is left as it
        // was.
        ByteBuffer buffer = mappedBuffer.duplicate();
        buffer.order(ByteOrder.BIG_ENDIAN);
        ((Buffer) buffer).position(buffer.position() + 4);
        // After the 4-byte version comes the table count, read unsigned; more than 100 tables is
        // treated as unreadable.
        int tableCount = buffer.getShort() & 0xffff;
        if (tableCount > 100) {
            throw new IOException("Cannot read metadata.");
        }
        ((Buffer) buffer).position(buffer.position() + 6);
        int groupIndex = 0;
        int tableIndex = 0;
        long metaOffset;
        while (true) {
            if (tableIndex >= tableCount) {
                metaOffset = -1L;
                break;
            }
            // Each 16-byte table record is read as tag, skipped checksum, offset and skipped
            // length.
            int tag = buffer.getInt();
            ((Buffer) buffer).position(buffer.position() + 4);
            metaOffset = buffer.getInt() & 0xffffffffL;
            ((Buffer) buffer).position(buffer.position() + 4);
            // 'meta' table tag
            if (1835365473 == tag) {
                break;
            }
            tableIndex++;
        }
        if (metaOffset != -1L) {
            // Moving by the difference from the current position is the same as jumping to the
            // table's absolute offset.
            int skip = (int) (metaOffset - buffer.position());
            ((Buffer) buffer).position(buffer.position() + skip);
            ((Buffer) buffer).position(buffer.position() + 12);
            // 12 header bytes are skipped before the count of 12-byte data maps (tag, offset,
            // length).
            long groupCount = buffer.getInt() & 0xffffffffL;
            while (groupIndex < groupCount) {
                int tag = buffer.getInt();
                long dataOffset = buffer.getInt() & 0xffffffffL;
                buffer.getInt();
                // 'Emji' or 'emji' data tags
                if (1164798569 != tag && 1701669481 != tag) {
                    groupIndex++;
                    continue;
                }
                ((Buffer) buffer).position((int) (dataOffset + metaOffset));
                t0.b_2 metadata = new t0.b_2();
                // The block is read little-endian: the int at the start gives the root table, and
                // the int stored at the root is subtracted to reach the vtable, whose first short
                // is kept.
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                int rootOffset = buffer.getInt(buffer.position());
                int tablePosition = buffer.position() + rootOffset;
                metadata.b = buffer;
                metadata.a_4 = tablePosition;
                int vtablePosition = metadata.c = tablePosition - buffer.getInt(tablePosition);
                metadata.d = metadata.b.getShort(vtablePosition);
                return metadata;
            }
        }
        // Reached when no metadata table exists, or when none of its data maps has one of the two
        // tags.
        throw new IOException("Cannot read metadata.");
    }

    public static final Object startUndispatchedOrReturn(t_2 coroutine, t_2 receiver, n4.p_2 block) {
        try {
            Object result;
            try {
                // Runs the block directly on the caller's thread, with the coroutine as its
                // completion; a thrown exception becomes a result instead of escaping.
                result = block.c(receiver, coroutine);
            } catch (Throwable e) {
                result = new q_2(e, false);
            }
            Object suspended = f4.a_2.COROUTINE_SUSPENDED;
            // A suspension marker is returned unchanged; any other result is applied to the
            // coroutine first.
            if (result != suspended) {
                Object state = coroutine.T(result);
                if (state != w0_2.d) {
                    if (state instanceof q_2) {
                        // When the applied state carries an exception, it is thrown here and
                        // passed through AppUtils.rethrow like any other failure.
                        throw ((q_2) state).a;
                    }
                    suspended = w0_2.d(state);
                }
            }
            return suspended;
        } catch (Throwable thrown) {
            throw AppUtils.rethrow(thrown);
        }
    }

    public static final Object awaitAll(List list, e4.d_2 continuation) {
        // An empty list returns at once without suspending or wrapping the continuation.
        if (list.isEmpty()) {
            return s_2.a;
        }
        int index = 0;
        h0_2[] deferreds;
        w4.c_2 jobs = new w4.c_2<>(deferreds = (h0_2[]) list.toArray(new h0_2[0]));
        w4.i_2 cancellable = new w4.i_2<>(1, AppConfig.intercepted(continuation));
        cancellable.x();
        int length = deferreds.length;
        w4.c_2.a_2[] aVarArr = new w4.c_2.a_2[length];
        for (int i2 = 0; i2 < length; i2++) {
            f1_2 job = deferreds[i2];
            job.start();
            w4.c_2.a_2 aVar = jobs.new a_2(cancellable);
            // Each job is started and then given its own node, and the value it returns for that
            // node is stored on the node.
            aVar.f = job.X(aVar);
            a4.k_2 unit = a4.k_2.a;
            aVarArr[i2] = aVar;
        }
        w4.c_2.b_2 bVar = new w4.c_2.b_2(aVarArr);
        for (; index < length; index++) {
            w4.c_2.a_2 aVar = aVarArr[index];
            // The shared object is written into every node only after all nodes exist, because it
            // is built from the full array.
            w4.c_2.a_2.j.set(aVar, bVar);
        }
        // If the continuation has already left its waiting state, cleanup runs now; otherwise it
        // is registered to run on cancellation.
        if (!(w4.i_2.g.get(cancellable) instanceof r1_2)) {
            bVar.b();
        } else {
            cancellable.z(bVar);
        }
        Object wVar = cancellable.w();
        f4.a_2 suspended = f4.a_2.COROUTINE_SUSPENDED;
        return wVar;
    }

    public static int getColorAttr(int attr, View view) {
        Context context = view.getContext();
        TypedValue value = e2.b_2.c(view.getContext(), attr, view.getClass().getCanonicalName());
        int resourceId = value.resourceId;
        int color;
        // A non-zero resource id means the attribute refers to a color resource, which is loaded
        // through the context; otherwise the attribute's raw data is the color itself.
        if (resourceId != 0) {
            Object lock = b0.a_2.a;
            color = b0.a_2.c_2.a(context, resourceId);
        } else {
            color = value.data;
        }
        return color;
    }

    public static int getColorAttrOrDefault(Context context, int attr, int defaultColor) {
        TypedValue value = e2.b_2.a(context, attr);
        Integer resolved;
        if (value != null) {
            int resourceId = value.resourceId;
            int color;
            if (resourceId != 0) {
                Object lock = b0.a_2.a;
                color = b0.a_2.c_2.a(context, resourceId);
            } else {
                color = value.data;
            }
            resolved = color;
        } else {
            resolved = null;
        }
        // A missing attribute falls back to defaultColor instead of failing.
        return resolved != null ? resolved.intValue() : defaultColor;
    }
}
