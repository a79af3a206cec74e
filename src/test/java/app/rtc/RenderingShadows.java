package app.rtc;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;

/**
 * Test-scope stand-ins for what Robolectric doesn't draw: a TextureView has its SurfaceTexture, and
 * that texture's frame timestamp advances on each read, as it does while video is drawn.
 */
public final class RenderingShadows {
  private RenderingShadows() {}

  @Implements(TextureView.class)
  public static class DrawnTextureView extends ShadowView {
    private SurfaceTexture surface;

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
      if (surface == null) surface = Shadow.newInstanceOf(SurfaceTexture.class);
      return surface;
    }
  }

  @Implements(SurfaceTexture.class)
  public static class AdvancingSurfaceTexture {
    private long frame;

    @Implementation
    protected long getTimestamp() {
      return frame += 16_000_000L;
    }
  }
}
