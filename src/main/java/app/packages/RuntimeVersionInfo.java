/*
 * Holds the SDK version plus the H5 package name and code for display, and formats them in
 * displayName. Construction uses a bit mask that chooses defaults for each field.
 */
package app.packages;

import static kotlin.text.StringsKt.isBlank;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runtime 版本展示信息：SDK 版本 + H5 包版本名与版本码。
 */
public final class RuntimeVersionInfo {
    /**
     * An empty nested class with no members.
     */
    public static final Companion Companion = new Companion();
    public final String sdkVersion;
    public final String h5Version;
    public final long h5VersionCode;

    /**
     * Mask 7 applies every default: SDK "1.7.0", H5 "" and code 0.
     */
    public RuntimeVersionInfo() {
        this(null, 0L, 7);
    }

    /**
     * 展示文案："SDK {sdkVersion} · H5 {h5Version}[ ({h5VersionCode})]"。
     * 版本名为空时显示"未知"；仅当 h5Version 非空且 h5VersionCode > 0 时带版本码后缀。
     */
    public String displayName() {
        String h5Suffix = "";
        // Example: h5 "2.0", code 20 with the default SDK gives "SDK 1.7.0 · H5 2.0 (20)"; code 0
        // drops the suffix.
        if (!isBlank(h5Version) && h5VersionCode > 0) h5Suffix = " (" + h5VersionCode + ")";
        return "SDK " + (sdkVersion == null || isBlank(sdkVersion) ? "未知" : sdkVersion)
                + " · H5 " + (isBlank(h5Version) ? "未知" : h5Version) + h5Suffix;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RuntimeVersionInfo)) {
            return false;
        }
        RuntimeVersionInfo other = (RuntimeVersionInfo) obj;
        if (!Intrinsics.areEqual(sdkVersion, other.sdkVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(h5Version, other.h5Version)) {
            return false;
        }
        return h5VersionCode == other.h5VersionCode;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with multiplier 31, matching the fields compared in equals.
        return ((sdkVersion == null ? 0 : sdkVersion.hashCode()) * 31 + h5Version.hashCode()) * 31
                + Long.hashCode(h5VersionCode);
    }

    @Override
    public String toString() {
        return "RuntimeVersionInfo(sdkVersion=" + sdkVersion + ", h5Version=" + h5Version
                + ", h5VersionCode=" + h5VersionCode + ")";
    }

    /**
     * defaults 为默认值掩码：bit0 → sdkVersion 取 "1.7.0"，bit1 → h5Version 取 ""，
     * bit2 → h5VersionCode 取 0。
     */
    public RuntimeVersionInfo(String h5Version, long h5VersionCode, int defaults) {
        // There is no SDK parameter, so sdkVersion stays null unless bit 0 is set; e.g. mask 1
        // with ("2.0", 20) keeps "2.0" and 20.
        String sdkVersion = null;
        if ((defaults & 1) != 0) {
            sdkVersion = "1.7.0";
        }
        if ((defaults & 2) != 0) {
            h5Version = "";
        }
        this.sdkVersion = sdkVersion;
        this.h5Version = h5Version;
        this.h5VersionCode = (defaults & 4) != 0 ? 0L : h5VersionCode;
    }

    public static final class Companion {}
}
