/*
 * Owns the on-disk layout for H5 packages and the record of the current and previous versions.
 * Callers use getVersionDir and isVersionReady to locate and check a version directory. saveState
 * writes the versions to state.json and to SharedPreferences. The getters read state.json first
 * and use prefs when a field is missing or blank. pruneVersions deletes every package directory
 * outside a keep set, comparing names in sanitized form.
 */
package app.packages;

import static kotlin.text.StringsKt.isBlank;
import static kotlin.text.StringsKt.removeSuffix;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.live.core.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件层骨架 + state.json + SharedPreferences 双写的持久化状态。
 *
 * 持久化布局（落到 getFilesDir()/live_runtime）：
 *
 *   packages/
 *     <sanitized_version>/                 各版本目录
 *       index.html
 *       manifest.json
 *   download/                              下载中转目录
 *   state.json                             当前 + 上一版本名及版本码（主存）
 *
 * 读取时 state.json 优先；其中字段为空时回落到 SharedPreferences。
 */
public final class RuntimeStorage {

    /** 版本包根目录；每个子目录名是经 [sanitizeName] 处理的版本名。 */
    @NonNull
    public final File packagesDir;
    /** 下载中转目录（线上更新临时存放 zip 的位置）。 */
    @NonNull
    public final File downloadDir;
    /** state.json — 主存（current/previous/各自 versionCode/updatedAt）。 */
    @NonNull
    public final File stateFile;
    /** SharedPreferences — 与 state.json 双写；state.json 缺字段时读它。 */
    @NonNull
    public final SharedPreferences prefs;

    public RuntimeStorage(@NonNull Context appContext) {
        // Results of mkdirs are ignored; a failure shows up later as IO errors or missing
        // directories.
        File root = new File(appContext.getFilesDir(), "live_runtime");
        root.mkdirs();
        this.packagesDir = new File(root, "packages");
        this.packagesDir.mkdirs();
        this.downloadDir = new File(root, "download");
        this.downloadDir.mkdirs();
        this.stateFile = new File(root, "state.json");
        this.prefs = appContext.getSharedPreferences("live_runtime_state", Context.MODE_PRIVATE);
    }

    @NonNull
    public static String sanitizeName(@NonNull String value) {
        // Each run of characters other than word characters, dots and hyphens becomes one
        // underscore, e.g. "1.2.0 beta/rc" → "1.2.0_beta_rc"; "a b" and "a/b" share the directory
        // "a_b".
        return Pattern.compile("[^\\w.\\-]+").matcher(value).replaceAll("_");
    }

    /** 检查某版本是否完整可用：含 manifest.json + index.html。 */
    public boolean isVersionReady(@NonNull String version) {
        File versionDir = getVersionDir(version);
        // A version counts as ready only if both manifest.json and index.html are regular files;
        // other contents are not checked.
        if (!versionDir.isDirectory()) return false;
        return new File(versionDir, "manifest.json").isFile()
                && new File(versionDir, "index.html").isFile();
    }

    @NonNull
    public File getVersionDir(@NonNull String version) {
        return new File(packagesDir, sanitizeName(version));
    }

    /** 当前生效版本号。state.json 优先于 prefs。 */
    @Nullable
    public String getCurrentVersion() {
        // optString returns "" for a missing key, so a missing or blank field falls through to
        // prefs.
        String value = readState().optString("current");
        if (!isBlank(value)) return value;
        return prefs.getString("current_version", null);
    }

    @Nullable
    public String getPreviousVersion() {
        JSONObject state = readState();
        // isNull is checked first so that a stored JSON null is not read as the text "null".
        String value = state.isNull("previous") ? "" : state.optString("previous");
        if (!isBlank(value)) return value;
        return prefs.getString("previous_version", null);
    }

    public long getCurrentVersionCode() {
        // -1 marks a missing field; a stored 0 is accepted from state.json, while prefs default to
        // 0.
        long code = readState().optLong("currentVersionCode", -1L);
        if (code >= 0) return code;
        return prefs.getLong("current_version_code", 0L);
    }

    /** 清理 keep 集合之外的正式版本目录；staging 残留也扫一次。*/
    public void pruneVersions(@NonNull Set<String> keep) {
        File[] entries = packagesDir.listFiles();
        if (entries == null) return;
        // Directories carry sanitized names, so keep is compared in that form.
        Set<String> keepDirs = new java.util.HashSet<>();
        for (String version : keep) keepDirs.add(sanitizeName(version));
        for (File entry : entries) {
            if (!entry.isDirectory()) continue;
            String versionName = removeSuffix(entry.getName(), ".staging");
            // Example: keep {"1.3", "1.2"} with directories "1.3", "1.2.staging" and "1.1" deletes
            // "1.2.staging" and "1.1"; staging directories go even when their version is kept.
            if ((entry.getName().endsWith(".staging") || !keepDirs.contains(versionName)) && entry.exists()) {
                deleteRecursively(entry);
            }
        }
    }

    /** 自底向上删除：先删子项，再删目录本身。 */
    private static void deleteRecursively(@NonNull File file) {
        // Children are deleted first because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /**
     * state.json + prefs 双写。previousVersion 等于当前 current 时沿用当前版本码作为
     * previousVersionCode，否则记 0。
     */
    public void saveState(long currentVersionCode,
                          @NonNull String currentVersion,
                          @Nullable String previousVersion) throws IOException, JSONException {
        long previousVersionCode = 0L;
        // The old current is read before it is overwritten; e.g. current "1.2" code 12, then
        // saveState(13, "1.3", "1.2") records previousVersionCode 12.
        if (previousVersion != null && !isBlank(previousVersion) && previousVersion.equals(getCurrentVersion())) {
            previousVersionCode = getCurrentVersionCode();
        }
        JSONObject state = new JSONObject();
        state.put("current", currentVersion);
        // JSONObject.NULL keeps the "previous" key present as JSON null when there is no previous
        // version.
        state.put("previous", previousVersion == null ? JSONObject.NULL : previousVersion);
        state.put("currentVersionCode", currentVersionCode);
        state.put("previousVersionCode", previousVersionCode);
        state.put("updatedAt", System.currentTimeMillis());
        byte[] bytes = state.toString().getBytes(StandardCharsets.UTF_8);
        // FileOutputStream truncates the existing file, so each save replaces the whole state.
        try (FileOutputStream fos = new FileOutputStream(stateFile)) {
            fos.write(bytes);
        }
        // apply() commits the prefs asynchronously, after state.json is already written.
        prefs.edit()
                .putString("current_version", currentVersion)
                .putString("previous_version", previousVersion)
                .putLong("current_version_code", currentVersionCode)
                .putLong("previous_version_code", previousVersionCode)
                .apply();
    }

    /** 读 state.json；损坏时返回空白对象，调用方再用 prefs 兜底。*/
    @NonNull
    public JSONObject readState() {
        try {
            // A missing or unparseable file gives an empty object, so every getter then reads
            // prefs.
            if (!stateFile.isFile()) return new JSONObject();
            return new JSONObject(AppUtils.readFileText(stateFile));
        } catch (Exception ignored) {
            return new JSONObject();
        }
    }
}
