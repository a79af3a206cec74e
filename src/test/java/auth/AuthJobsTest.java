package auth;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.WebView;
import app.bridge.SdkRuntime;
import com.zb.live.sdk.LiveConfig;
import com.zb.live.sdk.LiveSDK;
import com.zb.live.sdk.LiveTheme;
import com.zb.live.sdk.WalletBalance;
import com.zb.live.web.LiveBridge;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import support.Host;
import support.StandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, session, code login, wallet and the H5 API proxy, reached through LiveSDK and the H5 bridge. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {
  static int run;

  @Before
  public void setUp() throws Exception {
    StandIn.start();
    init("net-auth-" + (run++) + "-" + System.nanoTime());
  }

  @After
  public void tearDown() throws Exception {
    StandIn.admin("tokens", "{\"ttl\":7200}");
  }

  /** Starts the SDK as the host does, on a validated network; a new host user builds a fresh runtime. */
  public static void init(String hostUid) {
    init(hostUid, false);
  }

  public static void init(String hostUid, boolean debuggable) {
    Application app = RuntimeEnvironment.getApplication();
    Host.device("5f3c9a2e7b1d4c60");
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    LiveSDK.initialize(app, new LiveConfig("yese-demo", hostUid, "yese-demo-secret", debuggable, null), LiveTheme.DARK, null);
  }

  /** Posts one H5 message on a NativeBridge of the given WebView, and waits for its reply. */
  public static JSONObject bridge(WebView web, String id, String action, JSONObject params) throws Exception {
    new LiveBridge(web).postMessage(new JSONObject().put("action", action).put("params", params).put("callbackId", id).toString());
    return reply(web, id);
  }

  public static JSONObject bridge(String action, JSONObject params) throws Exception {
    return bridge(new WebView(RuntimeEnvironment.getApplication()), "c1", action, params);
  }

  static JSONObject reply(WebView web, String id) {
    Host.until(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("\"callbackId\":\"" + id + "\""), 30000);
    String js = shadowOf(web).getLastEvaluatedJavascript();
    try {
      return new JSONObject(js.substring(js.indexOf("onNativeResponse(") + 17, js.lastIndexOf(")")));
    } catch (Exception e) {
      throw new AssertionError(js, e);
    }
  }

  @Test
  public void deviceSignInAndRefreshHandSessionToH5() throws Exception {
    StandIn.admin("tokens", "{\"ttl\":62}");
    JSONObject reply = bridge("auth_getSession", new JSONObject());
    assertEquals(reply.toString(), 0, reply.getInt("code"));
    JSONObject session = reply.getJSONObject("data");
    assertTrue(session.getBoolean("ready"));
    assertTrue(session.getString("accessToken").startsWith("at-"));
    assertFalse(session.getString("apiBaseUrl").isEmpty());
    // Within a minute of expiry the next call refreshes the token with the refresh token.
    Thread.sleep(2500);
    JSONObject again = bridge("auth_getSession", new JSONObject()).getJSONObject("data");
    assertNotEquals(session.getString("accessToken"), again.getString("accessToken"));
    assertEquals(session.getString("accountSessionId"), again.getString("accountSessionId"));
  }

  @Test
  public void signInWithoutSecretReportsTheServerRefusal() throws Exception {
    LiveSDK.initialize(RuntimeEnvironment.getApplication(), new LiveConfig("yese-demo", "net-nosecret-" + System.nanoTime()), LiveTheme.DARK, null);
    JSONObject reply = bridge("auth_getSession", new JSONObject());
    assertEquals(1002, reply.getInt("code"));
    assertEquals("invalid sign", reply.getString("message"));
  }

  @Test
  public void codeLoginSwitchesAccount() throws Exception {
    JSONObject wrong = bridge("auth_codeLogin", new JSONObject().put("body", new JSONObject().put("phone", "13800000001").put("code", "000000")));
    assertEquals(1003, wrong.getInt("code"));
    assertEquals("验证码错误", wrong.getString("message"));
    JSONObject ok = bridge("auth_codeLogin", new JSONObject().put("body", new JSONObject().put("phone", "13800000001").put("code", "246810")));
    assertEquals(ok.toString(), 0, ok.getInt("code"));
    assertEquals(10001, ok.getJSONObject("data").getJSONObject("user").getLong("id"));
    JSONObject session = bridge("auth_getSession", new JSONObject()).getJSONObject("data");
    assertEquals("10001", session.getString("userId"));
    assertTrue(session.getString("accountSessionId").endsWith(":1"));
    assertEquals("u10001", SdkRuntime.INSTANCE.getTokenStore().chatUserId);
    // A recovered account whose refresh token is gone is not signed in again as the device.
    StandIn.admin("tokens", "{\"expire\":\"all\"}");
    JSONObject denied = bridge("http_request", new JSONObject().put("path", "/wallet/api/v1/wallet/balance"));
    assertEquals(denied.toString(), 401, denied.getInt("code"));
    assertTrue(SdkRuntime.INSTANCE.getTokenStore().recovered);
  }

  @Test
  public void walletBalance() throws Exception {
    init("demo-viewer-2");
    AtomicReference<WalletBalance> got = new AtomicReference<>();
    LiveSDK.getWalletBalance((code, message, balance) -> got.set(balance));
    Host.until(() -> got.get() != null, 30000);
    assertEquals(0L, got.get().getDiamond());
    assertEquals(300L, got.get().getDiamondDebt());
  }

  @Test
  public void httpProxyRetriesOnceAfter401() throws Exception {
    assertEquals(0, bridge("auth_getSession", new JSONObject()).getInt("code"));
    // The server drops every access token: the proxy refreshes and retries once.
    StandIn.admin("tokens", "{\"expire\":\"access\"}");
    JSONObject reply = bridge("http_request", new JSONObject().put("method", "GET").put("path", "/wallet/api/v1/wallet/balance"));
    assertEquals(reply.toString(), 0, reply.getInt("code"));
    assertEquals(200, reply.getJSONObject("data").getInt("httpStatus"));
    assertEquals(0, reply.getJSONObject("data").getJSONObject("body").getJSONObject("data").getLong("diamond"));
    // With the refresh token gone too, the device signs in again and the retry still succeeds.
    StandIn.admin("tokens", "{\"expire\":\"all\"}");
    JSONObject again = bridge("http_request", new JSONObject().put("method", "GET").put("path", "/wallet/api/v1/wallet/balance"));
    assertEquals(again.toString(), 200, again.getJSONObject("data").getInt("httpStatus"));
    // A path the server lacks comes back as its status, not as a retry.
    JSONObject missing = bridge("http_request", new JSONObject().put("method", "GET").put("path", "/nothing/here"));
    assertEquals(404, missing.getJSONObject("data").getInt("httpStatus"));
  }

  @Test
  public void httpCancelStopsTheRequest() throws Exception {
    WebView web = new WebView(RuntimeEnvironment.getApplication());
    LiveBridge bridge = new LiveBridge(web);
    bridge.postMessage(new JSONObject().put("action", "http_request").put("callbackId", "req")
        .put("params", new JSONObject().put("requestId", "r1").put("path", "/wallet/api/v1/wallet/balance")).toString());
    bridge.postMessage(new JSONObject().put("action", "http_cancel").put("callbackId", "cancel")
        .put("params", new JSONObject().put("requestId", "r1")).toString());
    JSONObject reply = reply(web, "req");
    assertEquals(reply.toString(), 500, reply.getInt("code"));
    assertTrue(reply.toString(), reply.getString("message").toLowerCase().contains("cancel"));
  }

  @Test
  public void mediaUploadStoresTheFileRetryingOn401() throws Exception {
    File file = File.createTempFile("pic", ".png");
    Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
    JSONObject bad = bridge("media_upload", new JSONObject().put("path", file.getPath()).put("purpose", "virus"));
    assertEquals(400, bad.getInt("code"));
    // A token the server no longer accepts is refreshed and the upload sent once more.
    assertEquals(0, bridge("auth_getSession", new JSONObject()).getInt("code"));
    StandIn.admin("tokens", "{\"expire\":\"access\"}");
    JSONObject reply = bridge("media_upload", new JSONObject().put("path", file.getPath()).put("purpose", "avatar"));
    assertEquals(reply.toString(), 0, reply.getInt("code"));
    String path = reply.getJSONObject("data").getString("path");
    assertTrue(path, path.startsWith("/uploads/"));
    JSONObject records = new JSONObject(StandIn.admin("records", null)).getJSONObject("data");
    JSONObject last = records.getJSONArray("uploads").getJSONObject(records.getJSONArray("uploads").length() - 1);
    assertEquals(path, last.getString("path"));
    assertEquals(4, last.getInt("size"));
    assertEquals("avatar", last.getString("purpose"));
  }
}
