/*
 * Checks the server for a newer H5 package and downloads and installs it when needed.
 * checkForUpdate runs the optional hook, trims the base URL and gets a release from
 * fetchRemotePackage. It then applies local rules for downgrades, equal versions and versions
 * already on disk. Otherwise it streams the zip to a temporary file in downloadDir and hands it to
 * PackageInstaller.installZipPackage with the expected SHA-256. The returned RemotePackageInfo is
 * only a result: this class never writes state, and the caller records the version as current.
 */
package app.packages;

import static kotlin.text.StringsKt.isBlank;
import static kotlin.text.StringsKt.trimEnd;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.ApiClient;
import app.api.StringSupplier;
import app.bridge.SessionIdProvider;
import app.bridge.WarmUpAction;
import app.domain.ClientReleaseInfo;
import app.live.core.AppUtils;
import logging.AppLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackageUpdater {

    @NonNull
    public final Function0<String> baseUrlProvider;
    @NonNull
    public final RuntimeStorage store;
    @NonNull
    public final PackageInstaller cache;

    /**
     * Invoked before every check, even when the base URL is blank; its exceptions propagate to the
     * caller.
     */
    @Nullable
    public final Function0<Unit> beforeCheck;
    @NonNull
    public final OkHttpClient httpClient;

    public PackageUpdater(@NonNull SessionIdProvider baseUrlProvider,
                          @NonNull RuntimeStorage store,
                          @NonNull PackageInstaller cache,
                          @Nullable WarmUpAction beforeCheck) {
        this.baseUrlProvider = baseUrlProvider;
        this.store = store;
        this.cache = cache;
        this.beforeCheck = beforeCheck;
        // One client is shared by all downloads, with a 20 s connect timeout and 60 s read and
        // write timeouts.
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * 检查远端版本并按需下载安装。返回 null = 无需更新；请求、下载或安装出错时异常抛给调用方。
     *
     * 决策顺序：
     * 1. [#beforeCheck] 非空时先调用。
     * 2. base URL 空 → 跳过；否则调 `/client/version`。
     * 3. 非强制更新且远端 versionCode 低于本地（两者均 > 0）→ null。
     * 4. 版本码相同且版本名相同 → null。
     * 5. 远端版本已在本地就绪 → 直接返回，跳过下载。
     * 6. 其它 → 下载 zip + installZipPackage。
     */
    @Nullable
    public RemotePackageInfo checkForUpdate(@NonNull String currentVersion, long currentVersionCode)
            throws IOException, NoSuchAlgorithmException, JSONException {
        if (beforeCheck != null) beforeCheck.invoke();
        // Trimming turns "base/" into "base", so the "/user/api/v1" suffix never produces a double
        // slash.
        String base = trimEnd(baseUrlProvider.invoke(), '/');
        RemotePackageInfo remote = null;
        if (isBlank(base)) {
            AppLog.INSTANCE.warn(TAG, "api base empty — skip version check", null);
        } else {
            remote = fetchRemotePackage(base, currentVersionCode);
        }
        if (remote == null) return null;
        AppLog.INSTANCE.info(TAG, "remote version=" + remote.version
                + " code=" + remote.versionCode
                + " current=" + currentVersion
                + " code=" + currentVersionCode
                + " force=" + remote.forceUpdate);
        // Example: local code 12 with a non-forced remote code 10 returns null; the same remote
        // with forceUpdate goes on. A code of 0 on either side disables this rule.
        boolean reject = !remote.forceUpdate
                && currentVersionCode > 0
                && remote.versionCode > 0
                && remote.versionCode < currentVersionCode;
        if (reject) {
            AppLog.INSTANCE.info(TAG, "ignore non-forced remote downgrade");
            return null;
        }
        // A remote code of 0 never counts as up to date here, so such a release falls through to
        // the on-disk checks.
        if (remote.versionCode > 0
                && remote.versionCode == currentVersionCode
                && remote.version.equals(currentVersion)) {
            AppLog.INSTANCE.info(TAG, "already up to date");
            return null;
        }
        // Example: current "2.0" code 20, remote "2.0" code 21 and complete on disk; it returns
        // without a download so the caller saves code 21.
        if (remote.version.equals(currentVersion) && store.isVersionReady(remote.version)) {
            AppLog.INSTANCE.info(TAG, "same version name already on disk, refresh code only");
            return remote;
        }
        // Any other complete version directory, such as the previous one, is reused without
        // downloading.
        if (store.isVersionReady(remote.version)) {
            AppLog.INSTANCE.info(TAG, "remote version already on disk, switch only");
            return remote;
        }
        // Any leftover temporary zip from an earlier attempt is removed first.
        File zip = new File(store.downloadDir, "package.tmp.zip");
        if (zip.exists()) zip.delete();
        String downloadUrl = remote.downloadUrl;
        AppLog.INSTANCE.info(TAG, "download " + downloadUrl);
        Request request = new Request.Builder().url(downloadUrl).get().build();
        // try-with-resources closes the response; a non-2xx status or an empty body throws before
        // anything is installed.
        try (Response resp = httpClient.newCall(request).execute()) {
            if (!resp.isSuccessful()) throw new IllegalStateException("download http " + resp.code());
            ResponseBody body = resp.body();
            if (body == null) throw new IllegalStateException("download empty body");
            File parent = zip.getParentFile();
            if (parent != null) parent.mkdirs();
            try (FileOutputStream out = new FileOutputStream(zip); InputStream in = body.source().inputStream()) {
                AppUtils.copyStreamBuffered(in, out);
            }
        }
        AppLog.INSTANCE.info(TAG, "download done size=" + zip.length());
        // The temporary zip is deleted whether the install succeeds or throws.
        try {
            cache.installZipPackage(remote.version, zip, remote.sha256);
        } finally {
            zip.delete();
        }
        return remote;
    }

    /** 请求 `/client/version`，按 update_available / force_update 决定是否返回更新信息。 */
    @Nullable
    private RemotePackageInfo fetchRemotePackage(@NonNull String baseUrl, long currentVersionCode)
            throws IOException, NoSuchAlgorithmException, JSONException {
        NullTokenProvider tokenProvider = NullTokenProvider.INSTANCE;
        String bootstrapUrl = baseUrl + "/user/api/v1";
        ApiClient client = new ApiClient(new StringSupplier(bootstrapUrl), tokenProvider, null, null, null, null, null, 240);
        // The local code is clamped to int range before it goes into the request.
        JSONObject body = new JSONObject()
                .put("platform", "android")
                .put("version_code", coerceToInt(currentVersionCode));

        JSONObject data = ApiClient.unwrapData(
                ApiClient.callWithDefaults(client, "GET", "/client/version", body, null, false, false, null, null, 480));
        JSONObject latestJson = data.optJSONObject("latest");
        String platform = data.optString("platform");
        long currentCode = data.optLong("current_version_code", 0);
        boolean updateAvailable = data.optBoolean("update_available", false);
        boolean forceUpdate = data.optBoolean("force_update", false);

        ClientReleaseInfo latest = null;
        if (latestJson != null) {
            // A release without a version name or download URL throws, so the whole check fails
            // instead of returning incomplete info.
            String ver = latestJson.optString("version_name");
            if (isBlank(ver)) throw new IllegalStateException("client/version latest missing version_name");
            String url = latestJson.optString("download_url");
            if (isBlank(url)) throw new IllegalStateException("client/version latest missing download_url");
            latest = new ClientReleaseInfo(
                    latestJson.optString("platform"),
                    ver,
                    latestJson.optLong("version_code", 0),
                    latestJson.optLong("min_supported_version_code", 0),
                    url,
                    latestJson.optString("package_sha256").toLowerCase(java.util.Locale.ROOT),
                    latestJson.optLong("package_size_bytes", 0),
                    latestJson.optString("release_notes"),
                    latestJson.optLong("published_at", 0)
            );
        }

        AppLog.INSTANCE.debug(TAG, "client/version update_available=" + updateAvailable
                + " force_update=" + forceUpdate + " latest=" + (latest == null ? null : latest.versionName));

        RemotePackageInfo decided = null;
        // Only the server flags decide here: no latest release or neither flag gives null; the
        // local code comparisons happen afterwards in checkForUpdate.
        if (latest == null) {
            AppLog.INSTANCE.info(TAG, "no published release — keep current");
        } else if (forceUpdate || updateAvailable) {
            decided = new RemotePackageInfo(
                    latest.versionName,
                    latest.versionCode,
                    latest.downloadUrl,
                    latest.packageSha256,
                    forceUpdate,
                    latest.minSupportedVersionCode
            );
        } else {
            AppLog.INSTANCE.info(TAG, "update not available");
        }
        return decided;
    }

    /** 把版本码收窄到 int 取值范围。 */
    private static int coerceToInt(long value) {
        // Example: 5000000000L becomes 2147483647 and -5000000000L becomes -2147483648, where a
        // plain cast would wrap.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    private static final String TAG = "PackageUpdater";
}
