/*
 * Sends JSON and multipart HTTP requests through OkHttp to an endpoint resolved for each request,
 * and turns `{code,data,message}` bodies into `JSONObject` results or `ApiException`. `request`
 * and `uploadFile` both resolve the endpoint with `currentEndpoint` and build the URL with
 * `buildUrl`. Both attach a bearer token, log through `AppLog` and pass the built `Request` to
 * `executeWithRetry`. `request` returns the whole body plus `_httpStatus`, while `uploadFile`
 * feeds that into `unwrapData`. `executeWithRetry` may replay a failed GET once on a different
 * origin. That replay is gated by `retryPredicate`, a time budget and the generation counter that
 * `bumpGeneration` advances.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.MultipartBody;

import config.AppConfig;
import kotlin.Unit;
import app.live.core.AppUtils;
import app.packages.RuntimeVersionInfo;
import logging.AppLog;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;

import kotlin.ranges.RangesKt;

import okio.ByteString;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * HTTP 客户端：统一封装
 *
 * 特性：
 * - 基于 OkHttp 实现
 * - 统一拼接 baseUrl/path 与 query
 * - 写请求自动带 JSON Body（无 Body 时发送空对象 {}）
 * - 自动附加 Authorization: Bearer <token>
 * - 提供 {code,data,message} 解包：
 *   - code==0 返回 data（对于 null/非对象值包裹为 {"value": ...}）
 *   - code!=0 抛出 ApiException
 * - 网络失败时可换端点重试一次（仅 GET）
 * - 指标日志：统一埋点（URL、耗时、success/error）
 */
public final class ApiClient {
    /**
     * 基础地址提供者（例：https://api.example.com）
     */
    public final Function0<String> baseUrlProvider;

    /**
     * Token 提供者（可空）
     */
    public final Function0<String> tokenProvider;

    /**
     * 401 统一处理回调（可空）
     */
    public final Function0<Unit> unauthorizedHandler;

    /**
     * 每次真正发起请求（发送到网络）前触发（可空）
     */
    public final Function0<Unit> requestHook;

    /**
     * 请求级端点解析器，返回本次请求使用的 endpoint（可空）。
     */
    public final Function0<ApiEndpoint> endpointProvider;

    /**
     * 请求失败准入判定：第一个参数为失败请求绑定的 endpoint，
     * 第二个参数为基于剩余超时预算的毫秒数。
     */
    public final Function2<ApiEndpoint, Long, Boolean> retryPredicate;

    /**
     * 失败上报回调（可空）。
     */
    public final Function3<ApiEndpoint, IOException, Long, Unit> retryFailureHandler;

    /**
     * OkHttp 客户端
     */
    public final OkHttpClient client;
    /**
     * Used only for the JSON bodies built in `request`; uploads send a multipart body instead.
     */
    public final MediaType jsonMediaType = MediaType.get("application/json; charset=utf-8");

    /** 传输通道代际：`bumpGeneration()` 自增后，旧代际的连接失败不再触发换主机重试。 */
    public final AtomicLong generation = new AtomicLong(0L);

    /** 长超时 client（共享主 client 的配置），读/写超时 90s、调用超时 120s；用于文件上传。 */
    public final OkHttpClient longTimeoutClient;

