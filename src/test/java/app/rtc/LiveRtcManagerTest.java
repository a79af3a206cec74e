/*
 * Drives the RTC audience layer through three entry points: bridge actions sent with
 * Page.dispatch, LivePlayer calls for preview, preload, activation and view attachment, and direct
 * calls on the LiveRtcManager held by SdkRuntime. RtcStandIn plays the remote side. It publishes
 * or unpublishes a host uid in a channel and answers queries for a channel's token and for a uid's
 * bound view and audibility. Every step is followed by settle, so engine work and main-looper
 * tasks finish before any assertion. Because the runtime persists between tests, setUp attaches a
 * fresh container and tearDown releases views and resets RtcStandIn.
 */
package app.rtc;

import android.app.Application;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import app.bridge.SdkRuntime;
import com.zb.live.sdk.LiveConfig;
import com.zb.live.sdk.LiveSDK;
import feed.LiveFeedRoom;
import io.agora.rtc2.RtcStandIn;
import java.util.ArrayList;
import java.util.List;
import live.player.LivePlayer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import support.Host;
import support.Page;

import static org.junit.Assert.*;

/** The RTC audience layer over the Agora RTC stand-in, driven through the bridge, the player and the fragment's entry points. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RenderingShadows.DrawnTextureView.class, RenderingShadows.AdvancingSurfaceTexture.class})
public class LiveRtcManagerTest {
  Application app;
  LiveRtcManager rtc;
  FrameLayout container;
  final List<String> replies = new ArrayList<>();

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // joinRoom needs an agora app id, so one is set on the token store directly.
    LiveSDK.initialize(app, new LiveConfig("app-1", "host-1"));
    SdkRuntime.INSTANCE.getTokenStore().agoraAppId = "agora-app";
    rtc = SdkRuntime.INSTANCE.getRtc();
    container = new FrameLayout(app);
    rtc.attachContainer(container); // as LiveContainerFragment.onViewCreated does
  }

  @After
  public void tearDown() {
    // Releasing the views and resetting RtcStandIn keeps one test's channels and bound views out
    // of the next.
    rtc.releaseViews(); // the runtime (and its manager) is kept between tests
    settle();
    RtcStandIn.reset();
  }

  void bridge(String action, String json) throws Exception {
    // Each reply is appended as a "code message" string, for example "0 success", which the tests
    // compare.
    Page.dispatch(replies, action, json);
    settle();
  }

  static void settle() {
    // One settle is five rounds of waiting for RtcStandIn to go idle and then running the looper
    // for 200 ms. Either side's work can post more work to the other, and the five rounds give
    // 1000 ms of looper time per settle.
    for (int i = 0; i < 5; i++) {
      RtcStandIn.awaitIdle();
      Host.run(200);
    }
  }

  /** Host 77 publishes in ch1 and the page joins room r1 on it. */
  void join() throws Exception {
    RtcStandIn.publish("ch1", 77);
    // hostUid 77 matches the uid published just above, so the host's video is bound. Chat mode
    // none keeps chat out of the join.
    bridge("live_joinRoom", "{roomId:'r1',channel:'ch1',token:'t1',uid:0,hostUid:77,chat:{mode:'none'}}");
  }

  static LiveFeedRoom room(String id, int hostUid) {
    // Only the id, the host uid and the derived channel and token differ between rooms. For
    // example, room("r2", 88) uses channel ch-r2 and token tok-r2.
    return new LiveFeedRoom(id, "", "", "", "", hostUid, "ch-" + id, "tok-" + id, 0, 0L, 0L, true, 0, "", 0);
  }

  TextureView view() {
    TextureView v = new TextureView(app);
    FrameLayout parent = new FrameLayout(app);
    parent.addView(v);
    // Laying the view out at 720x1280 inside a parent gives it a size, as a view on screen would
    // have.
    v.layout(0, 0, 720, 1280);
    return v;
  }

  @Test
  public void joinRoomBindsHostVideo() throws Exception {
    join();
    assertEquals("0 success", replies.get(0));
    assertTrue(rtc.joined);
    assertNotNull("host video bound", RtcStandIn.rendering("ch1", 77));
    assertTrue(RtcStandIn.audible("ch1", 77));
    assertTrue(rtc.hostActive);
    assertTrue("the default channel counts as rendering", rtc.isRoomRendering("r1"));
    // A feed settle on another room joins it in place of the first.
    RtcStandIn.publish("ch-r2", 88);
    // playPreview on another room moves the join to r2. ch1 then has no token, which shows the
    // first channel was left.
    new LivePlayer().playPreview(room("r2", 88), view(), true);
    settle();
    assertEquals("r2", rtc.joinedRoomId);
    assertNotNull(RtcStandIn.rendering("ch-r2", 88));
    assertNull(RtcStandIn.token("ch1"));
  }

  @Test
  public void joinRoomRejectsMissingCredentials() throws Exception {
    bridge("live_joinRoom", "{roomId:'r1',channel:'ch1',token:''}");
    SdkRuntime.INSTANCE.getTokenStore().agoraAppId = "";
    bridge("live_joinRoom", "{roomId:'r1',channel:'ch1',token:'t'}");
    assertEquals(List.of("400 channel/token required", "500 agora appId missing — login first"), replies);
    assertFalse(rtc.joined);
  }

  @Test
  public void tokenRenewsInPlace() throws Exception {
    join();
    View bound = RtcStandIn.rendering("ch1", 77);
    // The same channel returns true and only renews the token. The bound view stays the same
    // object.
    assertTrue(rtc.joinOrUpgrade("r1", "ch1", "t2", "agora-app", 0, 77));
    settle();
    assertEquals("t2", RtcStandIn.token("ch1"));
    assertSame(bound, RtcStandIn.rendering("ch1", 77));
    // Another channel is a full join, not a renewal.
    RtcStandIn.publish("ch2", 78);
    // A different channel returns false and makes a full join: ch2 gets t3, and ch1 is left.
    assertFalse(rtc.joinOrUpgrade("r2", "ch2", "t3", "agora-app", 0, 78));
    settle();
    assertEquals("t3", RtcStandIn.token("ch2"));
    assertNull(RtcStandIn.token("ch1"));
  }

  @Test
  public void preloadsNeighboursAndPromotesAfterSwipe() throws Exception {
    join();
    TextureView[] views = new TextureView[4];
    // Four neighbours are preloaded while r1 stays joined. The cap of three slots is checked
    // below, and n3, the last one preloaded, keeps its view.
    for (int i = 0; i < 4; i++) {
      RtcStandIn.publish("ch-n" + i, 100 + i);
      views[i] = view();
      LivePlayer.preloadNext(room("n" + i, 100 + i), views[i], "idle");
      settle();
    }
    assertTrue("at most three neighbours", rtc.feedManager.slotsByRoom.size() <= 3);
    assertSame(views[3], RtcStandIn.rendering("ch-n3", 103));
    assertFalse("a neighbour is silent", RtcStandIn.audible("ch-n3", 103));
    assertTrue(RtcStandIn.audible("ch1", 77));
    // Swipe to n3: only it is heard, and its leave timeout watches for the host.
    assertTrue(new LivePlayer().activatePreloaded(room("n3", 103)));
    settle();
    assertEquals("n3", rtc.joinedRoomId);
    assertTrue(RtcStandIn.audible("ch-n3", 103));
    assertFalse(RtcStandIn.audible("ch1", 77));
    assertSame(views[3], RtcStandIn.rendering("ch-n3", 103));
    // A neighbour with no host uid and no one publishing: its promotion arms the 15 s leave timeout
    // (with a host uid, the promote probe counts a synthesized frame instead).
    List<String> lost = new ArrayList<>();
    // onHostLost is a Kotlin function type, so the lambda returns Unit.INSTANCE.
    rtc.onHostLost = (reason, uid) -> { lost.add(reason); return kotlin.Unit.INSTANCE; };
    LivePlayer.preloadNext(room("q", 0), view(), "idle");
    settle();
    assertTrue(new LivePlayer().activatePreloaded(room("q", 0)));
    // At 14 s no loss has been reported. At 16 s the 15 s timeout has fired exactly once, with
    // reason timeout.
    Host.run(14000);
    assertTrue(lost.isEmpty());
    Host.run(2000);
    assertEquals(List.of("timeout"), lost);
  }

  @Test
  public void attachAndRebindViews() throws Exception {
    RtcStandIn.publish("ch-a", 55);
    new LivePlayer().playPreview(room("a", 55), view(), true);
    settle();
    TextureView other = view();
    // attachView rebinds the joined room's host video to the new view.
    LivePlayer.attachView(room("a", 55), other);
    settle();
    assertSame(other, RtcStandIn.rendering("ch-a", 55));
    // A room that is not joined takes no view.
    LivePlayer.attachView(room("b", 56), view());
    settle();
    assertSame(other, RtcStandIn.rendering("ch-a", 55));
  }

  @Test
  public void muteGate() throws Exception {
    join();
    assertTrue(RtcStandIn.audible("ch1", 77));
    // Each row holds an action, its muting parameters and its unmuting parameters. Each gate on
    // its own silences the host, and releasing it restores audio.
    String[][] gates = {
        {"live_muteRemote", "{mute:true}", "{mute:false}"},
        {"live_setTicketAudioMuted", "{roomId:'r1',muted:true}", "{roomId:'r1',muted:false}"},
        {"live_setAccessBlocked", "{roomId:'r1',blocked:true}", "{roomId:'r1',blocked:false}"},
    };
    for (String[] g : gates) {
      bridge(g[0], g[1]);
      assertFalse(g[0], RtcStandIn.audible("ch1", 77));
      bridge(g[0], g[2]);
      assertTrue(g[0], RtcStandIn.audible("ch1", 77));
    }
    // A ticket for another room leaves this one heard; the ticket keeps the picture.
    bridge("live_setTicketAudioMuted", "{roomId:'r9',muted:true}");
    assertTrue(RtcStandIn.audible("ch1", 77));
    bridge("live_setTicketAudioMuted", "{roomId:'r1',muted:true}");
    assertNotNull(RtcStandIn.rendering("ch1", 77));
    // Returning to the foreground leaves a ticket mute in place.
    rtc.setInBackground(false);
    settle();
    assertFalse("ticket survives foreground", RtcStandIn.audible("ch1", 77));
    bridge("live_setTicketAudioMuted", "{roomId:'r1',muted:false}");
    // Pausing the feed preview also silences the joined host.
    rtc.setFeedPreviewPaused(true);
    settle();
    assertFalse(RtcStandIn.audible("ch1", 77));
    rtc.setFeedPreviewPaused(false);
    // Going to the background both silences the host and unbinds its video. The foreground call
    // below restores both.
    rtc.setInBackground(true); // LiveContainerFragment.onPause
    settle();
    assertFalse(RtcStandIn.audible("ch1", 77));
    assertNull(RtcStandIn.rendering("ch1", 77));
    rtc.setInBackground(false);
    settle();
    assertTrue(RtcStandIn.audible("ch1", 77));
    assertNotNull(RtcStandIn.rendering("ch1", 77));
  }

  @Test
  public void ticketCoverDimsTheRoomVideo() throws Exception {
    join();
    // primaryTexture is the view that shows the host's video. Its entry in
    // TextureEffects.viewEffects marks the cover.
    TextureView shown = rtc.primaryTexture;
    assertNotNull(shown);
    // A mask for another room (r9) leaves the ticket inactive.
    bridge("live_setVideoMasked", "{roomId:'r9',masked:true}");
    assertFalse(rtc.isTicketActive());
    bridge("live_setVideoMasked", "{roomId:'r1',masked:true}");
    assertTrue(TextureEffects.viewEffects.containsKey(shown));
    bridge("live_setAccessBlocked", "{roomId:'r1',blocked:true}");
    // The cover stays while either the mask or the access block is on. Only clearing both removes
    // the effect.
    bridge("live_setVideoMasked", "{roomId:'r1',masked:false}");
    assertTrue("access block still covers", TextureEffects.viewEffects.containsKey(shown));
    bridge("live_setAccessBlocked", "{roomId:'r1',blocked:false}");
    assertFalse(TextureEffects.viewEffects.containsKey(shown));
    // blurMaskRes has to resolve to a drawable.
    assertNotNull("the pre-31 overlay's mask", app.getDrawable(rtc.blurMaskRes));
  }

  @Test
  public void leaveAndDestroy() throws Exception {
    join();
    List<String> lost = new ArrayList<>();
    rtc.onHostLost = (reason, uid) -> { lost.add(reason + " " + uid); return kotlin.Unit.INSTANCE; };
    // Unpublishing the host produces exactly one loss report, ending in uid 77.
    RtcStandIn.unpublish("ch1", 77);
    settle();
    assertEquals("one report per loss", 1, lost.size());
    assertTrue(lost.get(0).endsWith(" 77"));
    // live_previewStop leaves the channel, and the leave adds no further loss report.
    bridge("live_previewStop", "{}");
    assertFalse(rtc.joined);
    assertNull(RtcStandIn.token("ch1"));
    assertEquals("a leave is no loss", 1, lost.size());
    // The fragment's view going away releases the views.
    join();
    // releaseViews also leaves the channel and removes every child from the container.
    rtc.releaseViews();
    settle();
    assertNull(RtcStandIn.token("ch1"));
    assertEquals(0, container.getChildCount());
  }
}
