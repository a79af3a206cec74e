// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

import io.agora.ValueCallBack;

/** Type only, with the one SDK-internal lambda body that R8 merged into project code; never run. */
public class GroupManager {
    private GroupManager() {
    }

    public static void c(GroupManager manager, ValueCallBack callback, String first, String second) {
        throw ChatManager.internal();
    }
}
