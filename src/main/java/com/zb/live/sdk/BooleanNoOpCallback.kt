/*
 * Boolean callback that ignores its argument and does nothing.
 */
package com.zb.live.sdk

internal object BooleanNoOpCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
