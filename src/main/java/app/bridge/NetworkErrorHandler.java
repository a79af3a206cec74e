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
    public NetworkErrorHandler(int i, Object o1, Class c, String s, String s1, int i1) {
        super(i, o1, c, s, s1, i1);
    }

    @Override
    public final Object invoke(Object o1, Object o2, Object o3) {
        ApiEndpoint apiEndpoint = (ApiEndpoint) o1;
        IOException iOException = (IOException) o2;
        long j = ((Number) o3).longValue();
        Intrinsics.checkNotNullParameter(apiEndpoint, "p0");
        Intrinsics.checkNotNullParameter(iOException, "p1");
        DomainRouter domainRouter = (DomainRouter) this.receiver;
        domainRouter.getClass();
        // Failures are ignored once the router is disposed, when the endpoint belongs to an older
        // network epoch, or while reporting is switched off.
        if (!domainRouter.closed && apiEndpoint.networkEpoch == domainRouter.generation.get() && domainRouter.reportingEnabled.invoke().booleanValue()) {
            // Reporting also needs a live scope, a cached domain list and an open pool client with
            // a non-empty pool id. Without any of these, nothing is sent.
            CoroutineScope coroutineScope = domainRouter.scope;
            if (coroutineScope != null) {
                ClientDomainsResponse clientDomainsResponseG = domainRouter.domainStore == null ? null : domainRouter.domainStore.getDomains();
                if (clientDomainsResponseG != null) {
                    DomainPoolClient domainPoolClient = domainRouter.poolClient;
                    if (domainPoolClient != null && !domainPoolClient.closed && domainPoolClient.config.productCode.length() != 0) {
                        String str;
                        // Timeouts are reported as timeout. Host, connect and route failures, or
                        // anything AppUtils classes as a network failure, are reported as
                        // unreachable. Any other IOException is dropped.
                        if (iOException instanceof SocketTimeoutException) {
                            str = "timeout";
                        } else {
                            if (!(iOException instanceof UnknownHostException) && !(iOException instanceof ConnectException) && !(iOException instanceof NoRouteToHostException) && !AppUtils.isRetryableError(iOException, false, false)) {
                                return Unit.INSTANCE;
                            }
                            str = "unreachable";
                        }
                        // Find the configured domain whose host matches the failed endpoint
                        Iterator<ClientDomainItem> iterator = clientDomainsResponseG.domains.iterator();
                        ClientDomainItem first = null;
                        while (iterator.hasNext()) {
                            ClientDomainItem clientDomainItem = iterator.next();
                            okhttp3.HttpUrl qVarResolveHost = domainPoolClient.resolveHost(clientDomainItem.baseUrl);
                            String host;
                            String url;
                            // A domain whose base URL does not resolve gets a null host and never
                            // matches.
                            if (qVarResolveHost != null && (url = qVarResolveHost.toString()) != null) {
                                host = kotlin.text.StringsKt.trimEnd(url, new char[]{'/'});
                            } else {
                                host = null;
                            }
                            if (Intrinsics.areEqual(host, apiEndpoint.origin())) {
                                first = clientDomainItem;
                                break;
                            }
                        }
                        // Nothing is reported without a matching domain, a resolvable pool API
                        // origin and a report URL on that domain.
                        if (first != null) {
                            String str2 = clientDomainsResponseG.poolApiOrigin;
                            if (str2 != null) {
                                okhttp3.HttpUrl qVarResolveHost2 = domainPoolClient.resolveHost(str2);
                                if (qVarResolveHost2 != null) {
                                    String str3 = first.reportBaseUrl;
                                    if (str3 != null) {
                                        // Report each domain at most once per window, and at most 3 at a time
                                        synchronized (domainPoolClient.cache) {
                                            // Entries the predicate judges stale against the
                                            // current clock are pruned before the duplicate and
                                            // size checks.
                                            long jLongValue = domainPoolClient.nowMs.invoke().longValue();
                                            kotlin.collections.CollectionsKt.removeAll(domainPoolClient.cache.entrySet(), new StaleEntryPredicate(jLongValue));
                                            if (domainPoolClient.cache.containsKey(str3) || domainPoolClient.cache.size() >= 3) {
                                                return Unit.INSTANCE;
                                            }
                                            domainPoolClient.cache.put(str3, Long.valueOf(jLongValue));
                                        }
                                        // Launched after the lock is released. The URL is already
                                        // reserved in the cache, so a concurrent failure for the
                                        // same URL stops at the check above.
                                        final String reportUrl = str3, errorType = str;
                                        final long latencyMs = j;
                                        kotlinx.coroutines.BuildersKt.launch(coroutineScope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (scope, cont) -> new ReportFailureContinuation(domainPoolClient, reportUrl, errorType, latencyMs, qVarResolveHost2).invoke(cont));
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
