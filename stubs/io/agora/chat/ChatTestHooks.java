// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

import io.agora.ConnectionListener;
import io.agora.MessageListener;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Hooks for a test or the program's start to act as the chat service and other users. Messages are
 * kept for asyncFetchHistoryMessages and reach the message listeners when the current user is
 * connected and is the recipient (private) or a room member (room). The other hooks call the
 * registered connection or room listeners. Hooks run on the stand-in's thread in call order, after
 * the SDK calls queued before them: awaitIdle() waits for them.
 *
 * postRoomMessage(from, roomId, body, ext)  a room message from another user
 * postPrivateMessage(from, to, body, ext)   a private message
 * dropConnection(code)                      connection lost: onDisconnected(code)
 * expireToken()                             onTokenExpired; disconnected until renewToken or login
 * tokenWillExpire()                         onTokenWillExpire
 * forceLogout(code)                         logged out by the service: onLogout(code, ...)
 * removeFromRoom(roomId, reason)            onRemovedFromChatRoom(reason, roomId, roomId, user)
 * destroyRoom(roomId)                       onChatRoomDestroyed(roomId, roomId) for a member
 * members(roomId)                           who is in a room
 * awaitIdle()                               wait until every queued callback has run
 * reset()                                   a fresh service and client (for tests)
 */
public final class ChatTestHooks {
    private ChatTestHooks() {
    }

    public static ChatMessage postRoomMessage(String from, String roomId, MessageBody body, Map<String, Object> ext) {
        return post(new ChatMessage(ChatMessage.ChatType.ChatRoom, from, roomId, body, ext));
    }

    public static ChatMessage postPrivateMessage(String from, String to, MessageBody body, Map<String, Object> ext) {
        return post(new ChatMessage(ChatMessage.ChatType.Chat, from, to, body, ext));
    }

    private static ChatMessage post(ChatMessage message) {
        boolean room = message.getChatType() == ChatMessage.ChatType.ChatRoom;
        run(client -> {
            boolean deliver;
            synchronized (client) {
                if (room) {
                    client.history(message.getTo()).add(message);
                }
                deliver = client.connected && !message.getFrom().equals(client.user)
                        && (room ? client.members(message.getTo()).contains(client.user) : message.getTo().equals(client.user));
            }
            for (MessageListener listener : deliver ? client.chatManager.listeners : List.<MessageListener>of()) {
                listener.onMessageReceived(List.of(message));
            }
        });
        return message;
    }

    public static void dropConnection(int code) {
        run(client -> {
            synchronized (client) {
                if (!client.connected) {
                    return;
                }
                client.connected = false;
            }
            client.connectionListeners.forEach(listener -> listener.onDisconnected(code));
        });
    }

    public static void expireToken() {
        run(client -> {
            synchronized (client) {
                if (client.user == null) {
                    return;
                }
                client.connected = false;
                client.tokenExpired = true;
            }
            client.connectionListeners.forEach(ConnectionListener::onTokenExpired);
        });
    }

    public static void tokenWillExpire() {
        run(client -> {
            if (client.getCurrentUser() != null) {
                client.connectionListeners.forEach(ConnectionListener::onTokenWillExpire);
            }
        });
    }

    public static void forceLogout(int code) {
        run(client -> {
            if (client.getCurrentUser() != null) {
                client.logout(false);
                client.connectionListeners.forEach(listener -> listener.onLogout(code, "logged out by the service"));
            }
        });
    }

    public static void removeFromRoom(String roomId, int reason) {
        run(client -> {
            String user;
            synchronized (client) {
                user = client.user;
                if (user == null || !client.members(roomId).remove(user)) {
                    return;
                }
            }
            client.roomManager.listeners.forEach(listener -> listener.onRemovedFromChatRoom(reason, roomId, roomId, user));
        });
    }

    public static void destroyRoom(String roomId) {
        run(client -> {
            synchronized (client) {
                Set<String> members = client.members.remove(roomId);
                if (members == null || !members.contains(client.user)) {
                    return;
                }
            }
            client.roomManager.listeners.forEach(listener -> listener.onChatRoomDestroyed(roomId, roomId));
        });
    }

    public static Set<String> members(String roomId) {
        ChatClient client = ChatClient.getInstance();
        synchronized (client) {
            return new HashSet<>(client.members(roomId));
        }
    }

    public static void awaitIdle() {
        if (Thread.currentThread() == ChatClient.worker) {
            throw new IllegalStateException("awaitIdle called from a chat callback");
        }
        while (ChatClient.PENDING.get() > 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public static void reset() {
        awaitIdle();
        ChatClient.instance = new ChatClient();
    }

    /** Hooks run on the stand-in's thread, after the calls queued before them. */
    private static void run(Consumer<ChatClient> hook) {
        ChatClient client = ChatClient.getInstance();
        ChatClient.post(() -> hook.accept(client));
    }
}
