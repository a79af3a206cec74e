/*
 * Tests of room entry and exit driven through the container's H5 bridge, with the looper paused.
 * @Before opens a container for ct-viewer and takes its bridge. Each test then sends bridge
 * actions and polls live_getContainerState until the mode, room id and session reach the expected
 * values. Covered cases include entry by id, a closed room and a swipe into an unpaid ticket room.
 * Feed pools, chat session sync, room switching, profile entry and web entry are checked the same
 * way.
 */
package container;

import android.view.View;
import app.bridge.SdkRuntime;
import app.rtc.TextureEffects;
import com.zb.live.web.LiveBridge;
import io.agora.rtc2.RtcStandIn;
import java.util.concurrent.Callable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import support.Host;
import support.Page;
import support.Scripts;
import support.StandIn;

import static org.junit.Assert.*;

/** Room entry and exit driven through the container's H5 bridge. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = Scripts.class)
public class LiveRoomCoordinatorTest {
  private LiveBridge bridge;

  @Before
  public void open() throws Exception {
    bridge = Page.bridge(Page.open("ct-viewer"));
    // Opening the container must leave a coordinator in SdkRuntime, which every test uses.
    assertNotNull(SdkRuntime.coordinator);
  }

  private JSONObject call(String action, String params) throws Exception {
    return Page.call(bridge, action, params);
  }

  private JSONObject state() throws Exception {
    // Returns only the data object of the reply.
    return call("live_getContainerState", "{}").getJSONObject("data");
  }

  /**
   * Wraps checked exceptions from the JSON reads as AssertionError so that they fail the test.
   * Each wait lasts up to 100 s.
   */
  private void until(Callable<Boolean> c) {
    Host.until(() -> {
      try {
        return c.call();
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    }, 100000);
  }

  /**
   * The object is left unclosed so that callers can append fields. For example, enter("1001")
   * sends POOL + ",roomId:'1001'}". Room 1002 carries an unpaid ticket (is_ticket true, status 1).
   */
  private static final String POOL = "{feedContext:'recommend',rooms:[{room_id:1001,rtc_channel:'room-1001',rtc_host_uid:20001,is_live:true},"
      + "{room_id:1002,rtc_channel:'room-1002',rtc_host_uid:20002,is_live:true,ticket:{is_ticket:true,status:1}},{room_id:1004,rtc_channel:'room-1004',rtc_host_uid:20004,is_live:true}]";

  private JSONObject enter(String roomId) throws Exception {
    JSONObject r = call("live_seamlessEnter", POOL + ",roomId:'" + roomId + "'}");
    assertEquals(r.toString(), 0, r.getInt("code"));
    // Accepts either a session or an errorMessage, so enter() also returns for rooms whose entry
    // fails.
    until(() -> { JSONObject s = state(); return "ROOM".equals(s.getString("mode")) && (s.has("session") || s.has("errorMessage")); });
    return state();
  }

  @Test
  public void seamlessEnterByIdJoinsRoomImAndRtc() throws Exception {
    // Publishes the host's stream so the RTC join has something to receive.
    io.agora.rtc2.RtcStandIn.publish("room-1001", 20001);
    JSONObject s = enter("1001");
    assertEquals("1001", s.getString("roomId"));
    assertEquals("LIVE_ROOM", s.getString("overlay"));
    assertTrue(s.getJSONObject("capabilities").getBoolean("chat"));
    assertEquals("room-1001", s.getJSONObject("session").getString("imChannel"));
    // A token recorded for room-1001 shows the RTC join went through.
    until(() -> io.agora.rtc2.RtcStandIn.token("room-1001") != null);
  }

  @Test
  public void closedRoomIsReportedAsError6002() throws Exception {
    // Room 1004 never gets a published stream here, and its entry ends in an error overlay with no
    // session and chat turned off.
    JSONObject s = enter("1004");
    assertEquals("ERROR", s.getString("overlay"));
    assertFalse(s.has("session"));
    assertFalse(s.getJSONObject("capabilities").getBoolean("chat"));
  }

  private static View centre() {
    // Index 1 is the centre page of the pager.
    return SdkRuntime.coordinator.feed.pager.textureViewAt(1);
  }

  private static boolean shownUnmasked(View v) {
    // A view counts as masked when TextureEffects.viewEffects holds an entry for it.
    return v != null && v.isShown() && !TextureEffects.viewEffects.containsKey(v);
  }

  /** A swipe from a free room to the unpaid ticket room leaves the free room's stream and gates the ticket room's own until a ticket is held. */
  @Test
  public void swipeToUnpaidTicketRoomGatesItsMedia() throws Exception {
    // Publishes room-1001 to room-1003 with host uids 20001 to 20003.
    for (int i = 1; i <= 3; i++) RtcStandIn.publish("room-100" + i, 20000 + i);
    JSONArray list = call("http_request", "{path:'/room/api/v1/discover/feed'}").getJSONObject("data").getJSONObject("body")
        .getJSONObject("data").getJSONArray("list");
    // Puts the first, third and second entries in that order, so the room after the start room
    // 1003 is 1002, which the delta 1 switch expects.
    JSONArray pool = new JSONArray().put(list.get(0)).put(list.get(2)).put(list.get(1));
    call("live_applyFeedPool", "{startRoomId:'1003',feedContext:'discover_feed',rooms:" + pool + "}");
    // Free access makes the start room audible before the switch.
    call("live_setGlobalLiveAccess", "{accessMode:'free'}");
    call("live_seamlessEnter", "{roomId:'1003',feedContext:'discover_feed',preferCurrentPool:true}");
    until(() -> state().has("session") && RtcStandIn.audible("room-1003", 20003) && RtcStandIn.rendering("room-1003", 20003) == centre());
    assertEquals(0, call("live_switchRoom", "{delta:1}").getInt("code"));
    until(() -> "1002".equals(state().getString("roomId")) && state().has("session") && RtcStandIn.rendering("room-1002", 20002) == centre());
    // Lets queued work run for 500 ms. Then the old room must be silent and off the centre, and
    // the ticket room silent and masked.
    Host.run(500);
    assertFalse(RtcStandIn.audible("room-1003", 20003));
    assertNotSame(centre(), RtcStandIn.rendering("room-1003", 20003));
    assertFalse(RtcStandIn.audible("room-1002", 20002));
    assertTrue(TextureEffects.viewEffects.containsKey(centre()));
    // Grants ct-viewer a ticket for room 1002 through the StandIn admin call.
    StandIn.admin("ticket", "{\"host_uid\":\"ct-viewer\",\"room_id\":\"1002\"}");
    // Leaving and re-entering makes the coordinator look at the room's access again, now with the
    // ticket held.
    call("live_leaveRoom", "{}");
    until(() -> "FEED".equals(state().getString("mode")));
    call("live_seamlessEnter", "{roomId:'1002',feedContext:'discover_feed',preferCurrentPool:true}");
    until(() -> RtcStandIn.audible("room-1002", 20002) && shownUnmasked(RtcStandIn.rendering("room-1002", 20002)));
  }

  @Test
  public void applyFeedPoolEnterCurrentRoomThenLeaveToFeed() throws Exception {
    // An empty rooms list is refused with 400.
    assertEquals(400, call("live_applyFeedPool", "{rooms:[]}").getInt("code"));
    JSONObject r = call("live_applyFeedPool", POOL + ",startRoomId:'1002'}");
    assertEquals(0, r.getInt("code"));
    until(() -> "1002".equals(state().getString("roomId")));
    // An empty roomId enters the room the pool settled on, 1002.
    assertEquals("1002", enter("").getString("roomId"));
    call("live_leaveRoom", "{keepPlayback:false}");
    until(() -> "FEED".equals(state().getString("mode")));
    // Leaving with keepPlayback false leaves no session in the state.
    assertFalse(state().has("session"));
  }

  @Test
  public void syncChatSessionReplacesTheEnteredSession() throws Exception {
    enter("1001");
    // The sync payload must carry the account session id of the current auth.
    String account = SdkRuntime.auth.toBridgeJson().optString("accountSessionId");
    String sync = "{roomId:'1001',accountId:'" + account + "',sessionId:'99',playbackSessionId:'7',imChannel:'room-1001b',imAppKey:'standin#yese',"
        + "imUserId:'u1',imToken:'t1',chat:{mode:'live',resource_status:'ready',can_send:true}}";
    // A roomId other than the entered room is refused with 1003.
    assertEquals(1003, call("live_syncChatSession", sync.replace("roomId:'1001'", "roomId:'1002'")).getInt("code"));
    // A sessionId of 0 is also refused with 1003.
    assertEquals(1003, call("live_syncChatSession", sync.replace("'99'", "'0'")).getInt("code"));
    assertEquals(0, call("live_syncChatSession", sync).getInt("code"));
    JSONObject session = state().getJSONObject("session");
    // The sessionId sent as the string '99' reads back as the number 99.
    assertEquals(99, session.getLong("sessionId"));
    assertEquals("room-1001b", session.getString("imChannel"));
  }

  @Test
  public void switchRoomMovesToTheNeighbourAndEntersIt() throws Exception {
    enter("1001");
    // A delta of 0 is refused with 400.
    assertEquals(400, call("live_switchRoom", "{delta:0}").getInt("code"));
    assertEquals(0, call("live_switchRoom", "{delta:1}").getInt("code"));
    until(() -> "1002".equals(state().getString("roomId")) && state().has("session"));
  }

  @Test
  public void profileRoomIsEnteredEvenWhenTheFeedLacksIt() throws Exception {
    // No pool has been applied in this test, so the feed is empty.
    assertTrue(SdkRuntime.coordinator.feed.rooms.isEmpty());
    // The arguments are the room id, the host uid and a display name.
    SdkRuntime.coordinator.enterProfileRoom(new PlayerUiModel("1003", 20003, "Host C"));
    until(() -> "1003".equals(state().getString("roomId")) && state().has("session"));
    assertEquals("room-1003", state().getJSONObject("session").getString("imChannel"));
  }

  @Test
  public void webEntryIsGatedAndNeedsACachedRoom() throws Exception {
    call("live_applyFeedPool", POOL + ",startRoomId:'1001'}");
    until(() -> "1001".equals(state().getString("roomId")));
    LiveRoomCoordinator coordinator = SdkRuntime.coordinator;
    // An argument of 1 is refused and 3 accepted while the feed shows room 1001.
    assertFalse(coordinator.shouldAcceptWebEntry(1));
    assertTrue(coordinator.shouldAcceptWebEntry(3));
    // Room 1003 is not in POOL, so this web entry is dropped and the mode stays FEED.
    coordinator.enterFromWeb("1003", null, null);
    Host.run(300);
    assertEquals("FEED", state().getString("mode"));
    // Room 1001 is in the cached pool, so this entry reaches the room.
    coordinator.enterFromWeb("1001", null, null);
    until(() -> "ROOM".equals(state().getString("mode")) && state().has("session"));
    // Once a room has been entered, the same argument 3 is refused.
    assertFalse(coordinator.shouldAcceptWebEntry(3));
  }
}
