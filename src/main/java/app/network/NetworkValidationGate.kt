package app.network

import java.util.concurrent.CountDownLatch

/** Holds HTTP requests until the default network is validated (SdkRuntime.awaitNetworkValidation). */
class NetworkValidationGate(validated: Boolean) {
    data class State(val validated: Boolean, val latch: CountDownLatch)

    @Volatile var state = State(validated, CountDownLatch(if (validated) 0 else 1))

    /** Marks the network validated; true only when this call released the waiters. */
    @Synchronized
    fun resume(): Boolean {
        val current = state
        if (current.validated) return false
        state = State(true, current.latch)
        current.latch.countDown()
        return true
    }

    /** Stops gating: with no network listener nothing would ever release the waiters. */
    fun close() {
        resume()
    }
}
