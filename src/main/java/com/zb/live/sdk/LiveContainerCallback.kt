package com.zb.live.sdk

/** Host notices around secondary (room) presentation. */
interface LiveContainerCallback {
    fun willEnterSecondary()
    fun willExitSecondary()
    fun didExitSecondary()
}
