/*
 * Retries fetching and saving chat credentials until they are stored, the IM state is terminal, or
 * the runtime generation changes. Each attempt runs under credentialMutex and rechecks the
 * generation before saving and before syncing, so a stale job skips both.
 */
package app.bridge

import app.chat.connection.ImManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal suspend fun SdkRuntime.runTokenRecoveryJob(
    generation: Long,
    runtime: SdkRuntime.ImRuntimeSession,
    im: ImManager,
) {
    var attempt = 0
    while (generation == runtimeGeneration.get()) {
        if (im.currentState().account == "terminal") {
            break
        }

        val saved = SdkRuntime.credentialMutex.withLock {
            val credentials = runtime.auth.fetchImToken() ?: return@withLock false
            if (generation != runtimeGeneration.get() || !credentials.exists) {
                return@withLock false
            }
            val persisted = runtime.tokenStore.saveChatCredentials(
                credentials.expireAt,
                credentials.appKey,
                credentials.userId,
                credentials.token,
            )
            if (persisted && generation == runtimeGeneration.get()) {
                syncConnection(generation, runtime.tokenStore, im)
                true
            } else {
                false
            }
        }
        // On success this generation is marked inactive; otherwise the loop waits
        // retryDelay(attempt) and retries.
        if (saved) {
            stateMachine.setActive(generation, false)
            break
        }

        delay(SdkRuntime.retryDelay(attempt))
        attempt += 1
    }
}
