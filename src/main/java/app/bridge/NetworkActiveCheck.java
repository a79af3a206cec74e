/*
 * Reports true only while two things hold: the launch token captured at construction still equals
 * SdkRuntime.runtimeGeneration, and, when a ConnectivityManager was given, the system has an
 * active network.
 */
package app.bridge;

import android.net.ConnectivityManager;

import kotlin.jvm.functions.Function0;

public final class NetworkActiveCheck extends kotlin.jvm.internal.Lambda implements Function0 {
    public final ConnectivityManager $connectivityManager;
    public final long $launchToken;

    public NetworkActiveCheck(long launchToken, ConnectivityManager connectivityManager) {
        super(0);
        $launchToken = launchToken;
        $connectivityManager = connectivityManager;
    }

    @Override
    public final Object invoke() {
        // A null manager skips the network test, so only the generation match decides the result.
        return Boolean.valueOf($launchToken == SdkRuntime.runtimeGeneration.get() && ($connectivityManager == null || $connectivityManager.getActiveNetwork() != null));
    }
}
