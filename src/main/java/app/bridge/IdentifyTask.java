/*
 * Runs a deferred identify step for the shared metrics tracker. It acts only if the generation
 * captured at creation still equals SdkRuntime.runtimeGeneration. It then fills in the tracker's
 * user and app ids from the token store or config. When the config is debuggable, it also tracks a
 * smoke-test event that reports the current API base URL.
 */
package app.bridge;

import logging.AppLog;
import auth.TokenStore;
import com.zb.live.sdk.LiveConfig;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import live.metrics.MetricsTracker;

public final class IdentifyTask extends Lambda implements Function0 {
    public final LiveConfig config;
    public final long generation;
    public final TokenStore profile;

    public IdentifyTask(long generation, LiveConfig config, TokenStore profile) {
        super(0);
        this.generation = generation;
        this.config = config;
        this.profile = profile;
    }

    @Override
    public Object invoke() {
        // If the runtime generation has moved on since this task was created, the task does
        // nothing and just returns Unit.
        if (generation == SdkRuntime.runtimeGeneration.get()) {
            MetricsTracker metrics = SdkRuntime.metrics;
            String userId = profile.recoveredUserId;
            // A recovered user id that is null or blank, for example "  ", falls back to the host
            // uid from the config.
            if (userId == null || StringsKt.isBlank(userId)) {
                userId = config.getHostUid();
            }
            String appId = config.getAppId();
            // Blank or null ids leave the tracker's existing userId and appId unchanged instead of
            // clearing them.
            if (userId != null && !StringsKt.isBlank(userId)) {
                metrics.userId = userId;
            }
            if (appId != null && !StringsKt.isBlank(appId)) {
                metrics.appId = appId;
            }
            // This log line depends on the tracker's own config flag, while the smoke event below
            // depends on this task's config, so the two can differ.
            if (metrics.config.getDebuggable()) {
                AppLog.debug("Metrics", "identify user_id=" + metrics.userId + " merchant_id=" + metrics.appId);
            }

            if (config.getDebuggable()) {
                SdkRuntime.metrics.track(
                        "_sdk_smoke_test",
                        MapsKt.mapOf(
                                new Pair<>("mode", "builtin"),
                                new Pair<>("fileUpload", Boolean.TRUE),
                                new Pair<>("apiBase", SdkRuntime.domainRouter.current.baseUrl)));
            }
        }

        return Unit.INSTANCE;
    }
}
