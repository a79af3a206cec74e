/*
 * Adapts a Boolean callback into a no-argument one that always passes true.
 */
package com.zb.live.sdk

internal class TrueCallbackAdapter(
    private val callback: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        callback(true)
    }
}
