package app.api;

import f5.w_2;

import okhttp3.Request;

import okhttp3.Response;
import okhttp3.Interceptor;

import app.packages.RuntimeVersionInfo;

import kotlin.text.StringsKt;

public final class PlatformHeaderInterceptor implements okhttp3.Interceptor {
    @Override
    public final okhttp3.Response a(k5.f_2 chain) {
        okhttp3.Request request = chain.e;
        // A request with no RuntimeVersionInfo tag gets only the platform and sdkVersion headers.
        RuntimeVersionInfo runtimeVersionInfo = RuntimeVersionInfo.class.cast(request.e.get(RuntimeVersionInfo.class));
        w_2.a_2 builder = request.a();
        builder.b("platform", "android");
        builder.b("sdkVersion", "1.7.0");
        if (runtimeVersionInfo != null) {
            long versionCode = runtimeVersionInfo.h5VersionCode;
            // A zero or negative version code is left out.
            if (versionCode > 0L) {
                builder.b("h5VersionCode", String.valueOf(versionCode));
            }
        }
        if (runtimeVersionInfo != null) {
            String version = runtimeVersionInfo.h5Version;
            if (!kotlin.text.StringsKt.isBlank(version)) {
                builder.b("h5Version", version);
            }
        }
        return chain.b(builder.a());
    }
}
