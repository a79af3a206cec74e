package support;

import android.content.Intent;
import android.webkit.WebView;
import app.bridge.BridgeDispatcher;
import app.bridge.SdkRuntime;
import com.tallario.yese.R;
import com.zb.live.sdk.LiveConfig;
import com.zb.live.sdk.LiveContainerActivity;
import com.zb.live.sdk.LiveContainerFragment;
import com.zb.live.sdk.LiveSDK;
import com.zb.live.sdk.LiveTheme;
import com.zb.live.web.LiveBridge;
import java.util.List;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK as the host starts it, its container page, and H5 bridge calls answered as the page sees them. */
public final class Page {
  public static final String APP_ID = "yese-demo", SECRET = "yese-demo-secret";
  static int seq;

  private Page() {}

  /** The host's part: the stand-in, the device and a validated network. */
  public static void host() throws Exception {
    StandIn.start();
    Host.device("5f3c9a2e7b1d4c60");
    Host.network();
  }

  /** The host's part, then LiveSDK.initialize for a host user; waits for onReady. */
  public static void init(String hostUid) throws Exception {
    init(new LiveConfig(APP_ID, hostUid, SECRET));
  }

  public static void init(LiveConfig config) throws Exception {
    host();
    Scripts.all.clear();
    Boolean[] ready = new Boolean[1];
    LiveSDK.initialize(RuntimeEnvironment.getApplication(), config, LiveTheme.DARK, (ok, err) -> { ready[0] = ok; return null; });
    Host.until(() -> ready[0] != null, 10000);
    assertTrue(ready[0]);
  }

  /** init, then the container as LiveSDK.open starts it, with its H5 entry loaded. */
  public static ActivityController<LiveContainerActivity> open(String hostUid) throws Exception {
    init(hostUid);
    ActivityController<LiveContainerActivity> c = Robolectric.buildActivity(LiveContainerActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), LiveContainerActivity.class)).setup();
    Host.until(() -> shadowOf(fragment(c).webView).getLastLoadedUrl() != null, 10000);
    return c;
  }

  public static LiveContainerFragment fragment(ActivityController<? extends LiveContainerActivity> c) {
    return (LiveContainerFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.live_container_host);
  }

  /** The page's NativeBridge interface in the container. */
  public static LiveBridge bridge(ActivityController<? extends LiveContainerActivity> c) {
    return (LiveBridge) shadowOf(fragment(c).webView).getJavascriptInterface("NativeBridge");
  }

  /** A call on a NativeBridge of a WebView of its own. */
  public static JSONObject call(String action, String params) throws Exception {
    return call(new LiveBridge(new WebView(RuntimeEnvironment.getApplication())), action, params);
  }

  /** The page's call: posts {action, params, callbackId} and waits for onNativeResponse with that id. */
  public static JSONObject call(LiveBridge bridge, String action, String params) throws Exception {
    return reply(post(bridge, action, params));
  }

  /** Posts {action, params, callbackId}; returns the callbackId. */
  public static String post(LiveBridge bridge, String action, String params) throws Exception {
    String id = "cb" + (++seq);
    bridge.postMessage(new JSONObject().put("action", action).put("params", new JSONObject(params)).put("callbackId", id).toString());
    return id;
  }

  public static JSONObject reply(String id) throws Exception {
    String[] found = new String[1];
    Host.until(() -> (found[0] = find("onNativeResponse(", "\"callbackId\":\"" + id + "\"")) != null, 30000);
    String s = found[0];
    return new JSONObject(s.substring(s.indexOf("onNativeResponse(") + 17, s.lastIndexOf(")")));
  }

  /** The last recorded script of that kind holding needle (and text, if given), or null. */
  public static String find(String kind, String needle, String... text) {
    for (int i = Scripts.all.size() - 1; i >= 0; i--) {
      String s = Scripts.all.get(i);
      if (s.contains(kind) && s.contains(needle) && (text.length == 0 || s.contains(text[0]))) return s;
    }
    return null;
  }

  /** Hands an action straight to the runtime's dispatcher; each reply is added as "code message". */
  public static void dispatch(List<String> replies, String action, String json) throws Exception {
    new BridgeDispatcher(SdkRuntime.INSTANCE).dispatch(action, new JSONObject(json), null, (code, msg, data) -> {
      replies.add(code + " " + msg);
      return kotlin.Unit.INSTANCE;
    });
  }
}
