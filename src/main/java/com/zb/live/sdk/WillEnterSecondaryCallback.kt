/*
 * Calls willEnterSecondary on whichever LiveContainerCallback it is given.
 */
package com.zb.live.sdk

internal object WillEnterSecondaryCallback : (LiveContainerCallback) -> Unit {
    override fun invoke(callback: LiveContainerCallback) {
        callback.willEnterSecondary()
    }
}
