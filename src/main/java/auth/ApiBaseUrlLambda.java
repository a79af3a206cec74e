package auth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import u4.p_2;

public final class ApiBaseUrlLambda extends Lambda implements Function0 {
    public final AuthManager authManager;

    public ApiBaseUrlLambda(AuthManager authManager) {
        super(0);
        this.authManager = authManager;
    }

    @Override
    public final Object invoke() {
        // The provider is read on each call, and "/user/api/v1" is appended after F0 handles its
        // value.
        return p_2.F0((CharSequence) this.authManager.apiBaseUrlProvider.invoke(), '/') + "/user/api/v1";
    }
}
