package support;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.provider.Settings;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

/** The host's part in tests: the device identity, and the main looper run while the program's threads work. */
public final class Host {
  private Host() {}

  /** Sets the device's ANDROID_ID, which a first start derives the host identity from. */
  public static void device(String androidId) {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
  }

  /** The device's active network is connected and validated, as on a phone that is online. */
  public static void network() {
    ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated());
  }

  /** Capabilities of a network with internet, validated. */
  public static NetworkCapabilities validated() {
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    return caps;
  }

  /** Runs the main looper for about ms of its time, letting background threads work in between. */
  public static void run(long ms) {
    for (long t = 0; t < ms; t += 50) {
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }

  /** Runs the main looper until the condition holds; fails after timeoutMs of looper time. */
  public static void until(BooleanSupplier condition, long timeoutMs) {
    for (long t = 0; !condition.getAsBoolean(); t += 50) {
      if (t > timeoutMs) throw new AssertionError("condition not reached in " + timeoutMs + " ms");
      run(50);
    }
  }
}
