/*
 * Holds the built-in domain-pool settings as two ready-made DomainPoolEnvironment values, one
 * disabled and one enabled. Both are built through the constructor's bit mask. Each mask bit
 * either replaces a list or map argument with an empty one or turns on the default cache TTL. The
 * enabled value draws on the shared apiOrigins and domainSnapshotUrls lists and adds a single
 * seed-key entry.
 */
package app.bridge;

import config.AppConfig;
import app.domain.DomainPoolSeedKey;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Built-in domain-pool configuration.
 */
public final class DomainPoolConfig {
    /** API origins used when fetching the domain pool. */
    public static final List<String> apiOrigins = kotlin.collections.CollectionsKt.listOf(
            "https://domain-pool.example"
    );

    /**
     * Snapshot URLs of the domain list.
     */
    public static final List<String> domainSnapshotUrls = kotlin.collections.CollectionsKt.listOf(
            "https://seeds.example/seeds/prod/live/domains.txt"
    );

    /**
     * Mask 240 is 0x10|0x20|0x40|0x80, so the three null arguments are replaced with empty
     * collections before the null checks run, and cacheTtl becomes 300.
     */
    public static final DomainPoolEnvironment disabledEnvironment =
            new DomainPoolEnvironment(false, "", null, null, null, 240);

    /**
     * Mask 0x40 sets only the TTL bit, so the lists and map passed here are kept as given and
     * cacheTtl is 300.
     */
    public static final DomainPoolEnvironment domainPoolEnvironment = new DomainPoolEnvironment(
            /*enabled                = */true,
            /*credentials            = */"DOMAIN_POOL_CREDENTIALS_PLACEHOLDER",
            /*apiOrigins             = */apiOrigins,
            /*seedKeys               = */MapsKt.mapOf(
            new Pair<>(
                    "admin-1793778461",
                    new DomainPoolSeedKey()
            )
    ),
            /*domainSnapshotUrls     = */domainSnapshotUrls,
            0x40
    );

    // ════════════════════════════════════════════════════════════════════
    // DomainPoolEnvironment — immutable config holder
    // ════════════════════════════════════════════════════════════════════

    
    /**
     * Immutable configuration for the domain pool resolver.
     *
     * <p>Bits of the last constructor argument select defaults: 0x10 no API origins,
     * 0x20 no seed keys, 0x80 no snapshot URLs, and 0x40 a cache TTL of 300 (otherwise 0).
     * The credentials are left out of {@link #toString()}.
     */
    public static final class DomainPoolEnvironment {
        public final boolean enabled;
        public final String scope;
        public final String credentials;
        public final String prefix;
        public final List<String> apiOrigins;
        public final Map<String, DomainPoolSeedKey> seedKeys;
        /**
         * Either 0 or 300; the constructor never sets any other value.
         */
        public final long cacheTtl;
        public final List<String> domainSnapshotUrls;

        /**
         * A null apiOrigins, seedKeys or domainSnapshotUrls is accepted only when its mask bit is
         * set; otherwise the null checks below throw. Only bits 0x10, 0x20, 0x40 and 0x80 are
         * read, and the rest of the mask is ignored.
         */
        public DomainPoolEnvironment(
                boolean enabled,
                @NotNull String credentials,
                @Nullable List apiOrigins,
                @Nullable Map seedKeys,
                @Nullable List domainSnapshotUrls,
                int mask
        ) {
            // One empty list stands in for both apiOrigins and domainSnapshotUrls when their bits
            // are set.
            List emptyList = kotlin.collections.CollectionsKt.emptyList();
            if ((mask & 0x10) != 0) {
                apiOrigins = emptyList;
            }
            if ((mask & 0x20) != 0) {
                seedKeys = MapsKt.emptyMap();
            }
            if ((mask & 0x80) != 0) {
                domainSnapshotUrls = emptyList;
            }
            // These checks run after the mask replacements, so a null argument with its bit set
            // never reaches them.
            Intrinsics.checkNotNullParameter(apiOrigins, "apiOrigins");
            Intrinsics.checkNotNullParameter(seedKeys, "seedKeys");
            Intrinsics.checkNotNullParameter(domainSnapshotUrls, "domainSnapshotUrls");
            long cacheTtl = 0;
            if ((mask & 0x40) != 0) {
                cacheTtl = 300;
            }
            this.enabled = enabled;
            // scope and prefix are fixed for every instance and cannot be set through any
            // constructor argument.
            this.scope = "live";
            this.credentials = credentials;
            this.prefix = "";
            this.apiOrigins = apiOrigins;
            this.seedKeys = seedKeys;
            this.cacheTtl = cacheTtl;
            this.domainSnapshotUrls = domainSnapshotUrls;
        }

        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (!(object instanceof DomainPoolEnvironment)) {
                return false;
            }
            DomainPoolEnvironment other = (DomainPoolEnvironment) object;
            // Equality covers all eight fields, credentials included, even though toString hides
            // them.
            return enabled == other.enabled
                    && Intrinsics.areEqual(scope, other.scope)
                    && Intrinsics.areEqual(credentials, other.credentials)
                    && Intrinsics.areEqual(prefix, other.prefix)
                    && Intrinsics.areEqual(apiOrigins, other.apiOrigins)
                    && Intrinsics.areEqual(seedKeys, other.seedKeys)
                    && cacheTtl == other.cacheTtl
                    && Intrinsics.areEqual(domainSnapshotUrls, other.domainSnapshotUrls);
        }

        public int hashCode() {
            // 1231 and 1237 match Boolean.hashCode, so the hash agrees with the field-by-field
            // equals above.
            int result = enabled ? 1231 : 1237;
            result = 31 * result + scope.hashCode();
            result = 31 * result + credentials.hashCode();
            result = 31 * result + prefix.hashCode();
            result = 31 * result + apiOrigins.hashCode();
            result = 31 * result + seedKeys.hashCode();
            result = 31 * result + Long.hashCode(cacheTtl);
            result = 31 * result + domainSnapshotUrls.hashCode();
            return result;
        }

        @NotNull
        public String toString() {
            // Only the enabled flag is printed, so two environments that differ in other fields
            // print the same text.
            return "SdkDomainPoolEnvironment("
                    + "enabled="
                    + enabled
                    + ", credentials=<redacted>"
                    + ")";
        }

        /**
         * This constructor always throws NullPointerException, so instances come only from the
         * six-argument constructor.
         */
        public DomainPoolEnvironment() {
            throw null;
        }
    }
}
