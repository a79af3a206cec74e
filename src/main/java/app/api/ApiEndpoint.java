/*
 * Immutable value naming the base URL one request uses, together with generation and
 * `networkEpoch` counters; equality and hashing cover all three fields. `origin` reduces the base
 * URL to scheme, host and port, and `ApiClient` compares origins to reject a retry target on the
 * same origin.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.HttpUrl;


import kotlin.text.StringsKt;

/**
 * API 请求级不可变端点快照。
 */
public final class ApiEndpoint {
    public final String baseUrl;

    public final long generation;

    public final long networkEpoch;

    public ApiEndpoint(String baseUrl) {
        // Both counters start at 0, as in the fallback endpoint of `currentEndpoint`.
        this(0L, 0L, baseUrl);
    }
    public ApiEndpoint(long generation, long networkEpoch, String baseUrl) {
        this.baseUrl = baseUrl;
        this.generation = generation;
        this.networkEpoch = networkEpoch;
    }

    /** 不带路径、查询与片段的连接身份（去掉末尾的 /）。 */
    public final String origin() {
        HttpUrl.Builder builder = HttpUrl.get(this.baseUrl).newBuilder();
        builder.encodedPath("/");
        builder.query(null);
        builder.fragment(null);
        HttpUrl u = builder.build();
        return StringsKt.trimEnd(u.toString(), new char[]{'/'});
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ApiEndpoint)) return false;
        ApiEndpoint other = (ApiEndpoint) o;
        if (!Intrinsics.areEqual(this.baseUrl, other.baseUrl)) return false;
        if (this.generation != other.generation) return false;
        return this.networkEpoch == other.networkEpoch;
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31 multiplier and folds each long's high and low halves into an int.
        int result = (this.baseUrl.hashCode() * 0x1F) + (((int) (this.generation ^ (this.generation >>> 0x20))));
        return (result * 0x1F) + (((int) (this.networkEpoch ^ (this.networkEpoch >>> 0x20))));
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("ApiEndpoint(baseUrl=");
        sb.append(this.baseUrl);
        sb.append(", generation=");
        sb.append(this.generation);
        sb.append(", networkEpoch=");
        sb.append(this.networkEpoch);
        sb.append(')');
        return sb.toString();
    }
}
