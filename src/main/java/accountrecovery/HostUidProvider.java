/*
 * Builds a HostUidStore wired with four sources for a host id and asks it to resolve one. The
 * sources are a read and a write through AtomicFile on persistent_host_uid in the app files
 * directory, a read of host_uid from the yese_host preferences, and an id derived by hashing the
 * package name with ANDROID_ID. How the sources are ordered or combined is decided inside
 * HostUidStore.resolve. getHostUid builds a fresh store on every call and is synchronized, so
 * callers sharing one provider instance resolve one at a time.
 */
package accountrecovery;

import android.content.Context;
import android.provider.Settings;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.MessageDigest;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import storage.HostUidStore;
import kotlin.text.StringsKt;

public final class HostUidProvider {
    public static final HostUidProvider instance = new HostUidProvider();

    /**
     * Each lambda captures the file or the context, so nothing is read or written until the store
     * invokes it.
     */
    public static HostUidStore createStore(Context context) {
        File filesDir = context.getFilesDir();
        File file = new File(filesDir, "persistent_host_uid");
        // AtomicFile commits written data only on finishWrite and discards it on failWrite, so a
        // reader sees either the old contents or the new ones.
        final AtomicFile atomicFile = new AtomicFile(file);
        final class ReadUidFileInvoker extends Lambda implements Function0 {
            public ReadUidFileInvoker() {
                super(0);
            }

            @Override
            public final Object invoke() {
                // Returns the whole file decoded as UTF-8 text, or null when the file does not
                // exist.
                try {
                    try {
                        FileInputStream input = atomicFile.openRead();
                        String text;
                        try {
                            text = StringsKt.decodeToString(kotlin.io.ByteStreamsKt.readBytes(input));
                        } catch (Throwable e) {
                            // closeFinally closes the stream with the original exception attached,
                            // so that exception stays the one thrown and any close failure is
                            // suppressed under it.
                            kotlin.io.CloseableKt.closeFinally(input, e);
                            throw e;
                        }
                        kotlin.io.CloseableKt.closeFinally(input, null);
                        return text;
                    } catch (FileNotFoundException e) {
                        // A missing file is only acceptable when no committed or backup copy exists
                        if (atomicFile.getBaseFile().exists() || new File(atomicFile.getBaseFile().getPath() + ".bak").exists()) {
                            // Rethrowing here surfaces an open failure on a file that does exist,
                            // instead of reporting it as no stored id.
                            throw e;
                        }
                        return null;
                    }
                } catch (Throwable e) {
                    // rethrowUnchecked always throws the original Throwable unchanged, so this
                    // throw statement is never reached and invoke needs no checked-exception
                    // declaration.
                    throw rethrowUnchecked(e);
                }
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
        ReadUidFileInvoker readFile = new ReadUidFileInvoker();
        final class WriteUidFileInvoker extends Lambda implements Function1 {
            public WriteUidFileInvoker() {
                super(1);
            }

            @Override
            public final Object invoke(Object valueArg) {
                try {
                    // Stores the value as UTF-8, forces it to disk, commits it, then reads it back
                    // to compare.
                    String value = (String) valueArg;
                    Intrinsics.checkNotNullParameter(value, "value");
                    FileOutputStream output = atomicFile.startWrite();
                    try {
                        byte[] bytes = value.getBytes(kotlin.text.Charsets.UTF_8);
                        output.write(bytes);
                        // Syncing before finishWrite puts the bytes on storage before the new
                        // contents become the committed file.
                        output.getFD().sync();
                        atomicFile.finishWrite(output);
                        // Read the file back to confirm the value was stored
                        FileInputStream input = atomicFile.openRead();
                        String stored;
                        try {
                            stored = StringsKt.decodeToString(kotlin.io.ByteStreamsKt.readBytes(input));
                        } catch (Throwable e) {
                            kotlin.io.CloseableKt.closeFinally(input, e);
                            throw e;
                        }
                        kotlin.io.CloseableKt.closeFinally(input, null);
                        // A mismatch raises IllegalStateException with a fixed message, and the
                        // catch below sends that exception through failWrite like any other
                        // failure.
                        if (!Intrinsics.areEqual(stored, value)) {
                            throw new IllegalStateException("\u8d26\u53f7\u4fdd\u5b58\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                        }
                    } catch (Exception e) {
                        atomicFile.failWrite(output);
                        throw e;
                    }
                    // Returns Unit so the write matches the Function1 shape that the store field
                    // takes.
                    return Unit.INSTANCE;
                } catch (Throwable e) {
                    throw rethrowUnchecked(e);
                }
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
        WriteUidFileInvoker writeFile = new WriteUidFileInvoker();
        final class ReadPrefsUidInvoker extends Lambda implements Function0 {
            public ReadPrefsUidInvoker() {
                super(0);
            }

            @Override
            public final Object invoke() {
                // A missing, empty or whitespace-only value counts as absent and yields null.
                String storedUid = context.getSharedPreferences("yese_host", Context.MODE_PRIVATE).getString("host_uid", (String) null);
                if (storedUid == null || StringsKt.isBlank(storedUid)) {
                    return null;
                }
                return storedUid;
            }
        }
        ReadPrefsUidInvoker readPrefs = new ReadPrefsUidInvoker();
        final class ReadAndroidIdInvoker extends Lambda implements Function0 {
            public ReadAndroidIdInvoker() {
                super(0);
            }

            @Override
            public final Object invoke() {
                try {
                    // Trims ANDROID_ID, rejects the values named below, hashes packageName:id with
                    // SHA-256 and keeps 32 hex characters behind the android_ prefix. For example,
                    // package com.example with id abc gives the seed com.example:abc and a result
                    // 40 characters long.
                    String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                    String hostUid = null;
                    if (androidId != null) {
                        String trimmed = StringsKt.trim(androidId).toString();
                        if (trimmed != null) {
                            // Skip an empty id and the id shared by many devices
                            if (trimmed.length() <= 0 || StringsKt.equals(trimmed, "9774d56d682e549c", true)) {
                                trimmed = null;
                            }
                            if (trimmed != null) {
                                String seed = context.getPackageName() + ':' + trimmed;
                                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                                byte[] bytes = seed.getBytes(kotlin.text.Charsets.UTF_8);
                                byte[] digest = messageDigest.digest(bytes);
                                // joinToString with no separator and limit -1 turns all 32 digest
                                // bytes into 64 hex characters; take then keeps the first 32,
                                // which cover the first 16 bytes.
                                hostUid = "android_".concat(StringsKt.take(kotlin.collections.ArraysKt.joinToString(digest, "", "", "", -1, "...", HexByteFormatter.instance), 32));
                            }
                        }
                    }
                    // Any path that leaves no id, including a null ANDROID_ID, ends in
                    // IllegalStateException with a fixed message; a digest lookup failure
                    // propagates unchanged through rethrowUnchecked.
                    if (hostUid == null) {
                        throw new IllegalStateException("\u65e0\u6cd5\u8bfb\u53d6\u8bbe\u5907\u6807\u8bc6\uff0c\u8bf7\u91cd\u8bd5\u6216\u4f7f\u7528\u8d26\u53f7\u6062\u590d");
                    }
                    return hostUid;
                } catch (Throwable e) {
                    throw rethrowUnchecked(e);
                }
            }

            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
        ReadAndroidIdInvoker readAndroidId = new ReadAndroidIdInvoker();
        // All four lambdas are assigned to the store's fields before it is returned, so no caller
        // can reach resolve on a partly wired store.
        HostUidStore store = new HostUidStore();
        store.readFile = readFile;
        store.writeFile = writeFile;
        store.readPrefs = readPrefs;
        store.readAndroidId = readAndroidId;
        return store;
    }

    /**
     * Uses the application context so the lambdas captured in the store hold no activity;
     * synchronized keeps two resolves on this instance from running at once.
     */
    public final synchronized String getHostUid(Context context) {
        HostUidStore store;
        Context applicationContext = context.getApplicationContext();
        store = createStore(applicationContext);
        return store.resolve();
    }
}
