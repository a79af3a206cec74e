package app.bridge;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import io.agora.chat.ChatTestHooks;
import io.agora.chat.CustomMessageBody;
import io.agora.chat.TextMessageBody;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import com.zb.live.sdk.CustomerServiceActivity;
import com.zb.live.sdk.PayH5Activity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import org.robolectric.RuntimeEnvironment;
import com.tallario.yese.R;
import com.zb.live.sdk.LiveConfig;
import com.zb.live.sdk.LiveContainerActivity;
import com.zb.live.sdk.LiveContainerFragment;
import com.zb.live.sdk.LiveSDK;
import com.zb.live.sdk.LiveTheme;
import com.zb.live.web.LiveBridge;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import support.Host;
import support.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Every BridgeDispatcher action, driven as the page drives it: postMessage on the NativeBridge interface. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeTest.Scripts.class)
public class BridgeTest {
  /** Records every script the native side evaluates in a WebView (replies and events). */
  @Implements(WebView.class)
  public static class Scripts extends ShadowWebView {
    public static final List<String> all = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
      all.add(script);
      super.evaluateJavascript(script, callback);
    }
  }

  public static final String APP_ID = "yese-demo", SECRET = "yese-demo-secret";
  static int seq;
  ActivityController<LiveContainerActivity> container;
  LiveContainerFragment fragment;
  LiveBridge bridge;

  /** The host's part, then LiveSDK.initialize for a host user; waits for onReady. */
  public static void init(String hostUid) throws Exception {
    init(hostUid, SECRET);
  }

  static void init(String hostUid, String secret) throws Exception {
    StandIn.start();
    Scripts.all.clear();
    Application app = RuntimeEnvironment.getApplication();
    Host.device("5f3c9a2e7b1d4c61");
    // The host's network: the active network has internet and is validated.
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    Boolean[] ready = new Boolean[1];
    LiveSDK.initialize(app, new LiveConfig(APP_ID, hostUid, secret), LiveTheme.DARK, (ok, err) -> { ready[0] = ok; return null; });
    Host.until(() -> ready[0] != null, 10000);
    assertTrue(ready[0]);
  }

  /** init, then the container as LiveSDK.open starts it, with its H5 entry loaded. */
  public static ActivityController<LiveContainerActivity> open(String hostUid) throws Exception {
    return open(hostUid, SECRET);
  }

  static ActivityController<LiveContainerActivity> open(String hostUid, String secret) throws Exception {
    init(hostUid, secret);
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<LiveContainerActivity> c = Robolectric.buildActivity(LiveContainerActivity.class, new Intent(app, LiveContainerActivity.class)).setup();
    LiveContainerFragment f = fragment(c);
    Host.until(() -> shadowOf(f.webView).getLastLoadedUrl() != null, 10000);
    return c;
  }

  public static LiveContainerFragment fragment(ActivityController<? extends LiveContainerActivity> c) {
    return (LiveContainerFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.live_container_host);
  }

  /** The page's call: posts {action, params, callbackId} and waits for onNativeResponse with that id. */
  public static JSONObject call(LiveBridge bridge, String action, String params) throws Exception {
    String id = "cb" + (++seq);
    bridge.postMessage(new JSONObject().put("action", action).put("params", new JSONObject(params)).put("callbackId", id).toString());
    String needle = "\"callbackId\":\"" + id + "\"";
    String[] found = new String[1];
    Host.until(() -> (found[0] = find("onNativeResponse(", needle)) != null, 15000);
    String s = found[0];
    return new JSONObject(s.substring(s.indexOf("onNativeResponse(") + 17, s.lastIndexOf(")")));
  }

  /** The last event sent to the page under that name, or null. */
  public static JSONObject event(String name, String... text) throws Exception {
    String s = find("onNativeEvent(", "\"event\":\"" + name + "\"", text);
    return s == null ? null : new JSONObject(s.substring(s.indexOf("onNativeEvent(") + 14, s.lastIndexOf(")"))).getJSONObject("data");
  }

  static String find(String kind, String needle, String... text) {
    for (int i = Scripts.all.size() - 1; i >= 0; i--) {
      String s = Scripts.all.get(i);
      if (s.contains(kind) && s.contains(needle) && (text.length == 0 || s.contains(text[0]))) return s;
    }
    return null;
  }

  static void ok(JSONObject reply) throws Exception {
    assertEquals(reply.toString(), 0, reply.getInt("code"));
  }

  @Before
  public void setUp() throws Exception {
    container = open("bridge-viewer-" + (++seq));
    fragment = fragment(container);
    bridge = (LiveBridge) shadowOf(fragment.webView).getJavascriptInterface("NativeBridge");
  }

  @After
  public void tearDown() {
    container.pause().stop().destroy();
  }

  @Test
  public void versionSessionAndUnknownAction() throws Exception {
    JSONObject v = call(bridge, "runtime_getVersion", "{}");
    ok(v);
    assertFalse(v.getJSONObject("data").getString("h5Version").isEmpty());
    JSONObject s = call(bridge, "auth_getSession", "{}");
    ok(s);
    assertFalse(s.getJSONObject("data").getString("accessToken").isEmpty());
    assertEquals(APP_ID, s.getJSONObject("data").getString("appId"));
    assertEquals(404, call(bridge, "http_request", "{path:'/no/such/path'}").getJSONObject("data").getInt("httpStatus"));
    JSONObject u = call(bridge, "no_such_action", "{}");
    assertEquals(404, u.getInt("code"));
    assertEquals("unknown action: no_such_action", u.getString("message"));
  }

  @Test
  public void refusedSignInAnswersNoSession() throws Exception {
    tearDown();
    container = open("bridge-refused", "wrong-secret");
    bridge = (LiveBridge) shadowOf(fragment(container).webView).getJavascriptInterface("NativeBridge");
    JSONObject s = call(bridge, "auth_getSession", "{}");
    assertEquals(s.toString(), 1002, s.getInt("code"));
    assertEquals(1002, call(bridge, "http_request", "{path:'/wallet/api/v1/wallet/balance'}").getInt("code"));
    // No balance is shown without a signed-in account.
    com.zb.live.sdk.WalletBalance[] got = new com.zb.live.sdk.WalletBalance[1];
    LiveSDK.getWalletBalance((code, message, balance) -> got[0] = balance);
    Host.until(() -> got[0] != null, 10000);
    assertEquals(0L, got[0].getDiamond());
  }

  @Test
  public void httpProxyUploadAndCodeLogin() throws Exception {
    JSONObject r = call(bridge, "http_request", "{requestId:'w', path:'/wallet/api/v1/wallet/balance'}");
    ok(r);
    assertEquals(200, r.getJSONObject("data").getInt("httpStatus"));
    assertEquals(400, call(bridge, "http_request", "{}").getInt("code"));
    ok(call(bridge, "http_cancel", "{requestId:'none'}"));
    assertEquals(400, call(bridge, "media_upload", "{}").getInt("code"));
    assertEquals(400, call(bridge, "media_upload", "{path:'/x.jpg', purpose:'poster'}").getInt("code"));
    assertEquals(400, call(bridge, "media_upload", "{path:'/no/such.jpg'}").getInt("code"));
    File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
    Files.write(photo.toPath(), new byte[] {1, 2, 3});
    JSONObject up = call(bridge, "media_upload", new JSONObject().put("localPath", photo.getPath()).put("purpose", "avatar").toString());
    ok(up);
    assertTrue(up.getJSONObject("data").getString("path").startsWith("/uploads/"));
    JSONObject record = new JSONObject(StandIn.admin("records", null)).getJSONObject("data").getJSONArray("uploads").getJSONObject(0);
    assertEquals("avatar", record.getString("purpose"));
    assertEquals("photo.jpg", record.getString("file_name"));
    assertEquals(1003, call(bridge, "auth_codeLogin", "{body:{phone:'13800000002', code:'000000'}}").getInt("code"));
    assertEquals(400, call(bridge, "auth_codeLogin", "{}").getInt("code"));
    ok(call(bridge, "auth_codeLogin", "{body:{phone:'13800000002', code:'135790'}}"));
  }

  @Test
  public void giftsMetricsAndSystem() throws Exception {
    JSONObject pre = call(bridge, "gift_preload", "{urls:['https://res-a.example/g/a.svga', ' ', 'https://res-a.example/g/b.svga'], priority:'event'}");
    ok(pre);
    assertEquals(2, pre.getJSONObject("data").getInt("count"));
    ok(call(bridge, "gift_stop", "{}"));
    ok(call(bridge, "metrics_track", "{name:'tap', props:{k:1}}"));
    ok(call(bridge, "metrics_flush", "{}"));
    assertEquals(400, call(bridge, "system_copyText", "{}").getInt("code"));
    ok(call(bridge, "system_copyText", "{text:'room 1001', label:'room'}"));
    ClipboardManager cb = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
    assertEquals("room 1001", cb.getPrimaryClip().getItemAt(0).getText().toString());
    ok(call(bridge, "live_openUrl", "{url:'https://example.com/help'}"));
    assertEquals("https://example.com/help", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    JSONObject d = call(bridge, "live_firstRechargePromptDismissal", "{viewerId:'v1', dismiss:true}");
    assertTrue(d.getJSONObject("data").getBoolean("dismissed"));
    assertEquals(400, call(bridge, "live_firstRechargePromptDismissal", "{}").getInt("code"));
    ok(call(bridge, "app_close", "{}"));
    assertTrue(container.get().isFinishing());
  }

  @Test
  public void pageHooks() throws Exception {
    assertEquals("me", call(bridge, "live_pageRendered", "{page:' me ', roomVisible:false}").getJSONObject("data").getString("page"));
    JSONObject cap = call(bridge, "live_setScreenCapturePage", "{page:'room', roomVisible:true}");
    assertTrue(cap.getJSONObject("data").getBoolean("roomVisible"));
    assertTrue(call(bridge, "live_setHorizontalGestureLock", "{locked:true}").getJSONObject("data").getBoolean("locked"));
    assertTrue(call(bridge, "live_setPanelOpen", "{blocking:true}").getJSONObject("data").getBoolean("open"));
    assertEquals(400, call(bridge, "live_requestHostTabSwitch", "{direction:'up'}").getInt("code"));
    ok(call(bridge, "live_requestHostTabSwitch", "{direction:'next'}"));
    assertFalse(call(bridge, "live_setFeedVisible", "{visible:false}").getJSONObject("data").getBoolean("visible"));
    assertFalse(fragment.feedSurfaceVisible);
    ok(call(bridge, "live_prepareSecondary", "{page:'profile'}"));
    assertEquals("ok", call(bridge, "live_feedAcceptTrace", "{event:'e', detail:'d'}").getString("message"));
    ok(call(bridge, "live_feed_refresh", "{}"));
    Host.until(() -> ShadowLog.getLogsForTag("LiveContainerFragment").stream().anyMatch(l -> l.msg.startsWith("recommend retry requested")), 5000);
  }

  @Test
  public void feedAndRoomCoordinator() throws Exception {
    JSONObject state = call(bridge, "live_getContainerState", "{}");
    ok(state);
    assertTrue(state.getJSONObject("data").has("mode"));
    assertEquals(400, call(bridge, "live_switchRoom", "{}").getInt("code"));
    assertEquals("accepted", call(bridge, "live_switchRoom", "{delta:1}").getString("message"));
    assertEquals(400, call(bridge, "live_applyFeedPool", "{roomId:'1001'}").getInt("code"));
    JSONObject pool = call(bridge, "live_applyFeedPool", "{startRoomId:'1001', rooms:[{room_id:1001, rtc_channel:'room-1001', is_live:true}, {room_id:1003, rtc_channel:'room-1003', is_live:true}]}");
    ok(pool);
    assertEquals("1001", pool.getJSONObject("data").getString("roomId"));
    ok(call(bridge, "live_restoreRecommendFeed", "{}"));
    assertEquals("ignored_native_feed", call(bridge, "live_previewStop", "{}").getString("message"));
    assertEquals(-1, call(bridge, "live_prepareRoomEntry", "{}").getInt("code"));
    ok(call(bridge, "live_prepareRoomEntry", "{entryId:'e1'}"));
    ok(call(bridge, "live_roomEntryPainted", "{entryId:'e1'}"));
    ok(call(bridge, "live_cancelRoomEntry", "{entryId:'e1'}"));
    assertEquals(-1, call(bridge, "live_roomEntryPainted", "{entryId:'e1'}").getInt("code"));
    ok(call(bridge, "live_prepareRoomEntry", "{entryId:'e2'}"));
    assertEquals("accepted", call(bridge, "live_seamlessEnter", "{roomId:'1001', entryId:'e2'}").getString("message"));
    assertEquals("room_entry_cancelled", call(bridge, "live_seamlessEnter", "{roomId:'1001', entryId:'e2'}").getString("message"));
    // In the room with RTC joined, a join for the same room only resumes it.
    Host.until(() -> {
      try {
        return "ROOM".equals(call(bridge, "live_getContainerState", "{}").getJSONObject("data").getString("mode"));
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }, 15000);
    ok(call(bridge, "live_joinRoom", "{roomId:'1001', channel:'room-1001', token:'t'}"));
    Host.until(() -> SdkRuntime.rtc.joined, 20000);
    JSONObject again = call(bridge, "live_joinRoom", "{roomId:'1001', channel:'room-1001', token:'t'}");
    assertEquals("already_in_room", again.getString("message"));
    assertEquals("1001", again.getJSONObject("data").getString("roomId"));
    assertTrue(call(bridge, "live_setAccessBlocked", "{blocked:true, room_id:'1002'}").getJSONObject("data").getBoolean("blocked"));
    JSONObject access = call(bridge, "live_setGlobalLiveAccess", "{active:true}").getJSONObject("data");
    assertEquals("free", access.getString("accessMode"));
    assertTrue(access.getBoolean("entitled"));
    ok(call(bridge, "live_setEntitlementLoading", "{roomId:'1002', requestId:'r1', loading:true}"));
    ok(call(bridge, "live_muteRemote", "{mute:true}"));
    Host.until(() -> SdkRuntime.rtc.h5Muted, 5000);
    ok(call(bridge, "live_setTicketAudioMuted", "{muted:true, roomId:'1002'}"));
    ok(call(bridge, "live_setVideoMasked", "{masked:true, roomId:'1002'}"));
    assertEquals("exit_to_feed", call(bridge, "live_exitToFeed", "{}").getString("message"));
    assertEquals("exit_to_feed", call(bridge, "live_leaveRoom", "{roomClosed:true}").getString("message"));
  }

  @Test
  public void imActionsAndEvents() throws Exception {
    ok(call(bridge, "auth_getSession", "{}"));
    JSONObject existing = call(bridge, "im_connectExisting", "{}");
    ok(existing);
    assertTrue(existing.getJSONObject("data").getBoolean("exists"));
    String me = SdkRuntime.tokenStore.chatUserId;
    Host.until(() -> "connected".equals(SdkRuntime.stateMachine.getManager(SdkRuntime.runtimeGeneration.get()).currentState().account), 10000);
    Scripts.all.clear();
    ok(call(bridge, "im_replayState", "{}"));
    assertEquals("connected", event("im_state").getString("account"));
    assertEquals(400, call(bridge, "live_joinRoom", "{roomId:'1001', channel:'room-1001'}").getInt("code"));
    JSONObject join = call(bridge, "live_joinRoom", new JSONObject().put("roomId", "1001").put("channel", "room-1001").put("token", "rtc-t")
        .put("im_user_id", me).put("im_token", SdkRuntime.tokenStore.chatToken).put("app_key", SdkRuntime.tokenStore.chatAppKey).put("imChannel", "room-1001").toString());
    assertEquals("1001", join.getJSONObject("data").getString("roomId"));
    Host.until(() -> ChatTestHooks.members("room-1001").contains(me), 10000);
    ChatTestHooks.postRoomMessage("u20001", "room-1001", new TextMessageBody("hello room"), Collections.emptyMap());
    ChatTestHooks.postPrivateMessage("u20001", me, new TextMessageBody("hello me"), Collections.emptyMap());
    ChatTestHooks.postPrivateMessage("u20001", me, new CustomMessageBody("gift", Collections.singletonMap("type", "gift")), Collections.emptyMap());
    ChatTestHooks.awaitIdle();
    Host.until(() -> find("onNativeEvent(", "im_private", "hello me") != null && find("onNativeEvent(", "im_custom") != null
        && find("onNativeEvent(", "im_message", "hello room") != null, 10000);
    assertEquals(me, event("im_private", "hello me").getString("toUserId"));
    assertEquals("room-1001", event("im_message", "hello room").getString("channelId"));
    assertEquals(1003, call(bridge, "live_connectChat", "{accountId:'someone-else'}").getInt("code"));
    ok(call(bridge, "live_syncChatSession", "{}"));
    // The router's resource-domain hook as LiveSDK joins it (the stand-in's pool has one resource domain, so no change can be served).
    ResourceDomainHandler.INSTANCE.invoke("https://res-b.example");
    Host.run(100);
    assertEquals("https://res-b.example", event("resource_domain").getString("resourceBaseUrl"));
  }

  @Test
  public void customerServiceAndPayPages() throws Exception {
    assertEquals(400, call(bridge, "customer_openH5", "{url:'ftp://cs.example'}").getInt("code"));
    ok(call(bridge, "customer_openH5", "{url:' https://cs.example/chat '}"));
    Intent cs = shadowOf(container.get()).getNextStartedActivity();
    assertEquals(CustomerServiceActivity.class.getName(), cs.getComponent().getClassName());
    CustomerServiceActivity page = Robolectric.buildActivity(CustomerServiceActivity.class, cs).setup().get();
    assertEquals("https://cs.example/chat", shadowOf((WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    assertEquals(400, call(bridge, "pay_openH5", "{}").getInt("code"));
    ok(call(bridge, "pay_openH5", "{pay_url:'https://pay.example/order/7'}"));
    Intent pay = shadowOf(container.get()).getNextStartedActivity();
    assertEquals("https://pay.example/order/7", pay.getStringExtra("extra_pay_url"));
    assertNotNull(Robolectric.buildActivity(PayH5Activity.class, pay).setup().get());
  }

  @Test
  public void networkChangeAndIdentify() throws Exception {
    ok(call(bridge, "auth_getSession", "{}"));
    // Sign-in identified the user to metrics.
    assertEquals(APP_ID, SdkRuntime.metrics.appId);
    assertFalse(SdkRuntime.metrics.userId.isEmpty());
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    ConnectivityManager.NetworkCallback cb = shadowOf(cm).getNetworkCallbacks().iterator().next();
    Network current = SdkRuntime.currentNetwork.element;
    assertTrue(SdkRuntime.INSTANCE.getNetworkGate().getState().getValidated());
    cb.onLost(current);
    assertNull(SdkRuntime.currentNetwork.element);
    assertFalse(SdkRuntime.INSTANCE.getNetworkGate().getState().getValidated());
    Network wifi = ShadowNetwork.newInstance(42);
    cb.onAvailable(wifi);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    cb.onCapabilitiesChanged(wifi, caps);
    assertEquals(wifi, SdkRuntime.currentNetwork.element);
    assertTrue(SdkRuntime.INSTANCE.getNetworkGate().getState().getValidated());
    // Requests go on over the new network.
    ok(call(bridge, "http_request", "{path:'/wallet/api/v1/wallet/balance'}"));
  }
}
