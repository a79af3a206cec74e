/*
 * Value object for one release record: platform, version name and code, minimum supported code,
 * download URL, package hash and size, release notes and publish time. It only stores and compares
 * these values. Equality and hashing use all nine fields, and no field is checked or parsed here.
 */
package app.domain;

public final class ClientReleaseInfo {
    public final String downloadUrl;
    public final long minSupportedVersionCode;
    public final String packageSha256;
    public final long packageSizeBytes;
    public final String platform;
    public final long publishedAt;
    public final String releaseNotes;
    public final long versionCode;
    public final String versionName;

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClientReleaseInfo)) {
            return false;
        }
        ClientReleaseInfo clientReleaseInfo = (ClientReleaseInfo) other;
        // Long fields compare by value with ==, and strings compare with the null-tolerant
        // areEqual.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.platform, clientReleaseInfo.platform) && kotlin.jvm.internal.Intrinsics.areEqual(this.versionName, clientReleaseInfo.versionName) && this.versionCode == clientReleaseInfo.versionCode && this.minSupportedVersionCode == clientReleaseInfo.minSupportedVersionCode && kotlin.jvm.internal.Intrinsics.areEqual(this.downloadUrl, clientReleaseInfo.downloadUrl) && kotlin.jvm.internal.Intrinsics.areEqual(this.packageSha256, clientReleaseInfo.packageSha256) && this.packageSizeBytes == clientReleaseInfo.packageSizeBytes && kotlin.jvm.internal.Intrinsics.areEqual(this.releaseNotes, clientReleaseInfo.releaseNotes) && this.publishedAt == clientReleaseInfo.publishedAt;
    }

    public int hashCode() {
        // Each long folds as (int)(v ^ (v >>> 32)); for a versionCode of 5000000000 the halves are
        // 0x1 and 0x2A05F200, giving 705032705. Every String field is dereferenced, so none may be
        // null when hashing.
        return (((((((((((((((this.platform.hashCode() * 31) + this.versionName.hashCode()) * 31) + (int) (this.versionCode ^ (this.versionCode >>> 32))) * 31) + (int) (this.minSupportedVersionCode ^ (this.minSupportedVersionCode >>> 32))) * 31) + this.downloadUrl.hashCode()) * 31) + this.packageSha256.hashCode()) * 31) + (int) (this.packageSizeBytes ^ (this.packageSizeBytes >>> 32))) * 31) + this.releaseNotes.hashCode()) * 31) + (int) (this.publishedAt ^ (this.publishedAt >>> 32));
    }

    public String toString() {
        return "ClientReleaseInfo(platform=" + this.platform + ", versionName=" + this.versionName + ", versionCode=" + this.versionCode + ", minSupportedVersionCode=" + this.minSupportedVersionCode + ", downloadUrl=" + this.downloadUrl + ", packageSha256=" + this.packageSha256 + ", packageSizeBytes=" + this.packageSizeBytes + ", releaseNotes=" + this.releaseNotes + ", publishedAt=" + this.publishedAt + ')';
    }

    /**
     * No argument is null-checked, so a null string passed here only surfaces later, when hashCode
     * runs.
     */
    public ClientReleaseInfo(String platform, String versionName, long versionCode, long minSupportedVersionCode, String downloadUrl, String packageSha256, long packageSizeBytes, String releaseNotes, long publishedAt) {
        this.platform = platform;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.minSupportedVersionCode = minSupportedVersionCode;
        this.downloadUrl = downloadUrl;
        this.packageSha256 = packageSha256;
        this.packageSizeBytes = packageSizeBytes;
        this.releaseNotes = releaseNotes;
        this.publishedAt = publishedAt;
    }
}
