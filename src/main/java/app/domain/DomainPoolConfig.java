/*
 * Holds and checks the settings for a domain pool: a product code, an API key, an optional
 * province code, HTTPS entry-point origins, snapshot URLs with their verification keys, and a
 * cache lifetime in seconds. The constructor stores every field first and then runs its checks in
 * a fixed order, throwing IllegalArgumentException at the first failure, so a constructed object
 * satisfies all of them. The nested UrlValidator does the URL checks for both origins and snapshot
 * URLs. equals and hashCode cover every field, while toString prints only the product and province
 * codes.
 */
package app.domain;

import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DomainPoolConfig {

    public final String productCode;
    public final String apiKey;
    public final String provinceCode;
    public final List<String> apiOrigins;
    public final Map<String, DomainPoolSeedKey> seedKeys;
    public final long cacheTtl;
    public final List<String> domainSnapshotUrls;
    /**
     * Accepted non-empty province codes, 34 two-digit strings; the lookup is an exact string
     * match, so "1" or " 11" is rejected.
     */
    public static final Set<String> provinceCodes = kotlin.collections.SetsKt.setOf(new String[]{"11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65", "71", "81", "82"});

    public DomainPoolConfig(String productCode, String apiKey, String provinceCode, List<String> apiOrigins, Map<String, DomainPoolSeedKey> seedKeys, long cacheTtl, List<String> domainSnapshotUrls) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(productCode, "productCode");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(apiKey, "apiKey");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(provinceCode, "provinceCode");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(apiOrigins, "apiOrigins");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(seedKeys, "seedKeys");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(domainSnapshotUrls, "domainSnapshotUrls");
        this.productCode = productCode;
        this.apiKey = apiKey;
        this.provinceCode = provinceCode;
        this.apiOrigins = apiOrigins;
        this.seedKeys = seedKeys;
        this.cacheTtl = cacheTtl;
        this.domainSnapshotUrls = domainSnapshotUrls;
        // A product code that fails kotlin.text.StringsKt.isBlank is rejected before the API key is checked.
        if (!(!kotlin.text.StringsKt.isBlank(productCode))) {
            throw new IllegalArgumentException("Domain pool productCode is required".toString());
        }
        boolean validApiKey = !kotlin.text.StringsKt.isBlank(apiKey);
        if (validApiKey) {
            // Only printable ASCII characters are accepted
            for (int i = 0; i < apiKey.length(); i++) {
                char ch = apiKey.charAt(i);
                // Space (32) through tilde (126) pass; a tab (9), DEL (127) or any non-ASCII char
                // such as 'é' (233) marks the key invalid.
                if (' ' > ch || ch >= 127) {
                    validApiKey = false;
                    break;
                }
            }
        }
        if (!validApiKey) {
            throw new IllegalArgumentException("Invalid domain pool API key".toString());
        }
        // An empty province code is allowed and skips the set lookup; a single space is neither
        // empty nor listed, so it fails.
        if (!(provinceCode.length() == 0 || provinceCodes.contains(provinceCode))) {
            throw new IllegalArgumentException("Invalid domain pool province code".toString());
        }
        // Both ends are accepted: 1 and 86400 pass, while 0 and 86401 fail.
        if (!(1 <= cacheTtl && cacheTtl < 86401)) {
            throw new IllegalArgumentException("Domain pool cache TTL must be 1..86400 seconds".toString());
        }
        // Throws only when both lists are empty; either origins or snapshot URLs alone is enough.
        if (!(!apiOrigins.isEmpty()) && !(!domainSnapshotUrls.isEmpty())) {
            throw new IllegalArgumentException("A domain pool entry point is required".toString());
        }
        // At most 8 origins; snapshot URLs are capped separately at 2 below.
        if (!(apiOrigins.size() <= 8)) {
            throw new IllegalArgumentException("Too many domain pool entry points".toString());
        }
        for (String origin : apiOrigins) {
            if (!UrlValidator.isValidUrl(origin, true)) {
                throw new IllegalArgumentException("API origins must be HTTPS origins".toString());
            }
        }
        // The size limit shares one flag with the per-URL checks, so three URLs and one malformed
        // URL raise the same error; snapshot URLs may carry a path and query.
        boolean validSnapshotUrls = domainSnapshotUrls.size() <= 2;
        if (validSnapshotUrls) {
            for (String snapshotUrl : domainSnapshotUrls) {
                if (!UrlValidator.isValidUrl(snapshotUrl, false)) {
                    validSnapshotUrls = false;
                    break;
                }
            }
        }
        if (!validSnapshotUrls) {
            throw new IllegalArgumentException("Invalid domain snapshot URLs".toString());
        }
        // Snapshot URLs need at least one seed key; with no snapshot URLs an empty seedKeys map is
        // accepted.
        if (!(!domainSnapshotUrls.isEmpty() && seedKeys.isEmpty())) {
            return;
        }
        throw new IllegalArgumentException("Snapshot verification keys are required".toString());
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DomainPoolConfig)) {
            return false;
        }
        DomainPoolConfig domainPoolConfig = (DomainPoolConfig) obj;
        // The API key and seed keys are compared too, so two configs that differ only in
        // credentials are unequal even though their toString output matches.
        return kotlin.jvm.internal.Intrinsics.areEqual(this.productCode, domainPoolConfig.productCode) && kotlin.jvm.internal.Intrinsics.areEqual(this.apiKey, domainPoolConfig.apiKey) && kotlin.jvm.internal.Intrinsics.areEqual(this.provinceCode, domainPoolConfig.provinceCode) && kotlin.jvm.internal.Intrinsics.areEqual(this.apiOrigins, domainPoolConfig.apiOrigins) && kotlin.jvm.internal.Intrinsics.areEqual(this.seedKeys, domainPoolConfig.seedKeys) && this.cacheTtl == domainPoolConfig.cacheTtl && kotlin.jvm.internal.Intrinsics.areEqual(this.domainSnapshotUrls, domainPoolConfig.domainSnapshotUrls);
    }

    @Override
    public final int hashCode() {
        return (((((((((((this.productCode.hashCode() * 31) + this.apiKey.hashCode()) * 31) + this.provinceCode.hashCode()) * 31) + this.apiOrigins.hashCode()) * 31) + this.seedKeys.hashCode()) * 31) + Long.hashCode(this.cacheTtl)) * 31) + this.domainSnapshotUrls.hashCode();
    }

    @Override
    public final String toString() {
        String product = this.productCode;
        String province = this.provinceCode;
        // apiKey, seedKeys and both URL lists are left out of the text.
        return "DomainPoolConfig(productCode=" + product + ", provinceCode=" + province + ", credentials=<redacted>)";
    }

    public static final class UrlValidator {

        /**
         * A parse failure counts as invalid instead of propagating. With originOnly, the checks
         * also require encodedPath() to equal "/" and encodedQuery() to be null.
         */
        public static final boolean isValidUrl(String url, boolean originOnly) {
            okhttp3.HttpUrl httpUrl;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "<this>");
            try {
                httpUrl = okhttp3.HttpUrl.get(url);
            } catch (IllegalArgumentException ignored) {
                httpUrl = null;
            }
            return httpUrl != null && httpUrl.isHttps() && httpUrl.username().length() == 0 && httpUrl.password().length() == 0 && httpUrl.fragment() == null && (!originOnly || (kotlin.jvm.internal.Intrinsics.areEqual(httpUrl.encodedPath(), "/") && httpUrl.encodedQuery() == null));
        }
    }
}
