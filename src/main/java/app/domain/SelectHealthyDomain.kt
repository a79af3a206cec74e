/*
 * Returns the first host that answers a probe of a fixed asset path, as a bare origin without a
 * trailing slash, trying at most 32 distinct entries in order.
 */
package app.domain

import java.io.IOException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

internal class SelectHealthyDomain(
    private val hosts: List<String>,
    private val resolver: ProbeHttpClient,
) {
    suspend fun select(): String? {
        // toSet keeps first-seen order but only drops exact duplicates.
        for (host in hosts.toSet().take(32)) {
            val text = host.trim().trim('/').let {
                if (it.isBlank()) "" else if (it.startsWith("https://",true) || it.startsWith("http://",true)) it else "https://$it"
            }
            val url = text.toHttpUrlOrNull() ?: continue
            // Only bare origins pass; when probing is enabled, plain http is skipped too.
            if ((resolver.probeEnabled && !url.isHttps) || url.username.isNotEmpty() || url.password.isNotEmpty() || url.encodedPath != "/" || url.encodedQuery != null || url.fragment != null) continue
            val probeUrl=url.newBuilder().encodedPath("/admin-assets/2026-10-19/20261019_cc869633-0536-4a19-ad12-95170dcbdaae.txt").build()
            val ok = try {
                // Each host gets 1 s; a timeout or IOException counts as failure.
                withTimeoutOrNull(1_000) {
                    suspendCancellableCoroutine { cont ->
                        val call=resolver.probeClient.newCall(Request.Builder().url(probeUrl).method("GET",null).build())
                        cont.invokeOnCancellation(CallCancelHandler(call))
                        call.enqueue(HealthCheckCallback(cont))
                    }
                } == true
            } catch (_: IOException) { false }
            if (ok) return url.toString().trim('/')
        }
        return null
    }
}
