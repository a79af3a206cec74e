package app.domain

/** A time budget that started at construction (monotonic clock). */
class Deadline(timeoutMs: Long) {
    private val endNs = System.nanoTime() + timeoutMs * 1_000_000L

    fun remainingMs(): Long = ((endNs - System.nanoTime()) / 1_000_000L).coerceAtLeast(0L)

    /** A sub-budget of at most [ms], never past this deadline. */
    fun slice(ms: Long): Deadline = Deadline(minOf(ms, remainingMs()))
}
