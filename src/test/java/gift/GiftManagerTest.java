/*
 * Plays, stops and preloads gifts by posting the page's NativeBridge actions on an opened
 * container, then checks the shared GiftManager's views, playing flag, pending queue and resource
 * cache. Before each test a local HTTP server serves one fixed body for every path ending in .mp4
 * and another for .svga, answers 404 for anything else, and counts every request in hits.
 * Host.until runs the paused main looper so that downloads and player threads can finish between
 * checks.
 */
package gift;

import android.view.View;
import app.bridge.SdkRuntime;
import com.sun.net.httpserver.HttpServer;
import com.zb.live.web.LiveBridge;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.DeflaterOutputStream;
import org.json.JSONObject;
import org.junit.After;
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

/** Gift play / preload / stop through the page's bridge over the container's gift layer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = Scripts.class)
public class GiftManagerTest {
  private LiveBridge bridge;
  private GiftManager gifts;
  private HttpServer files;
  /**
   * Counts every request, 404s included; the first test uses it to prove that the replay made no
   * second download.
   */
  private final AtomicInteger hits = new AtomicInteger();

  @Before
  public void open() throws Exception {
    // Gift files are made here: an mp4-looking VAP file and a zlib-stream SVGA file.
    byte[] mp4 = new byte[64];
    // Bytes 4 to 8 of this header read "ftyp", which is the check AnimView.play makes before it
    // plays; the other bytes of the 64 stay zero.
    System.arraycopy("\0\0\0\u0020ftypmp42".getBytes("ISO-8859-1"), 0, mp4, 0, 12);
    ByteArrayOutputStream z = new ByteArrayOutputStream();
    // Closing the stream in try-with-resources writes the zlib trailer; SVGAParser.valid inflates
    // until finished and rejects a stream that ends too early.
    try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write("svga-movie".getBytes()); }
    byte[] svga = z.toByteArray();
    // Port 0 lets the system pick a free port, and url() reads it back.
    files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    files.createContext("/", ex -> {
      hits.incrementAndGet();
      String p = ex.getRequestURI().getPath();
      byte[] b = p.endsWith(".mp4") ? mp4 : p.endsWith(".svga") ? svga : null;
      if (b == null) { ex.sendResponseHeaders(404, -1); ex.close(); return; }
      ex.sendResponseHeaders(200, b.length);
      ex.getResponseBody().write(b);
      ex.close();
    });
    files.start();
    // Page.open starts the host, initialises the SDK and waits until the H5 entry has loaded, so
    // the bridge is in place.
    bridge = Page.bridge(Page.open("ct-viewer"));
    gifts = SdkRuntime.gift;
  }

  @After
  public void close() {
    files.stop(0);
  }

  private String url(String name) {
    return "http://127.0.0.1:" + files.getAddress().getPort() + "/" + name;
  }

  private JSONObject call(String action, String params) throws Exception {
    return Page.call(bridge, action, params);
  }

  private static void until(BooleanSupplier c) {
    Host.until(c, 10000);
  }

  /** A downloaded VAP gift plays on the gift layer, is cached, and plays again from the cache. */
  @Test
  public void playsDownloadedVapThenFromCache() throws Exception {
    JSONObject r = call("gift_play", "{url:'" + url("rocket.mp4") + "',count:1}");
    assertEquals(r.toString(), 0, r.getInt("code"));
    until(() -> gifts.vapView != null && gifts.vapView.getVisibility() == View.VISIBLE);
    // The first wait sees playback start and this one sees it end, after one loop of AnimView's
    // LOOP_MS, 1000 ms.
    until(() -> !gifts.playing && gifts.vapView.getVisibility() == View.GONE);
    File cached = gifts.resourceCache.cacheFileFor(url("rocket.mp4"));
    assertTrue(cached.isFile());
    call("gift_play", "{url:'" + url("rocket.mp4") + "',count:1}");
    until(() -> gifts.playing);
    until(() -> !gifts.playing);
    // A count of 1 over two plays means the second play read the cached file.
    assertEquals(1, hits.get());
  }

  /** SVGA from a download plays to its end; a missing asset gift ends without playing; queued gifts play one at a time. */
  @Test
  public void playsSvgaQueuesAndDropsMissingAsset() throws Exception {
    call("gift_play", "{url:'" + url("heart.svga") + "',count:2}");
    // This gift queues behind the heart, so the final wait only passes if it is removed without a
    // view left playing.
    call("gift_play", "{url:'missing.svga',count:1}");
    until(() -> gifts.svgaView != null && gifts.svgaView.getVisibility() == View.VISIBLE);
    // While the first gift plays, the second waits in pendingQueue.
    assertEquals(1, gifts.pendingQueue.size());
    until(() -> !gifts.playing && gifts.pendingQueue.isEmpty() && gifts.currentItem == null);
    assertEquals(View.GONE, gifts.svgaView.getVisibility());
  }

  /** Stop clears the queue and hides the views; preloads fill the cache by priority. */
  @Test
  public void stopClearsQueueAndPreloadFillsCache() throws Exception {
    call("gift_play", "{url:'" + url("a.mp4") + "',count:5}");
    call("gift_play", "{url:'" + url("b.mp4") + "',count:1}");
    until(() -> gifts.playing && gifts.vapView.getVisibility() == View.VISIBLE);
    assertEquals(0, call("gift_stop", "{}").getInt("code"));
    // Gives stop's main-thread work time to run before the assertions, which do not wait.
    Host.run(200);
    assertFalse(gifts.playing);
    assertTrue(gifts.pendingQueue.isEmpty());
    assertEquals(View.GONE, gifts.vapView.getVisibility());
    JSONObject p = call("gift_preload", "{urls:['" + url("c.svga") + "','" + url("d.mp4") + "'],priority:'visible'}");
    // The reply counts the accepted URLs, so 2 here.
    assertEquals(2, p.getJSONObject("data").getInt("count"));
    until(() -> gifts.resourceCache.contains(url("c.svga")) && gifts.resourceCache.contains(url("d.mp4")));
  }
}
