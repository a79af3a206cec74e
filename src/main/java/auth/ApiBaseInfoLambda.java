/*
 * Each invoke reads the current endpoint from the wrapped provider and returns a copy with the
 * same generation and networkEpoch and a base URL ending in the user API path.
 */
package auth;

import app.api.ApiEndpoint;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

public final class ApiBaseInfoLambda extends Lambda implements Function0 {
    public final Function0<ApiEndpoint> sessionProvider;

    public ApiBaseInfoLambda(Function0<ApiEndpoint> sessionProvider) {
        super(0);
        this.sessionProvider = sessionProvider;
    }

    @Override
    public final Object invoke() {
        ApiEndpoint endpoint = this.sessionProvider.invoke();
        // Trailing slashes are stripped before the suffix is added, so "host//" becomes
        // "host/user/api/v1".
        String baseUrl = StringsKt.trimEnd((CharSequence) endpoint.baseUrl, new char[]{'/'}) + "/user/api/v1";
        return new ApiEndpoint(endpoint.generation, endpoint.networkEpoch, baseUrl);
    }
}
