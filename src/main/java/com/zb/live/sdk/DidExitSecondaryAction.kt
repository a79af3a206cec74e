/*
 * Forwards the finished secondary-exit notice by calling didExitSecondary on the given callback.
 */
package com.zb.live.sdk

internal object DidExitSecondaryAction : Function1<LiveContainerCallback, Unit> {
    override fun invoke(callback: LiveContainerCallback) {
        callback.didExitSecondary()
    }
}
