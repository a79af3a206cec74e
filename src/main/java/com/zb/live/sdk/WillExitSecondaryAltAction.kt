package com.zb.live.sdk

/**
 * Makes the same willExitSecondary call as WillExitSecondaryAction.
 */
internal object WillExitSecondaryAltAction : Function1<LiveContainerCallback, Unit> {
    override fun invoke(callback: LiveContainerCallback) {
        callback.willExitSecondary()
    }
}
