/*
 * Decides which local H5 entry URL to load and switches it after a background update, using the
 * storage, installer and updater it builds from the application context. resolveEntryUrl computes
 * the URL once through resolveLaunchEntry and caches it in currentEntry. If anything fails, it
 * caches the packaged asset URL instead. silentUpdate runs behind an atomic flag. It asks the
 * updater for a remote package without holding lock, then under lock saves the new state, prunes
 * version directories and re-resolves the entry. Every read or write of stored state here happens
 * inside lock, but the network check never holds it.
 */
package app.packages;

import static kotlin.text.StringsKt.isBlank;

import android.content.Context;

import androidx.annotation.NonNull;

import app.bridge.SessionIdProvider;
import app.bridge.WarmUpAction;
import logging.AppLog;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * 入口协调者（facade）：解析本次应加载的入口 URL，并在静默更新后切换入口。
 *
 * 职责拆分：
 *  - [RuntimeStorage]      持久化骨架 + state.json + prefs 双写
 *  - [PackageInstaller]    本地 H5 安装（内置包安装 / zip 安装 / manifest 读取）
 *  - [PackageUpdater]      远程检查 + 下载
 */
public final class PackageRuntime {

    public final RuntimeStorage store;
    public final PackageInstaller cache;

    public final PackageUpdater updater;

    /**
     * Null until the first resolve; after that resolveEntryUrl returns it without touching disk,
     * and silentUpdate overwrites it after applying an update.
     */
    public final AtomicReference<String> currentEntry = new AtomicReference<>(null);
    /**
     * Guards state reads and writes, version pruning and the currentEntry refresh, so resolve and
     * update never interleave their saveState calls.
     */
    public final Object lock = new Object();
    /**
     * Set by the first silentUpdate and cleared only on failure, so after a success or a "no
     * change" result every later call on this instance is skipped.
     */
    public final AtomicBoolean silentUpdateRunning = new AtomicBoolean(false);

    public PackageRuntime(Context context,
                          SessionIdProvider sessionIdProvider,
                          WarmUpAction beforeNetwork) {
        // The application context is used so the long-lived storage and installer objects do not
        // keep an Activity alive.
        Context appContext = context.getApplicationContext();
        this.store = new RuntimeStorage(appContext);
        this.cache = new PackageInstaller(appContext, store);
        this.updater = new PackageUpdater(sessionIdProvider, store, cache, beforeNetwork);
    }

    /** 解析当前应加载的入口 URL；结果会缓存。同步执行。 */
    @NonNull
    public String resolveEntryUrl() {
        // Lock-free fast path; the second read inside the lock covers a thread that resolved the
        // entry while this one was waiting.
        String cached = currentEntry.get();
        if (cached != null) return cached;
        synchronized (lock) {
            cached = currentEntry.get();
            if (cached != null) return cached;
            String entry;
            try {
                entry = resolveLaunchEntry();
            } catch (Throwable t) {
                AppLog.INSTANCE.error(TAG, "ensureReady failed, asset fallback", t);
                entry = ASSET_FALLBACK_URL;
            }
            currentEntry.set(entry);
            return entry;
        }
    }

    /**
     * 静默检查更新。**所有错误内部吃掉**，调用方无需 try-catch。
     * 只在首次调用或上次失败后执行（compareAndSet 标志）。
     */
    public void silentUpdate() {
        if (!silentUpdateRunning.compareAndSet(false, true)) {
            AppLog.INSTANCE.debug(TAG, "silent update already started — skip");
            return;
        }
        try {
            // Runs the bootstrap first, so state holds a current version before it is read below.
            resolveEntryUrl();
            String currentVersion;
            Long currentVersionCode;
            synchronized (lock) {
                currentVersion = store.getCurrentVersion();
                // Null becomes "" so the isBlank test below falls back to the bundled version
                // name.
                if (currentVersion == null) currentVersion = "";
                currentVersionCode = store.getCurrentVersionCode();
            }
            AppLog.INSTANCE.info(TAG,
                    "silent update start current=" + currentVersion
                            + " code=" + currentVersionCode);

            // The network check and any download happen outside the lock; when no current version
            // is stored, the bundled package's version is reported as current.
            RemotePackageInfo remote = updater.checkForUpdate(
                    isBlank(currentVersion) ? cache.installBundledPackage() : currentVersion,
                    currentVersionCode
            );
            if (remote == null) {
                AppLog.INSTANCE.info(TAG, "silent update: no change");
                return;
            }

            synchronized (lock) {
                // State is re-read under the lock because a resolve may have changed current while
                // the network call ran.
                String latest = store.getCurrentVersion();
                if (latest != null) currentVersion = latest;
                // Example: current "1.2", remote "1.3" gives previous "1.2". If the remote name
                // equals current (only the code is refreshed), the stored previous is kept so
                // previous never points at current itself.
                String previous = Intrinsics.areEqual(currentVersion, remote.version)
                        ? store.getPreviousVersion() : currentVersion;
                store.saveState(remote.versionCode, remote.version, previous);
                String bundledVersion;
                try {
                    // The bundled version is added to the keep set so its directory survives
                    // pruning; if this call fails, that version is just left out of the set.
                    bundledVersion = cache.installBundledPackage();
                } catch (Throwable ignored) {
                    bundledVersion = null;
                }
                // The LinkedHashSet removes duplicates when current, previous and bundled
                // coincide, and null or blank names are skipped.
                Set<String> keep = new LinkedHashSet<>();
                for (String version : new String[]{
                        store.getCurrentVersion(),
                        store.getPreviousVersion(),
                        bundledVersion}) {
                    if (version != null && !isBlank(version)) keep.add(version);
                }
                store.pruneVersions(keep);
                // Resolving after saveState makes the cached entry point at the new current; if
                // this throws, the saved state and pruning are not rolled back and the flag is
                // cleared.
                currentEntry.set(resolveLaunchEntry());
                AppLog.INSTANCE.info(TAG,
                        "silent update applied current=" + remote.version
                                + " code=" + remote.versionCode
                                + " previous=" + currentVersion
                                + " entry=" + currentEntry.get());
            }
        } catch (Throwable t) {
            // Reached for any failure, including a network error or a failed hash or install; the
            // cached entry is left as it was.
            AppLog.INSTANCE.warn(TAG, "silent update failed, keep current: " + t.getMessage(), null);
            // 仅失败时复位，允许下次重试
            silentUpdateRunning.set(false);
        }
    }

