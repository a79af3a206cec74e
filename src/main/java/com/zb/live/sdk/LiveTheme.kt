package com.zb.live.sdk

/** Container skin. */
enum class LiveTheme { LIGHT, DARK }
