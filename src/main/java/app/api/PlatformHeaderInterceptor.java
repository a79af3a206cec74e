/*
 * Adds fixed platform and SDK version headers to every outgoing request. If the request carries a
 * RuntimeVersionInfo tag, it also adds that tag's H5 version code and version name. header()
 * replaces any existing value of the same name.
 */
package app.api;

import okhttp3.Request;

import okhttp3.Response;
import okhttp3.Interceptor;

import app.packages.RuntimeVersionInfo;

import kotlin.text.StringsKt;

public final class PlatformHeaderInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws java.io.IOException {
        Request request = chain.request();
        RuntimeVersionInfo runtimeVersionInfo = request.tag(RuntimeVersionInfo.class);
        Request.Builder builder = request.newBuilder();
        builder.header("platform", "android");
        builder.header("sdkVersion", "1.7.0");
        if (runtimeVersionInfo != null) {
            long versionCode = runtimeVersionInfo.h5VersionCode;
            // A zero or negative version code is left out.
            if (versionCode > 0L) {
                builder.header("h5VersionCode", String.valueOf(versionCode));
            }
        }
        if (runtimeVersionInfo != null) {
            String version = runtimeVersionInfo.h5Version;
            // A blank version name is left out.
            if (!StringsKt.isBlank(version)) {
                builder.header("h5Version", version);
            }
        }
        return chain.proceed(builder.build());
    }
}
