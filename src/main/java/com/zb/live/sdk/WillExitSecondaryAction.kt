package com.zb.live.sdk

/**
 * Forwards the will-exit-secondary notice to the callback; keeps no state.
 */
internal object WillExitSecondaryAction : Function1<LiveContainerCallback, Unit> {
    override fun invoke(callback: LiveContainerCallback) {
        callback.willExitSecondary()
    }
}
