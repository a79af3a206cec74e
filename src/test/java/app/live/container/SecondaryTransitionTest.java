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
public class SecondaryTransitionTest {
  @Test
  public void prepareSecondaryCoversTheWebViewAndGivesUpAfterOneSecond() throws Exception {
    StandIn.start();
    Host.device("1c1d2e3f4a5b6c7d");
    LiveSDK.initialize(RuntimeEnvironment.getApplication(), new LiveConfig("yese-demo", "ct-viewer-2", "yese-demo-secret", false), LiveTheme.DARK, null);
    Activity a = Robolectric.buildActivity(LiveContainerActivity.class).setup().get();
    Host.run(300);
    LiveContainerFragment f = (LiveContainerFragment) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments().get(0);
    WebViewSnapshotter cover = f.getSecondaryWindowTransition();
    boolean[] ready = new boolean[1];
    // The page asks for the secondary presentation as live_prepareSecondary does.
    SdkRuntime.INSTANCE.getSecondaryPreparer().invoke("room", (kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>) ok -> { ready[0] = ok; return kotlin.Unit.INSTANCE; });
    shadowOf(Looper.getMainLooper()).idle();
    long start = SystemClock.uptimeMillis();
    assertNotNull("cover attached", cover.overlay.getParent());
    while (!ready[0] && SystemClock.uptimeMillis() - start < 3000) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    assertTrue(ready[0]);
    assertTrue("within the 1000 ms timeout", SystemClock.uptimeMillis() - start <= 1050);
  }
}
