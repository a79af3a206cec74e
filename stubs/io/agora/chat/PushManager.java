// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

import io.agora.CallBack;

/** Type only, with the one SDK-internal lambda body that R8 merged into project code; never run. */
public class PushManager {
    private PushManager() {
    }

    public static void a(PushManager manager, String first, String second, CallBack callback) {
        throw ChatManager.internal();
    }
}
