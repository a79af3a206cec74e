package com.zb.live.sdk

/**
 * Receives a result code, a message and a WalletBalance.
 */
fun interface WalletBalanceCallback {
    fun onResult(code: Int, message: String, balance: WalletBalance)
}
