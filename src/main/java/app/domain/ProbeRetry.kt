/*
 * A callable that retries the router's probe for a fixed generation and deadline.
 */
package app.domain

class ProbeRetry(
    private val router: DomainRouter,
    private val generation: Long,
    private val deadline: Deadline,
) {
    suspend operator fun invoke(): Boolean {
        return router.retryProbe(generation, deadline)
    }
}
