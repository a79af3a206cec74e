/*
 * Tests how a LiveContainerFragment presents a secondary page. One test calls the SDK's secondary
 * preparer directly and times the WebViewSnapshotter cover on the main looper's clock. The other
 * goes through the fragment's NativeBridge interface and checks three things: which pages are
 * accepted, that an accepted page moves the fragment's view into a SecondaryDialog, and that the
 * view returns when home renders. Both tests start StandIn, set a device id, initialise LiveSDK
 * and run the looper for 300 ms before acting.
 */
package app.live.container;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import app.bridge.SdkRuntime;
import com.zb.live.sdk.LiveConfig;
import com.zb.live.sdk.LiveContainerActivity;
import com.zb.live.sdk.LiveContainerFragment;
import com.zb.live.sdk.LiveSDK;
import com.zb.live.sdk.LiveTheme;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import support.Host;
import support.StandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The transition cover over the container when a secondary (room) page opens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = support.Scripts.class)
public class SecondaryTransitionTest {
  @Test
  public void prepareSecondaryCoversTheWebViewAndGivesUpAfterOneSecond() throws Exception {
    StandIn.start();
    Host.device("1c1d2e3f4a5b6c7d");
    LiveSDK.initialize(RuntimeEnvironment.getApplication(), new LiveConfig("yese-demo", "ct-viewer-2", "yese-demo-secret", false), LiveTheme.DARK, null);
    Activity a = Robolectric.buildActivity(LiveContainerActivity.class).setup().get();
    // Lets the container finish its startup work before its fragment and cover are read.
    Host.run(300);
    // The container fragment is taken as the first fragment in the activity's support fragment
    // manager.
    LiveContainerFragment f = (LiveContainerFragment) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
    WebViewSnapshotter cover = f.getSecondaryWindowTransition();
    boolean[] ready = new boolean[1];
    // The page asks for the secondary presentation as live_prepareSecondary does.
    SdkRuntime.INSTANCE.getSecondaryPreparer().invoke("room", (kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>) ok -> { ready[0] = ok; return kotlin.Unit.INSTANCE; });
    // Idling the main looper runs the posted work that attaches the cover, so the overlay has a
    // parent before the clock is read.
    shadowOf(Looper.getMainLooper()).idle();
    long start = SystemClock.uptimeMillis();
    assertNotNull("cover attached", cover.overlay.getParent());
    while (!ready[0] && SystemClock.uptimeMillis() - start < 3000) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    assertTrue(ready[0]);
    assertTrue("within the 1000 ms timeout", SystemClock.uptimeMillis() - start <= 1050);
  }
  // Every evaluated script is recorded: IM events may follow a reply before the looper is next run.
  private static org.json.JSONObject reply(LiveContainerFragment f, String action, String params) throws Exception {
    // Uses the bridge registered on this fragment's own WebView under NativeBridge, so the replies
    // come from this container.
    return support.Page.call((com.zb.live.web.LiveBridge) shadowOf(f.webView).getJavascriptInterface("NativeBridge"), action, params);
  }

  @Test
  public void embeddedContainerOpensAllowedSecondaryPagesInADialog() throws Exception {
    StandIn.start();
    Host.device("2c1d2e3f4a5b6c7d");
    Host.network();
    LiveSDK.initialize(RuntimeEnvironment.getApplication(), new LiveConfig("yese-demo", "ct-viewer-3", "yese-demo-secret", false), LiveTheme.DARK, null);
    androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
    SdkRuntime.INSTANCE.setOwnerRef(null); // a container from an earlier test in this JVM
    LiveContainerFragment f = (LiveContainerFragment) LiveSDK.createFragment();
    // commitNow attaches the fragment synchronously, so its view exists before Host.run lets the
    // page start.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
    Host.run(300);
    android.view.ViewGroup content = host.findViewById(android.R.id.content);
    // Host-owned pages are refused; "following" only when allowed.
    assertEquals("presentation_failed", reply(f, "live_prepareSecondary", "{page:' Recharge '}").getString("message"));
    assertEquals(-1, reply(f, "live_prepareSecondary", "{page:'following'}").getInt("code"));
    assertEquals(0, reply(f, "live_prepareSecondary", "{page:'room'}").getInt("code"));
    // getLatestDialog returns the dialog that room just opened. The fragment's view is then no
    // longer parented to the activity's content.
    android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    assertTrue(d instanceof SecondaryDialog && d.isShowing());
    assertNotSame(content, f.getView().getParent());
    ((SecondaryDialog) d).getOnBackPressedDispatcher().onBackPressed();
    assertTrue(d.isShowing());
    reply(f, "live_pageRendered", "{page:'home',roomVisible:false}");
    assertFalse(d.isShowing());
    assertSame(content, f.getView().getParent());
  }
}
