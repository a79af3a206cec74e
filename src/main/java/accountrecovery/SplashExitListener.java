/*
 * Splash exit handler that removes the splash screen view at once, ending the splash with no exit
 * animation.
 */
package accountrecovery;

import android.window.SplashScreen;
import android.window.SplashScreenView;

import kotlin.jvm.internal.Intrinsics;

public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    @Override
    public final void onSplashScreenExit(SplashScreenView splashScreenView) {
        Intrinsics.checkNotNullParameter(splashScreenView, "it");
        splashScreenView.remove();
    }
}