    /**
     * 解析入口：
     * 1. **兜底引导**：current 不存在或目录/index.html/manifest 任一缺失 → 安装 bundled，写入 state。
     * 2. **bundled 升级自愈**：内置版本码更高且 current 是已安装目录时把 current 切换到 bundled，
     *    保留原 current 为 previous。
     * 3. **正式读取**：current 目标就绪校验通过后读 manifest，返回 entry URL。
     * current 未就绪或入口文件缺失时返回 [ASSET_FALLBACK_URL]；其它异常抛给调用方。
     */
    @NonNull
    public String resolveLaunchEntry() throws IOException, JSONException {
        // The returned bundled version name is used to read its manifest, whose version code
        // drives the comparisons below.
        String bundledVersion = cache.installBundledPackage();
        LocalPackageManifest bundledManifest = cache.readManifest(bundledVersion);

        String current = store.getCurrentVersion();
        long bundledVersionCode = bundledManifest.versionCode;
        // Bootstrap: a missing, blank or incomplete current is replaced by the bundled version
        // with no previous.
        if (current == null || isBlank(current) || !store.isVersionReady(current)) {
            store.saveState(bundledVersionCode, bundledVersion, null);
            current = bundledVersion;
            AppLog.INSTANCE.info(TAG, "current → bundled " + bundledVersion);
        }

        // bundled 升级自愈：发现打包的内置版本比当前 current 高，自动切换
        long currentVersionCode = store.getCurrentVersionCode();
        String bundledVersionName = bundledManifest.version;
        // When current already has the bundled name, only a higher bundled code is saved; e.g.
        // state "2.0" code 19 with bundled "2.0" code 20 saves code 20 and keeps the previous
        // version.
        if (Intrinsics.areEqual(current, bundledVersionName)) {
            // Only a higher bundled code is synced; a same-name remote update keeps its own code.
            if (bundledVersionCode > currentVersionCode) {
                store.saveState(bundledVersionCode, bundledVersionName, store.getPreviousVersion());
            }
        } else if (bundledVersionCode > currentVersionCode
                && store.isVersionReady(bundledVersionName)) {
            // Staging directories are excluded, and current is sanitized because directory names
            // are stored in sanitized form.
            File[] files = store.packagesDir.listFiles();
            List<String> installedVersions = new ArrayList<>();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() && !file.getName().endsWith(".staging")) {
                        installedVersions.add(file.getName());
                    }
                }
            }
            if (installedVersions.contains(RuntimeStorage.sanitizeName(current))) {
                store.saveState(bundledVersionCode, bundledVersionName, current);
                AppLog.INSTANCE.info(TAG, "bundled upgraded " + current + "(" + currentVersionCode
                        + ") → " + bundledVersionName + "(" + bundledVersionCode + ")");
            }
        }

        String loadVersion = store.getCurrentVersion();
        // A null loadVersion falls back to the bundled version name.
        if (loadVersion == null) loadVersion = bundledVersion;
        if (!store.isVersionReady(loadVersion)) {
            AppLog.INSTANCE.warn(TAG, "current invalid, asset fallback", null);
            return ASSET_FALLBACK_URL;
        }
        LocalPackageManifest manifest = cache.readManifest(loadVersion);
        String entryPath = manifest.entry;
        File entry = new File(store.getVersionDir(loadVersion), entryPath);
        if (!entry.isFile()) {
            AppLog.INSTANCE.warn(TAG, "entry missing, asset fallback", null);
            return ASSET_FALLBACK_URL;
        }
        String path = entry.getAbsolutePath();
        String scheme = path.startsWith("/") ? "file://" : "file:///";
        String url = scheme + path;
        AppLog.INSTANCE.info(TAG, "load package version=" + loadVersion + " entry=" + url);
        return url;
    }

    private static final String TAG = "PackageRuntime";

    private static final String ASSET_FALLBACK_URL = "file:///android_asset/live_h5/index.html";
}
