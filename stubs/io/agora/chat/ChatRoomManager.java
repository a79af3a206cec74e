// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

import io.agora.ChatRoomChangeListener;
import io.agora.ValueCallBack;

import java.util.concurrent.CopyOnWriteArrayList;

/** Any room id names a room; joining adds the current user to it. */
public class ChatRoomManager {
    final ChatClient client;
    final CopyOnWriteArrayList<ChatRoomChangeListener> listeners = new CopyOnWriteArrayList<>();

    ChatRoomManager(ChatClient client) {
        this.client = client;
    }

    public void joinChatRoom(String roomId, ValueCallBack<ChatRoom> callback) {
        ChatClient.post(() -> {
            int code;
            synchronized (client) {
                code = client.sessionError();
                if (code == 0) {
                    code = ChatClient.blank(roomId) ? 700 : client.members(roomId).add(client.user) ? 0 : 701;
                }
            }
            if (code == 0) {
                // The ChatRoom given to onSuccess is empty in this stub, unlike the SDK's, which
                // describes the joined room.
                callback.onSuccess(new ChatRoom());
            } else {
                callback.onError(code, "join refused");
            }
        });
    }

    public void leaveChatRoom(String roomId) {
        synchronized (client) {
            if (!ChatClient.blank(roomId)) {
                client.members(roomId).remove(client.user);
            }
        }
    }

    public void addChatRoomChangeListener(ChatRoomChangeListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeChatRoomListener(ChatRoomChangeListener listener) {
        listeners.remove(listener);
    }
}
