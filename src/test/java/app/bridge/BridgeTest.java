/*
 * Robolectric tests that open a fresh LiveContainerActivity for each test and send every bridge
 * action through Page.call, reading the reply's code, message and data. Success is code 0 and
 * missing or invalid parameters give 400. An unknown action gives 404, and some actions refuse
 * with -1 or 1003. Events sent to the page are read back from the scripts kept by the Scripts
 * shadow, so tests search or clear that record. Some assertions read SdkRuntime's RTC, token,
 * metrics and network state directly.
 */
package app.bridge;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.webkit.WebView;
import io.agora.chat.ChatTestHooks;
import io.agora.chat.CustomMessageBody;
import io.agora.chat.TextMessageBody;
import java.util.Collections;
import com.zb.live.sdk.CustomerServiceActivity;
import com.zb.live.sdk.PayH5Activity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.RuntimeEnvironment;
import com.zb.live.sdk.LiveContainerActivity;
import com.zb.live.sdk.LiveContainerFragment;
import com.zb.live.web.LiveBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static support.Page.APP_ID;
import static support.Page.find;

/** Every BridgeDispatcher action, driven as the page drives it: postMessage on the NativeBridge interface. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Scripts.class)
public class BridgeTest {
  /**
   * Increases across tests, so each setUp opens the container for a different viewer id.
   */
  static int seq;
  ActivityController<LiveContainerActivity> container;
  LiveContainerFragment fragment;
  LiveBridge bridge;

  JSONObject call(String action, String params) throws Exception {
    return Page.call(action, params);
  }

  /** The last event sent to the page under that name, or null. */
  static JSONObject event(String name, String... text) throws Exception {
    String s = find("onNativeEvent(", "\"event\":\"" + name + "\"", text);
    // onNativeEvent( is 14 characters long, so the substring starts at the call's JSON argument
    // and stops before the last closing parenthesis; only its data object is returned.
    return s == null ? null : new JSONObject(s.substring(s.indexOf("onNativeEvent(") + 14, s.lastIndexOf(")"))).getJSONObject("data");
  }

  static void ok(JSONObject reply) throws Exception {
    // The whole reply is the failure message, so a wrong code shows what the bridge said.
    assertEquals(reply.toString(), 0, reply.getInt("code"));
  }

  @Before
  public void setUp() throws Exception {
    container = Page.open("bridge-viewer-" + (++seq));
    fragment = Page.fragment(container);
    bridge = Page.bridge(container);
  }

  @After
  public void tearDown() {
    // Destroyed after each test, so the next setUp works on its own container.
    container.pause().stop().destroy();
  }

  @Test
  public void versionAndUnknownAction() throws Exception {
    // Sent through this container's LiveBridge explicitly; the data must carry a non-empty
    // h5Version.
    JSONObject v = Page.call(bridge, "runtime_getVersion", "{}");
    ok(v);
    assertFalse(v.getJSONObject("data").getString("h5Version").isEmpty());
    // An unknown action answers 404 and names the action in its message.
    JSONObject u = call("no_such_action", "{}");
    assertEquals(404, u.getInt("code"));
    assertEquals("unknown action: no_such_action", u.getString("message"));
  }

  @Test
  public void giftsMetricsAndSystem() throws Exception {
    // Of the three entries, the blank one is not counted, so the reply reports two urls.
    JSONObject pre = call("gift_preload", "{urls:['https://res-a.example/g/a.svga', ' ', 'https://res-a.example/g/b.svga'], priority:'event'}");
    ok(pre);
    assertEquals(2, pre.getJSONObject("data").getInt("count"));
    ok(call("gift_stop", "{}"));
    ok(call("metrics_track", "{name:'tap', props:{k:1}}"));
    ok(call("metrics_flush", "{}"));
    // Without text the copy is refused with 400; with text, the clipboard service holds it
    // afterwards.
    assertEquals(400, call("system_copyText", "{}").getInt("code"));
    ok(call("system_copyText", "{text:'room 1001', label:'room'}"));
    ClipboardManager cb = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
    assertEquals("room 1001", cb.getPrimaryClip().getItemAt(0).getText().toString());
    ok(call("live_openUrl", "{url:'https://example.com/help'}"));
    // live_openUrl starts a VIEW activity whose data is the url, recorded by the application's
    // shadow.
    assertEquals("https://example.com/help", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    // The dismissal needs a viewerId, and without one it answers 400.
    JSONObject d = call("live_firstRechargePromptDismissal", "{viewerId:'v1', dismiss:true}");
    assertTrue(d.getJSONObject("data").getBoolean("dismissed"));
    assertEquals(400, call("live_firstRechargePromptDismissal", "{}").getInt("code"));
    // app_close finishes the container activity itself.
    ok(call("app_close", "{}"));
    assertTrue(container.get().isFinishing());
  }

  @Test
  public void pageHooks() throws Exception {
    // The page name comes back trimmed.
    assertEquals("me", call("live_pageRendered", "{page:' me ', roomVisible:false}").getJSONObject("data").getString("page"));
    JSONObject cap = call("live_setScreenCapturePage", "{page:'room', roomVisible:true}");
    assertTrue(cap.getJSONObject("data").getBoolean("roomVisible"));
    assertTrue(call("live_setHorizontalGestureLock", "{locked:true}").getJSONObject("data").getBoolean("locked"));
    assertTrue(call("live_setPanelOpen", "{blocking:true}").getJSONObject("data").getBoolean("open"));
    // The direction is checked: 'up' is refused with 400 and 'next' is accepted.
    assertEquals(400, call("live_requestHostTabSwitch", "{direction:'up'}").getInt("code"));
    ok(call("live_requestHostTabSwitch", "{direction:'next'}"));
    // Hiding the feed also clears the fragment's feedSurfaceVisible flag.
    assertFalse(call("live_setFeedVisible", "{visible:false}").getJSONObject("data").getBoolean("visible"));
    assertFalse(fragment.feedSurfaceVisible);
    ok(call("live_prepareSecondary", "{page:'profile'}"));
    assertEquals("ok", call("live_feedAcceptTrace", "{event:'e', detail:'d'}").getString("message"));
    ok(call("live_feed_refresh", "{}"));
    // live_feed_refresh only requests a retry, so the test waits up to 5 s for the fragment's log
    // line.
    Host.until(() -> ShadowLog.getLogsForTag("LiveContainerFragment").stream().anyMatch(l -> l.msg.startsWith("recommend retry requested")), 5000);
  }

  @Test
  public void feedAndRoomCoordinator() throws Exception {
    JSONObject state = call("live_getContainerState", "{}");
    ok(state);
    assertTrue(state.getJSONObject("data").has("mode"));
    // live_switchRoom needs a delta; with one it answers accepted.
    assertEquals(400, call("live_switchRoom", "{}").getInt("code"));
    assertEquals("accepted", call("live_switchRoom", "{delta:1}").getString("message"));
    // A feed pool needs startRoomId and rooms, so roomId alone gives 400; the reply names the
    // start room as the current one.
    assertEquals(400, call("live_applyFeedPool", "{roomId:'1001'}").getInt("code"));
    JSONObject pool = call("live_applyFeedPool", "{startRoomId:'1001', rooms:[{room_id:1001, rtc_channel:'room-1001', is_live:true}, {room_id:1003, rtc_channel:'room-1003', is_live:true}]}");
    ok(pool);
    assertEquals("1001", pool.getJSONObject("data").getString("roomId"));
    ok(call("live_restoreRecommendFeed", "{}"));
    assertEquals("ignored_native_feed", call("live_previewStop", "{}").getString("message"));
    // Room entries are keyed by entryId: none gives -1, e1 is prepared, and e9 is then refused
    // with -1.
    assertEquals(-1, call("live_prepareRoomEntry", "{}").getInt("code"));
    ok(call("live_prepareRoomEntry", "{entryId:'e1'}"));
    assertEquals(-1, call("live_prepareRoomEntry", "{entryId:'e9'}").getInt("code"));
    ok(call("live_roomEntryPainted", "{entryId:'e1'}"));
    // Once the entry is painted, the transition cover comes off the page.
    Host.run(1100);
    assertNull(fragment.getSecondaryWindowTransition().overlay.getParent());
    // Cancelling e1 makes a later painted report for it answer -1.
    ok(call("live_cancelRoomEntry", "{entryId:'e1'}"));
    assertEquals(-1, call("live_roomEntryPainted", "{entryId:'e1'}").getInt("code"));
    ok(call("live_prepareRoomEntry", "{entryId:'e2'}"));
    // A seamless enter for the prepared e2 is accepted once; the same call again answers
    // room_entry_cancelled.
    assertEquals("accepted", call("live_seamlessEnter", "{roomId:'1001', entryId:'e2'}").getString("message"));
    assertEquals("room_entry_cancelled", call("live_seamlessEnter", "{roomId:'1001', entryId:'e2'}").getString("message"));
    // In the room with RTC joined, a join for the same room only resumes it.
    Host.until(() -> {
      try {
        return "ROOM".equals(call("live_getContainerState", "{}").getJSONObject("data").getString("mode"));
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }, 15000);
    // The RTC join is awaited through the RTC manager's joined flag, for up to 20 s.
    ok(call("live_joinRoom", "{roomId:'1001', channel:'room-1001', token:'t'}"));
    Host.until(() -> SdkRuntime.rtc.joined, 20000);
    JSONObject again = call("live_joinRoom", "{roomId:'1001', channel:'room-1001', token:'t'}");
    assertEquals("already_in_room", again.getString("message"));
    assertEquals("1001", again.getJSONObject("data").getString("roomId"));
    assertTrue(call("live_setAccessBlocked", "{blocked:true, room_id:'1002'}").getJSONObject("data").getBoolean("blocked"));
    // Turning global access on reports free access mode and an entitled viewer.
    JSONObject access = call("live_setGlobalLiveAccess", "{active:true}").getJSONObject("data");
    assertEquals("free", access.getString("accessMode"));
    assertTrue(access.getBoolean("entitled"));
    ok(call("live_setEntitlementLoading", "{roomId:'1002', requestId:'r1', loading:true}"));
    ok(call("live_muteRemote", "{mute:true}"));
    // Muting takes effect later, so the test waits for the RTC manager's h5Muted flag.
    Host.until(() -> SdkRuntime.rtc.h5Muted, 5000);
    // Both exiting to the feed and leaving a closed room answer exit_to_feed.
    assertEquals("exit_to_feed", call("live_exitToFeed", "{}").getString("message"));
    assertEquals("exit_to_feed", call("live_leaveRoom", "{roomClosed:true}").getString("message"));
  }

  @Test
  public void imActionsAndEvents() throws Exception {
    ok(call("auth_getSession", "{}"));
    JSONObject existing = call("im_connectExisting", "{}");
    ok(existing);
    assertTrue(existing.getJSONObject("data").getBoolean("exists"));
    // After auth_getSession, the token store holds the chat user id, token and app key used in the
    // room join below.
    String me = SdkRuntime.tokenStore.chatUserId;
    // Waits until the IM manager of the current runtime generation reports a connected account.
    Host.until(() -> "connected".equals(SdkRuntime.stateMachine.getManager(SdkRuntime.runtimeGeneration.get()).currentState().account), 10000);
    // Clearing the recorded scripts makes event() see only what im_replayState sends.
    Scripts.all.clear();
    ok(call("im_replayState", "{}"));
    assertEquals("connected", event("im_state").getString("account"));
    // A join without a token is refused with 400; the full join also carries the IM credentials
    // and channel, after which this user appears among the room's members.
    assertEquals(400, call("live_joinRoom", "{roomId:'1001', channel:'room-1001'}").getInt("code"));
    JSONObject join = call("live_joinRoom", new JSONObject().put("roomId", "1001").put("channel", "room-1001").put("token", "rtc-t")
        .put("im_user_id", me).put("im_token", SdkRuntime.tokenStore.chatToken).put("app_key", SdkRuntime.tokenStore.chatAppKey).put("imChannel", "room-1001").toString());
    assertEquals("1001", join.getJSONObject("data").getString("roomId"));
    Host.until(() -> ChatTestHooks.members("room-1001").contains(me), 10000);
    // A room text, a private text and a private custom message come from another user. awaitIdle
    // lets the chat client deliver them before the test waits for the three events.
    ChatTestHooks.postRoomMessage("u20001", "room-1001", new TextMessageBody("hello room"), Collections.emptyMap());
    ChatTestHooks.postPrivateMessage("u20001", me, new TextMessageBody("hello me"), Collections.emptyMap());
    ChatTestHooks.postPrivateMessage("u20001", me, new CustomMessageBody("gift", Collections.singletonMap("type", "gift")), Collections.emptyMap());
    ChatTestHooks.awaitIdle();
    Host.until(() -> find("onNativeEvent(", "im_private", "hello me") != null && find("onNativeEvent(", "im_custom") != null
        && find("onNativeEvent(", "im_message", "hello room") != null, 10000);
    assertEquals(me, event("im_private", "hello me").getString("toUserId"));
    assertEquals("room-1001", event("im_message", "hello room").getString("channelId"));
    // Connecting chat for an account other than the signed-in one answers 1003.
    assertEquals(1003, call("live_connectChat", "{accountId:'someone-else'}").getInt("code"));
    ok(call("live_syncChatSession", "{}"));
    // The router's resource-domain hook as LiveSDK joins it (the stand-in's pool has one resource domain, so no change can be served).
    ResourceDomainHandler.INSTANCE.invoke("https://res-b.example");
    // Runs the host 100 ms so that the resource_domain event reaches the page.
    Host.run(100);
    assertEquals("https://res-b.example", event("resource_domain").getString("resourceBaseUrl"));
  }

  @Test
  public void customerServiceAndPayPages() throws Exception {
    // An ftp url is refused with 400, while a padded https url is trimmed before
    // CustomerServiceActivity loads it in its first child WebView.
    assertEquals(400, call("customer_openH5", "{url:'ftp://cs.example'}").getInt("code"));
    ok(call("customer_openH5", "{url:' https://cs.example/chat '}"));
    Intent cs = shadowOf(container.get()).getNextStartedActivity();
    assertEquals(CustomerServiceActivity.class.getName(), cs.getComponent().getClassName());
    CustomerServiceActivity page = Robolectric.buildActivity(CustomerServiceActivity.class, cs).setup().get();
    assertEquals("https://cs.example/chat", shadowOf((WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
    // pay_openH5 needs pay_url; the url reaches PayH5Activity as the extra_pay_url extra.
    assertEquals(400, call("pay_openH5", "{}").getInt("code"));
    ok(call("pay_openH5", "{pay_url:'https://pay.example/order/7'}"));
    Intent pay = shadowOf(container.get()).getNextStartedActivity();
    assertEquals("https://pay.example/order/7", pay.getStringExtra("extra_pay_url"));
    assertNotNull(Robolectric.buildActivity(PayH5Activity.class, pay).setup().get());
  }

  @Test
  public void networkChangeAndIdentify() throws Exception {
    ok(call("auth_getSession", "{}"));
    // Sign-in identified the user to metrics.
    assertEquals(APP_ID, SdkRuntime.metrics.appId);
    assertFalse(SdkRuntime.metrics.userId.isEmpty());
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    // The runtime's registered network callback is taken from the ConnectivityManager shadow and
    // driven by hand.
    ConnectivityManager.NetworkCallback cb = shadowOf(cm).getNetworkCallbacks().iterator().next();
    Network current = SdkRuntime.currentNetwork.element;
    assertTrue(SdkRuntime.INSTANCE.getNetworkGate().getState().getValidated());
    // Losing the current network clears it and the gate's validated flag. A new network that is
    // reported available with validated capabilities becomes current and validates the gate again.
    cb.onLost(current);
    assertNull(SdkRuntime.currentNetwork.element);
    assertFalse(SdkRuntime.INSTANCE.getNetworkGate().getState().getValidated());
    Network wifi = ShadowNetwork.newInstance(42);
    cb.onAvailable(wifi);
    cb.onCapabilitiesChanged(wifi, Host.validated());
    assertEquals(wifi, SdkRuntime.currentNetwork.element);
    assertTrue(SdkRuntime.INSTANCE.getNetworkGate().getState().getValidated());
    // Requests go on over the new network.
    ok(call("http_request", "{path:'/wallet/api/v1/wallet/balance'}"));
  }
}
