// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

import io.agora.CallBack;
import io.agora.MessageListener;
import io.agora.ValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatManager {
    final ChatClient client;
    final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<>();

    ChatManager(ChatClient client) {
        this.client = client;
    }

    public void addMessageListener(MessageListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * One page of at most pageSize room messages, in time order, read towards the oldest (UP). A
     * blank cursor starts at the newest message; the returned cursor is the id of the last message
     * read, empty at the end. A bad size, id or cursor gives 110.
     */
    public void asyncFetchHistoryMessages(String conversationId, Conversation.ConversationType type, int pageSize,
            String cursor, FetchMessageOption option, ValueCallBack<CursorResult<ChatMessage>> callback) {
        ChatClient.post(() -> {
            int code;
            List<ChatMessage> page = null;
            String next = "";
            synchronized (client) {
                code = client.sessionError();
                if (code == 0 && (pageSize <= 0 || ChatClient.blank(conversationId))) {
                    code = 110;
                }
                List<ChatMessage> all = code != 0 ? null
                        : client.history(conversationId);
                int at = -1;
                for (int i = 0; all != null && !ChatClient.blank(cursor) && i < all.size(); i++) {
                    if (all.get(i).getMsgId().equals(cursor)) {
                        at = i;
                    }
                }
                if (code == 0 && !ChatClient.blank(cursor) && at < 0) {
                    code = 110;
                }
                if (code == 0) {
                    int to = ChatClient.blank(cursor) ? all.size() : at;
                    int from = Math.max(0, to - pageSize);
                    next = from > 0 ? all.get(from).getMsgId() : "";
                    page = new ArrayList<>(all.subList(from, to));
                }
            }
            if (code != 0) {
                callback.onError(code, "fetch refused");
            } else {
                callback.onSuccess(new CursorResult<>(page, next));
            }
        });
    }

    // SDK-internal lambda bodies that R8 merged into the project's task classes; the app never runs them.
    public static void b(ChatManager manager, String id, ConversationFilter filter, ValueCallBack callback) {
        throw internal();
    }

    public static void c(ChatManager manager, List list, Conversation.EMMarkType mark, CallBack callback) {
        throw internal();
    }

    public static void f(ChatManager manager, String first, String second, CallBack callback) {
        throw internal();
    }

    public static void g(ChatManager manager, boolean flag, CallBack callback) {
        throw internal();
    }

    public static void i(ChatManager manager, String first, String second, CallBack callback) {
        throw internal();
    }

    public static void m(ChatManager manager, List list, Conversation.EMMarkType mark, CallBack callback) {
        throw internal();
    }

    public static void o(ChatManager manager, String id, CallBack callback) {
        throw internal();
    }

    static UnsupportedOperationException internal() {
        return new UnsupportedOperationException("SDK-internal call, not in the stand-in");
    }
}
