/*
 * A Robolectric WebView shadow, installed through @Config(shadows), that appends every evaluated
 * script to a shared list before the normal handling; Page.find searches that list newest first
 * for bridge replies.
 */
package support;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Records every script the native side evaluates in a WebView (replies and events). */
@Implements(WebView.class)
public class Scripts extends ShadowWebView {
  public static final List<String> all = new CopyOnWriteArrayList<>();

  @Implementation
  @Override
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    all.add(script);
    super.evaluateJavascript(script, callback);
  }
}
