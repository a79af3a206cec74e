package com.zb.live.sdk

import org.json.JSONObject

data class WalletBalance(
    val diamond: Long,
    val diamondDebt: Long,
) {
    companion object {
        /**
         * Reads a wallet-balance field as a long. Accepts a [Number] or a string that
         * parses as a long after trimming; anything else is rejected.
         */
        fun readLongField(field: String, obj: JSONObject): Long {
            val v = obj.opt(field)
            // Numbers are truncated, so 12.9 gives 12, but the string "12.9" fails to parse and
            // throws, as does JSON null.
            val opt = when (v) {
                is Number -> v.toLong()
                is String -> v.trim().toLongOrNull()
                else -> null
            }
            return opt ?: throw IllegalArgumentException(
                "wallet balance field '$field' is missing or invalid"
            )
        }
    }
}
