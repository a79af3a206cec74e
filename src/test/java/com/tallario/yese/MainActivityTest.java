/*
 * Robolectric tests that launch MainActivity and follow it to the live container, all through the
 * static helpers below. In the normal start, the activity opens LiveContainerActivity and
 * finishes. It also keeps a host uid that matches the SDK config and the persistent_host_uid file,
 * and that uid survives a second start after the device id changes. A second test uses down() to
 * mark every host in HOSTS unreachable. It then walks the init error dialog, the restore dialog
 * and the retry button, and puts the hosts back up in a finally block.
 */
package com.tallario.yese;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import app.bridge.SdkRuntime;
import com.zb.live.sdk.LiveContainerActivity;
import com.zb.live.sdk.LiveContainerFragment;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import support.Host;
import support.Page;
import support.StandIn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The program's start as StartProgram drives it: MainActivity against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * down() sends one admin request per entry, so only these hosts change reachability.
   */
  static final String[] HOSTS = {"domain-pool.example", "seeds.example", "pool-a.example", "pool-b.example", "api-a.example", "api-b.example", "res-a.example"};
  /**
   * Static because the lambda in next() cannot assign a local. It holds the last intent that
   * next() took.
   */
  static Intent started;

  public static ActivityController<? extends Activity> launch(Class<? extends Activity> type, Intent intent) {
    ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
    // Gives the launched activity window focus on top of the full lifecycle that setup() runs.
    c.windowFocusChanged(true);
    return c;
  }

  /** The next activity the given one starts, waiting for the program to get there. */
  public static Intent next(Activity from, long ms) {
    // getNextStartedActivity removes the intent it returns, so each started activity is seen by
    // exactly one next() call.
    Host.until(() -> (started = shadowOf(from).getNextStartedActivity()) != null, ms);
    return started;
  }

  public static AlertDialog shownDialog(long ms) {
    // A dismissed dialog stays the latest one, so the wait also requires it to be showing.
    Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), ms);
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  public static void down(boolean down) throws Exception {
    // Builds bodies such as {"host":"seeds.example","down":true}.
    for (String h : HOSTS) StandIn.admin("domain", "{\"host\":\"" + h + "\",\"down\":" + down + "}");
  }

  public static String storedUid() throws Exception {
    // The whole file is read as UTF-8. It must hold exactly the uid, with nothing after it, for
    // the equality checks to pass.
    return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "persistent_host_uid").toPath()), "UTF-8");
  }

  @Test
  public void launchOpensContainerAndKeepsHostUidAcrossStarts() throws Exception {
    Page.host();
    Activity main = launch(MainActivity.class, null).get();
    // The 30 s wait covers SDK init before the container starts.
    assertEquals(LiveContainerActivity.class.getName(), next(main, 30000).getComponent().getClassName());
    assertTrue(main.isFinishing());
    String uid = SdkRuntime.INSTANCE.getLiveConfig().getHostUid();
    // The expected form is android_ followed by 32 lowercase hex digits.
    assertTrue(uid, uid.matches("android_[0-9a-f]{32}"));
    assertEquals(uid, storedUid());

    // A second start on a device whose id changed keeps the stored identity.
    Host.device("0123456789abcdef");
    Activity again = launch(MainActivity.class, null).get();
    Intent open = next(again, 30000);
    assertEquals(uid, SdkRuntime.INSTANCE.getLiveConfig().getHostUid());
    // The intent from the second start is launched for real, to check the container builds its
    // fragment.
    ActivityController<? extends Activity> container = launch(LiveContainerActivity.class, open);
    Host.run(200);
    assertTrue(((FragmentActivity) container.get()).getSupportFragmentManager().findFragmentById(R.id.live_container_host) instanceof LiveContainerFragment);
    container.pause().stop().destroy();
  }

  @Test
  public void unreachableServerShowsInitErrorWithRetryAndRecovery() throws Exception {
    Page.host();
    // The finally block brings the hosts back even if an assertion fails, so the down state does
    // not carry into other tests.
    down(true);
    try {
      Activity main = launch(MainActivity.class, null).get();
      AlertDialog failed = shownDialog(30000);
      assertEquals(main.getString(R.string.sdk_init_failed), ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
      // A failed init starts no activity.
      assertNull(shadowOf(main).getNextStartedActivity());

      // "恢复账号" opens the restore dialog; cancelling it reruns init, which fails again while the server is down.
      failed.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
      // Waits for the failed dialog to stop being the latest one. Without this, shownDialog could
      // return the old dialog at once.
      Host.until(() -> ShadowDialog.getLatestDialog() != failed, 1000);
      AlertDialog restore = shownDialog(1000);
      restore.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      // The wait needs a dialog that is both new and showing, because the cancelled restore dialog
      // can still be the latest one.
      Host.until(() -> ShadowDialog.getLatestDialog() != restore && ShadowDialog.getLatestDialog().isShowing(), 30000);
      AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
      // Once the server is back, retry opens the container.
      down(false);
      again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      // The retry starts the container from the same MainActivity.
      assertEquals(LiveContainerActivity.class.getName(), next(main, 30000).getComponent().getClassName());
    } finally {
      down(false);
    }
  }
}
