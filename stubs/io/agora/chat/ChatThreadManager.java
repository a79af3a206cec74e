// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

import io.agora.ValueCallBack;

import java.util.List;

/** Type only, with the one SDK-internal lambda body that R8 merged into project code; never run. */
public class ChatThreadManager {
    private ChatThreadManager() {
    }

    public static void a(ChatThreadManager manager, List list, ValueCallBack callback) {
        throw ChatManager.internal();
    }
}
