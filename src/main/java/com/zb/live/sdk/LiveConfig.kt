package com.zb.live.sdk

data class LiveConfig @JvmOverloads constructor(
    val appId: String,
    val hostUid: String,
    val appSecret: String = "",
    /** Switches [apiBaseUrl] to the test API host. */
    val debuggable: Boolean = false,
    val seedDomain: String? = null,
) {
    /**
     * Builds the API base URL from the SDK debug boolean only.
     * Debuggable → test API host; release → empty.
     */
    val apiBaseUrl: String
        get() = if (debuggable) TEST_API_BASE_URL else ""

    /**
     * These getters always return the companion constants. They are not constructor properties, so
     * equals, hashCode and copy ignore them.
     */
    val seamlessEnter: Boolean
        get() = DEFAULT_SEAMLESS_ENTER

    val feedPagerEngineReuse: Boolean
        get() = DEFAULT_FEED_PAGER_ENGINE_REUSE

    val feedPagerIdlePreloadMs: Long
        get() = DEFAULT_FEED_PAGER_IDLE_PRELOAD_MS

    companion object {
        const val TEST_API_BASE_URL = "https://api-test.example"
        const val DEFAULT_SEAMLESS_ENTER: Boolean = true
        const val DEFAULT_FEED_PAGER_ENGINE_REUSE: Boolean = true
        const val DEFAULT_FEED_PAGER_IDLE_PRELOAD_MS: Long = 200L
    }
}
