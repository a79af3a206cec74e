/*
 * Tests of LiveSDK's public calls, each starting from Page.init or Page.open under its own host
 * uid. Initialization is covered first: a config equal to the current one keeps the runtime
 * generation and auth object and only updates the theme. A new uid rebuilds both, and an empty uid
 * is rejected. The open calls are checked through the intents they start and the extras those
 * intents carry. The recharge container is built from its intent to follow its URL, its
 * NativeBridge and the session script captured by the Scripts shadow. Other tests cover
 * createFragment's one-owner rule, the wallet balance, and the container callback with back and
 * close.
 */
package com.zb.live.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import org.robolectric.RuntimeEnvironment;
import app.bridge.SdkRuntime;
import com.zb.live.web.LiveBridge;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import support.Host;
import support.Page;
import support.Scripts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LiveSDK's public calls and the container screens they open. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scripts.class)
public class LiveSdkTest {

  /**
   * Only the host uid varies; app id and secret come from Page.
   */
  static LiveConfig config(String hostUid) {
    return new LiveConfig(Page.APP_ID, hostUid, Page.SECRET);
  }

  @Test
  public void initializeFreshThenWithAnEqualConfig() throws Exception {
    Page.init("sdk-init-1");
    assertTrue(LiveSDK.isInitialized());
    Application app = RuntimeEnvironment.getApplication();
    AtomicReference<Boolean> ready = new AtomicReference<>();
    // Snapshots the runtime generation and auth object, so the next initialize can be shown to
    // reuse them.
    long generation = SdkRuntime.runtimeGeneration.get();
    Object auth = SdkRuntime.auth;
    // The callback must return a value, so it returns null after recording ok.
    LiveSDK.initialize(app, config("sdk-init-1"), LiveTheme.LIGHT, (ok, err) -> { ready.set(ok); return null; });
    // The callback can arrive after initialize returns, so the test waits up to 10 s.
    Host.until(() -> ready.get() != null, 10000);
    assertTrue(ready.get());
    assertEquals(generation, SdkRuntime.runtimeGeneration.get());
    assertSame(auth, SdkRuntime.auth);
    // The theme is applied even though the runtime was not rebuilt.
    assertEquals(LiveTheme.LIGHT, SdkRuntime.INSTANCE.getLiveTheme());
    Page.init("sdk-init-2");
    // A different uid rebuilds the runtime: the generation grows by exactly one and auth is a new
    // object.
    assertEquals(generation + 1, SdkRuntime.runtimeGeneration.get());
    assertNotSame(auth, SdkRuntime.auth);
    // The empty uid is rejected synchronously, through the overload without a callback.
    assertThrows(IllegalArgumentException.class, () -> LiveSDK.initialize(app, config(""), LiveTheme.DARK));
  }

  @Test
  public void openBottomTabsAndRechargeStartTheContainerWithItsEntry() throws Exception {
    Page.init("sdk-open");
    Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    LiveSDK.open(host);
    // Each read removes the intent, so every open call is checked on its own.
    Intent home = shadowOf(host).getNextStartedActivity();
    assertEquals(LiveContainerActivity.class.getName(), home.getComponent().getClassName());
    LiveSDK.openBottomTabs(host, LiveTheme.LIGHT);
    Intent tabs = shadowOf(host).getNextStartedActivity();
    // LiveTheme.LIGHT selects LiveContainerLightActivity.
    assertEquals(LiveContainerLightActivity.class.getName(), tabs.getComponent().getClassName());
    assertEquals("BOTTOM_TABS", tabs.getStringExtra("extra_navigation_mode"));
    LiveSDK.openRecharge(host, LiveTheme.DARK);
    Intent recharge = shadowOf(host).getNextStartedActivity();
    assertEquals("RECHARGE", recharge.getStringExtra("extra_page"));
    ActivityController<LiveContainerActivity> c = Robolectric.buildActivity(LiveContainerActivity.class, recharge).setup();
    LiveContainerFragment f = Page.fragment(c);
    // The URL is loaded after setup, so the test polls for it.
    Host.until(() -> shadowOf(f.webView).getLastLoadedUrl() != null, 10000);
    String url = shadowOf(f.webView).getLastLoadedUrl();
    // Expects a file: URL ending in index.html#/recharge?host=1, so the recharge entry becomes the
    // page route.
    assertTrue(url, url.startsWith("file:") && url.endsWith("index.html#/recharge?host=1"));
    assertTrue(shadowOf(f.webView).getJavascriptInterface("NativeBridge") instanceof LiveBridge);
    // While this container is open another open is ignored.
    LiveSDK.open(host);
    // A null intent means the second open started nothing while the recharge container was alive.
    assertNull(shadowOf(host).getNextStartedActivity());
    // The page finishes loading: the session is injected.
    shadowOf(f.webView).getWebViewClient().onPageFinished(f.webView, url);
    // Scripts.all holds evaluated scripts. The wait is for one that assigns
    // window.__LIVE_SESSION__ with an accessToken starting at-.
    Host.until(() -> Scripts.all.stream().anyMatch(s -> s.startsWith("window.__LIVE_SESSION__={") && s.contains("\"accessToken\":\"at-")), 10000);
    c.pause().stop().destroy();
  }

