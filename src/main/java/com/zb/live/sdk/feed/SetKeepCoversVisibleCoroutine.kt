/*
 * Forwards visible straight to setKeepCoversVisible and runs synchronously, without suspending.
 */
package com.zb.live.sdk.feed

internal fun LiveFeedController.setKeepCoversVisibleCoroutine(visible: Boolean) = setKeepCoversVisible(visible)
