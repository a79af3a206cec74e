// Stand-in for the SVGA player 2.x (com.opensource.svgaplayer.SVGAParser), written from the project's
// calls. It reads the whole source on a worker thread and accepts it as SVGA when it is a zip (SVGA 1.x)
// or a complete zlib stream (SVGA 2.x); a missing, unreadable or other source fails. The result is
// delivered on the main thread, as the library does.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class SVGAParser {
    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "svga-standin-parser");
        t.setDaemon(true);
        return t;
    });
    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        WORKER.execute(() -> {
            try (InputStream in = context.getAssets().open(name)) {
                finish(callback, valid(in.readAllBytes()));
            } catch (IOException e) {
                finish(callback, false);
            }
        });
    }

    public void decodeFromInputStream(InputStream inputStream, String cacheKey, ParseCompletion callback, boolean closeInputStream) {
        WORKER.execute(() -> {
            boolean ok;
            try {
                ok = valid(inputStream.readAllBytes());
            } catch (IOException e) {
                ok = false;
            }
            if (closeInputStream) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            finish(callback, ok);
        });
    }

    private static void finish(ParseCompletion callback, boolean ok) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) callback.onComplete(new SVGAVideoEntity()); else callback.onError();
        });
    }

    private static boolean valid(byte[] b) {
        if (b.length > 3 && b[0] == 'P' && b[1] == 'K' && b[2] == 3 && b[3] == 4) return true;
        Inflater inflater = new Inflater();
        inflater.setInput(b);
        try {
            byte[] out = new byte[8192];
            while (!inflater.finished()) {
                if (inflater.inflate(out) == 0 && (inflater.needsInput() || inflater.needsDictionary())) return false;
            }
            return true;
        } catch (DataFormatException e) {
            return false;
        } finally {
            inflater.end();
        }
    }
}
