/*
 * Posts a JSON failure report for a domain to the pool's report endpoint. The report carries the
 * configured product and province codes, the failing base URL, the error type and the latency. The
 * work runs inside client.attempt and is skipped once the client is closed.
 */
package app.domain

import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

internal class ReportFailureContinuation(
    private val client: DomainPoolClient,
    private val baseUrl: String,
    private val errorType: String,
    private val latencyMs: Long,
    private val url: HttpUrl,
) {

    suspend operator fun invoke() {
        client.attempt {
            // The check runs inside the attempt, so a close that happens before it runs skips the
            // report.
            if (client.closed) return@attempt null
            val json = JSONObject()
                .put("product_code", client.config.productCode)
                .put("province_code", client.config.provinceCode)
                .put("base_url", baseUrl)
                .put("error_type", errorType)
                .put("latency_ms", latencyMs.coerceAtLeast(0))
            val request = Request.Builder()
                .url(url.resolve("/v1/domains/report")!!)
                .header("X-Api-Key", client.config.apiKey)
                .post(json.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()
            client.fetch(request, false)
        }
    }
}
