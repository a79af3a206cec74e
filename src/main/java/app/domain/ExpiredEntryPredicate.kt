/*
 * Matches entries whose stored time is at or before nowMs.
 */
package app.domain

class ExpiredEntryPredicate(private val nowMs: Long) : (MutableMap.MutableEntry<String, Long>) -> Boolean {
    override fun invoke(entry: MutableMap.MutableEntry<String, Long>): Boolean {
        return entry.value <= nowMs
    }
}
