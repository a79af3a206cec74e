/*
 * Robolectric tests that launch MainActivity and then launch, by hand, each activity from the
 * Intent that the previous one started. One test makes initialisation fail and takes the recovery
 * path. There, a rejected uid leaves the stored uid unchanged, while a valid one is stored and
 * reaches LiveConfig after the restart. The other test taps the web view's top edge and answers
 * the page's title check for each tap. It expects the restore dialog only after five confirmed
 * taps in a row.
 */
package accountrecovery;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import app.bridge.SdkRuntime;
import com.tallario.yese.AccountRecoveryActivity;
import com.tallario.yese.MainActivity;
import com.zb.live.sdk.LiveContainerActivity;
import com.zb.live.web.LiveWebView;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import support.Host;
import support.Page;

import static com.tallario.yese.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Account recovery and the hidden five-tap gesture, reached from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountRecoveryTest {
  @Test
  public void recoveryFromInitErrorSavesTypedUidAndInitsAgain() throws Exception {
    Page.host();
    // Held on for the first launch, so that MainActivity ends in the dialog that leads to
    // recovery; the finally block turns it off again so other tests start normally.
    down(true);
    try {
      Activity main = launch(MainActivity.class, null).get();
      // The negative button of that dialog is the route into AccountRecoveryActivity, which the
      // next started Intent confirms.
      shownDialog(30000).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
      Intent recover = next(main, 1000);
      assertEquals(AccountRecoveryActivity.class.getName(), recover.getComponent().getClassName());
      Activity recovery = launch(AccountRecoveryActivity.class, recover).get();
      AlertDialog restore = shownDialog(1000);
      // The restore dialog's custom frame holds the uid field as its first child.
      EditText input = (EditText) ((FrameLayout) restore.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
      // The uid stored before anything is typed, kept to show that a rejected input writes
      // nothing.
      String derived = storedUid();

      // A bad uid shows its error in the field and keeps the dialog open.
      input.setText("bad uid!");
      restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      Host.until(() -> input.getError() != null, 5000);
      assertTrue(restore.isShowing());
      assertTrue(restore.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
      assertEquals(derived, storedUid());

      // Lifted before the valid uid is saved, so that the restart after recovery can initialise.
      down(false);
      input.setText("recovered_host_7");
      restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
      Host.until(() -> !restore.isShowing(), 5000);
      assertEquals("recovered_host_7", storedUid());
      Intent restart = next(recovery, 1000);
      assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
      Activity main2 = launch(MainActivity.class, restart).get();
      // A successful start hands over to LiveContainerActivity, and the runtime's LiveConfig then
      // carries the typed uid rather than the derived one.
      assertEquals(LiveContainerActivity.class.getName(), next(main2, 30000).getComponent().getClassName());
      assertEquals("recovered_host_7", SdkRuntime.INSTANCE.getLiveConfig().getHostUid());
    } finally {
      down(false);
    }
  }

  @Test
  public void fiveConfirmedTapsOnTheWebTitleOpenTheRestoreDialog() throws Exception {
    Page.host();
    Activity main = launch(MainActivity.class, null).get();
    ActivityController<? extends Activity> c = launch(LiveContainerActivity.class, next(main, 30000));
    try {
      Host.run(300);
      View decor = c.get().getWindow().getDecorView();
      LiveWebView web = TapDetectingCallback.findLiveWebView(decor);
      // Robolectric's WebView provider never takes its frame; give it its parent's, as a device's would.
      web.setRight(((View) web.getParent()).getWidth());
      web.setBottom(((View) web.getParent()).getHeight());
      int[] at = new int[2];
      // Screen position of the web view; each tap lands at its horizontal middle, 10 px below its
      // top edge.
      web.getLocationOnScreen(at);
      // The page answers each tap; a "false" (not on the title) starts the count over.
      for (String answer : new String[] {"true", "true", "true", "true", "false", "true", "true", "true", "true"}) {
        tap(decor, web, at[0] + web.getWidth() / 2f, at[1] + 10, answer);
      }
      // Four confirmed taps and then a miss reset the count, and the four confirmed taps after it
      // make only four, so no dialog is open yet; the next confirmed tap is the fifth in a row.
      assertNull(ShadowDialog.getLatestDialog());
      tap(decor, web, at[0] + web.getWidth() / 2f, at[1] + 10, "true");
      AlertDialog restore = shownDialog(1000);
      // The shown dialog must be the one DialogTracker holds.
      assertSame(restore, DialogTracker.dialogRef.get());
      restore.dismiss();
    } finally {
      c.pause().stop().destroy();
    }
  }

  /**
   * Sends a down and an up 50 ms apart through the decor view. Each tap must make the web view
   * evaluate a new script that contains 个人中心, which the test answers with the given value. It then
   * runs the host 100 ms so the answer is handled before the next tap.
   */
  private static void tap(View decor, LiveWebView web, float x, float y, String answer) {
    ShadowWebView page = shadowOf(web);
    Object before = page.getLastEvaluatedJavascriptCallback();
    long t = SystemClock.uptimeMillis();
    decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    assertNotSame(before, page.getLastEvaluatedJavascriptCallback());
    assertTrue(page.getLastEvaluatedJavascript().contains("个人中心"));
    page.getLastEvaluatedJavascriptCallback().onReceiveValue(answer);
    Host.run(100);
  }
}
