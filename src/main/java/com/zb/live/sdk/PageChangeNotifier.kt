/*
 * Adapts a page-change callback into a PageRefreshTask posted to the view, so it runs on the
 * view's UI thread.
 */
package com.zb.live.sdk

import android.view.View
import app.live.container.PageRefreshTask

internal class PageChangeNotifier(
    private val view: View,
    private val f: LiveContainerFragment
) : Function2<String, Boolean, Unit> {
    override fun invoke(page: String, hideCloseButton: Boolean) {
        view.post(PageRefreshTask(f, page, hideCloseButton))
    }
}
