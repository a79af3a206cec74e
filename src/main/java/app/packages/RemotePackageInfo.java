/*
 * Immutable value describing one release chosen by PackageUpdater: version name, code, download
 * URL, expected SHA-256, force flag and minimum supported code. checkForUpdate returns it, and
 * PackageRuntime saves its version and code as the new current state.
 */
package app.packages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class RemotePackageInfo {
    @NonNull
    public final String version;
    public final long versionCode;
    @NonNull
    public final String downloadUrl;
    @NonNull
    public final String sha256;
    /**
     * When true, checkForUpdate accepts a remote code lower than the local one.
     */
    public final boolean forceUpdate;
    public final long minSupportedVersionCode;

    public RemotePackageInfo(@NonNull String version, long versionCode, @NonNull String downloadUrl, @NonNull String sha256, boolean forceUpdate, long minSupportedVersionCode) {
        this.version = version;
        this.versionCode = versionCode;
        this.downloadUrl = downloadUrl;
        this.sha256 = sha256;
        this.forceUpdate = forceUpdate;
        this.minSupportedVersionCode = minSupportedVersionCode;
    }

    @Override
    public String toString() {
        return "RemotePackageInfo(version=" + this.version + ", versionCode=" + this.versionCode + ", downloadUrl=" + this.downloadUrl + ", sha256=" + this.sha256 + ", forceUpdate=" + this.forceUpdate + ", minSupportedVersionCode=" + this.minSupportedVersionCode + ")";
    }

    @Override
    public int hashCode() {
        // Combines all six fields in declaration order with multiplier 31, consistent with equals.
        return (((((((((this.version.hashCode() * 31) + Long.hashCode(this.versionCode)) * 31) + this.downloadUrl.hashCode()) * 31) + this.sha256.hashCode()) * 31) + Boolean.hashCode(this.forceUpdate)) * 31) + Long.hashCode(this.minSupportedVersionCode);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RemotePackageInfo)) {
            return false;
        }
        RemotePackageInfo remotePackageInfo = (RemotePackageInfo) obj;
        // All six fields must match, so two infos for the same version with different URLs or
        // hashes are not equal.
        return Intrinsics.areEqual(this.version, remotePackageInfo.version) && this.versionCode == remotePackageInfo.versionCode && Intrinsics.areEqual(this.downloadUrl, remotePackageInfo.downloadUrl) && Intrinsics.areEqual(this.sha256, remotePackageInfo.sha256) && this.forceUpdate == remotePackageInfo.forceUpdate && this.minSupportedVersionCode == remotePackageInfo.minSupportedVersionCode;
    }
}
