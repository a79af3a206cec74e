/*
 * Robolectric tests of ImManager against the test chat client, set up the way SdkRuntime installs
 * it. setUp retires the previous manager, resets the chat client and initialises LiveSDK for a new
 * host. It then binds a bridge that records every event together with its uptime. Tests sign in by
 * saving chat credentials and asking SdkRuntime to sync the connection, and they join rooms
 * through a room-intent ticket. ChatTestHooks then posts messages, expires tokens, drops
 * connections or removes users. Assertions poll im.currentState() and the recorded im_state,
 * im_message, im_private and im_custom events.
 */
package app.chat.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.bridge.SdkRuntime;
import auth.TokenStore;
import com.zb.live.sdk.LiveConfig;
import com.zb.live.sdk.LiveSDK;
import com.zb.live.sdk.LiveTheme;
import io.agora.chat.ChatClient;
import io.agora.chat.ChatTestHooks;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import io.agora.ValueCallBack;
import io.agora.chat.ChatMessage;
import io.agora.chat.ChatRoom;
import io.agora.chat.CustomMessageBody;
import io.agora.chat.TextMessageBody;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.shadows.ShadowNetwork;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import support.Host;
import support.StandIn;

/** IM through ImManager as SdkRuntime installs and drives it, against the Agora Chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImManagerTest {
  /**
   * Increases on each setUp, so every test initialises LiveSDK for a different host uid.
   */
  private static int run;
  /**
   * Each entry is the event name, its data map and the uptime when it arrived. The list is
   * copy-on-write so that tests can iterate it while the bridge callback keeps adding.
   */
  private final List<Object[]> events = new CopyOnWriteArrayList<>();
  /**
   * The runtime generation that this test's manager and bridge binding belong to.
   */
  private long gen;
  private ImManager im;
  private TokenStore tokens;

  @Before
  public void setUp() throws Exception {
    StandIn.start();
    // A fresh manager for each test: the previous test's one is taken off the runtime and disposed
    // (initialize would log it out as the replacement, but not one that disposeStopsEvents disposed).
    ImManager previous = SdkRuntime.stateMachine.detach(SdkRuntime.runtimeGeneration.incrementAndGet()).manager;
    if (previous != null) previous.dispose();
    // A fresh chat client, so the process-wide "initialised with this key" is forgotten too.
    ChatTestHooks.reset();
    ImManager.logTag = null;
    Host.device("5f3c9a2e7b1d4c60");
    LiveSDK.initialize(RuntimeEnvironment.getApplication(), new LiveConfig("app-chat", "host-" + (++run)), LiveTheme.LIGHT, null);
    gen = SdkRuntime.runtimeGeneration.get();
    // The binding is both set as the runtime's binding and bound to this generation's manager, so
    // events from im land in the events list.
    SdkRuntime.BridgeBinding binding = new SdkRuntime.BridgeBinding(gen, (e, m) -> {
      events.add(new Object[] {e, m, SystemClock.uptimeMillis()});
      return kotlin.Unit.INSTANCE;
    });
    SdkRuntime.INSTANCE.setBridgeBinding(binding);
    im = SdkRuntime.stateMachine.getManager(gen);
    assertNotNull(im);
    SdkRuntime.INSTANCE.bindBridge(gen, binding, im);
    tokens = SdkRuntime.INSTANCE.getTokenStore();
  }

  /** Sign-in saved the IM credentials; SdkRuntime connects with them. */
  private void signIn(String user, String token) {
    // Each call replaces the saved credentials. A later signIn with a new token is therefore how
    // tests answer an expiry request or recover from a terminal logout.
    tokens.saveChatCredentials(0, "key#app", user, token);
    SdkRuntime.INSTANCE.syncConnection(gen, tokens, im);
  }

  private void until(String account) {
    // Polls the manager's account state for up to 5 s.
    Host.until(() -> account.equals(im.currentState().account), 5000);
  }

  private List<Map<String, Object>> events(String name) {
    // Keeps arrival order and casts each matching data object to a map.
    List<Map<String, Object>> out = new ArrayList<>();
    for (Object[] e : events) {
      if (name.equals(e[0])) out.add((Map<String, Object>) e[1]);
    }
    return out;
  }

  @Test
  public void connectsAndLogsInWithSignInCredentials() {
    signIn("u1", "t1");
    until("connected");
    assertEquals("u1", ChatClient.getInstance().getCurrentUser());
    Host.until(() -> "connected".equals(last("im_state").get("account")), 1000);
    assertEquals("u1", last("im_state").get("userId"));
  }

  private Map<String, Object> last(String name) {
    List<Map<String, Object>> all = events(name);
    return all.isEmpty() ? null : all.get(all.size() - 1);
  }

  /**
   * Matches by identity, so the map must be one taken from events; any other map fails the test.
   */
  private long at(Map<String, Object> event) {
    for (Object[] e : events) {
      if (e[1] == event) return (Long) e[2];
    }
    throw new AssertionError();
  }

  /** Joins as SdkRuntime does for a room intent: the fence, then the join at the ticket's version. */
  private void join(String roomId) {
    SdkRuntime.ImRoomIntentTicket ticket = SdkRuntime.INSTANCE.beginRoomIntent(roomId);
    im.connection.joinRoom(roomId, ticket.getJoinVersion());
  }

  private void untilJoined(String roomId) {
    Host.until(() -> roomId.equals(im.currentState().joinedRoomId) && "joined".equals(im.currentState().room), 5000);
  }

  private static ChatMessage custom(String room, String event, String payload) {
    return ChatTestHooks.postRoomMessage("u2", room, new CustomMessageBody(event, Map.of("payload", payload)), null);
  }

  private static ChatMessage text(String room, String text) {
    return ChatTestHooks.postRoomMessage("u2", room, new TextMessageBody(text), Map.of("nickname", "Bo"));
  }

  private int asks;

  /**
   * Wraps the host's expiry listener, so each request to the host is counted and still passed on
   * to the original listener.
   */
  private void countAsks() {
    kotlin.jvm.functions.Function0<kotlin.Unit> host = im.tokenExpiryListener;
    assertNotNull(host);
    im.tokenExpiryListener = () -> {
      asks++;
      return host.invoke();
    };
  }

  @Test
  public void renewsTokenAndAsksHostOnExpiryAndCodes104And108() {
    signIn("u1", "t1");
    until("connected");
    countAsks();
    // tokenWillExpire asks the host without dropping the connection, and the next token reaches
    // the room state machine while still connected. A full expiry asks again and disconnects until
    // a new token arrives. Codes 108 and 104 each ask once more, while code 2 asks nothing, so the
    // count stays at 4.
    ChatTestHooks.tokenWillExpire();
    Host.until(() -> asks == 1, 3000);
    assertEquals("connected", im.currentState().account);
    signIn("u1", "t2");
    Host.until(() -> "t2".equals(im.roomStateMachine.token), 3000);
    assertEquals("connected", im.currentState().account);
    ChatTestHooks.expireToken();
    Host.until(() -> asks == 2, 3000);
    until("disconnected");
    signIn("u1", "t3");
    until("connected");
    ChatTestHooks.dropConnection(108);
    Host.until(() -> asks == 3, 3000);
    signIn("u1", "t4");
    until("connected");
    ChatTestHooks.dropConnection(104);
    Host.until(() -> asks == 4, 3000);
    ChatTestHooks.dropConnection(2);
    Host.run(300);
    assertEquals(4, asks);
  }

  @Test
  public void reconnectsWhenNetworkReturnsAndPublishesImState() {
    signIn("u1", "t1");
    until("connected");
    // Code 2 drops the connection only, and the published state turns disconnected.
    ChatTestHooks.dropConnection(2);
    Host.until(() -> "disconnected".equals(last("im_state").get("account")), 3000);
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Every registered network callback hears that a new network is available.
    for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
      cb.onAvailable(ShadowNetwork.newInstance(7));
    }
    // At once, not after the disconnect check's retry (about a second later).
    Host.until(() -> "connected".equals(im.currentState().account), 400);
    Host.until(() -> "connected".equals(last("im_state").get("account")), 1000);
    assertTrue(ChatClient.getInstance().isConnected());
  }

  @Test
  public void joinsSwitchesAndLeavesRooms() {
    // A room asked for before the credentials is joined once connected.
    join("r1");
    signIn("u1", "t1");
    untilJoined("r1");
    assertTrue(ChatTestHooks.members("r1").contains("u1"));
    // Switching to r2 also takes the user out of r1.
    join("r2");
    untilJoined("r2");
    assertFalse(ChatTestHooks.members("r1").contains("u1"));
    Host.until(() -> "r2".equals(last("im_state").get("joinedRoomId")), 3000);
    SdkRuntime.INSTANCE.clearRoomIntent("r2");
    Host.until(() -> "none".equals(im.currentState().room), 3000);
    // The coordinator publishes "none" and then leaves, in the same task.
    Host.until(() -> !ChatTestHooks.members("r2").contains("u1"), 3000);
    // Already a member: the service answers 701, which counts as joined.
    ChatClient.getInstance().chatroomManager().joinChatRoom("r3", new ValueCallBack<ChatRoom>() {
      @Override public void onSuccess(ChatRoom room) {}
      @Override public void onError(int code, String message) {}
    });
    // Lets the direct join finish first, so the manager's own join of r3 meets a user who is
    // already a member.
    ChatTestHooks.awaitIdle();
    join("r3");
    untilJoined("r3");
  }

  @Test
  public void liveRoomMessagesBecomeTypedEventsAndLegacyMaps() {
    signIn("u1", "t1");
    until("connected");
    join("r1");
    untilJoined("r1");
    Host.run(200);
    events.clear();
    // Thirteen custom types, the first a gift with its own payload and giftName, are followed by
    // one text. That gives fourteen im_message events in posting order and one im_custom per
    // custom message.
    String[] types = {"gift", "like", "enter", "guard", "follow", "chat", "ticket", "mute", "unmute", "kick", "program", "exp", "room_moderation_changed"};
    ChatMessage first = null;
    for (String type : types) {
      ChatMessage m = !type.equals("gift") ? custom("r1", type, "{\"nickname\":\"Al\",\"uid\":7,\"content\":\"hey\"}")
          : ChatTestHooks.postRoomMessage("u2", "r1", new CustomMessageBody(type, Map.of("payload", "{\"count\":\"3\",\"icon\":\"i.png\"}", "giftName", "Rose")), null);
      if (first == null) first = m;
    }
    text("r1", " hello ");
    ChatTestHooks.awaitIdle();
    Host.until(() -> events("im_message").size() == 14, 3000);
    List<String> legacy = new ArrayList<>();
    for (Map<String, Object> e : events("im_message")) legacy.add((String) e.get("type"));
    List<String> expected = new ArrayList<>(Arrays.asList(types));
    expected.add("chat");
    assertEquals(expected, legacy);
    // The gift map takes its name from giftName and its count from the payload string as a number.
    // It also carries the icon, the fixed content 送出, and the sender id as nickname.
    Map<String, Object> gift = events("im_message").get(0);
    assertEquals(Arrays.asList("Rose", 3, "i.png", "送出", "u2"), Arrays.asList(gift.get("gift_name"), gift.get("count"), gift.get("gift_icon"), gift.get("content"), gift.get("nickname")));
    // By index: enter (2) and follow (4) get fixed content, the chat type (5) keeps the payload's
    // content, mute (7) carries uid as a long and program (10) a duration of 5.
    assertEquals("来了", events("im_message").get(2).get("content"));
    assertEquals("关注了主播", events("im_message").get(4).get("content"));
    assertEquals("hey", events("im_message").get(5).get("content"));
    assertEquals(7L, events("im_message").get(7).get("uid"));
    assertEquals(5, events("im_message").get(10).get("duration"));
    // The text message is trimmed, takes its nickname from the message attribute, and is marked as
    // live, not history.
    Map<String, Object> textMap = events("im_message").get(13);
    assertEquals("hello", textMap.get("content"));
    assertEquals("Bo", textMap.get("nickname"));
    assertEquals("r1", textMap.get("channelId"));
    assertEquals(false, textMap.get("isHistory"));
    assertEquals(13, events("im_custom").size());
    assertEquals("chatroom", events("im_custom").get(0).get("chatType"));
    assertEquals("r1", events("im_custom").get(0).get("channelId"));
    // A redelivered message and a message of another room are dropped.
    im.chatMessageListener.onMessageReceived(List.of(first));
    im.chatMessageListener.onMessageReceived(List.of(custom("r9", "like", "{}")));
    Host.run(200);
    assertEquals(14, events("im_message").size());
    assertEquals(13, events("im_custom").size());
  }

  @Test
  public void privateMessagesReachThePage() {
    signIn("u1", "t1");
    until("connected");
    // The msg_type attribute becomes the numeric msgType 3, and the content is trimmed.
    ChatTestHooks.postPrivateMessage("u2", "u1", new TextMessageBody(" hi "), Map.of("msg_type", "3"));
    Host.until(() -> events("im_private").size() == 1, 3000);
    Map<String, Object> m = last("im_private");
    assertEquals("hi", m.get("content"));
    assertEquals(3, m.get("msgType"));
    assertEquals("u2", m.get("fromUserId"));
    assertEquals(false, m.get("isMine"));
    // A toast custom message is a typed event only.
    ChatMessage toast = ChatTestHooks.postPrivateMessage("u2", "u1", new CustomMessageBody("notice", Map.of("type", "toast")), null);
    Host.until(() -> events("im_custom").size() == 1, 3000);
    // The toast is delivered again directly and must not add a second im_custom.
    im.chatMessageListener.onMessageReceived(List.of(toast));
    assertEquals("chat", last("im_custom").get("chatType"));
    assertEquals("notice", last("im_custom").get("customEvent"));
    Host.run(200);
    assertEquals(1, events("im_custom").size());
    assertEquals(1, events("im_private").size());
  }

  @Test
  public void replaysHistoryAfterJoin() {
    signIn("u1", "t1");
    until("connected");
    // h1 gets an enter, three texts and 60 likes; h2 an enter behind 130 likes; h3 eight texts.
    custom("h1", "enter", "{\"nickname\":\"Al\"}");
    for (int i = 1; i <= 3; i++) text("h1", "t" + i);
    for (int i = 0; i < 60; i++) custom("h1", "like", "{}");
    custom("h2", "enter", "{}");
    for (int i = 0; i < 130; i++) custom("h2", "like", "{}");
    for (int i = 1; i <= 8; i++) text("h3", "s" + i);
    ChatTestHooks.awaitIdle();
    join("h1");
    // The h1 replay yields the enter, the three texts and history_complete; the likes are not
    // replayed.
    Host.until(() -> last("im_message") != null && "history_complete".equals(last("im_message").get("type")), 5000);
    List<Map<String, Object>> h = events("im_message");
    assertEquals(5, h.size());
    assertEquals("enter", h.get(0).get("type"));
    assertEquals(true, h.get(0).get("isHistory"));
    assertEquals(Arrays.asList("t1", "t2", "t3"), Arrays.asList(h.get(1).get("content"), h.get(2).get("content"), h.get(3).get("content")));
    // Measured from the first text, the second text arrives 100 ms later, the third 600 ms and
    // history_complete 1100 ms.
    long t0 = at(h.get(1));
    assertEquals(Arrays.asList(100L, 600L, 1100L), Arrays.asList(at(h.get(2)) - t0, at(h.get(3)) - t0, at(h.get(4)) - t0));
    assertEquals(3, h.get(4).get("historyChatCount"));
    assertEquals("h1", h.get(4).get("channelId"));
    // A switch during the reveal drops what is left of the old room's replay.
    events.clear();
    join("h1b");
    untilJoined("h1b");
    join("h1");
    Host.until(() -> !events("im_message").isEmpty(), 5000);
    join("h1b");
    // 1.5 s covers a whole h1 reveal, so fewer than five events and no h1 history_complete show
    // that the replay was cut.
    Host.run(1500);
    assertTrue(events("im_message").size() < 5);
    assertEquals(0, events("im_message").stream().filter(e -> "history_complete".equals(e.get("type")) && "h1".equals(e.get("channelId"))).count());
    // 100 messages at most: the enter event before the newest 100 is not reached.
    events.clear();
    join("h2");
    Host.until(() -> last("im_message") != null, 5000);
    // h2's enter lies outside the newest 100 messages, so the only replayed event is
    // history_complete with no chat lines.
    assertEquals("history_complete", events("im_message").get(0).get("type"));
    assertEquals(0, events("im_message").get(0).get("historyChatCount"));
    // 5 chat lines at most.
    events.clear();
    join("h3");
    Host.until(() -> last("im_message") != null && "history_complete".equals(last("im_message").get("type")), 5000);
    // The eight h3 texts replay as five lines plus history_complete.
    assertEquals(6, events("im_message").size());
    assertEquals(5, last("im_message").get("historyChatCount"));
  }

  @Test
  public void replacementLogoutOnAccountSwitchInstallsAFreshManager() {
    signIn("u1", "t1");
    until("connected");
    // The SDK starts for another host user while the old account is still logged in.
    LiveSDK.initialize(RuntimeEnvironment.getApplication(), new LiveConfig("app-chat", "host-switch-" + run), LiveTheme.LIGHT, null);
    long next = SdkRuntime.runtimeGeneration.get();
    // The old account is still logged in, so a replacement logout is pending and the new
    // generation has no manager yet.
    assertTrue(SdkRuntime.replacementPending);
    assertEquals(null, SdkRuntime.stateMachine.getManager(next));
    Host.until(() -> SdkRuntime.stateMachine.getManager(next) != null, 5000);
    // Once the logout is done, the new generation has a different manager in idle state, the
    // replacement slot is empty and the chat client has no current user.
    assertTrue(SdkRuntime.stateMachine.getManager(next) != im);
    assertEquals(null, SdkRuntime.INSTANCE.getReplacementIm());
    assertEquals("idle", SdkRuntime.stateMachine.getManager(next).currentState().account);
    assertEquals(null, ChatClient.getInstance().getCurrentUser());
    // The new account signs in on the fresh manager.
    gen = next;
    im = SdkRuntime.stateMachine.getManager(next);
    tokens = SdkRuntime.INSTANCE.getTokenStore();
    signIn("u2", "t2");
    until("connected");
    Host.run(300);
    assertEquals("u2", ChatClient.getInstance().getCurrentUser());
  }

  @Test
  public void roomAndAccountLossFollowTheirCodes() {
    signIn("u1", "t1");
    until("connected");
    join("r1");
    untilJoined("r1");
    // Reason 2 rejoins; any other reason fails the room with -4.
    ChatTestHooks.removeFromRoom("r1", 2);
    ChatTestHooks.awaitIdle();
    Host.until(() -> ChatTestHooks.members("r1").contains("u1") && "joined".equals(im.currentState().room), 3000);
    ChatTestHooks.removeFromRoom("r1", 1);
    Host.until(() -> "failed".equals(im.currentState().room), 3000);
    assertEquals(Integer.valueOf(-4), im.currentState().errorCode);
    join("r2");
    untilJoined("r2");
    // Destroying the room fails it with error 705.
    ChatTestHooks.destroyRoom("r2");
    Host.until(() -> "failed".equals(im.currentState().room), 3000);
    assertEquals(Integer.valueOf(705), im.currentState().errorCode);
    // Logged out by the service: terminal until sign-in gives credentials again.
    ChatTestHooks.forceLogout(206);
    Host.until(() -> "terminal".equals(last("im_state").get("account")), 3000);
    signIn("u1", "t2");
    until("connected");
  }

  @Test
  public void disposeStopsEvents() {
    signIn("u1", "t1");
    until("connected");
    join("r1");
    untilJoined("r1");
    // After dispose, a room message, a private message and a join even at the largest version
    // produce no events, and the joined room stays r1.
    im.dispose();
    events.clear();
    custom("r1", "like", "{}");
    ChatTestHooks.postPrivateMessage("u2", "u1", new TextMessageBody("x"), null);
    ChatTestHooks.awaitIdle();
    im.connection.joinRoom("r2", Long.MAX_VALUE);
    Host.run(300);
    assertTrue(events.isEmpty());
    assertEquals("r1", im.currentState().joinedRoomId);
  }
}