  @Test
  public void createFragmentAllowsOneOwnerAtATime() throws Exception {
    Page.init("sdk-fragment");
    ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
    Fragment first = LiveSDK.createFragment();
    // A second fragment is refused while the first exists, even before the first is attached.
    assertThrows(IllegalStateException.class, () -> LiveSDK.createFragment());
    host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
    Host.until(() -> first.getView() != null, 5000);
    // commitNow removes the first fragment synchronously, which frees the slot for the next
    // createFragment.
    host.get().getSupportFragmentManager().beginTransaction().remove(first).commitNow();
    Fragment second = LiveSDK.createFragment();
    host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, second).commitNow();
    assertTrue(second instanceof LiveContainerFragment);
    host.pause().stop().destroy();
  }

  @Test
  public void walletBalance() throws Exception {
    Page.init("demo-viewer-1");
    AtomicReference<WalletBalance> got = new AtomicReference<>();
    // Only the balance is kept; code and message are ignored.
    LiveSDK.getWalletBalance((code, message, balance) -> got.set(balance));
    Host.until(() -> got.get() != null, 10000);
    // Compares by equals against a balance of 1200 and 0.
    assertEquals(new WalletBalance(1200L, 0L), got.get());
  }

  @Test
  public void containerCallbackBackAndClose() throws Exception {
    ActivityController<LiveContainerActivity> c = Page.open("sdk-back");
    LiveContainerFragment f = Page.fragment(c);
    LiveBridge bridge = Page.bridge(c);
    // Counters at index 0, 1 and 2 match the three callback methods in order.
    int[] calls = new int[3];
    LiveSDK.setContainerCallback(new LiveContainerCallback() {
      public void willEnterSecondary() { calls[0]++; }
      public void willExitSecondary() { calls[1]++; }
      public void didExitSecondary() { calls[2]++; }
    });
    Page.call(bridge, "live_prepareSecondary", "{page:'profile'}");
    Page.call(bridge, "live_pageRendered", "{page:'profile', roomVisible:false}");
    // The prepare call raised willEnterSecondary once, and the render with roomVisible false
    // raised didExitSecondary once.
    assertEquals(1, calls[0]);
    assertEquals(1, calls[2]);
    // handleBack returns true while a container is open and passes the press to the page as
    // JavaScript that mentions onBack.
    assertTrue(LiveSDK.handleBack());
    assertTrue(shadowOf(f.webView).getLastEvaluatedJavascript().contains("onBack"));
    // The page took the press: the container stays.
    shadowOf(f.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
    Host.run(100);
    assertFalse(c.get().isFinishing());
    LiveSDK.close();
    assertTrue(c.get().isFinishing());
    // Clears the static callback so that later calls no longer reach these counters.
    LiveSDK.setContainerCallback(null);
    c.pause().stop().destroy();
    // Once the container is destroyed, handleBack has nothing to pass the press to.
    assertFalse(LiveSDK.handleBack());
  }
}
