/*
 * Builds the user API base URL from the manager's apiBaseUrlProvider on every invoke, so a changed
 * provider value is picked up at the next call.
 */
package auth;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlin.text.StringsKt;

public final class ApiBaseUrlLambda extends Lambda implements Function0 {
    public final AuthManager authManager;

    public ApiBaseUrlLambda(AuthManager authManager) {
        super(0);
        this.authManager = authManager;
    }

    @Override
    public final Object invoke() {
        return StringsKt.trimEnd((CharSequence) this.authManager.apiBaseUrlProvider.invoke(), new char[]{'/'}) + "/user/api/v1";
    }
}
