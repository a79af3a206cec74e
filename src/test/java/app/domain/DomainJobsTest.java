package app.domain;

import app.api.ApiEndpoint;
import app.bridge.FailureCheckFunction;
import app.bridge.SdkRuntime;
import com.zb.live.sdk.LiveConfig;
import java.net.ConnectException;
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
    StandIn.admin("domain", "{\"host\":\"api-a.example\",\"down\":false}");
  }

  @Test
  public void poolSelectReportAndRecover() throws Exception {
    Page.init("net-domain-" + System.nanoTime());
    JSONObject session = call("auth_getSession", "{}").getJSONObject("data");
    assertEquals("https://api-a.example", session.getString("apiBaseUrl"));
    assertEquals("https://res-a.example", session.getString("resourceBaseUrl"));
    DomainRouter router = SdkRuntime.INSTANCE.getDomainRouter();
    ApiEndpoint failed = router.current;
    // api-a stops answering: the connect failure is reported to the pool, and the recovery check
    // the API client runs re-probes the pool and moves to api-b.
    StandIn.admin("domain", "{\"host\":\"api-a.example\",\"down\":true}");
    int before = reports().length();
    router.reportFailure(failed, new ConnectException("refused"), 120L);
    Host.until(() -> reports().length() > before, 10000);
    JSONObject report = reports().getJSONObject(before);
    assertEquals("https://api-a.example", report.getString("base_url"));
    assertEquals("unreachable", report.getString("error_type"));
    assertEquals(Boolean.TRUE, new FailureCheckFunction(router).invoke(failed, 8000L));
    assertEquals("https://api-b.example", router.current.baseUrl);
    JSONObject reply = call("http_request", "{path:'/wallet/api/v1/wallet/balance'}");
    assertEquals(200, reply.getJSONObject("data").getInt("httpStatus"));
  }

  @Test
  public void startupProbeSkipsADownDomain() throws Exception {
    StandIn.start();
    StandIn.admin("domain", "{\"host\":\"api-a.example\",\"down\":true}");
    Page.init("net-domain-down-" + System.nanoTime());
    assertEquals("https://api-b.example", call("auth_getSession", "{}").getJSONObject("data").getString("apiBaseUrl"));
  }

  @Test
  public void debuggableUsesTheFixedTestApi() throws Exception {
    Page.init(new LiveConfig(Page.APP_ID, "net-domain-debug-" + System.nanoTime(), Page.SECRET, true, null));
    JSONObject session = call("auth_getSession", "{}").getJSONObject("data");
    assertEquals("https://api-test.example", session.getString("apiBaseUrl"));
    assertFalse(SdkRuntime.INSTANCE.getDomainRouter().isEnabled());
  }

  static JSONArray reports() {
    try {
      return StandIn.records().getJSONArray("domain_reports");
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
