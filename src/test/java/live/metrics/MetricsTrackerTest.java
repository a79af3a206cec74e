/*
 * Checks the metrics bridge actions by handing them straight to BridgeDispatcher and reading
 * Robolectric's log for the Metrics tag. The newest line that begins with "track " is taken as the
 * last tracked event. The SDK must be initialised first, and identify only changes events tracked
 * after it.
 */
package live.metrics;

import app.bridge.IdentifyTask;
import app.bridge.SdkRuntime;
import com.zb.live.sdk.LiveConfig;
import com.zb.live.sdk.LiveSDK;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import support.Page;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MetricsTrackerTest {
  final List<String> replies = new ArrayList<>();

  /**
   * Each reply lands in replies as "code message".
   */
  void bridge(String action, String json) throws Exception {
    Page.dispatch(replies, action, json);
  }

  static String lastTrack() {
    String last = null;
    // Scans every entry and keeps the last match, or returns null when none exists.
    for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("Metrics")) if (i.msg.startsWith("track ")) last = i.msg;
    return last;
  }

  @Test
  public void trackFlushIdentify() throws Exception {
    // The first two arguments reappear in events, as merchant_id now and as user_id after
    // identify.
    LiveConfig config = new LiveConfig("merchant-9", "host-1", "", true, null);
    LiveSDK.initialize(RuntimeEnvironment.getApplication(), config);
    bridge("metrics_track", "{name:'room_enter',props:{room:'r1',platform:'web'}}");
    // This blank name still replies success, yet the next lastTrack still starts with room_enter,
    // so it logs no track line.
    bridge("metrics_track", "{name:' '}");
    bridge("metrics_flush", "{}");
    assertEquals(List.of("0 success", "0 success", "0 success"), replies);
    String t = lastTrack();
    assertTrue(t, t.startsWith("track room_enter {"));
    assertTrue("caller props win", t.contains("platform=web") && t.contains("room=r1"));
    assertTrue(t.contains("merchant_id=merchant-9") && t.contains("session_id=") && t.contains("device="));
    // Identify (run on login) names the user in later events.
    new IdentifyTask(SdkRuntime.runtimeGeneration.get(), config, SdkRuntime.tokenStore).invoke();
    // This event is tracked after identify, so it should now carry user_id.
    bridge("metrics_track", "{name:'gift'}");
    t = lastTrack();
    assertTrue(t, t.startsWith("track gift") && t.contains("user_id=host-1") && t.contains("merchant_id=merchant-9"));
  }
}
