// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

import android.content.Context;

import io.agora.CallBack;
import io.agora.ConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The in-process chat service and its one client. State is guarded by the instance lock. Every
 * callback and listener event runs, in call order, on one background thread ("agora-chat-stub"),
 * as the real SDK calls back on its own threads; ChatTestHooks.awaitIdle() waits for them.
 * Error codes are the SDK's: 1 not initialised, 2 not connected, 101 blank user, 104 blank token,
 * 110 bad parameter, 200 already logged in, 201 not logged in, 700 blank room id, 701 already joined.
 */
public class ChatClient {
    static final AtomicInteger PENDING = new AtomicInteger();
    static volatile Thread worker;
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "agora-chat-stub");
        t.setDaemon(true);
        worker = t;
        return t;
    });
    static volatile ChatClient instance = new ChatClient();

    final ChatManager chatManager = new ChatManager(this);
    final ChatRoomManager roomManager = new ChatRoomManager(this);
    final CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    final Map<String, Set<String>> members = new HashMap<>();
    final Map<String, List<ChatMessage>> history = new HashMap<>();
    String appKey;
    String user;
    boolean connected;
    boolean tokenExpired;

    public static ChatClient getInstance() {
        return instance;
    }

    public void init(Context context, ChatOptions options) {
        if (blank(options.appKey)) {
            throw new IllegalArgumentException("app key is blank");
        }
        synchronized (this) {
            appKey = options.appKey;
        }
    }

    public void setDebugMode(boolean debugMode) {
    }

    public ChatManager chatManager() {
        return chatManager;
    }

    public ChatRoomManager chatroomManager() {
        return roomManager;
    }

    public synchronized String getCurrentUser() {
        return user;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized boolean isLoggedInBefore() {
        return user != null;
    }

    public void loginWithToken(String userId, String token, CallBack callback) {
        post(() -> {
            int code;
            synchronized (this) {
                code = appKey == null ? 1 : blank(userId) ? 101 : blank(token) ? 104 : user != null ? 200 : 0;
                if (code == 0) {
                    user = userId;
                    connected = true;
                    tokenExpired = false;
                }
            }
            if (code != 0) {
                callback.onError(code, "login refused");
                return;
            }
            callback.onSuccess();
            for (ConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
        });
    }

    /** Tokens are not checked; a renewal after expiry reconnects. */
    public void renewToken(String token, CallBack callback) {
        post(() -> {
            int code;
            boolean reconnected = false;
            synchronized (this) {
                code = user == null ? 201 : blank(token) ? 104 : 0;
                if (code == 0 && tokenExpired) {
                    tokenExpired = false;
                    connected = reconnected = true;
                }
            }
            if (code != 0) {
                callback.onError(code, "renewToken refused");
                return;
            }
            callback.onSuccess();
            if (reconnected) {
                for (ConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    /** Leaves every room and always answers 0. */
    public synchronized int logout(boolean unbindToken) {
        for (Set<String> room : members.values()) {
            room.remove(user);
        }
        user = null;
        connected = false;
        tokenExpired = false;
        return 0;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.addIfAbsent(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** 0 when logged in and connected, else the error code. Call with the lock held. */
    int sessionError() {
        return user == null ? 201 : !connected ? 2 : 0;
    }

    Set<String> members(String roomId) {
        return members.computeIfAbsent(roomId, k -> new HashSet<>());
    }

    List<ChatMessage> history(String roomId) {
        return history.computeIfAbsent(roomId, k -> new ArrayList<>());
    }

    static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    static void post(Runnable task) {
        PENDING.incrementAndGet();
        WORKER.execute(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                PENDING.decrementAndGet();
            }
        });
    }
}
