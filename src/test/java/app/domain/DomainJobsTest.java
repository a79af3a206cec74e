/*
 * Checks the domain pool through the H5 bridge. Each test initialises the runtime with its own
 * user id through Page.init, then reads apiBaseUrl from auth_getSession. StandIn.admin marks a
 * host down or up, and StandIn.records exposes the failure reports the SDK sends back. The tests
 * cover the initial choice, the switch after a network failure, the startup probe skipping a down
 * host, and a debuggable config that bypasses the pool.
 */
package app.domain;

import app.bridge.SdkRuntime;
import com.zb.live.sdk.LiveConfig;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import support.Host;
import support.Page;
import support.Scripts;
import support.StandIn;

import static org.junit.Assert.*;
import static support.Page.call;

/** Domain pool fetch, probe, select and report, and recovery after a failure, on the runtime LiveSDK builds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scripts.class)
public class DomainJobsTest {
  @After
  public void tearDown() throws Exception {
    // Marks api-a reachable again after every test, so a host that one test took down does not
    // steer the next test's choice.
    StandIn.admin("domain", "{\"host\":\"api-a.example\",\"down\":false}");
  }

  @Test
  public void poolSelectReportAndRecover() throws Exception {
    // The nanoTime suffix makes the user id unique for each run of this test.
    Page.init("net-domain-" + System.nanoTime());
    JSONObject session = call("auth_getSession", "{}").getJSONObject("data");
    assertEquals("https://api-a.example", session.getString("apiBaseUrl"));
    assertEquals("https://res-a.example", session.getString("resourceBaseUrl"));
    // api-a stops answering mid-session: the page's GET fails at the network level, the failure is
    // reported to the pool, and the recovery check re-probes the pool and answers from api-b.
    StandIn.admin("domain", "{\"host\":\"api-a.example\",\"down\":true}");
    // The report count is taken before the failing request, so the wait and the read below see
    // only reports added by this failure.
    int before = reports().length();
    JSONObject reply = call("http_request", "{path:'/wallet/api/v1/wallet/balance'}");
    // The page still gets httpStatus 200 although api-a is down. The assertion message carries the
    // whole reply for diagnosis.
    assertEquals(reply.toString(), 200, reply.getJSONObject("data").getInt("httpStatus"));
    // The report arrives asynchronously, so this polls for up to 10 s until a new entry appears.
    Host.until(() -> reports().length() > before, 10000);
    // Index before is the first report added after the count was taken.
    JSONObject report = reports().getJSONObject(before);
    assertEquals("https://api-a.example", report.getString("base_url"));
    assertEquals("unreachable", report.getString("error_type"));
    assertEquals("https://api-b.example", call("auth_getSession", "{}").getJSONObject("data").getString("apiBaseUrl"));
  }

  @Test
  public void startupProbeSkipsADownDomain() throws Exception {
    // The server is started before the down flag is set, and the flag is set before Page.init, so
    // the startup probe already sees api-a down.
    StandIn.start();
    StandIn.admin("domain", "{\"host\":\"api-a.example\",\"down\":true}");
    Page.init("net-domain-down-" + System.nanoTime());
    assertEquals("https://api-b.example", call("auth_getSession", "{}").getJSONObject("data").getString("apiBaseUrl"));
  }

  @Test
  public void debuggableUsesTheFixedTestApi() throws Exception {
    // The fourth LiveConfig argument, true, makes this config debuggable. The session then uses
    // api-test.example, and the domain router reports itself disabled.
    Page.init(new LiveConfig(Page.APP_ID, "net-domain-debug-" + System.nanoTime(), Page.SECRET, true, null));
    JSONObject session = call("auth_getSession", "{}").getJSONObject("data");
    assertEquals("https://api-test.example", session.getString("apiBaseUrl"));
    assertFalse(SdkRuntime.INSTANCE.getDomainRouter().isEnabled());
  }

  /**
   * Turns any failure to read the records into an AssertionError, so the helper can be used inside
   * a Host.until lambda without a checked exception.
   */
  static JSONArray reports() {
    try {
      return StandIn.records().getJSONArray("domain_reports");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
