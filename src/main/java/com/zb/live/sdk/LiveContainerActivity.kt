/*
 * Hosts the live container full screen: it reads theme, entry page and navigation mode from the
 * intent extras, builds one standalone LiveContainerFragment from them and places it in the
 * layout's host view. Missing extras fall back to DARK, HOME and HEADER_ENTRIES.
 */
package com.zb.live.sdk

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.bridge.NavigationMode
import app.bridge.SdkRuntime
import app.live.container.EmbedMode
import app.live.container.EntryPage
import app.live.container.SecondaryPresentation
import com.tallario.yese.R

/** Full-screen host of [LiveContainerFragment], started by LiveSDK.open*. */
open class LiveContainerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.live_container_activity)
        // On recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a second container over it.
        if (savedInstanceState != null) return
        // valueOf throws IllegalArgumentException for a name that matches no constant, so an extra
        // holding an unknown name stops onCreate rather than falling back.
        val theme = intent.getStringExtra("extra_theme")?.let { LiveTheme.valueOf(it) } ?: LiveTheme.DARK
        val page = intent.getStringExtra("extra_page")?.let { EntryPage.valueOf(it) } ?: EntryPage.HOME
        val nav = intent.getStringExtra("extra_navigation_mode")?.let { NavigationMode.valueOf(it) } ?: NavigationMode.HEADER_ENTRIES
        // BOTTOM_TABS maps to BOTTOM_TABS, and every other navigation mode maps to HEADER_ENTRIES.
        val embed = if (nav == NavigationMode.BOTTOM_TABS) EmbedMode.BOTTOM_TABS else EmbedMode.HEADER_ENTRIES
        val fragment = LiveContainerFragment.create(theme, true, page, embed, SecondaryPresentation.AUTOMATIC)
        SdkRuntime.claimOwner(fragment)
        supportFragmentManager.beginTransaction().replace(R.id.live_container_host, fragment).commit()
    }
}

/** The same host for the light theme. */
class LiveContainerLightActivity : LiveContainerActivity()
