package app.tour

import kotlinx.coroutines.delay

object Poller {
    /**
     * Calls [action] immediately, then up to [maxAttempts] - 1 more times with
     * [intervalMs] between calls. Returns the first new result for which
     * [predicate](previous, next) is true, or for which [predicate](next, next)
     * is false; otherwise the last result.
     */
    suspend fun <T : Any> pollUntil(
        maxAttempts: Int,
        intervalMs: Long,
        action: suspend () -> T,
        predicate: (previous: T, next: T) -> Boolean,
    ): T {
        var previous = action()
        // With maxAttempts of 1 or less this runs zero times and the first result is returned.
        repeat(maxAttempts - 1) {
            delay(intervalMs)
            val next = action()
            if (predicate(previous, next)) return next
            // A result for which predicate(next, next) is false also ends polling.
            if (!predicate(next, next)) return next
            previous = next
        }
        return previous
    }
}
