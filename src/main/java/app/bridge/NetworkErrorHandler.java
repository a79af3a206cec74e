/*
 * Bound as a function reference to a DomainRouter, it decides whether an I/O failure against an
 * endpoint should be reported to the domain pool and, if so, launches a ReportFailureContinuation
 * on the router's coroutine scope. A chain of gates comes first: the router is open, the
 * endpoint's networkEpoch matches the router generation, reporting is enabled, and a scope, a
 * domain list, an open pool client and a non-empty productCode are all present. It then classifies
 * the error, finds the configured domain whose resolved base URL equals the endpoint origin, and
 * rate-limits through the pool client's shared cache before reporting. Every path returns Unit,
 * and the report itself is fire-and-forget.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import app.api.ApiEndpoint;
import config.AppConfig;
import app.domain.ClientDomainItem;
import app.domain.ClientDomainsResponse;
import app.domain.DomainPoolClient;
import app.domain.DomainRouter;
import app.domain.ReportFailureContinuation;
import app.domain.StaleEntryPredicate;
import app.live.core.AppUtils;
import kotlin.jvm.functions.Function3;
import kotlinx.coroutines.CoroutineScope;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Iterator;

public final class NetworkErrorHandler extends kotlin.jvm.internal.FunctionReferenceImpl implements Function3 {
    public NetworkErrorHandler(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object endpointArg, Object errorArg, Object latencyArg) {
        ApiEndpoint apiEndpoint = (ApiEndpoint) endpointArg;
        IOException error = (IOException) errorArg;
        long latency = ((Number) latencyArg).longValue();
        Intrinsics.checkNotNullParameter(apiEndpoint, "p0");
        Intrinsics.checkNotNullParameter(error, "p1");
        // The receiver is the DomainRouter this reference was bound to, and every state check
        // below reads its fields.
        DomainRouter domainRouter = (DomainRouter) this.receiver;
        domainRouter.getClass();
        // Comparing networkEpoch with the router's generation drops failures from requests issued
        // under an earlier generation, so errors from before a switch are not reported.
        if (!domainRouter.closed && apiEndpoint.networkEpoch == domainRouter.generation.get() && domainRouter.reportingEnabled.invoke().booleanValue()) {
            CoroutineScope coroutineScope = domainRouter.scope;
            if (coroutineScope != null) {
                ClientDomainsResponse domainsResponse = domainRouter.domainStore == null ? null : domainRouter.domainStore.getDomains();
                if (domainsResponse != null) {
                    DomainPoolClient domainPoolClient = domainRouter.poolClient;
                    // A pool client that is closed or has an empty productCode suppresses
                    // reporting.
                    if (domainPoolClient != null && !domainPoolClient.closed && domainPoolClient.config.productCode.length() != 0) {
                        String errorKind;
                        // Timeouts are reported as "timeout". Unknown host, refused connection, no
                        // route, or any error that AppUtils.isRetryableError accepts become
                        // "unreachable". Every other IOException returns without reporting.
                        if (error instanceof SocketTimeoutException) {
                            errorKind = "timeout";
                        } else {
                            if (!(error instanceof UnknownHostException) && !(error instanceof ConnectException) && !(error instanceof NoRouteToHostException) && !AppUtils.isRetryableError(error, false, false)) {
                                return Unit.INSTANCE;
                            }
                            errorKind = "unreachable";
                        }
                        // Find the configured domain whose host matches the failed endpoint
                        Iterator<ClientDomainItem> iterator = domainsResponse.domains.iterator();
                        ClientDomainItem first = null;
                        while (iterator.hasNext()) {
                            ClientDomainItem clientDomainItem = iterator.next();
                            // Each domain's baseUrl is resolved through the pool client and its
                            // trailing '/' characters are trimmed so it can compare equal to the
                            // origin string. For example, a resolved URL ending in "//" loses both
                            // slashes.
                            okhttp3.HttpUrl resolvedUrl = domainPoolClient.resolveHost(clientDomainItem.baseUrl);
                            String host;
                            String url;
                            // An unresolvable baseUrl gives a null host, so that domain is skipped
                            // unless the origin is null too.
                            if (resolvedUrl != null && (url = resolvedUrl.toString()) != null) {
                                host = kotlin.text.StringsKt.trimEnd(url, new char[]{'/'});
                            } else {
                                host = null;
                            }
                            if (Intrinsics.areEqual(host, apiEndpoint.origin())) {
                                first = clientDomainItem;
                                break;
                            }
                        }
                        // Reporting needs three things: a matched domain, a resolvable
                        // poolApiOrigin, and a reportBaseUrl on the matched domain. Missing any
                        // one drops the report silently.
                        if (first != null) {
                            String poolApiOrigin = domainsResponse.poolApiOrigin;
                            if (poolApiOrigin != null) {
                                okhttp3.HttpUrl poolApiUrl = domainPoolClient.resolveHost(poolApiOrigin);
                                if (poolApiUrl != null) {
                                    String reportBaseUrl = first.reportBaseUrl;
                                    if (reportBaseUrl != null) {
                                        // Report each domain at most once per window, and at most 3 at a time
                                        synchronized (domainPoolClient.cache) {
                                            long now = domainPoolClient.nowMs.invoke().longValue();
                                            // Entries that StaleEntryPredicate flags for the
                                            // current time are removed first, so they no longer
                                            // count toward the limit of 3 or block a repeat.
                                            kotlin.collections.CollectionsKt.removeAll(domainPoolClient.cache.entrySet(), new StaleEntryPredicate(now));
                                            // For example, with two live entries for other URLs,
                                            // this reportBaseUrl is recorded and reported. With
                                            // three entries, or if this URL is already present,
                                            // the method returns.
                                            if (domainPoolClient.cache.containsKey(reportBaseUrl) || domainPoolClient.cache.size() >= 3) {
                                                return Unit.INSTANCE;
                                            }
                                            // The entry is stored before the launch, so a second
                                            // failure racing in sees it even while the first
                                            // report is still running.
                                            domainPoolClient.cache.put(reportBaseUrl, Long.valueOf(now));
                                        }
                                        // Copies into final locals so the launched lambda can
                                        // capture them.
                                        final String reportUrl = reportBaseUrl, errorType = errorKind;
                                        final long latencyMs = latency;
                                        // launch returns at once. The report runs on the router's
                                        // scope, and its outcome is not observed here.
                                        kotlinx.coroutines.BuildersKt.launch(coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new ReportFailureContinuation(domainPoolClient, reportUrl, errorType, latencyMs, poolApiUrl).invoke(cont));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return Unit.INSTANCE;
    }
}
