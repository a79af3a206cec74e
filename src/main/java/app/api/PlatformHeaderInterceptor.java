package app.api;

import f5.a0_2;
import f5.r_2;
import f5.w_2;

import app.packages.RuntimeVersionInfo;

import u4.l_2;

public final class PlatformHeaderInterceptor implements r_2 {
    @Override
    public final a0_2 a(k5.f_2 chain) {
        w_2 request = chain.e;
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
            if (!l_2.d0(version)) {
                builder.b("h5Version", version);
            }
        }
        return chain.b(builder.a());
    }
}
