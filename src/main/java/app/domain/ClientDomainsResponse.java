/*
 * Holds one snapshot of the domain configuration: a revision, timestamps, a list of
 * ClientDomainItem entries, an optional pool API origin and an optional pool endpoint update.
 * Parser.fromJson builds it from JSON and normalizes each base URL, and toJson writes it back with
 * the same keys. A stored snapshot therefore survives a round trip except for poolEndpointUpdate,
 * which toJson never writes and the parser always leaves null. getApiDomains and
 * getResourceDomains select entries by type and sort them by priority through the two comparators.
 */
package app.domain;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ClientDomainsResponse {
    /**
     * May hold entries of any type and entries with an empty baseUrl; callers that want usable
     * endpoints go through getApiDomains or getResourceDomains.
     */
    public final List<ClientDomainItem> domains;
    public final long expiresAt;
    public final String poolApiOrigin;
    public final PoolEndpointState poolEndpointUpdate;
    public final long revision;
    public final long serverTime;
    public final long verifiedAt;

    // Set bits in the mask copy the field from the source; clear bits take the given value or the default.
    public static ClientDomainsResponse copy$default(ClientDomainsResponse source, ArrayList newDomains, long verifiedAt, PoolEndpointState poolEndpointUpdate, int mask) {
        // Example: mask 95 (1+2+4+8+16+64) keeps every field of source except verifiedAt, which
        // takes the passed value. Mask 0 yields zero revision, serverTime and expiresAt, a null
        // origin, and the given domains, verifiedAt and poolEndpointUpdate.
        long revision = (mask & 1) != 0 ? source.revision : 0L;
        long serverTime = (mask & 2) != 0 ? source.serverTime : 0L;
        List domains;
        if ((mask & 4) != 0) {
            domains = source.domains;
        } else {
            domains = newDomains;
        }
        long expiresAt = (mask & 8) != 0 ? source.expiresAt : 0L;
        String poolApiOrigin = (mask & 16) != 0 ? source.poolApiOrigin : null;
        long newVerifiedAt = (mask & 32) != 0 ? source.verifiedAt : verifiedAt;
        PoolEndpointState newPoolEndpointUpdate = (mask & 64) != 0 ? source.poolEndpointUpdate : poolEndpointUpdate;
        // Throws when bit 4 is clear and newDomains is null, because hashCode and toJson
        // dereference the list.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(domains, "domains");
        return new ClientDomainsResponse(revision, serverTime, domains, expiresAt, poolApiOrigin, newVerifiedAt, newPoolEndpointUpdate);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClientDomainsResponse)) {
            return false;
        }
        ClientDomainsResponse clientDomainsResponse = (ClientDomainsResponse) other;
        return this.revision == clientDomainsResponse.revision && this.serverTime == clientDomainsResponse.serverTime && kotlin.jvm.internal.Intrinsics.areEqual(this.domains, clientDomainsResponse.domains) && this.expiresAt == clientDomainsResponse.expiresAt && kotlin.jvm.internal.Intrinsics.areEqual(this.poolApiOrigin, clientDomainsResponse.poolApiOrigin) && this.verifiedAt == clientDomainsResponse.verifiedAt && kotlin.jvm.internal.Intrinsics.areEqual(this.poolEndpointUpdate, clientDomainsResponse.poolEndpointUpdate);
    }

    public int hashCode() {
        // Each long is folded to an int by XORing its high and low halves, as Long.hashCode does;
        // poolApiOrigin and poolEndpointUpdate contribute 0 when null.
        int result = (((((((int) (this.revision ^ (this.revision >>> 32)) * 31) + (int) (this.serverTime ^ (this.serverTime >>> 32))) * 31) + this.domains.hashCode()) * 31) + (int) (this.expiresAt ^ (this.expiresAt >>> 32))) * 31;
        String origin = this.poolApiOrigin;
        int result2 = (((result + (origin == null ? 0 : origin.hashCode())) * 31) + (int) (this.verifiedAt ^ (this.verifiedAt >>> 32))) * 31;
        PoolEndpointState poolEndpointState = this.poolEndpointUpdate;
        return result2 + (poolEndpointState != null ? poolEndpointState.hashCode() : 0);
    }

    public String toString() {
        return "ClientDomainsResponse(revision=" + this.revision + ", serverTime=" + this.serverTime + ", domains=" + this.domains + ", expiresAt=" + this.expiresAt + ", poolApiOrigin=" + ((Object) this.poolApiOrigin) + ", verifiedAt=" + this.verifiedAt + ", poolEndpointUpdate=" + this.poolEndpointUpdate + ')';
    }

    // Set bits in the mask replace expiresAt, poolApiOrigin and verifiedAt with their defaults.
    public ClientDomainsResponse(long revision, long serverTime, ArrayList domains, long expiresAt, String poolApiOrigin, long verifiedAt, int mask) {
        // Parser.fromJson passes mask 64, which sets none of bits 8, 16 or 32, so every given
        // value is kept; poolEndpointUpdate is always null through this constructor.
        this(revision, serverTime, domains, (mask & 8) != 0 ? 0L : expiresAt, (mask & 16) != 0 ? null : poolApiOrigin, (mask & 32) != 0 ? 0L : verifiedAt, null);
    }

    public ClientDomainsResponse(long revision, long serverTime, List<ClientDomainItem> domains, long expiresAt, String poolApiOrigin, long verifiedAt, PoolEndpointState poolEndpointUpdate) {
        this.revision = revision;
        this.serverTime = serverTime;
        this.domains = domains;
        this.expiresAt = expiresAt;
        this.poolApiOrigin = poolApiOrigin;
        this.verifiedAt = verifiedAt;
        this.poolEndpointUpdate = poolEndpointUpdate;
    }

    /**
     * Keeps entries whose type equals "api" ignoring case and whose baseUrl is not blank, then
     * sorts them by ascending priority. The sort is stable, so equal priorities keep their order
     * in domains; no match gives an empty list.
     */
    public final List<ClientDomainItem> getApiDomains() {
        List<ClientDomainItem> allDomains = this.domains;
        ArrayList matches = new ArrayList();
        for (Object element : allDomains) {
            ClientDomainItem clientDomainItem = (ClientDomainItem) element;
            if (kotlin.text.StringsKt.equals(clientDomainItem.type, "api", true) && !kotlin.text.StringsKt.isBlank(clientDomainItem.baseUrl)) {
                matches.add(element);
            }
        }
        return kotlin.collections.CollectionsKt.sortedWith(matches, new ApiDomainComparator<>());
    }

    /**
     * Same selection as getApiDomains but for type "resource", so no entry can appear in both
     * lists.
     */
    public final List<ClientDomainItem> getResourceDomains() {
        List<ClientDomainItem> allDomains = this.domains;
        ArrayList matches = new ArrayList();
        for (Object element : allDomains) {
            ClientDomainItem clientDomainItem = (ClientDomainItem) element;
            if (kotlin.text.StringsKt.equals(clientDomainItem.type, "resource", true) && !kotlin.text.StringsKt.isBlank(clientDomainItem.baseUrl)) {
                matches.add(element);
            }
        }
        return kotlin.collections.CollectionsKt.sortedWith(matches, new ResourceDomainComparator<>());
    }

    /**
     * A null reportBaseUrl or poolApiOrigin removes its key under JSONObject.put, and the parser
     * reads a missing key as an empty string and turns it back into null. Example: an item with
     * priority 2 and no report URL becomes an object with only type, base_url, health_check_path
     * and priority.
     */
    public final JSONObject toJson() {
        try {
            JSONArray domainsArray = new JSONArray();
            for (ClientDomainItem clientDomainItem : this.domains) {
                domainsArray.put(new JSONObject().put("type", clientDomainItem.type).put("base_url", clientDomainItem.baseUrl).put("health_check_path", clientDomainItem.healthCheckPath).put("priority", clientDomainItem.priority).put("report_base_url", clientDomainItem.reportBaseUrl));
            }
            JSONObject json = new JSONObject().put("revision", this.revision).put("server_time", this.serverTime).put("domains", domainsArray).put("expires_at", this.expiresAt).put("pool_api_origin", this.poolApiOrigin).put("verified_at", this.verifiedAt);
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(json, "put(...)");
            return json;
        } catch (Throwable e) {
            // JSONObject.put declares the checked JSONException, which is rethrown unchanged
            // rather than wrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Parser {

        /**
         * Tolerates a missing or non-array "domains" key by using an empty array. It skips entries
         * that are not objects and defaults absent numbers to 0 and absent strings to empty.
         */
        public static ClientDomainsResponse fromJson(JSONObject json) {
            JSONArray domainsArray = json.optJSONArray("domains");
            if (domainsArray == null) {
                domainsArray = new JSONArray();
            }
            ArrayList domainList = new ArrayList(domainsArray.length());
            int length = domainsArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject item = domainsArray.optJSONObject(i);
                if (item != null) {
                    String type = item.optString("type");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(type, "optString(...)");
                    String rawBaseUrl = item.optString("base_url");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rawBaseUrl, "optString(...)");
                    String baseUrl = kotlin.text.StringsKt.trimEnd(kotlin.text.StringsKt.trim(rawBaseUrl).toString(), new char[]{'/'});
                    if (!kotlin.text.StringsKt.isBlank(baseUrl)) {
                        // Origins without a scheme default to https.
                        if (!(kotlin.text.StringsKt.startsWith(baseUrl, "https://", true) || kotlin.text.StringsKt.startsWith(baseUrl, "http://", true))) {
                            baseUrl = "https://" + baseUrl;
                        }
                    } else {
                        // A blank base URL is kept as an empty string so the item still appears in
                        // domains; the typed getters filter it out.
                        baseUrl = "";
                    }
                    String healthCheckPath = item.optString("health_check_path");
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(healthCheckPath, "optString(...)");
                    // A missing or non-numeric priority falls back to 0, which sorts ahead of any
                    // positive priority.
                    int priority = item.optInt("priority", 0);
                    String rawReportBaseUrl = item.optString("report_base_url");
                    kotlin.jvm.internal.Intrinsics.checkNotNull(rawReportBaseUrl);
                    String reportBaseUrl = null;
                    // Blank report URLs become null, matching what toJson leaves out.
                    if (!kotlin.text.StringsKt.isBlank(rawReportBaseUrl)) {
                        reportBaseUrl = rawReportBaseUrl;
                    }
                    domainList.add(new ClientDomainItem(type, baseUrl, healthCheckPath, reportBaseUrl, priority));
                }
            }
            long revision = json.optLong("revision", 0L);
            long serverTime = json.optLong("server_time", 0L);
            long expiresAt = json.optLong("expires_at", 0L);
            String poolApiOrigin = json.optString("pool_api_origin");
            kotlin.jvm.internal.Intrinsics.checkNotNull(poolApiOrigin);
            // A blank or missing pool_api_origin is stored as null, and a missing verified_at
            // defaults to 0.
            return new ClientDomainsResponse(revision, serverTime, domainList, expiresAt, kotlin.text.StringsKt.isBlank(poolApiOrigin) ? null : poolApiOrigin, json.optLong("verified_at", 0L), 64);
        }
    }
}
