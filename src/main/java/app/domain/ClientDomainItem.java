/*
 * Immutable description of one configured domain: its type, base URL, health check path, optional
 * report URL and priority. Equality and hashing cover all five fields, so two items parsed from
 * identical JSON compare equal.
 */
package app.domain;

public final class ClientDomainItem {
    public final String baseUrl;
    public final String healthCheckPath;
    public final int priority;
    public final String reportBaseUrl;
    public final String type;

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ClientDomainItem)) {
            return false;
        }
        ClientDomainItem clientDomainItem = (ClientDomainItem) other;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.type, clientDomainItem.type) && kotlin.jvm.internal.Intrinsics.areEqual(this.baseUrl, clientDomainItem.baseUrl) && kotlin.jvm.internal.Intrinsics.areEqual(this.healthCheckPath, clientDomainItem.healthCheckPath) && this.priority == clientDomainItem.priority && kotlin.jvm.internal.Intrinsics.areEqual(this.reportBaseUrl, clientDomainItem.reportBaseUrl);
    }

    public int hashCode() {
        // Fields fold in the order type, baseUrl, healthCheckPath, priority, reportBaseUrl, each
        // step multiplying by 31; only reportBaseUrl is null-checked, so the other three strings
        // must be non-null when hashing.
        return (((((((this.type.hashCode() * 31) + this.baseUrl.hashCode()) * 31) + this.healthCheckPath.hashCode()) * 31) + this.priority) * 31) + (this.reportBaseUrl == null ? 0 : this.reportBaseUrl.hashCode());
    }

    public String toString() {
        return "ClientDomainItem(type=" + this.type + ", baseUrl=" + this.baseUrl + ", healthCheckPath=" + this.healthCheckPath + ", priority=" + this.priority + ", reportBaseUrl=" + this.reportBaseUrl + ')';
    }

    /**
     * Only baseUrl is checked for null here; ClientDomainsResponse.Parser passes optString
     * results, which are non-null, for type and healthCheckPath.
     */
    public ClientDomainItem(String type, String baseUrl, String healthCheckPath, String reportBaseUrl, int priority) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        this.type = type;
        this.baseUrl = baseUrl;
        this.healthCheckPath = healthCheckPath;
        this.priority = priority;
        this.reportBaseUrl = reportBaseUrl;
    }
}