    /**
     * @param baseUrlProvider 基础地址提供者（例如 https://api.example.com）
     * @param tokenProvider   访问令牌提供者（可空）
     * @param defaultsMask    位标记：置位的参数按默认值处理（0x4 unauthorizedHandler、0x8 requestHook、
     *                        0x10 endpointProvider、0x20 retryPredicate、0x40 默认 OkHttp 客户端、0x80 retryFailureHandler）
     */
    public ApiClient(Function0<String> baseUrlProvider,
                     Function0<String> tokenProvider,
                     Function0<Unit> unauthorizedHandler,
                     Function0<Unit> requestHook,
                     Function0<ApiEndpoint> endpointProvider,
                     Function2<ApiEndpoint, Long, Boolean> retryPredicate,
                     Function3<ApiEndpoint, IOException, Long, Unit> retryFailureHandler,
                     int defaultsMask) {
        // A set bit throws away the caller's value and leaves the field null. A null handler,
        // hook, provider or predicate turns its feature off: no 401 handling, no hook, the
        // `baseUrlProvider` fallback, or no endpoint-switch retry. For example, mask 0x24 nulls
        // both `unauthorizedHandler` and `retryPredicate`.
        if ((defaultsMask & 4) != 0) {
            unauthorizedHandler = null;
        }
        if ((defaultsMask & 8) != 0) {
            requestHook = null;
        }
        if ((defaultsMask & 0x10) != 0) {
            endpointProvider = null;
        }
        if ((defaultsMask & 0x20) != 0) {
            retryPredicate = null;
        }
        // No client parameter exists, so the default client is built whatever bit 0x40 says.
        OkHttpClient httpClient;
        {
            OkHttpClient.Builder defaults = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            defaults.connectTimeout(15L, unit);
            defaults.readTimeout(30L, unit);
            defaults.writeTimeout(30L, unit);
            // The callTimeout(35s) here matches the 35s budget that executeWithRetry assumes when
            // the client's call timeout is not above 0.
            defaults.callTimeout(35L, unit);
            httpClient = defaults.build();
        }
        if ((defaultsMask & 0x80) != 0) {
            retryFailureHandler = null;
        }
        this.baseUrlProvider = baseUrlProvider;
        this.tokenProvider = tokenProvider;
        this.unauthorizedHandler = unauthorizedHandler;
        this.requestHook = requestHook;
        this.endpointProvider = endpointProvider;
        this.retryPredicate = retryPredicate;
        this.retryFailureHandler = retryFailureHandler;
        // 基于 httpClient 派生：追加应用层与网络层拦截器，并设置事件监听工厂。
        OkHttpClient.Builder builder = httpClient.newBuilder();
        // The interceptors and the listener factory go on this derived client so that
        // `longTimeoutClient`, built from it below, inherits them as well.
        builder.addInterceptor(new PlatformHeaderInterceptor());
        builder.addNetworkInterceptor(new HeaderLogInterceptor());
        builder.eventListenerFactory(new FailureEventListenerFactory());
        this.client = builder.build();
        // 基于主 client 派生，放宽读/写与调用超时；不影响短请求共用的 this.client。
        OkHttpClient.Builder longBuilder = this.client.newBuilder();
        TimeUnit unit = TimeUnit.SECONDS;
        longBuilder.readTimeout(90L, unit);
        longBuilder.writeTimeout(90L, unit);
        longBuilder.callTimeout(120L, unit);
        // `newBuilder` shares the dispatcher and connection pool with `client`, so the `cancelAll`
        // and `evictAll` in `bumpGeneration` also reach uploads in flight.
        this.longTimeoutClient = longBuilder.build();
    }

