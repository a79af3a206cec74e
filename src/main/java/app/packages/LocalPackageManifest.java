/*
 * Holds the name, version, version code and entry page parsed from a package's manifest.json, with
 * value equality over all four fields. ManifestParser.parse is the single way PackageInstaller
 * builds one: it supplies defaults for optional keys, rejects a blank version, and lets JSON
 * syntax errors escape as the original JSONException.
 */
package app.packages;

import kotlin.text.StringsKt;

import util.HashUtils;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.ranges.RangesKt;


public final class LocalPackageManifest {
    public final String name;
    public final String version;
    public final long versionCode;
    public final String entry;

    public LocalPackageManifest(long versionCode, String name, String version, String entry) {
        this.name = name;
        this.version = version;
        this.versionCode = versionCode;
        this.entry = entry;
    }

    /**
     * Every manifest that PackageInstaller reads, whether from assets, a staging directory or an
     * installed version, goes through parse.
     */
    public static final class ManifestParser {
        public static LocalPackageManifest parse(String jsonText) {
            try {
                JSONObject root = new JSONObject(jsonText);
                // optString returns the fallback only when the key is absent, so an explicit empty
                // name stays empty.
                String name = root.optString("name", "live-h5");
                String version = root.optString("version");
                // A missing version reads as an empty string and also lands here, so version is
                // the one required key.
                if (StringsKt.isBlank(version)) {
                    throw new IllegalStateException("manifest missing version".toString());
                }
                // A missing key reads as 0 and negatives are clamped, so -5 becomes 0; version
                // codes are never negative.
                long versionCode = RangesKt.coerceAtLeast(root.optLong("version_code", 0L), 0L);
                String entry = root.optString("entry", "index.html");
                // Covers a present but blank entry, which optString would otherwise return as is,
                // so "" and "  " both become index.html.
                if (StringsKt.isBlank(entry)) {
                    entry = "index.html";
                }
                return new LocalPackageManifest(versionCode, name, version, entry);
            } catch (JSONException e) {
                // JSONException is checked on Android; rethrowing it unwrapped lets parse keep a
                // throws-free signature while callers still see the JSON error.
                throw sneakyThrow(e);
            }
        }

        // Rethrows a checked exception without declaring it.
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LocalPackageManifest)) {
            return false;
        }
        LocalPackageManifest localPackageManifest = (LocalPackageManifest) other;
        if (!Intrinsics.areEqual(this.name, localPackageManifest.name)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.version, localPackageManifest.version)) {
            return false;
        }
        // versionCode takes part in equality, so two manifests with the same version string but
        // different codes are not equal.
        if (this.versionCode != localPackageManifest.versionCode) {
            return false;
        }
        return Intrinsics.areEqual(this.entry, localPackageManifest.entry);
    }

    @Override
    public final int hashCode() {
        // All four fields feed the hash, matching equals; the long code is folded by XORing its
        // high and low 32 bits.
        return (HashUtils.combineHash(this.version, this.name.hashCode() * 31, 31) + (int) (this.versionCode ^ (this.versionCode >>> 32))) * 31 + this.entry.hashCode();
    }

    @Override
    public final String toString() {
        return "LocalPackageManifest(name=" + this.name + ", version=" + this.version + ", versionCode=" + this.versionCode + ", entry=" + this.entry + ")";
    }
}
