/*
 * Tests the H5 package runtime's silent update against versions published through StandIn. publish
 * sets the version the server offers. update starts a new runtime and waits until the
 * PackageRuntime log records an applied, failed or no-change outcome. installed lists the version
 * directories under live_runtime/packages. Each test checks the outcome line's prefix, then the
 * directory set or the entry URL the runtime resolves. The last test also opens
 * LiveContainerActivity to see the package loaded, the enter record sent and the chat client
 * connected.
 */
package app.packages;

import android.content.Intent;
import android.webkit.WebView;
import app.bridge.SdkRuntime;
import com.zb.live.sdk.LiveContainerActivity;
import java.io.File;
import java.util.Arrays;
import java.util.TreeSet;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import support.Host;
import support.Page;
import support.StandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** H5 package resolve and silent update, as LiveSDK.initialize and the container run them. */
@RunWith(RobolectricTestRunner.class)
public class PackageJobsTest {
  /**
   * A counter that, together with nanoTime, gives every update() call a distinct user id.
   */
  static int run;

  static void publish(String name, int code, String sha) throws Exception {
    StandIn.start();
    JSONObject p = new JSONObject().put("version_name", name).put("version_code", code);
    // When sha is null, the package_sha256 key is left out of the published record.
    if (sha != null) p.put("package_sha256", sha);
    StandIn.admin("package", p.toString());
  }

  /** Starts a fresh runtime and waits until its silent update logged an outcome. */
  static String update() throws Exception {
    // The log size before init marks where this update's lines begin, so the scans below skip
    // lines from earlier updates.
    int before = ShadowLog.getLogsForTag("PackageRuntime").size();
    Page.init("net-pkg-" + (run++) + "-" + System.nanoTime());
    // Polls for up to 30 s. Only an applied, failed or no-change line ends the wait, so the start
    // line alone does not.
    Host.until(() -> ShadowLog.getLogsForTag("PackageRuntime").stream().skip(before)
        .anyMatch(l -> l.msg.startsWith("silent update applied") || l.msg.startsWith("silent update failed") || l.msg.startsWith("silent update: no change")), 30000);
    // Returns the latest outcome line after the mark, leaving out 'silent update start'.
    return ShadowLog.getLogsForTag("PackageRuntime").stream().skip(before)
        .filter(l -> l.msg.startsWith("silent update") && !l.msg.startsWith("silent update start")).reduce((a, b) -> b).get().msg;
  }

  static TreeSet<String> installed() {
    File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "live_runtime/packages");
    // A TreeSet gives a sorted set, so the comparison does not depend on the order in which list
    // returns names.
    return new TreeSet<>(Arrays.asList(dir.list()));
  }

  @Test
  public void silentUpdateInstallsAndPrunes() throws Exception {
    // The name 2.0.0+b1 ends up in the directory 2.0.0_b1, as the entry URL assertion below shows.
    publish("2.0.0+b1", 10, null);
    assertTrue(update().startsWith("silent update applied current=2.0.0+b1"));
    assertTrue(SdkRuntime.INSTANCE.getPackages().resolveEntryUrl().endsWith("/live_runtime/packages/2.0.0_b1/index.html"));
    publish("2.0.1", 11, null);
    assertTrue(update().startsWith("silent update applied current=2.0.1"));
    publish("2.0.2", 12, null);
    assertTrue(update().startsWith("silent update applied current=2.0.2"));
    // Current, previous and the bundled version stay; older ones are pruned.
    assertEquals(new TreeSet<>(Arrays.asList("1.0.0", "2.0.1", "2.0.2")), installed());
    // A new code under the same name keeps the previous version for rollback.
    publish("2.0.2", 13, null);
    // The same name with a new code is applied again, and the log line carries code=13.
    assertTrue(update().startsWith("silent update applied current=2.0.2 code=13"));
    assertEquals(new TreeSet<>(Arrays.asList("1.0.0", "2.0.1", "2.0.2")), installed());
    // With nothing newly published, a further update logs no change.
    assertTrue(update().startsWith("silent update: no change"));
  }

  @Test
  public void checksumMismatchKeepsCurrent() throws Exception {
    // With this package_sha256 published, the update fails. Only the bundled 1.0.0 stays
    // installed, and the entry URL still points at it.
    publish("3.0.0", 20, "00000000000000000000000000000000000000000000000000000000000000ff");
    assertTrue(update().startsWith("silent update failed"));
    assertEquals(new TreeSet<>(Arrays.asList("1.0.0")), installed());
    assertTrue(SdkRuntime.INSTANCE.getPackages().resolveEntryUrl().endsWith("/packages/1.0.0/index.html"));
  }

  @Test
  public void sameNameUpdateDoesNotRepeat() throws Exception {
    publish("1.0.0", 5, null);
    // The name 1.0.0 matches the bundled version, but code 5 is still applied once. Repeating the
    // update then yields no change.
    assertTrue(update().startsWith("silent update applied current=1.0.0 code=5"));
    assertTrue(update().startsWith("silent update: no change"));
  }

  @Test
  public void containerLoadsPackageRecordsEnterAndFetchesImToken() throws Exception {
    publish("4.0.0", 30, null);
    assertTrue(update().startsWith("silent update applied"));
    // The count before the container opens lets the wait below look for a new enter record.
    int enters = StandIn.records().getJSONArray("live_module_enters").length();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveContainerActivity.class).putExtra("extra_theme", "DARK");
    // The activity gets extra_theme DARK. Its fragment's WebView is taken to watch the URL it
    // loads.
    WebView web = Page.fragment(Robolectric.buildActivity(LiveContainerActivity.class, intent).setup()).webView;
    // Waits up to 30 s for the WebView to load the index.html of the 4.0.0 package this test
    // installed.
    Host.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("/packages/4.0.0/index.html"), 30000);
    Host.until(() -> { try { return StandIn.records().getJSONArray("live_module_enters").length() > enters; } catch (Exception e) { throw new AssertionError(e); } }, 30000);
    JSONArray all = StandIn.records().getJSONArray("live_module_enters");
    JSONObject enter = all.getJSONObject(all.length() - 1);
    // The enter record carries the SDK version 1.7.0 and the H5 package version in use, 4.0.0.
    assertEquals("1.7.0", enter.getString("sdk_version"));
    assertEquals("4.0.0", enter.getString("h5_resource_version"));
    // After the record, the IM token is fetched and the chat client signs in with it.
    Host.until(() -> io.agora.chat.ChatClient.getInstance().isConnected(), 30000);
    // The chat client's current user is the chatUserId that the token store holds after the IM
    // token fetch.
    assertEquals(SdkRuntime.INSTANCE.getTokenStore().chatUserId, io.agora.chat.ChatClient.getInstance().getCurrentUser());
  }
}
