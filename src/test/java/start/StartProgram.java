package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.tallario.yese.MainActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import support.Host;
import support.Page;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (README: mvn -Pstart test). Robolectric is the Android host: this does the
 * host's part only. It starts the server stand-in, launches MainActivity, runs the main looper
 * while the program works, follows the activities it starts, prints what it did and saves a PNG
 * of the screen it reached to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
  @Test
  public void start() throws Exception {
    ShadowLog.stream = System.out;
    // The stand-in server, the device's identity (a first start derives the host identity from it)
    // and a network that is online.
    Page.host();
    ActivityController<? extends Activity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    controller.windowFocusChanged(true);
    System.out.println("start: MainActivity shown");
    for (int step = 0; step < 100; step++) {
      Host.run(100);
      Intent next = shadowOf(controller.get()).getNextStartedActivity();
      if (next != null) {
        System.out.println("start: " + controller.get().getClass().getSimpleName() + " opened " + next.getComponent().getClassName());
        controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        controller.windowFocusChanged(true);
      }
    }
    Activity shown = controller.get();
    System.out.println("start: screen reached: " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
    View root = shown.getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/start-screen.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("start: screen saved to " + png.getAbsolutePath());
  }
}
