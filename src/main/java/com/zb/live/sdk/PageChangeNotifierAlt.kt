/*
 * Same page-change adapter shape, but it posts a ContainerTask with a leading 0 argument to the
 * view's queue.
 */
package com.zb.live.sdk

import android.view.View
import app.live.container.ContainerTask

internal class PageChangeNotifierAlt(
    private val view: View,
    private val f: LiveContainerFragment
) : Function2<String, Boolean, Unit> {
    override fun invoke(page: String, hideCloseButton: Boolean) {
        view.post(ContainerTask(0, f, page, hideCloseButton))
    }
}
