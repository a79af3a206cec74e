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
            val raw = obj.opt(field)
            // Numbers are truncated, so 12.9 gives 12, but the string "12.9" fails to parse and
            // throws, as does JSON null.
            val parsed = when (raw) {
                is Number -> raw.toLong()
                is String -> raw.trim().toLongOrNull()
                else -> null
            }
            return parsed ?: throw IllegalArgumentException(
                "wallet balance field '$field' is missing or invalid"
            )
        }
    }
}
