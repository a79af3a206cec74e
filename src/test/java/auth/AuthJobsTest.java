/*
 * Tests sign-in, session refresh, code login, the HTTP proxy, request cancellation and media
 * upload as the H5 page sees them: through call on the bridge and through LiveSDK. setUp gives
 * each test a fresh runtime with a unique user id. StandIn.admin changes the token lifetime or
 * drops issued tokens on the server. tearDown sets the lifetime back to 7200, so a short ttl does
 * not carry into later tests. Replies carry code, message and data, and the proxied server's own
 * status appears as data.httpStatus.
 */
package auth;

import app.bridge.SdkRuntime;
import com.zb.live.sdk.LiveConfig;
import com.zb.live.sdk.LiveSDK;
import com.zb.live.sdk.WalletBalance;
import com.zb.live.web.LiveBridge;
import android.webkit.WebView;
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
import org.robolectric.annotation.Config;
import support.Host;
import support.Page;
import support.Scripts;
import support.StandIn;

import static org.junit.Assert.*;
import static support.Page.call;

/** Sign-in, session, code login, wallet and the H5 API proxy, reached through LiveSDK and the H5 bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scripts.class)
public class AuthJobsTest {
  static int run;

  @Before
  public void setUp() throws Exception {
    Page.init("net-auth-" + (run++) + "-" + System.nanoTime());
  }

  @After
  public void tearDown() throws Exception {
    StandIn.admin("tokens", "{\"ttl\":7200}");
  }

  @Test
  public void deviceSignInAndRefreshHandSessionToH5() throws Exception {
    // Page.init runs again after the ttl change, so the first token is issued with 62 s. After the
    // 2.5 s sleep about 59.5 s remain, which is within the minute that triggers a refresh.
    StandIn.admin("tokens", "{\"ttl\":62}");
    Page.init("net-auth-ttl-" + System.nanoTime());
    JSONObject reply = call("auth_getSession", "{}");
    assertEquals(reply.toString(), 0, reply.getInt("code"));
    JSONObject session = reply.getJSONObject("data");
    assertTrue(session.getBoolean("ready"));
    assertTrue(session.getString("accessToken").startsWith("at-"));
    assertFalse(session.getString("apiBaseUrl").isEmpty());
    assertEquals(Page.APP_ID, session.getString("appId"));
    // Within a minute of expiry the next call refreshes the token with the refresh token.
    Thread.sleep(2500);
    JSONObject again = call("auth_getSession", "{}").getJSONObject("data");
    assertNotEquals(session.getString("accessToken"), again.getString("accessToken"));
    // The refreshed token keeps the same accountSessionId.
    assertEquals(session.getString("accountSessionId"), again.getString("accountSessionId"));
  }

  @Test
  public void signInWithoutSecretReportsTheServerRefusal() throws Exception {
    // Without a secret the server refuses the sign with 1002, and the proxied request fails with
    // the same code.
    Page.init(new LiveConfig(Page.APP_ID, "net-nosecret-" + System.nanoTime()));
    JSONObject reply = call("auth_getSession", "{}");
    assertEquals(1002, reply.getInt("code"));
    assertEquals("invalid sign", reply.getString("message"));
    assertEquals(1002, call("http_request", "{path:'/wallet/api/v1/wallet/balance'}").getInt("code"));
    // No balance is shown without a signed-in account.
    AtomicReference<WalletBalance> got = new AtomicReference<>();
    // The callback still delivers a balance object, with diamond 0.
    LiveSDK.getWalletBalance((code, message, balance) -> got.set(balance));
    Host.until(() -> got.get() != null, 10000);
    assertEquals(0L, got.get().getDiamond());
  }

  @Test
  public void codeLoginSwitchesAccount() throws Exception {
    // An empty request gives 400, and a wrong code gives 1003.
    assertEquals(400, call("auth_codeLogin", "{}").getInt("code"));
    JSONObject wrong = call("auth_codeLogin", "{body:{phone:'13800000001', code:'000000'}}");
    assertEquals(1003, wrong.getInt("code"));
    assertEquals("验证码错误", wrong.getString("message"));
    JSONObject ok = call("auth_codeLogin", "{body:{phone:'13800000001', code:'246810'}}");
    assertEquals(ok.toString(), 0, ok.getInt("code"));
    assertEquals(10001, ok.getJSONObject("data").getJSONObject("user").getLong("id"));
    JSONObject session = call("auth_getSession", "{}").getJSONObject("data");
    assertEquals("10001", session.getString("userId"));
    // After the switch, the session carries the new user id, an accountSessionId ending in :1, and
    // chat user u10001.
    assertTrue(session.getString("accountSessionId").endsWith(":1"));
    assertEquals("u10001", SdkRuntime.INSTANCE.getTokenStore().chatUserId);
    // A recovered account whose refresh token is gone is not signed in again as the device.
    StandIn.admin("tokens", "{\"expire\":\"all\"}");
    JSONObject denied = call("http_request", "{path:'/wallet/api/v1/wallet/balance'}");
    assertEquals(denied.toString(), 401, denied.getInt("code"));
    // The account is marked recovered, and the proxy answers 401 rather than signing in again as
    // the device.
    assertTrue(SdkRuntime.INSTANCE.getTokenStore().recovered);
  }

  @Test
  public void httpProxyRetriesOnceAfter401() throws Exception {
    assertEquals(0, call("auth_getSession", "{}").getInt("code"));
    // A request without a path gives 400.
    assertEquals(400, call("http_request", "{}").getInt("code"));
    // The server drops every access token: the proxy refreshes and retries once.
    StandIn.admin("tokens", "{\"expire\":\"access\"}");
    // The first attempt meets a dropped access token. The reply still shows code 0 and status 200
    // because the proxy refreshed and retried once.
    JSONObject reply = call("http_request", "{method:'GET', path:'/wallet/api/v1/wallet/balance'}");
    assertEquals(reply.toString(), 0, reply.getInt("code"));
    assertEquals(200, reply.getJSONObject("data").getInt("httpStatus"));
    assertEquals(0, reply.getJSONObject("data").getJSONObject("body").getJSONObject("data").getLong("diamond"));
    // With the refresh token gone too, the device signs in again and the retry still succeeds.
    StandIn.admin("tokens", "{\"expire\":\"all\"}");
    JSONObject again = call("http_request", "{method:'GET', path:'/wallet/api/v1/wallet/balance'}");
    assertEquals(again.toString(), 200, again.getJSONObject("data").getInt("httpStatus"));
    // A path the server lacks comes back as its status, not as a retry.
    JSONObject missing = call("http_request", "{method:'GET', path:'/nothing/here'}");
    // A 404 from the server is passed through as httpStatus.
    assertEquals(404, missing.getJSONObject("data").getInt("httpStatus"));
  }

  @Test
  public void httpCancelStopsTheRequest() throws Exception {
    // Page.post sends an action on this bridge and returns a handle. Page.reply reads that
    // request's reply, which is checked after http_cancel has been sent.
    LiveBridge bridge = new LiveBridge(new WebView(RuntimeEnvironment.getApplication()));
    String req = Page.post(bridge, "http_request", "{requestId:'r1', path:'/wallet/api/v1/wallet/balance'}");
    Page.post(bridge, "http_cancel", "{requestId:'r1'}");
    JSONObject reply = Page.reply(req);
    assertEquals(reply.toString(), 500, reply.getInt("code"));
    assertTrue(reply.toString(), reply.getString("message").toLowerCase().contains("cancel"));
    // Cancelling an unknown request id still answers code 0.
    assertEquals(0, call("http_cancel", "{requestId:'none'}").getInt("code"));
  }

  @Test
  public void mediaUploadStoresTheFileRetryingOn401() throws Exception {
    File file = File.createTempFile("pic", ".png");
    // Four bytes, which the upload record later shows as size 4.
    Files.write(file.toPath(), new byte[] {1, 2, 3, 4});
    // A missing path, a file that does not exist and the purpose virus each give 400.
    assertEquals(400, call("media_upload", "{}").getInt("code"));
    assertEquals(400, call("media_upload", "{path:'/no/such.jpg'}").getInt("code"));
    JSONObject bad = call("media_upload", new JSONObject().put("path", file.getPath()).put("purpose", "virus").toString());
    assertEquals(400, bad.getInt("code"));
    // A token the server no longer accepts is refreshed and the upload sent once more.
    assertEquals(0, call("auth_getSession", "{}").getInt("code"));
    StandIn.admin("tokens", "{\"expire\":\"access\"}");
    // The file goes under localPath. With the access token dropped, the upload still ends with
    // code 0 after a refresh and one resend.
    JSONObject reply = call("media_upload", new JSONObject().put("localPath", file.getPath()).put("purpose", "avatar").toString());
    assertEquals(reply.toString(), 0, reply.getInt("code"));
    String path = reply.getJSONObject("data").getString("path");
    assertTrue(path, path.startsWith("/uploads/"));
    JSONObject records = StandIn.records();
    // The last upload record has to match the returned path, the size, the purpose and the local
    // file name.
    JSONObject last = records.getJSONArray("uploads").getJSONObject(records.getJSONArray("uploads").length() - 1);
    assertEquals(path, last.getString("path"));
    assertEquals(4, last.getInt("size"));
    assertEquals("avatar", last.getString("purpose"));
    assertEquals(file.getName(), last.getString("file_name"));
  }
}
