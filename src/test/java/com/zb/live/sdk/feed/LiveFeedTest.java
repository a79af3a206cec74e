package com.zb.live.sdk.feed;

import android.os.SystemClock;
import android.view.MotionEvent;
import app.bridge.SdkRuntime;
import com.zb.live.web.LiveBridge;
import feed.CoverCache;
import io.agora.rtc2.RtcStandIn;
import java.util.function.BooleanSupplier;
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

import static org.junit.Assert.*;

/** The swipe feed as the container builds it, driven through the page's bridge. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = Scripts.class)
public class LiveFeedTest {
  private LiveBridge bridge;
  private LiveFeedController feed;

  @Before
  public void open() throws Exception {
    bridge = Page.bridge(Page.open("ct-viewer"));
    feed = SdkRuntime.coordinator.feed;
    SdkRuntime.INSTANCE.getTokenStore().agoraAppId = "agora-app"; // as sign-in sets it
  }

  private JSONObject call(String action, String params) throws Exception {
    return Page.call(bridge, action, params);
  }

  private static void until(BooleanSupplier c) {
    Host.until(c, 10000);
  }

  private static String rooms(int from, int n) {
    StringBuilder b = new StringBuilder("[");
    for (int i = from; i < from + n; i++) {
      if (i > from) b.append(',');
      b.append("{room_id:").append(i).append(",rtc_channel:'ch-").append(i).append("',rtc_host_uid:").append(20000 + i)
          .append(",rtc_token:'t',rtc_token_uid:7,is_live:true}");
    }
    return b.append(']').toString();
  }

  /** Switching to a pool settles on its start room and joins its stream; tapping it opens the room. */
  @Test
  public void applyPoolSettlesJoinsAndTapOpensRoom() throws Exception {
    for (int i = 2001; i <= 2005; i++) RtcStandIn.publish("ch-" + i, 20000 + i);
    JSONObject r = call("live_applyFeedPool", "{startRoomId:'2003',feedContext:'discover_feed',page:1,hasMore:false,rooms:" + rooms(2001, 5) + "}");
    assertEquals(r.toString(), 0, r.getInt("code"));
    until(() -> feed.currentIndex == 2 && feed.rooms.size() == 5);
    assertEquals("2003", feed.getCurrentRoom().roomId);
    until(() -> RtcStandIn.rendering("ch-2003", 22003) == feed.pager.textureViewAt(1));
    // neighbours are preloaded into the side pages after the idle delay
    until(() -> RtcStandIn.rendering("ch-2002", 22002) == feed.pager.textureViewAt(0) && RtcStandIn.rendering("ch-2004", 22004) == feed.pager.textureViewAt(2));
    // tap the centre page
    LiveFeedPager pager = feed.pager;
    long now = SystemClock.uptimeMillis();
    float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
    pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    Host.until(() -> SdkRuntime.coordinator.phase == container.RoomKind.ROOM, 40000);
  }

  /** Switching from the recommend pool to the following pool and back restores the recommend rooms once. */
  @Test
  public void switchPoolAndBackRestoresRecommend() throws Exception {
    call("live_applyFeedPool", "{startRoomId:'3002',feedContext:'recommend',rooms:" + rooms(3001, 3) + "}");
    until(() -> feed.rooms.size() == 3 && feed.currentIndex == 1);
    call("live_applyFeedPool", "{startRoomId:'4001',feedContext:'following',rooms:" + rooms(4001, 2) + "}");
    until(() -> feed.rooms.size() == 2 && "4001".equals(feed.getCurrentRoom().roomId));
    assertEquals(0, call("live_restoreRecommendFeed", "{}").getInt("code"));
    until(() -> feed.rooms.size() == 3 && "3002".equals(feed.getCurrentRoom().roomId));
    assertEquals("3002", feed.pager.items.get(feed.pager.currentIndex).roomId);
    // a second restore finds nothing saved and keeps the pool
    call("live_restoreRecommendFeed", "{}");
    assertEquals(3, feed.rooms.size());
  }

  /** Paid mode (the default) keeps the centre room muted and masked until free access is set; paid again gates it. */
  @Test
  public void paidGateMutesAndMasksUntilFree() throws Exception {
    RtcStandIn.publish("ch-5001", 25001);
    call("live_applyFeedPool", "{startRoomId:'5001',feedContext:'discover_feed',rooms:" + rooms(5001, 2) + "}");
    until(() -> RtcStandIn.rendering("ch-5001", 25001) == feed.pager.textureViewAt(1));
    Host.run(500);
    assertFalse(RtcStandIn.audible("ch-5001", 25001));
    assertEquals(0, feed.pager.pageStates[1]); // masked (blurred on API 31+)
    call("live_setGlobalLiveAccess", "{accessMode:'free'}");
    until(() -> RtcStandIn.audible("ch-5001", 25001) && feed.pager.pageStates[1] == 1);
    call("live_setGlobalLiveAccess", "{accessMode:'paid',entitled:false}");
    until(() -> !RtcStandIn.audible("ch-5001", 25001) && feed.pager.pageStates[1] == 0);
  }

  /** The preview check finds the settled recommend room closed on the server: it turns offline on the page. */
  @Test
  public void closedRoomTurnsOfflineAfterPreviewCheck() throws Exception {
    call("live_applyFeedPool", "{startRoomId:'1004',feedContext:'recommend',rooms:[{room_id:1003,rtc_channel:'room-1003',is_live:true},{room_id:1004,rtc_channel:'room-1004',is_live:true}]}");
    until(() -> feed.currentIndex == 1);
    Host.until(() -> !feed.rooms.get(1).isLive, 60000);
    assertTrue(feed.rooms.get(0).isLive);
    assertFalse(feed.pager.items.get(1).isLive);
    assertEquals(0, feed.pager.pageStates[1]);
  }

  /** Settling on the stand-in's first discover room prefetches the covers of the two rooms after it, decoded from the resource host. */
  @Test
  public void settlePrefetchesCoversTwoEitherSide() throws Exception {
    JSONObject discover = call("http_request", "{path:'/room/api/v1/discover/feed'}").getJSONObject("data").getJSONObject("body");
    call("live_applyFeedPool", "{startRoomId:'1001',feedContext:'discover_feed',rooms:" + discover.getJSONObject("data").getJSONArray("list") + "}");
    until(() -> feed.currentIndex == 0 && feed.rooms.size() == 3);
    for (String id : new String[] {"1002", "1003"}) {
      String url = feed.getRoomById(id).coverUrl;
      assertEquals("https://res-a.example/covers/" + id + ".jpg", url);
      until(() -> CoverCache.getCachedBitmap(url) != null);
      assertEquals(9, CoverCache.getCachedBitmap(url).getWidth()); // the cover's own size, so it was decoded
    }
    assertNull(CoverCache.getCachedBitmap(feed.getRoomById("1001").coverUrl));
  }

  /** Entering by id with preferCurrentPool finds a room not yet in the pool by loading the pool's next page. */
  @Test
  public void seamlessEnterLoadsNextPageOfCurrentPool() throws Exception {
    call("live_applyFeedPool", "{startRoomId:'7001',feedContext:'discover_feed',page:0,hasMore:true,rooms:" + rooms(7001, 2) + "}");
    until(() -> feed.rooms.size() == 2 && feed.currentIndex == 0);
    assertEquals(0, call("live_seamlessEnter", "{roomId:'1003',feedContext:'discover_feed',preferCurrentPool:true,maxLookupPages:2}").getInt("code"));
    Host.until(() -> SdkRuntime.coordinator.enteredRoom != null && "1003".equals(SdkRuntime.coordinator.enteredRoom.roomId), 40000);
    assertEquals("room-1003", SdkRuntime.coordinator.enteredRoom.rtcChannel); // the loaded room, not a bare placeholder
    assertNotNull(feed.getRoomById("1001"));
  }

  /** In a room, live_setEntitlementLoading shows the centre page's spinner; only the same request clears it. */
  @Test
  public void entitlementLoadingSpinnerFollowsItsRequest() throws Exception {
    call("live_applyFeedPool", "{startRoomId:'1001',feedContext:'discover_feed',page:1,rooms:[{room_id:1001,rtc_channel:'room-1001',is_live:true}]}");
    until(() -> feed.currentIndex == 0);
    call("live_seamlessEnter", "{roomId:'1001',feedContext:'discover_feed',preferCurrentPool:true}");
    Host.until(() -> SdkRuntime.coordinator.phase == container.RoomKind.ROOM && SdkRuntime.coordinator.room != null, 40000);
    android.view.View spinner = feed.pager.pageViews[1].spinner;
    call("live_setEntitlementLoading", "{roomId:'1001',requestId:'r1',loading:true}");
    until(() -> spinner.getVisibility() == android.view.View.VISIBLE);
    call("live_setEntitlementLoading", "{roomId:'1001',requestId:'r0',loading:false}");
    Host.run(300);
    assertEquals(android.view.View.VISIBLE, spinner.getVisibility());
    call("live_setEntitlementLoading", "{roomId:'1001',requestId:'r1',loading:false}");
    until(() -> spinner.getVisibility() == android.view.View.GONE);
  }
}