    /**
     * 上传文件（multipart/form-data），固定字段：
     * - file: 二进制文件，文件名为 file.name，content-type 为 contentType
     * - purpose: 字符串（作为 form 字段，非空白时才附加）
     *
     * @param file        待上传文件
     * @param purpose     业务用途（可空）
     * @param contentType 文件的 Content-Type（例如 image/png、audio/wav、application/pdf 等）
     * @return 解包后的 data
     */
    public JSONObject uploadFile(File file, String purpose, String contentType, RuntimeVersionInfo runtimeInfo) {
        // Any `Throwable`, including the checked `IOException` from `executeWithRetry`, leaves
        // through `rethrow` with its original type, without a throws clause.
        try {
            // 触发请求钩子
            if (requestHook != null) requestHook.invoke();

            // 解析当前端点
            ApiEndpoint endpoint = currentEndpoint();
            String path = "/files/upload";
            String url = buildUrl(endpoint.baseUrl, path, null);

            // 构建 multipart 请求体
            String boundary = UUID.randomUUID().toString();
            MediaType formType = MultipartBody.FORM;
            ArrayList<MultipartBody.Part> parts = new ArrayList<>();
            if (!Intrinsics.areEqual(formType.type(), "multipart")) {
                throw new IllegalArgumentException("multipart != " + formType);
            }
            // The file part reads from disk when the body is written. `MediaType.get` throws
            // `IllegalArgumentException` for a malformed `contentType` before any network
            // activity.
            parts.add(MultipartBody.Part.Companion.createFormData("file", file.getName(),
                    RequestBody.Companion.create(file, MediaType.get(contentType))));
            // A null or blank purpose adds no part; otherwise it is a plain form field with no
            // filename and no media type.
            if (purpose != null && !StringsKt.isBlank(purpose)) {
                parts.add(MultipartBody.Part.Companion.createFormData("purpose", null, RequestBody.Companion.create(purpose, null)));
            }
            if (parts.isEmpty()) {
                throw new IllegalStateException("Multipart body must have at least one part.");
            }
            MultipartBody.Builder mb = new MultipartBody.Builder(boundary).setType(formType);
            for (MultipartBody.Part part : parts) mb.addPart(part);
            MultipartBody multipart = mb.build();

            // 组 Request
            Request.Builder rb = new Request.Builder();
            rb.url(url);
            rb.method("POST", multipart);
            // Interceptors on the client can read `runtimeInfo` from the request by its class.
            rb.tag(RuntimeVersionInfo.class, runtimeInfo);
            // Unlike `request`, there is no `needAuth` switch: the default `tokenProvider` is
            // always asked, and a null or blank token sends no `Authorization` header.
            String token = tokenProvider.invoke();
            if (token != null && !StringsKt.isBlank(token)) rb.header("Authorization", "Bearer " + token);

            // The log gets file metadata rather than the bytes; a null purpose is logged as an
            // empty string.
            JSONObject meta = new JSONObject();
            meta.put("purpose", purpose == null ? "" : purpose);
            meta.put("file_name", file.getName());
            meta.put("size", file.length());
            meta.put("content_type", contentType);
            AppLog.logRequest("POST", url, null, meta);
            // The elapsed times in the logs below cover execution plus reading the body.
            long start = System.currentTimeMillis();
            try {
                // 使用长超时 client 执行上传；换端点重试仅对 GET 生效。
                Response resp = executeWithRetry(longTimeoutClient, rb.build(), endpoint, true, null);
                // Holds the throwable so that `closeFinally` can attach a close error to it as
                // suppressed instead of replacing it.
                Throwable failure = null;
                // `canRetry` is true here, but `executeWithRetry` still calls `retryPredicate` for
                // a retryable failure before its GET check. So a failed upload can consult the
                // predicate, yet it is never resent.
                try {
                    String bodyText;
                    ResponseBody responseBody = resp.body();
                    if (responseBody != null) {
                        // `string()` reads and decodes the whole body in one go; the body cannot
                        // be read a second time.
                        bodyText = responseBody.string();
                    } else {
                        bodyText = null;
                    }
                    if (bodyText == null) bodyText = "";
                    long elapsed = System.currentTimeMillis() - start;
                    // A blank body fails even on a 2xx response, and the HTTP status is used as
                    // both the code and the status of the `ApiException`.
                    if (StringsKt.isBlank(bodyText)) {
                        AppLog.logFailure(resp.code(), "POST", url, "empty body", null, elapsed);
                        throw new ApiException(resp.code(), resp.code(), "empty body");
                    }
                    JSONObject json;
                    try {
                        // Non-object JSON, such as a top-level array, also fails here as invalid
                        // JSON.
                        json = new JSONObject(bodyText);
                    } catch (Exception ex) {
                        AppLog.logFailure(resp.code(), "POST", url, "invalid json", bodyText, elapsed);
                        throw new ApiException(resp.code(), resp.code(), "invalid json");
                    }
                    // A body without "code" counts as success only when resp.isSuccessful() is true;
                    // otherwise the HTTP status becomes the code, e.g. 404 with no code gives code
                    // 404.
                    int code = json.optInt("code", resp.isSuccessful() ? 0 : resp.code());
                    if (code != 0) {
                        AppLog.logFailure(resp.code(), "POST", url, json.optString("message", "request failed"), json, elapsed);
                        // 保留 HTTP 状态，交给解包方法抛出 ApiException
                        JSONObject withStatus = json.put("_httpStatus", resp.code()).put("code", code);
                        return unwrapData(withStatus);
                    }
                    AppLog.logSuccess(resp.code(), "POST", url, json, elapsed);
                    // On success `unwrapData` returns the data object, `{}` for missing or null
                    // data, or `{"value": ...}` for any other value.
                    JSONObject withStatus = json.put("_httpStatus", resp.code());
                    return unwrapData(withStatus);
                } catch (Throwable e) {
                    failure = e;
                    throw e;
                } finally {
                    // The response is closed on both the return path and the throw path.
                    kotlin.io.CloseableKt.closeFinally(resp, failure);
                }
            } catch (ApiException e) {
                throw e;
            } catch (Exception e) {
                long elapsed = System.currentTimeMillis() - start;
                AppLog.logFailure(null, "POST", url, e.getMessage(), null, elapsed);
                throw e;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * 统一请求实现（支持 GET/POST/PUT/PATCH/DELETE），返回带 _httpStatus 的完整响应 JSON（不解包 data）。
     */
    public JSONObject request(String method,
                              String path,
                              JSONObject query,
                              JSONObject body,
                              boolean needAuth,
                              boolean forceNoRetry,
                              RuntimeVersionInfo runtimeInfo,
                              // 本次请求的 bearer 覆盖位：null=用默认 tokenProvider；非 null=用它提供的 token。仅 needAuth=true 时生效。
                              Function0<String> tokenOverride,
                              HttpCall httpCall) {
        try {
            // The cancel flag is read under the handle's own lock, before the hook runs or the
            // network is touched. This `IOException` is thrown outside the logging try, so it is
            // not logged.
            if (httpCall != null) {
                synchronized (httpCall) {
                    if (httpCall.cancelled) throw new IOException("request cancelled");
                }
            }
            if (requestHook != null) requestHook.invoke();
            ApiEndpoint endpoint = currentEndpoint();
            String url = buildUrl(endpoint.baseUrl, path, query);
            Request.Builder rb = new Request.Builder();
            rb.url(url);
            rb.tag(RuntimeVersionInfo.class, runtimeInfo);
            if (needAuth) {
                // The token is only looked up when `needAuth` is true. `tokenOverride` replaces
                // `tokenProvider` for this call alone, and a null or blank token sends no header.
                Function0<String> tokenSource = (tokenOverride != null) ? tokenOverride : tokenProvider;
                String token = tokenSource.invoke();
                if (token != null && !StringsKt.isBlank(token)) rb.header("Authorization", "Bearer " + token);
            }

            // `Locale.ROOT` keeps locale-specific case rules from changing the method name, so
            // `get` always matches `GET`.
            String httpMethod = method.toUpperCase(Locale.ROOT);
            // `forceNoRetry` turns off both the endpoint-switch retry and the 401 handling below.
            boolean canRetry = !forceNoRetry;
            switch (httpMethod) {
                case "GET":
                    rb.method("GET", null);
                    break;
                case "POST":
                case "PUT":
                case "PATCH": {
                    // Write methods always send a JSON body; a null body becomes the text `{}`.
                    JSONObject jsonBody = body == null ? new JSONObject() : body;
                    String bodyJson = jsonBody.toString();
                    rb.method(httpMethod, RequestBody.Companion.create(bodyJson, jsonMediaType));
                    break;
                }
                case "DELETE": {
                    // DELETE 允许可选 body
                    if (body != null && body.length() > 0) {
                        String bodyJson = body.toString();
                        rb.method("DELETE", RequestBody.Companion.create(bodyJson, jsonMediaType));
                    } else {
                        rb.method("DELETE", null);
                    }
                    break;
                }
                default:
                    // This throw happens after the hook and endpoint resolution have run, but
                    // before any logging or network call.
                    throw new IllegalStateException("unsupported method " + method);
            }

            JSONObject reqMeta = (body == null ? null : body);
            AppLog.logRequest(httpMethod, url, query, reqMeta);
            long start = System.currentTimeMillis();
            try {
                // Uses the short-timeout `client`, so the retry budget is its 35-second call
                // timeout.
                Response resp = executeWithRetry(client, rb.build(), endpoint, canRetry, httpCall);
                Throwable failure = null;
                try {
                    String bodyText;
                    ResponseBody responseBody = resp.body();
                    if (responseBody != null) {
                        bodyText = responseBody.string();
                    } else {
                        bodyText = null;
                    }
                    if (bodyText == null) bodyText = "";
                    long elapsed = System.currentTimeMillis() - start;
                    // The body has already been read at this point. All four conditions must hold,
                    // so a call without auth, or a resend already marked `forceNoRetry`, treats
                    // 401 like any other status.
                    if (resp.code() == 401 && needAuth && !forceNoRetry && unauthorizedHandler != null) {
                        AppLog.logFailure(401, httpMethod, url, "unauthorized", bodyText, elapsed);
                        unauthorizedHandler.invoke();
                        // 处理 401 后以默认 token 重发一次，且不再触发 401 处理
                        return callWithDefaults(this, method, path, query, body, needAuth, true, runtimeInfo, httpCall, 0x80);
                    }
                    if (StringsKt.isBlank(bodyText)) {
                        AppLog.logFailure(resp.code(), httpMethod, url, "empty body", null, elapsed);
                        throw new ApiException(resp.code(), resp.code(), "empty body");
                    }
                    JSONObject json;
                    try {
                        json = new JSONObject(bodyText);
                    } catch (Exception ex) {
                        AppLog.logFailure(resp.code(), httpMethod, url, "invalid json", bodyText, elapsed);
                        throw new ApiException(resp.code(), resp.code(), "invalid json");
                    }
                    // A missing `code` gives 0 on a 2xx response and the HTTP status otherwise.
                    // For example, HTTP 500 with `{"error":"x"}` gives code 500.
                    int code = json.optInt("code", resp.isSuccessful() ? 0 : resp.code());
                    if (code != 0) {
                        AppLog.logFailure(resp.code(), httpMethod, url, json.optString("message", "request failed"), json, elapsed);
                    } else {
                        AppLog.logSuccess(resp.code(), httpMethod, url, json, elapsed);
                    }
                    // A non-zero code is logged but not thrown; callers get the full body and can
                    // pass it to `unwrapData` to turn it into an `ApiException`.
                    JSONObject withStatus = json.put("_httpStatus", resp.code());
                    return withStatus;
                } catch (Throwable e) {
                    failure = e;
                    throw e;
                } finally {
                    kotlin.io.CloseableKt.closeFinally(resp, failure);
                }
            } catch (ApiException e) {
                throw e;
            } catch (Exception e) {
                long elapsed = System.currentTimeMillis() - start;
                AppLog.logFailure(null, httpMethod, url, e.getMessage(), null, elapsed);
                throw e;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /** 获取当前 endpoint；未提供时以 baseUrlProvider 构造。 */
    public ApiEndpoint currentEndpoint() {
        // A provider that returns null falls back to `baseUrlProvider`, and that fallback endpoint
        // has generation and `networkEpoch` 0. `executeWithRetry` calls this again to pick the
        // switch target, so the provider may return a different endpoint there.
        ApiEndpoint endpoint = endpointProvider != null ? endpointProvider.invoke() : null;
        if (endpoint == null) endpoint = new ApiEndpoint(baseUrlProvider.invoke());
        return endpoint;
    }

    /**
     * 统一执行与换端点补偿重试。
     */
    public Response executeWithRetry(OkHttpClient baseClient, Request req, ApiEndpoint endpoint, boolean canRetry, HttpCall httpCall) throws IOException {
        // The generation is captured before execution. A `bumpGeneration` during the call makes
        // the checks below refuse any retry.
        long callGeneration = generation.get();
        long t0 = System.nanoTime();
        // Each attempt gets its own `CallFailureHandler` and `ChannelManager`, tagged on the
        // request under `ChannelManager.class`. After a failure, `ctx.state` is passed to
        // `AppUtils.isRetryableError`.
        CallFailureHandler failureHandler = new CallFailureHandler(callGeneration, this, endpoint, t0);
        ChannelManager ctx = new ChannelManager(failureHandler);
        Request.Builder tagged = req.newBuilder();
        tagged.tag(ChannelManager.class, ctx);
        Call call = baseClient.newCall(tagged.build());
        // The call is handed to `httpCall` before it runs; the switch call below is handed over
        // the same way.
        if (httpCall != null) httpCall.attach(call);
        long budgetStart = System.nanoTime();
        // 客户端未设置调用超时（<=0）时按 35s 计算重试预算
        long configuredTimeoutMs = baseClient.callTimeoutMillis();
        // The budget is 35000 ms for `client` and 120000 ms for `longTimeoutClient`.
        long timeoutMs = configuredTimeoutMs > 0L ? configuredTimeoutMs : 35000L;
        try {
            // 首跳立即发出；非 2xx 不按网络失败重试，交给调用方处理。
            return call.execute();
        } catch (IOException first) {
            // Every refusal below rethrows `first`, so the caller sees the original failure, not a
            // retry error.
            if (!canRetry || retryPredicate == null) throw first;
            if (!AppUtils.isRetryableError(first, ctx.state, call.isCanceled())) throw first;
            if (callGeneration != generation.get() || Thread.currentThread().isInterrupted()) throw first;
            // 由 retryPredicate 判定是否允许换端点重试；判定自身抛出 IOException 时按原异常失败。
            boolean allowed;
            try {
                // The predicate gets the remaining budget capped at 8000 ms. For example, `client`
                // with 30000 ms spent passes 5000. `longTimeoutClient` with 1000 ms spent has
                // 119000 left and passes 8000.
                allowed = retryPredicate.invoke(endpoint,
                        RangesKt.coerceAtMost(timeoutMs - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - budgetStart), 8000L))
                        .booleanValue();
            } catch (Exception e) {
                // An `IOException` from the predicate is replaced by the original failure; other
                // exceptions propagate as they are.
                if (e instanceof IOException) throw first;
                throw e;
            }
            if (!allowed) throw first;

            // endpoint 切换重试仅限安全读方法。
            if (!"GET".equals(req.method())) throw first;
            // Generation and cancellation are checked again after the predicate returns, since a
            // bump or cancel may have happened while it ran.
            if (callGeneration != generation.get()) throw first;
            if (call.isCanceled() || Thread.currentThread().isInterrupted()) throw first;
            // 第二跳取当前 endpoint；与原端点同源时不重试。
            ApiEndpoint switchEndpoint = currentEndpoint();
            if (StringsKt.isBlank(switchEndpoint.baseUrl) || Intrinsics.areEqual(switchEndpoint.origin(), endpoint.origin()))
                throw first;
            // Measured from the same `budgetStart` as the first attempt, so both attempts share
            // one budget.
            long remainingSwitchMs = timeoutMs - TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - budgetStart);
            if (remainingSwitchMs <= 0) throw first;
            HttpUrl switchBase = HttpUrl.get(switchEndpoint.baseUrl);
            // 保留原请求的路径与查询，仅替换 scheme/host/port
            HttpUrl.Builder urlBuilder = req.url().newBuilder();
            urlBuilder.scheme(switchBase.scheme());
            urlBuilder.host(switchBase.host());
            urlBuilder.port(switchBase.port());
            HttpUrl switchUrl = urlBuilder.build();
            Request.Builder switchReq = req.newBuilder();
            switchReq.url(switchUrl);
            long switchT0 = System.nanoTime();
            CallFailureHandler switchFailureHandler = new CallFailureHandler(callGeneration, this, switchEndpoint, switchT0);
            ChannelManager switchCtx = new ChannelManager(switchFailureHandler);
            switchReq.tag(ChannelManager.class, switchCtx);
            Call switchCall = baseClient.newCall(switchReq.build());
            if (httpCall != null) httpCall.attach(switchCall);
            // This overrides the client's call timeout for this call alone; for example, a 35000
            // ms budget with 12000 ms spent leaves 23000 ms.
            switchCall.timeout().timeout(remainingSwitchMs, TimeUnit.MILLISECONDS);
            // A failure of this second call propagates as its own exception, not as `first`.
            return switchCall.execute();
        }
    }

    /** 代际自增，使旧代际的失败不再触发换端点重试，并释放主 client 的传输通道。 */
    public void bumpGeneration() {
        // Incrementing before cancelling means failures caused by the cancel already see a newer
        // generation and do not retry. `cancelAll` reaches queued and running calls on the
        // dispatcher shared with `longTimeoutClient`, and `evictAll` closes idle pooled
        // connections.
        generation.incrementAndGet();
        OkHttpClient httpClient = client;
        httpClient.dispatcher().cancelAll();
        httpClient.connectionPool().evictAll();
    }

    /**
     * 将 gateway 的 {@code {code,data,message}} 解包：code==0 返回 data（对非对象包裹为 {"value": data}）；
     * code!=0 抛 {@link ApiException}，携带 code、HTTP 状态与 message。
     */
    public static JSONObject unwrapData(JSONObject response) {
        try {
            // Without `_httpStatus` the status is 0, which counts as success when `code` is also
            // missing.
            int httpStatus = response.optInt("_httpStatus", 0);
            // A body without "code" fails with its HTTP status unless that is 2xx, as request()
            // logs it.
            int code = response.optInt("code", httpStatus == 0 || httpStatus / 100 == 2 ? 0 : httpStatus);
            if (code != 0) {
                String msg = response.optString("message", "request failed");
                throw new ApiException(code, httpStatus, msg);
            }
            // For example, `data` `[1,2]` gives `{"value":[1,2]}`, and a missing or null `data`
            // gives `{}`. An object `data` is returned as the same instance held in `response`.
            Object data = response.opt("data");
            if (data instanceof JSONObject) return (JSONObject) data;
            if (data == null || JSONObject.NULL.equals(data)) return new JSONObject();
            return new JSONObject().put("value", data);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * 拼接 baseUrl 与 path（去掉两侧多余的 /），并把 query 中非空的值追加为查询参数。
     */
    public static String buildUrl(String baseUrl, String path, JSONObject query) {
        String url = StringsKt.trimEnd(baseUrl, new char[]{'/'}) + "/" + StringsKt.trimStart(path, new char[]{'/'});
        if (query != null && query.length() != 0) {
            // Only reached when the query is non-empty; `HttpUrl.get` then throws
            // `IllegalArgumentException` for an invalid URL, while a query-less URL is returned
            // unchecked.
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
            Iterator<String> keys = query.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = query.opt(key);
                // Keys whose value is absent or JSON null add no parameter.
                if (value == null || Intrinsics.areEqual(value, JSONObject.NULL)) {
                    continue;
                }
                // The value is encoded as its `toString()` text, so `true` becomes `true` and a
                // nested object becomes its JSON text.
                builder.addQueryParameter(key, value.toString());
            }
            url = builder.build().toString();
        }
        return url;
    }

    /**
     * 带默认参数调用 {@link #request}：defaultsMask 置位的参数取默认值
     * （0x4 query、0x8 body、0x10 needAuth=true、0x20 forceNoRetry=false、0x40 runtimeInfo、0x100 httpCall），
     * tokenOverride 始终为默认值 null。
     */
    public static JSONObject callWithDefaults(ApiClient client, String method, String path, JSONObject query,
                                              JSONObject body, boolean needAuth, boolean forceNoRetry,
                                              RuntimeVersionInfo runtimeInfo, HttpCall httpCall, int defaultsMask) {
        // Bits outside those listed, such as 0x80, are ignored. For example, mask 0x0C sends null
        // query and body but keeps the other arguments as given.
        return client.request(method, path,
                (defaultsMask & 4) != 0 ? null : query,
                (defaultsMask & 8) != 0 ? null : body,
                (defaultsMask & 0x10) != 0 ? true : needAuth,
                (defaultsMask & 0x20) != 0 ? false : forceNoRetry,
                (defaultsMask & 0x40) != 0 ? null : runtimeInfo,
                null,
                (defaultsMask & 0x100) != 0 ? null : httpCall);
    }

    /** 原样抛出受检异常而无需在签名中声明。 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown unchanged. The method
        // never returns, and its `RuntimeException` return type only lets callers write `throw
        // rethrow(e)`.
        throw (T) thrown;
    }
}
