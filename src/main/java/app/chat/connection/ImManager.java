/*
 * Connects a chat SDK client to app callbacks. Incoming messages enter through
 * chatMessageListener: private messages become flat maps for messageListener, and chat-room
 * messages pass through dispatchChatRoomMessage, which drops other rooms, stale generations and
 * repeated live ids before it emits a typed event and a legacy event. HistoryFetcher is the SDK
 * backend of ChatRoomSession. It runs login, join, token renewal and logout through a closeable
 * gate, registers listeners under a generation counter, and pages and replays room history. The
 * constructor wires the session callbacks so that each new joined room and generation loads
 * history once, and every snapshot change is posted as ImState.
 */
package app.chat.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.agora.MessageListener;
import io.agora.chat.ChatClient;
import io.agora.chat.ChatMessage;
import io.agora.chat.Conversation;
import io.agora.chat.CustomMessageBody;
import io.agora.chat.FetchMessageOption;
import io.agora.chat.ImageMessageBody;
import io.agora.chat.MessageBody;
import io.agora.chat.TextMessageBody;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import dedup.MessageIdDeduplicator;
import holder.MutablePair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ImManager {
    private static final String TAG = "ImManager";
    /**
     * Upper bound on one history request. fetchHistoryPage asks for the smaller of this and the
     * room left under MAX_HISTORY_MESSAGES, so with 0, 50 and 100 messages collected it requests
     * 50, then 50, then 0, and the 0 ends paging.
     */
    private static final int HISTORY_PAGE_SIZE = 50;
    /**
     * Cap on the history messages gathered per join, and on how many replayHistory keeps after
     * sorting.
     */
    private static final int MAX_HISTORY_MESSAGES = 100;
    /**
     * Only this many text-bearing history messages, taken from the start of the sorted list, get a
     * delayed reveal task in replayHistory.
     */
    private static final int ENTRY_CANDIDATE_LIMIT = 5;
    /**
     * Gap between the first and second revealed history entry. It is also the completion gap when
     * only one entry is revealed; see scheduleHistoryEntries.
     */
    private static final long HISTORY_FIRST_ENTRY_DELAY_MILLIS = 100;
    /**
     * Gap before each later revealed entry. It is also the completion gap after the last entry
     * when two or more entries are revealed.
     */
    private static final long HISTORY_ENTRY_DELAY_MILLIS = 500;
    /**
     * Maximum characters per log line in logChunked; a 2000-character value is logged as three
     * parts of 800, 800 and 400 characters.
     */
    private static final int LOG_CHUNK_SIZE = 800;
    /**
     * Gates logI, logWarning and the message dumps; logE writes whatever this flag says.
     */
    public static volatile boolean debugEnabled;
    public static volatile String logTag = null;
    public static final Object logLock = new Object();

    public final Context context;
    public final Handler mainHandler;
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Keeps chatMessageListener added to the SDK at most once, although attachListeners can run
     * many times, and lets detachListeners remove it only when it was added.
     */
    public final AtomicBoolean messageListenerRegistered = new AtomicBoolean(false);
    /**
     * Set once by dispose, so a second dispose call returns at once.
     */
    public final AtomicBoolean disposed = new AtomicBoolean(false);
    /**
     * Remembers live chat-room message ids per room id so that a redelivered live message is
     * dropped; history replays bypass it.
     */
    public final MessageIdDeduplicator chatRoomDedupCache = new MessageIdDeduplicator();
    /**
     * Remembers private custom-message ids per key of account, sender and receiver, so
     * chatRoomMessageListener is posted each custom event once.
     */
    public final MessageIdDeduplicator messageDedupCache = new MessageIdDeduplicator();
    /**
     * Last room id and generation for which history was requested. The snapshot callback reads and
     * updates it while synchronized on this object.
     */
    public final MutablePair joinedRoomState = new MutablePair();
    /**
     * This field and the four listener fields below are app callbacks. Each is read at the moment
     * of posting, may be null, and is set to null by dispose.
     */
    public volatile Function0<Unit> tokenExpiryListener;
    public volatile Function1<? super Map<String, ? extends Object>, Unit> messageListener;
    public volatile Function1<? super Map<String, ? extends Object>, Unit> chatRoomMessageListener;
    public volatile Function1<? super ImState, Unit> stateListener;
    public volatile Function1<? super Map<String, ? extends Object>, Unit> historyCompleteListener;
    /**
     * Posts the UI listener calls through a MainThreadExecutor. dispose calls advance on it after
     * it clears those listeners.
     */
    public final GenerationDispatcher uiDispatcher;
    /**
     * Posts tokenExpiryListener calls through a PostingExecutor. dispose also calls advance on it.
     */
    public final GenerationDispatcher stateDispatcher;

    /**
     * attachListeners registers this listener with the SDK chat manager and detachListeners
     * removes it. Every SDK message delivery for this manager enters here.
     */
    public final MessageListener chatMessageListener = new MessageListener() {
        @Override
        public void onCmdMessageReceived(List<ChatMessage> messages) {
            // Command messages are only logged; they are never mapped or dispatched.
            logMessages(ImManager.this, "onCmdMessageReceived", messages);
        }

        @Override
        public void onMessageReceived(List<ChatMessage> messages) {
            if (messages == null || messages.isEmpty()) {
                return;
            }
            logMessages(ImManager.this, "onMessageReceived", messages);
            for (ChatMessage message : messages) {
                // Messages in the send direction belong to this account and are not mapped back to
                // the app.
                if (message.direct() == ChatMessage.Direct.SEND) {
                    continue;
                }
                // A null chat type would make the switch below throw, so such messages are
                // skipped.
                if (message.getChatType() == null) {
                    continue;
                }
                switch (message.getChatType()) {
                    case Chat: {
                        // A missing ext map becomes an empty map, so the attribute lookups below
                        // need no null checks.
                        Map attrs = message.ext();
                        if (attrs == null) {
                            attrs = kotlin.collections.MapsKt.emptyMap();
                        }
                        MessageBody body = message.getBody();
                        if (body instanceof CustomMessageBody) {
                            // The dedup key joins account, sender and receiver. For example,
                            // account a, sender b and receiver a give the key a|b|a. A null
                            // message id is tracked as an empty id.
                            String accountUserId = roomStateMachine.snapshot.userId;
                            String key = accountUserId + "|" + message.getFrom() + "|" + message.getTo();
                            String msgId = message.getMsgId();
                            if (msgId == null) {
                                msgId = "";
                            }
                            boolean first = messageDedupCache.markSeen(key, msgId);
                            // Only the first sighting of this key and id builds a typed custom
                            // event. buildCustomEventMap returns null for a blank event name, and
                            // then nothing is posted.
                            if (first) {
                                LinkedHashMap payload = buildCustomEventMap(
                                        message, "chat", accountUserId, false, null);
                                if (payload != null) {
                                    uiDispatcher.post(chatRoomMessageListener, new MapNotifier(ImManager.this, accountUserId, payload));
                                }
                            }
                            Map params = ((CustomMessageBody) body).getParams();
                            if (params == null) {
                                params = kotlin.collections.MapsKt.emptyMap();
                            }
                            // Custom messages whose params type is toast stop after the typed
                            // event. All other messages also go on to the flat mapping below.
                            if (Intrinsics.areEqual(params.get("type"), "toast")) {
                                continue;
                            }
                        }
                        // The snake_case attribute wins; msgType is read only when msg_type is
                        // absent.
                        Object typeValue = attrs.get("msg_type");
                        if (typeValue == null) {
                            typeValue = attrs.get("msgType");
                        }
                        int type;
                        // A number is truncated, so 2.7 gives type 2, and the string 3 gives type
                        // 3. With no attribute, a text body gives type 1 and any other body gives
                        // type 2.
                        if (typeValue instanceof Number) {
                            type = ((Number) typeValue).intValue();
                        } else if (typeValue instanceof String) {
                            // A non-numeric string type falls back to plain text
                            Integer numericType = kotlin.text.StringsKt.toIntOrNull((String) typeValue);
                            type = numericType != null ? numericType : 1;
                        } else {
                            type = body instanceof TextMessageBody ? 1 : 2;
                        }
                        String content;
                        // A text body gives its trimmed text as content. An image tries its remote
                        // URL, then its thumbnail URL, then the ext fields through extractContent.
                        // Any other body uses extractContent alone.
                        if (body instanceof TextMessageBody) {
                            String text = ((TextMessageBody) body).getMessage();
                            String messageContent = text != null ? kotlin.text.StringsKt.trim(text).toString() : null;
                            content = messageContent != null ? messageContent : "";
                        } else if (body instanceof ImageMessageBody) {
                            ImageMessageBody imageBody = (ImageMessageBody) body;
                            String remoteUrl = imageBody.getRemoteUrl();
                            String messageContent = remoteUrl != null ? kotlin.text.StringsKt.trim(remoteUrl).toString() : null;
                            content = messageContent != null ? messageContent : "";
                            if (kotlin.text.StringsKt.isBlank(content)) {
                                String thumbnailUrl = imageBody.getThumbnailUrl();
                                messageContent = thumbnailUrl != null ? kotlin.text.StringsKt.trim(thumbnailUrl).toString() : null;
                                content = messageContent != null ? messageContent : "";
                            }
                            if (kotlin.text.StringsKt.isBlank(content)) {
                                content = extractContent(attrs);
                            }
                        } else {
                            content = extractContent(attrs);
                        }
                        // This diagnostic line records only whether the content and URLs are
                        // present, plus the ext key names; it logs none of their values.
                        if (body instanceof ImageMessageBody) {
                            StringBuilder line = new StringBuilder();
                            line.append("private image mapped id=").append(message.getMsgId());
                            line.append(" contentPresent=").append(!kotlin.text.StringsKt.isBlank(content));
                            ImageMessageBody imageBody = (ImageMessageBody) body;
                            String remoteUrl = imageBody.getRemoteUrl();
                            line.append(" remoteUrlPresent=").append(!(remoteUrl == null || kotlin.text.StringsKt.isBlank(remoteUrl)));
                            String thumbnailUrl = imageBody.getThumbnailUrl();
                            line.append(" thumbnailUrlPresent=").append(!(thumbnailUrl == null || kotlin.text.StringsKt.isBlank(thumbnailUrl)));
                            Collection keys = attrs.keySet();
                            List sortedKeys;
                            // Keys are sorted so the logged key list has a stable order; zero or
                            // one key needs no sort.
                            if (keys.size() <= 1) {
                                sortedKeys = kotlin.collections.CollectionsKt.toList(keys);
                            } else {
                                Comparable[] keyArray = (Comparable[]) keys.toArray(new Comparable[0]);
                                if (keyArray.length > 1) {
                                    Arrays.sort(keyArray);
                                }
                                sortedKeys = kotlin.collections.ArraysKt.asList(keyArray);
                            }
                            line.append(" extKeys=").append(sortedKeys);
                            ImManager.logI(line.toString());
                        }
                        String fromId = message.getFrom();
                        if (fromId == null) {
                            fromId = "";
                        }
                        String toId = message.getTo();
                        // The flat map keeps id exactly as the SDK returns it, so it may be null,
                        // while a null sender or receiver becomes an empty string. isMine compares
                        // the sender with the snapshot user id.
                        Pair[] pairs = new Pair[7];
                        pairs[0] = new Pair<>("id", message.getMsgId());
                        pairs[1] = new Pair<>("fromUserId", fromId);
                        pairs[2] = new Pair<>("toUserId", toId != null ? toId : "");
                        pairs[3] = new Pair<>("content", content);
                        pairs[4] = new Pair<>("msgType", type);
                        pairs[5] = new Pair<>("isMine", Intrinsics.areEqual(fromId, roomStateMachine.snapshot.userId));
                        pairs[6] = new Pair<>("createdAt", message.getMsgTime());
                        Map mapped = kotlin.collections.MapsKt.mapOf(pairs);
                        uiDispatcher.post(messageListener, new MapDispatcher(mapped));
                        break;
                    }
                    case ChatRoom:
                        // Live chat-room messages carry no room id or generation. The room is
                        // resolved from the message itself, and isHistory false turns on the
                        // duplicate check.
                        dispatchChatRoomMessage(message, null, null, false);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * SDK backend driven by ChatRoomSession. Guarded calls go through disposeGuard, and callers
     * treat a null result from runGuarded as a call that did not run. The history methods carry a
     * room generation, which dispatchChatRoomMessage and dispatchHistoryComplete compare with the
     * session snapshot.
     */
    public final class HistoryFetcher implements ChatRoomSession.SessionBackend {
        /**
         * Set by disposeFetcher. fetchHistoryPage and replayHistory return at once when it is set,
         * so pages that arrive after disposal do nothing.
         */
        public final AtomicBoolean disposedFlag = new AtomicBoolean(false);
        public final CloseableGate disposeGuard = new CloseableGate(0);
        /**
         * Incremented by both attachListeners and detachListeners. Each listener pair stores the
         * value that was current when the pair was created.
         */
        public volatile long generation;
        /**
         * Holds the listeners from the latest attachListeners call so that detachListeners can
         * remove them; both are null after a detach.
         */
        public ChatRoomEventListener roomChangeListener;
        public ConnectionEventForwarder connectionListener;

        /**
         * Requests one page of chat-room history and passes HistoryPageCallback the shared
         * collected list and cursor set. Paging stops and replayHistory runs when a cursor
         * repeats, when the 100-message cap is reached, or when the SDK call throws. With 60
         * messages collected, the next request asks for 40.
         */
        public static final void fetchHistoryPage(
                HistoryFetcher fetcher,
                String roomId,
                long generation,
                FetchMessageOption direction,
                String cursor,
                List<ChatMessage> collected,
                Set<String> cursors
        ) {
            if (fetcher.disposedFlag.get()) {
                return;
            }
            // A cursor seen before means paging would loop
            if (!cursors.add(cursor)) {
                String line = "historyMessages stopped room=" + roomId
                        + " repeatedCursor=true collected=" + collected.size();
                ImManager.logWarning(line);
                fetcher.replayHistory(roomId, collected, generation);
                return;
            }
            int requested = Math.min(HISTORY_PAGE_SIZE, MAX_HISTORY_MESSAGES - collected.size());
            // A page is never requested for zero or fewer messages. Reaching the cap ends paging
            // with the messages gathered so far.
            if (requested <= 0) {
                fetcher.replayHistory(roomId, collected, generation);
                return;
            }
            // The logged page number is the size of the cursor set after the add, so the first
            // request logs page=1.
            String line = "historyMessages request room=" + roomId
                    + " pageSize=" + requested
                    + " page=" + cursors.size()
                    + " collected=" + collected.size()
                    + " cursorPresent=" + !kotlin.text.StringsKt.isBlank(cursor);
            ImManager.logI(line);
            try {
                ChatClient.getInstance().chatManager().asyncFetchHistoryMessages(
                        roomId,
                        Conversation.ConversationType.ChatRoom,
                        requested,
                        cursor,
                        direction,
                        new HistoryPageCallback(
                                fetcher,
                                collected,
                                fetcher.outer(),
                                roomId,
                                cursors,
                                generation,
                                direction
                        )
                );
            } catch (Throwable e) {
                String errorMessage = "asyncFetchHistoryMessages throw room=" + roomId
                        + " page=" + cursors.size();
                ImManager.logE(errorMessage, e);
                // Pages that already arrived are still replayed, not dropped, when the request
                // itself fails.
                fetcher.replayHistory(roomId, collected, generation);
            }
        }

        /**
         * Returns true for a non-blank text body, or for a custom chat event whose params payload
         * parses with non-blank content. A payload of malformed JSON parses as an empty object and
         * gives false.
         */
        public static final boolean hasTextContent(HistoryFetcher fetcher, ChatMessage message) {
            MessageBody body = message.getBody();
            if (body instanceof TextMessageBody) {
                String content = ((TextMessageBody) body).getMessage();
                return content != null && !kotlin.text.StringsKt.isBlank(content);
            }
            if (body instanceof CustomMessageBody) {
                CustomMessageBody customBody = (CustomMessageBody) body;
                if (Intrinsics.areEqual(customBody.event(), "chat")) {
                    Map<String, String> params = customBody.getParams();
                    String payload = params != null ? params.get("payload") : null;
                    JSONObject extras = ImManager.parseJsonOrEmpty(payload);
                    String content = extras.optString("content");
                    return !kotlin.text.StringsKt.isBlank(content);
                }
            }
            return false;
        }

        /**
         * Turns line breaks into spaces and cuts the text to 2500 characters, so each history log
         * line stays bounded; null becomes an empty string.
         */
        public static String sanitizeForLog(Object value) {
            String input = value != null ? value.toString() : null;
            String text = input != null ? input : "";
            String collapsed = text.replace('\n', ' ').replace('\r', ' ');
            return kotlin.text.StringsKt.take(collapsed, 2500);
        }

        @Override
        public final void login(String userId, String token, ReconnectRetryCallback callback) {
            LoginWithTokenTask task = new LoginWithTokenTask(this, userId, token, callback, ImManager.this);
            Unit unit = (Unit) disposeGuard.runGuarded(task);
            if (unit == null) {
                callback.onResult(-1);
            }
        }

        @Override
        public final void initialize(String appKey, ReconnectRetryCallback callback) {
            ChatManagerTask task = new ChatManagerTask(this, callback, appKey, ImManager.this, 0);
            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                task.run();
            } else {
                mainHandler.post(task);
            }
        }

        @Override
        public final void logout() {
            final class LogoutTask extends Lambda implements Function0 {
                LogoutTask() {
                    super(0);
                }

                @Override
                public final Object invoke() {
                    Object value;
                    try {
                        // Failures are returned instead of thrown, and logout runs only
                        // through the gate.
                        value = ChatClient.getInstance().logout(false);
                    } catch (Throwable e) {
                        value = e;
                    }
                    return value;
                }
            }
            disposeGuard.runGuarded(new LogoutTask());
        }

        @Override
        public final boolean isLoggedIn(String userId) {
            ChatClient client = ChatClient.getInstance();
            Object loggedIn;
            try {
                loggedIn = Intrinsics.areEqual(client.getCurrentUser(), userId) && client.isConnected();
            } catch (Throwable e) {
                loggedIn = Boolean.FALSE;
            }
            return (Boolean) loggedIn;
        }

        @Override
        public final void leaveRoom(final String roomId) {
            final class LeaveRoomTask extends Lambda implements Function0 {
                LeaveRoomTask() {
                    super(0);
                }

                @Override
                public final Object invoke() {
                    Object result;
                    try {
                        ChatClient.getInstance().chatroomManager().leaveChatRoom(roomId);
                        result = Unit.INSTANCE;
                    } catch (Throwable e) {
                        ImManager.logE("leaveChatRoom failed", e);
                        result = e;
                    }
                    return result;
                }
            }
            disposeGuard.runGuarded(new LeaveRoomTask());
        }

        @Override
        public final void attachListeners(ConnectionEventBridge callback) {
            // A new generation makes listeners from earlier registrations ignore their events
            generation += 1L;
            // Both new listeners capture this value, and the fields below then point at them for
            // detachListeners.
            long expectedGeneration = generation;
            ConnectionEventForwarder connection = new ConnectionEventForwarder(this, expectedGeneration, callback);
            ChatRoomEventListener room = new ChatRoomEventListener(this, expectedGeneration, callback);
            connectionListener = connection;
            roomChangeListener = room;
            ChatClient client = ChatClient.getInstance();
            client.addConnectionListener(connection);
            client.chatroomManager().addChatRoomChangeListener(room);
            // The connection and room listeners are added on every call, but the shared message
            // listener is added only when it is not already registered.
            if (messageListenerRegistered.compareAndSet(false, true)) {
                client.chatManager().addMessageListener(chatMessageListener);
            }
        }

        @Override
        public final void renewToken(String token, ReconnectTokenCallback callback) {
            // Same gate pattern as login: a null result sends -1 to the callback.
            RenewTokenTask task = new RenewTokenTask(callback, this, ImManager.this, token);
            Unit unit = (Unit) disposeGuard.runGuarded(task);
            if (unit == null) {
                callback.onResult(-1);
            }
        }

        @Override
        public final void joinRoom(String roomId, ActiveReconnectCallback callback) {
            // Same gate pattern as login: if the join task does not run, the callback gets -1.
            RoomJoinTask task = new RoomJoinTask(callback, ImManager.this, roomId);
            Unit unit = (Unit) disposeGuard.runGuarded(task);
            if (unit == null) {
                callback.onResult(-1);
            }
        }

        @Override
        public final void unregisterListeners() {
            detachListeners();
        }

        /**
         * Sorts the collected pages with MessageOrderComparator wrapped around
         * MessageTimeComparator and keeps at most 100 messages. It then splits them into messages
         * dispatched now and text messages revealed later. Last, it schedules a completion task to
         * run after the last reveal.
         */
        public final void replayHistory(String roomId, List<ChatMessage> source, long generation) {
            if (disposedFlag.get()) {
                return;
            }
            MessageTimeComparator<ChatMessage> byTime = new MessageTimeComparator<>();
            List<ChatMessage> messages = kotlin.collections.CollectionsKt.take(kotlin.collections.CollectionsKt.sortedWith(source, new MessageOrderComparator<ChatMessage>(byTime)), MAX_HISTORY_MESSAGES);
            // With debug logging on, each replayed message is logged with its ids, timestamp, SDK
            // type, sanitized body and attributes.
            if (debugEnabled) {
                String line = "historyMessages room=" + roomId
                        + " fetched=" + messages.size()
                        + " requested=" + MAX_HISTORY_MESSAGES;
                ImManager.logI(line);
                int i = 0;
                while (i < messages.size()) {
                    ChatMessage message = messages.get(i);
                    String content;
                    MessageBody body = message.getBody();
                    if (body instanceof TextMessageBody) {
                        content = "text=" + sanitizeForLog(((TextMessageBody) body).getMessage());
                    } else if (body instanceof CustomMessageBody) {
                        content = "event=" + sanitizeForLog(((CustomMessageBody) body).event())
                                + " params=" + sanitizeForLog(((CustomMessageBody) body).getParams());
                    } else {
                        String bodyType = message.getBody() != null ? message.getBody().getClass().getSimpleName() : null;
                        content = "body=" + (bodyType != null ? bodyType : "");
                    }
                    String detailLine = "historyMessage index=" + i
                            + " id=" + (message.getMsgId() != null ? message.getMsgId() : "")
                            + " timestamp=" + message.getMsgTime()
                            + " from=" + (message.getFrom() != null ? message.getFrom() : "")
                            + " to=" + (message.getTo() != null ? message.getTo() : "")
                            + " sdkType=" + message.getType()
                            + " " + content
                            + " attributes=" + sanitizeForLog(message.ext());
                    ImManager.logI(detailLine);
                    i++;
                }
            }
            // Messages accepted by EnterEventPredicate are dispatched at once as history. Text messages
            // are revealed later on the main thread with growing delays.
            EnterEventPredicate isEntry = EnterEventPredicate.INSTANCE;
            // hasTextContent picks the text-bearing messages in sorted order, and only the first
            // five become entry candidates; for example, 8 text messages give 5 reveals.
            List<ChatMessage> textMessages = new ArrayList<>();
            for (ChatMessage message : messages) {
                if (hasTextContent(this, message)) {
                    textMessages.add(message);
                }
            }
            List<ChatMessage> entryCandidates = kotlin.collections.CollectionsKt.take(textMessages, ENTRY_CANDIDATE_LIMIT);
            List<ChatMessage> deferredMessages = new ArrayList<>();
            for (ChatMessage message : messages) {
                if ((Boolean) isEntry.invoke(message)) {
                    deferredMessages.add(message);
                }
            }
            // The schedule depends only on the number of candidates. With 5 candidates the reveals
            // run at 0, 100, 600, 1100 and 1600 ms, and completion runs at 2100 ms.
            RoomHistoryRevealSchedule schedule = scheduleHistoryEntries(entryCandidates.size());
            for (ChatMessage message : deferredMessages) {
                // These messages pass the fetch generation and isHistory true.
                // dispatchChatRoomMessage therefore drops them if the room generation has moved
                // on, and it skips duplicate tracking for them.
                dispatchChatRoomMessage(message, roomId, generation, true);
            }
            // Text messages are revealed one after another instead of all at once
            for (int i = 0; i < entryCandidates.size(); i++) {
                ChatMessage message = entryCandidates.get(i);
                // Delay i of the schedule belongs to candidate i, and each task receives the room
                // and the generation.
                long delay = ((Number) schedule.messageDelaysMs.get(i)).longValue();
                mainHandler.postDelayed(
                        new DeferredMessageTask(this, ImManager.this, message, roomId, generation),
                        delay
                );
            }
            // Completion is posted even when there are no candidates; an empty schedule gives a
            // delay of 0 ms. The task receives the list of entry candidates.
            mainHandler.postDelayed(new GenerationTask(ImManager.this, roomId, generation, entryCandidates), schedule.completionDelayMs);
        }

        public final void detachListeners() {
            // Incrementing the generation first makes any listener still registered ignore events
            // from here on.
            generation += 1L;
            ChatClient client = ChatClient.getInstance();
            ConnectionEventForwarder connection = connectionListener;
            if (connection != null) {
                // Each removal is wrapped on its own, so one failing SDK call does not stop the
                // others; the failure is discarded.
                try {
                    client.removeConnectionListener(connection);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
            }
            ChatRoomEventListener room = roomChangeListener;
            if (room != null) {
                try {
                    client.chatroomManager().removeChatRoomListener(room);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
            }
            // Clearing the flag lets a later attachListeners call register chatMessageListener
            // again.
            if (messageListenerRegistered.compareAndSet(true, false)) {
                try {
                    client.chatManager().removeMessageListener(chatMessageListener);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
            }
            connectionListener = null;
            roomChangeListener = null;
        }

        public final void disposeFetcher() {
            // Setting the disposed flag before closing the gate stops in-flight history pages from
            // replaying. The gate is closed under its lock, and onEnd runs only on the first
            // close. This path does not wait for guarded calls that are still running, unlike
            // LogoutCodeRef.
            disposedFlag.set(true);
            CloseableGate gate = disposeGuard;
            synchronized (gate.lock) {
                if (!gate.closed) {
                    gate.closed = true;
                    Function0<Unit> onClose = gate.onEnd;
                    if (onClose != null) {
                        onClose.invoke();
                    }
                }
            }
            detachListeners();
        }

        private ImManager outer() {
            // Lets the static fetchHistoryPage pass the enclosing manager to HistoryPageCallback.
            return ImManager.this;
        }
    }

    /**
     * Initialized as a field, so it exists before the constructor body runs and the constructor
     * can pass it to the function refs and to ChatRoomSession.
     */
    public final HistoryFetcher historyFetcher = new HistoryFetcher();
    /**
     * Its supplier reads the joined room and generation from the snapshot at each call. It
     * therefore works even though roomStateMachine is assigned only at the end of the constructor.
     */
    public final RoomBindingGuard roomEventReporter;
    /**
     * Holds the logout and still-logged-in refs, a single worker thread and a posting executor,
     * all used by logout(callback); dispose shuts the worker down.
     */
    public final RoomTaskConfig sessionManager;
    public final ChatRoomSession roomStateMachine;
    /** The bridge's face of roomStateMachine. */
    public final ImConnection connection;

    public ImManager(Context context) {
        this.context = context;
        Looper mainLooper = Looper.getMainLooper();
        // Used for main-thread posts: initialization, history reveal tasks and the completion
        // task.
        mainHandler = new Handler(mainLooper);
        uiDispatcher = new GenerationDispatcher(new MainThreadExecutor(ImManager.this));
        stateDispatcher = new GenerationDispatcher(new PostingExecutor(ImManager.this, 0));
        roomEventReporter = new RoomBindingGuard(uiDispatcher, new Function0() {
            @Override
            public Object invoke() {
                ChatRoomSession.RoomSnapshot snapshot = ImManager.this.roomStateMachine.snapshot;
                return new RoomBindingGuard.RoomBinding(snapshot.joinedRoomId, snapshot.generation);
            }
        });
        sessionManager = new RoomTaskConfig(
                new LogoutCodeRef(0, historyFetcher, HistoryFetcher.class, "logoutCode", "logoutCode()I", 0),
                new StillLoggedInRef(0, historyFetcher, HistoryFetcher.class, "isStillLoggedIn", "isStillLoggedIn()Z", 0),
                Executors.newSingleThreadExecutor(new CoordinatorThreadFactory(1)),
                new PostingExecutor(this, 1));
        // The session drives the backend through historyFetcher and logs through logI. Its
        // callbacks are set below, before the session is stored in its fields.
        ChatRoomSession session = new ChatRoomSession(historyFetcher, new LogFunctionRef(1, this, ImManager.class, "logI", "logI(Ljava/lang/String;)V", 0));
        session.onTokenExpiry = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean expired) {
                // Token expiry is logged, and then tokenExpiryListener is posted on
                // stateDispatcher in both cases, already expired or about to expire.
                ImManager.logI(expired ? "token expired; requesting fresh credentials" : "token will expire");
                ImManager.this.stateDispatcher.post(ImManager.this.tokenExpiryListener, ActionRunner.INSTANCE);
                return Unit.INSTANCE;
            }
        };
        session.onTerminalLogout = new Function1<Integer, Unit>() {
            @Override
            public Unit invoke(Integer code) {
                // Terminal logouts are only logged here, through logE, so they appear even with
                // debug logging off.
                ImManager.logE("terminal IM logout code=" + code.intValue(), null);
                return Unit.INSTANCE;
            }
        };
        session.onSnapshotChanged = new Function1<ChatRoomSession.RoomSnapshot, Unit>() {
            @Override
            public Unit invoke(ChatRoomSession.RoomSnapshot state) {
                // History loading starts only for a joined snapshot that has a room id. Every
                // snapshot, joined or not, still reaches stateListener below.
                if (state.roomState == ChatRoomSession.JoinState.JOINED) {
                    String roomId = state.joinedRoomId;
                    if (roomId != null) {
                        MutablePair lastJoined = ImManager.this.joinedRoomState;
                        long roomGeneration = state.generation;
                        // History is loaded once per room and generation
                        boolean isNewSession = true;
                        // The check and the update happen under one lock, so two concurrent
                        // callbacks for the same room and generation start only one fetch. For
                        // example, room A at generation 3 fetches, a repeat of A at generation 3
                        // does not, and A at generation 4 fetches again.
                        synchronized (lastJoined) {
                            if (Intrinsics.areEqual(roomId, (String) lastJoined.first)) {
                                Long lastGeneration = (Long) lastJoined.second;
                                if (lastGeneration != null && roomGeneration == lastGeneration.longValue()) {
                                    isNewSession = false;
                                }
                            }
                            if (isNewSession) {
                                lastJoined.first = roomId;
                                lastJoined.second = roomGeneration;
                            }
                        }
                        if (isNewSession) {
                            HistoryFetcher fetcher = ImManager.this.historyFetcher;
                            FetchHistoryTask task = new FetchHistoryTask(fetcher, roomId, state.generation, ImManager.this);
                            // The fetch runs through the gate. A null result means it did not run,
                            // and the skip is logged.
                            if (fetcher.disposeGuard.runGuarded(task) == null) {
                                ImManager.logWarning("historyMessages skipped room=" + roomId + " disposed=true");
                            }
                        }
                    }
                }
                // The session snapshot is converted to lower-case strings before it is posted to
                // stateListener.
                ImState imState = toSnapshot(state);
                ImManager.this.uiDispatcher.post(ImManager.this.stateListener, new ListenerNotifier(imState));
                return Unit.INSTANCE;
            }
        };
        roomStateMachine = session;
        connection = session;
    }

    /**
     * Reports the end of a history replay only while the session is still joined to the same room
     * and generation; otherwise it does nothing. A negative count becomes 0. The message id is
     * derived, so room r1 at generation 4 gives history-complete:r1:4. The count appears under
     * both the camelCase and the snake_case key.
     */
    public static final void dispatchHistoryComplete(ImManager manager, String roomId, long generation, int historyCount) {
        ChatRoomSession.RoomSnapshot snapshot = manager.roomStateMachine.snapshot;
        if (snapshot.roomState == ChatRoomSession.JoinState.JOINED
                && Intrinsics.areEqual(snapshot.joinedRoomId, roomId)
                && snapshot.generation == generation) {
            Function1 listener = manager.historyCompleteListener;
            if (listener != null) {
                int count = historyCount < 0 ? 0 : historyCount;
                Pair[] pairs = new Pair[8];
                pairs[0] = new Pair<>("customEvent", "history_complete");
                pairs[1] = new Pair<>("type", "history_complete");
                pairs[2] = new Pair<>("channelId", roomId);
                pairs[3] = new Pair<>("messageId", "history-complete:" + roomId + ":" + generation);
                pairs[4] = new Pair<>("roomGeneration", generation);
                pairs[5] = new Pair<>("historyChatCount", count);
                pairs[6] = new Pair<>("history_chat_count", count);
                pairs[7] = new Pair<>("isHistory", Boolean.TRUE);
                manager.roomEventReporter.dispatchIfBound(roomId, generation, listener, kotlin.collections.MapsKt.mapOf(pairs));
            }
        }
    }

    /**
     * Dumps message metadata in debug mode only; a null list logs count=0 and nothing else. For
     * chat-room messages it also logs the text, or the event and its params, plus the attributes,
     * in parts of 800 characters.
     */
    public static final void logMessages(ImManager manager, String phase, List<ChatMessage> messages) {
        if (!debugEnabled) {
            return;
        }
        ImManager.logI(phase + " count=" + (messages != null ? messages.size() : 0));
        for (ChatMessage message : messages != null ? messages : kotlin.collections.CollectionsKt.<ChatMessage>emptyList()) {
            ImManager.logI(phase
                    + " id=" + message.getMsgId()
                    + " chatType=" + message.getChatType()
                    + " direction=" + message.direct()
                    + " type=" + message.getType()
                    + " body=" + (message.getBody() != null ? message.getBody().getClass().getSimpleName() : null)
                    + " from=" + message.getFrom()
                    + " to=" + message.getTo());
            if (message.getChatType() == ChatMessage.ChatType.ChatRoom) {
                String eventLabel = phase + " id=" + message.getMsgId();
                MessageBody body = message.getBody();
                if (body instanceof TextMessageBody) {
                    logChunked(eventLabel, "text", ((TextMessageBody) body).getMessage());
                } else if (body instanceof CustomMessageBody) {
                    logChunked(eventLabel, "event", ((CustomMessageBody) body).event());
                    logChunked(eventLabel, "params", ((CustomMessageBody) body).getParams());
                }
                logChunked(eventLabel, "attributes", message.ext());
            }
        }
    }

    /**
     * Lenient integer read: 3.9 gives 3, the string 12 with spaces around it gives 12, and text
     * that does not parse, null or any other type give null.
     */
    public static Integer toInteger(Object value) {
        if (value instanceof Integer) return (Integer) value;
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) return kotlin.text.StringsKt.toIntOrNull(kotlin.text.StringsKt.trim((String) value).toString());
        return null;
    }

    /**
     * Never throws. A null, blank or malformed JSON string gives an empty object, so opt and
     * optString calls on the result fall back to their defaults.
     */
    public static JSONObject parseJsonOrEmpty(String raw) {
        if (raw == null || kotlin.text.StringsKt.isBlank(raw)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(raw);
        } catch (Throwable ignore) {
            return new JSONObject();
        }
    }

    /**
     * Writes even when debug logging is off. With a throwable, it logs only the throwable's class
     * name, not its message or stack trace.
     */
    public static void logE(String message, Throwable throwable) {
        if (throwable == null) {
            Log.e(TAG, message);
            return;
        }
        Log.e(TAG, message + " throwableClass=" + throwable.getClass().getSimpleName());
    }

    public static void logI(String message) {
        if (debugEnabled) {
            Log.i(ImManager.TAG, message);
        }
    }

    /**
     * A null or empty value still gives one part, logged as part=1/1 with an empty value. The
     * capacity rounds up, so a value of 1700 characters gives 3 parts.
     */
    public static void logChunked(String phase, String label, Object value) {
        String text = value != null ? value.toString() : null;
        if (text == null) text = "";
        String normalized = text.replace('\n', ' ').replace('\r', ' ');
        // Long values are split so that each log line stays short
        int length = normalized.length();
        List chunks = new ArrayList<>(length / LOG_CHUNK_SIZE + (length % LOG_CHUNK_SIZE == 0 ? 0 : 1));
        int end;
        // The start >= 0 and end >= 0 checks keep subSequence within range if start plus 800
        // overflows int.
        for (int start = 0; start >= 0 && start < length; start = end) {
            end = start + LOG_CHUNK_SIZE;
            chunks.add(normalized.subSequence(start, end >= 0 && end <= length ? end : length).toString());
        }
        if (chunks.isEmpty()) {
            chunks = kotlin.collections.CollectionsKt.listOf("");
        }
        for (int index = 0; index < chunks.size(); index++) {
            String chunk = (String) chunks.get(index);
            ImManager.logI(phase
                    + " " + label
                    + " part=" + (index + 1)
                    + "/" + chunks.size()
                    + " value=" + chunk);
        }
    }

    public static void logWarning(String message) {
        if (ImManager.debugEnabled) {
            // Uses the same tag text as TAG and stays silent unless debug logging is on.
            Log.w("ImManager", message);
        }
    }

    /**
     * Builds the typed event for a custom body. Any other body, or a null or blank event name,
     * gives null. A null id, sender or receiver becomes an empty string, and params are copied
     * into a new map. channelId stays null for private chats, and isMine compares the sender with
     * accountUserId.
     */
    public static LinkedHashMap buildCustomEventMap(
            ChatMessage message,
            String chatType,
            String accountUserId,
            boolean isHistory,
            String channelId
    ) {
        MessageBody messageObj = message.getBody();
        CustomMessageBody body = messageObj instanceof CustomMessageBody ? (CustomMessageBody) messageObj : null;
        if (body == null) return null;

        String eventName = body.event();
        if (eventName == null) eventName = "";
        Map params = body.getParams();
        if (params == null) params = kotlin.collections.MapsKt.emptyMap();
        String messageUid = message.getMsgId();
        if (messageUid == null) messageUid = "";
        String fromUserId = message.getFrom();
        if (fromUserId == null) fromUserId = "";
        String toUserId = message.getTo();
        if (toUserId == null) toUserId = "";
        long createdAt = message.getMsgTime();
        LinkedHashMap map = null;
        if (!kotlin.text.StringsKt.isBlank(eventName)) {
            Pair[] pairs = new Pair[11];
            pairs[0] = new Pair<>("customEvent", eventName);
            pairs[1] = new Pair<>("customExts", new LinkedHashMap<>(params));
            pairs[2] = new Pair<>("messageId", messageUid);
            pairs[3] = new Pair<>("chatType", chatType);
            pairs[4] = new Pair<>("fromUserId", fromUserId);
            pairs[5] = new Pair<>("toUserId", toUserId);
            pairs[6] = new Pair<>("accountUserId", accountUserId);
            pairs[7] = new Pair<>("createdAt", createdAt);
            pairs[8] = new Pair<>("isMine", Intrinsics.areEqual(fromUserId, accountUserId));
            pairs[9] = new Pair<>("isHistory", isHistory);
            pairs[10] = new Pair<>("channelId", channelId);
            // mapCapacity sizes the map for the 11 pairs so that filling it needs no rehash.
            map = new LinkedHashMap<>(kotlin.collections.MapsKt.mapCapacity(11));
            kotlin.collections.MapsKt.putAll(map, pairs);
        }
        return map;
    }

    /**
     * Returns the first non-blank value among the trimmed content, url and image_url entries, or
     * an empty string if none. For example, content made only of spaces and url holding u with
     * spaces around it give u. Each value goes through toString, so non-string values are
     * accepted.
     */
    public static String extractContent(Map map) {
        String text;
        Object value = map.get("content");
        String content = null;
        if (value != null && (text = value.toString()) != null) {
            content = kotlin.text.StringsKt.trim(text).toString();
        }
        if (content == null) {
            content = "";
        }
        if (kotlin.text.StringsKt.isBlank(content)) {
            Object urlValue = map.get("url");
            content = null;
            if (urlValue != null && (text = urlValue.toString()) != null) {
                content = kotlin.text.StringsKt.trim(text).toString();
            }
            if (content == null) {
                content = "";
            }
        }
        if (kotlin.text.StringsKt.isBlank(content)) {
            Object imageUrlValue = map.get("image_url");
            String imageUrl = null;
            if (imageUrlValue != null && (text = imageUrlValue.toString()) != null) {
                imageUrl = kotlin.text.StringsKt.trim(text).toString();
            }
            content = imageUrl != null ? imageUrl : "";
        }
        return content;
    }

    /**
     * Enum names are lower-cased with Locale.ROOT, so the strings do not change with the device
     * locale; a null errorKind stays null.
     */
    public static ImState toSnapshot(ChatRoomSession.RoomSnapshot snapshot) {
        return new ImState(
                snapshot.status.name().toLowerCase(Locale.ROOT),
                snapshot.roomState.name().toLowerCase(Locale.ROOT),
                snapshot.userId,
                snapshot.desiredRoomId,
                snapshot.joinedRoomId,
                snapshot.errorCode,
                snapshot.errorKind != null ? snapshot.errorKind.name().toLowerCase(Locale.ROOT) : null,
                snapshot.recoverable
        );
    }

    /**
     * Runs at most once. The app listeners are cleared and both dispatchers advanced before the
     * fetcher is disposed. The session is then flagged, and its scheduler and the logout worker
     * are stopped with shutdownNow, which interrupts running tasks and drops queued ones.
     */
    public final void dispose() {
        if (!disposed.compareAndSet(false, true)) {
            return;
        }
        historyCompleteListener = null;
        messageListener = null;
        chatRoomMessageListener = null;
        stateListener = null;
        uiDispatcher.advance();
        tokenExpiryListener = null;
        stateDispatcher.advance();
        historyFetcher.disposeFetcher();
        ChatRoomSession session = roomStateMachine;
        session.disposed = true;
        session.scheduler.shutdownNow();
        sessionManager.worker.shutdownNow();
    }

    /**
     * Replacement logout on an account switch, on the "live-im-replacement-logout" worker: closes the
     * SDK gate, waits for guarded calls, logs out, and answers on the main thread.
     */
    public final void logout(app.bridge.ReplacementLogoutCallback callback) {
        OutcomeCallbackAdapter adapter = new OutcomeCallbackAdapter(callback);
        Runnable work = () -> {
            // Runs on the worker thread. limitProvider supplies the logout code, and a code of 0
            // counts as success. Any throwable becomes code -1 with success false. The
            // enabledProvider check runs in both cases.
            ReplacementLogoutOutcome outcome;
            try {
                int code = sessionManager.limitProvider.invoke();
                outcome = new ReplacementLogoutOutcome(code, code == 0, sessionManager.enabledProvider.invoke());
            } catch (Throwable e) {
                ImManager.logE("replacement logout failed", e);
                outcome = new ReplacementLogoutOutcome(-1, false, sessionManager.enabledProvider.invoke());
            }
            // The outcome is stored on sessionManager before the callback task is handed to its
            // executor.
            sessionManager.state = outcome;
            sessionManager.executor.execute(new OutcomeCallbackTask(adapter, outcome, 0));
        };
        sessionManager.worker.execute(work);
    }

    /**
     * Builds a fresh ImState from the current snapshot on each call.
     */
    public final ImState currentState() {
        return toSnapshot(roomStateMachine.snapshot);
    }

    /**
     * Filters and maps one chat-room message. The room id comes from roomId, else from the message
     * target, else from its conversation id. The message is dropped when there is no room id, when
     * no room is joined, when the rooms differ, or when a given generation does not match the
     * snapshot. Live messages are also dropped on a repeated id; history messages skip that check.
     */
    public final void dispatchChatRoomMessage(
            ChatMessage message,
            String roomId,
            Long generation,
            boolean isHistory
    ) {
        String resolvedRoomId;
        if (roomId == null) {
            resolvedRoomId = message.getTo();
            if (resolvedRoomId == null) {
                resolvedRoomId = message.conversationId();
            }
        } else {
            resolvedRoomId = roomId;
        }
        if (resolvedRoomId == null) return;
        ChatRoomSession.RoomSnapshot roomSnapshot = roomStateMachine.snapshot;
        String currentRoomId = roomSnapshot.joinedRoomId;
        if (currentRoomId == null) {
            logI("drop chat-room message no-active-room=true");
            return;
        }
        if (!Intrinsics.areEqual(currentRoomId, resolvedRoomId)) {
            logI("drop chat-room message room-mismatch=true");
            return;
        }
        if (generation != null && roomSnapshot.generation != generation.longValue()) {
            logI("drop chat-room history stale-generation=true");
            return;
        }
        if (!isHistory) {
            String msgId = message.getMsgId();
            // A null message id is tracked as an empty id within the resolved room.
            boolean first = chatRoomDedupCache.markSeen(resolvedRoomId, msgId == null ? "" : msgId);
            if (!first) {
                logI("drop chat-room message duplicate-id=true");
                return;
            }
        }
        // A custom body with a non-blank event first produces the typed event for
        // chatRoomMessageListener. The legacy mapping below runs either way.
        LinkedHashMap typedEvent = buildCustomEventMap(message, "chatroom", roomSnapshot.userId, isHistory, resolvedRoomId);
        if (typedEvent != null) {
            roomEventReporter.dispatchIfBound(resolvedRoomId, roomSnapshot.generation, chatRoomMessageListener, typedEvent);
        }
        // Below, the message is also mapped to the legacy event format
        MessageBody body = message.getBody();
        Map emptyMap = kotlin.collections.MapsKt.emptyMap();
        // The default display name is a fixed label. For custom events, a payload nickname wins,
        // then the label followed by the payload uid, then the sender id. For example, a payload
        // with uid 42 and no nickname gives the label followed by 42.
        String displayName = "用户";
        Map rawPayload = null;
        if (body instanceof CustomMessageBody) {
            CustomMessageBody customBody = (CustomMessageBody) body;
            String eventName = customBody.event();
            if (eventName == null) eventName = "";
            // A blank event name leaves rawPayload null, so no legacy event is sent for it.
            if (!kotlin.text.StringsKt.isBlank(eventName)) {
                Map ext = customBody.getParams();
                if (ext == null) ext = emptyMap;
                JSONObject payload = parseJsonOrEmpty((String) ext.get("payload"));
                String extractedName = payload.optString("nickname");
                if (kotlin.text.StringsKt.isBlank(extractedName)) {
                    Object uidName = payload.opt("uid");
                    if (uidName != null) {
                        displayName = "用户" + uidName;
                    } else {
                        String from = message.getFrom();
                        if (from != null) {
                            displayName = from;
                        }
                    }
                } else {
                    displayName = extractedName;
                }
                // Many fields are written under both a snake_case key and a camelCase key, so
                // either spelling can be read.
                LinkedHashMap<String, Object> rawEvent = new LinkedHashMap<>();
                rawEvent.put("customEvent", eventName);
                rawEvent.put("type", eventName);
                rawEvent.put("nickname", displayName);
                rawEvent.put("nick", displayName);
                rawEvent.put("sender_im_user_id", message.getFrom());
                rawEvent.put("senderImUserId", message.getFrom());
                Object uidRaw = payload.opt("uid");
                // A JSON null becomes a Java null first, so these ids end up null instead of the
                // text null.
                if (Intrinsics.areEqual(uidRaw, JSONObject.NULL)) uidRaw = null;
                rawEvent.put("uid", uidRaw != null ? uidRaw.toString() : null);
                Object userIdRaw = payload.opt("user_id");
                if (Intrinsics.areEqual(userIdRaw, JSONObject.NULL)) userIdRaw = null;
                rawEvent.put("user_id", userIdRaw != null ? userIdRaw.toString() : null);
                Object sessionIdRaw = payload.opt("session_id");
                if (Intrinsics.areEqual(sessionIdRaw, JSONObject.NULL)) sessionIdRaw = null;
                rawEvent.put("session_id", sessionIdRaw != null ? sessionIdRaw.toString() : null);
                rawEvent.put("room_role", payload.optString("room_role"));
                rawEvent.put("is_room_moderator", payload.optBoolean("is_room_moderator"));
                rawEvent.put("mute_scope", payload.optString("mute_scope"));
                rawEvent.put("role", payload.opt("role"));
                String avatarUrl = payload.optString("avatar");
                rawEvent.put("avatar", kotlin.text.StringsKt.isBlank(avatarUrl) ? null : avatarUrl);
                rawEvent.put("level", payload.opt("level"));
                Object guardLevel = payload.opt("guard_type");
                // guard_type falls back to guardType in the payload, and the guardType key mirrors
                // whichever value was chosen.
                rawEvent.put("guard_type", guardLevel == null ? payload.opt("guardType") : guardLevel);
                rawEvent.put("guardType", rawEvent.get("guard_type"));
                Object displayId = payload.opt("display_id");
                rawEvent.put("display_id", displayId == null ? payload.opt("displayId") : displayId);
                // The room id in the message params wins over the payload's room_id.
                Object wsRoomId = (String) ext.get("room_id");
                rawEvent.put("room_id", wsRoomId == null ? payload.opt("room_id") : wsRoomId);
                String content = null;
                String valueKey = null;
                Object value = null;
                // Each case may set content, valueKey and value, and these are applied after the
                // switch. An event without a case ends the method, so only its typed event is
                // sent.
                switch (eventName) {
                    case "gift": {
                        rawEvent.put("gift_id", payload.opt("gift_id"));
                        // The gift name is the first non-blank value of gift_name and giftName in
                        // the payload, then of the same keys in params, else an empty string. Both
                        // output keys receive the result.
                        kotlin.sequences.Sequence giftNames = kotlin.sequences.SequencesKt.map(kotlin.collections.CollectionsKt.asSequence(kotlin.collections.CollectionsKt.listOf(new String[]{"gift_name", "giftName"})),
                                new JsonFieldReader(payload));
                        String giftName = null;
                        Iterator nameIterator = giftNames.iterator();
                        while (nameIterator.hasNext()) {
                            String candidate = (String) nameIterator.next();
                            if (!kotlin.text.StringsKt.isBlank(candidate)) {
                                giftName = candidate;
                                break;
                            }
                        }
                        if (giftName == null) {
                            giftName = "";
                        }
                        if (kotlin.text.StringsKt.isBlank(giftName)) {
                            kotlin.sequences.Sequence paramNames = kotlin.sequences.SequencesKt.map(kotlin.collections.CollectionsKt.asSequence(kotlin.collections.CollectionsKt.listOf(new String[]{"gift_name", "giftName"})),
                                    new MapStringLookup(ext));
                            giftName = null;
                            Iterator paramIterator = paramNames.iterator();
                            while (paramIterator.hasNext()) {
                                String candidate = (String) paramIterator.next();
                                if (!kotlin.text.StringsKt.isBlank(candidate)) {
                                    giftName = candidate;
                                    break;
                                }
                            }
                            if (giftName == null) {
                                giftName = "";
                            }
                        }
                        rawEvent.put("gift_name", giftName);
                        rawEvent.put("giftName", giftName);
                        Integer giftCount = toInteger(payload.opt("count"));
                        // A missing or unparsable count means one gift.
                        rawEvent.put("count", giftCount != null ? giftCount.intValue() : 1);
                        rawEvent.put("full_screen", payload.optBoolean("full_screen"));
                        // The icon URL and the animation URL each take the first non-blank value
                        // from their key lists, in order, or an empty string.
                        kotlin.sequences.Sequence icons = kotlin.sequences.SequencesKt.map(kotlin.collections.CollectionsKt.asSequence(kotlin.collections.CollectionsKt.listOf(new String[]{"gift_icon", "icon", "icon_url"})),
                                new JsonFieldReader(payload));
                        String iconUrl = null;
                        Iterator iconIterator = icons.iterator();
                        while (iconIterator.hasNext()) {
                            String candidate = (String) iconIterator.next();
                            if (!kotlin.text.StringsKt.isBlank(candidate)) {
                                iconUrl = candidate;
                                break;
                            }
                        }
                        rawEvent.put("gift_icon", iconUrl != null ? iconUrl : "");
                        kotlin.sequences.Sequence animations = kotlin.sequences.SequencesKt.map(kotlin.collections.CollectionsKt.asSequence(kotlin.collections.CollectionsKt.listOf(new String[]{"svga_url", "mp4_url",
                                "vap_url", "animation_url", "effect_url", "url"})), new JsonFieldReader(payload));
                        String animationUrl = null;
                        Iterator animationIterator = animations.iterator();
                        while (animationIterator.hasNext()) {
                            String candidate = (String) animationIterator.next();
                            if (!kotlin.text.StringsKt.isBlank(candidate)) {
                                animationUrl = candidate;
                                break;
                            }
                        }
                        rawEvent.put("animationUrl", animationUrl != null ? animationUrl : "");
                        content = "送出";
                        break;
                    }
                    case "like": {
                        Integer likeCount = toInteger(payload.opt("count"));
                        // A missing or unparsable count counts as one like.
                        rawEvent.put("count", likeCount != null ? likeCount.intValue() : 1);
                        break;
                    }
                    case "enter":
                        // The enter label is written straight into rawEvent. content stays null,
                        // so nothing after the switch overwrites it.
                        rawEvent.put("content", "来了");
                        rawEvent.put("online", payload.opt("online"));
                        break;
                    case "guard":
                        // The payload field renewed is published under the key renew.
                        rawEvent.put("renew", payload.optBoolean("renewed"));
                        break;
                    case "follow":
                        content = "关注了主播";
                        break;
                    case "chat": {
                        String chatContent = payload.optString("content");
                        chatContent = kotlin.text.StringsKt.trim(chatContent).toString();
                        // A chat event with blank content produces no legacy event, although its
                        // typed event has already been dispatched.
                        if (chatContent.length() == 0) return;
                        content = chatContent;
                        break;
                    }
                    case "ticket": {
                        rawEvent.put("order_id", payload.opt("order_id"));
                        rawEvent.put("show_id", payload.opt("show_id"));
                        rawEvent.put("theme", payload.optString("theme"));
                        rawEvent.put("price", payload.opt("price"));
                        rawEvent.put("buyer_count", payload.opt("buyer_count"));
                        Object avatarsValue = payload.opt("buyer_avatars");
                        // buyer_avatars becomes a list of trimmed non-empty strings, skipping JSON
                        // nulls and blank entries. A missing value, or one that is not an array,
                        // gives an empty list.
                        JSONArray avatarsArray = avatarsValue instanceof JSONArray ? (JSONArray) avatarsValue : null;
                        Object buyerAvatars;
                        if (avatarsArray == null) {
                            buyerAvatars = kotlin.collections.CollectionsKt.emptyList();
                        } else {
                            kotlin.ranges.IntRange indices = kotlin.ranges.RangesKt.until(0, avatarsArray.length());
                            ArrayList<String> avatars = new ArrayList<>();
                            kotlin.collections.IntIterator indexIterator = indices.iterator();
                            while (indexIterator.hasNext()) {
                                Object avatarValue = avatarsArray.opt(indexIterator.nextInt());
                                String text;
                                if (avatarValue == null || Intrinsics.areEqual(avatarValue, JSONObject.NULL)
                                        || (text = kotlin.text.StringsKt.trim(avatarValue.toString()).toString()).length() <= 0) {
                                    text = null;
                                }
                                if (text != null) {
                                    avatars.add(text);
                                }
                            }
                            buyerAvatars = avatars;
                        }
                        rawEvent.put("buyer_avatars", buyerAvatars);
                        content = payload.optString("content");
                        // A blank ticket content falls back to a fixed label.
                        if (kotlin.text.StringsKt.isBlank(content)) content = "购买了门票";
                        break;
                    }
                    case "mute":
                    case "unmute":
                    case "kick": {
                        // The uid is passed on as a number where possible
                        Object rawUid = payload.opt("uid");
                        // Examples: Integer 7 becomes 7L, 7.9 becomes 7, and the string 15 with
                        // spaces around it becomes 15. Text that is not a number, such as abc,
                        // keeps the raw payload value, and a missing uid stays null.
                        if (rawUid instanceof Long) {
                            value = rawUid;
                        } else if (rawUid instanceof Integer) {
                            value = (long) ((Number) rawUid).intValue();
                        } else if (rawUid instanceof Number) {
                            value = ((Number) rawUid).longValue();
                        } else if (rawUid instanceof String) {
                            value = kotlin.text.StringsKt.toLongOrNull(kotlin.text.StringsKt.trim((String) rawUid).toString());
                        }
                        if (value == null) {
                            value = payload.opt("uid");
                        }
                        valueKey = "uid";
                        break;
                    }
                    case "program": {
                        String programName = payload.optString("name");
                        // A blank program name puts a fixed label under program_name, while name
                        // keeps the raw value.
                        rawEvent.put("program_name", kotlin.text.StringsKt.isBlank(programName) ? "节目" : programName);
                        rawEvent.put("name", programName);
                        rawEvent.put("program_id", payload.opt("program_id"));
                        // Duration comes from duration, then from duration_sec, and is 5 when
                        // neither parses.
                        Integer duration = toInteger(payload.opt("duration"));
                        duration = duration != null ? duration : toInteger(payload.opt("duration_sec"));
                        valueKey = "duration";
                        value = duration != null ? duration.intValue() : 5;
                        break;
                    }
                    case "exp":
                        valueKey = "exp";
                        value = payload.opt("exp");
                        break;
                    case "room_moderation_changed": {
                        String actionId = payload.optString("action_id");
                        rawEvent.put("action_id", actionId);
                        valueKey = "action";
                        value = payload.optString("action");
                        break;
                    }
                    default:
                        // Unknown events end here; only their typed event was sent.
                        logI("custom event has no legacy mapping; raw channel only");
                        return;
                }
                if (valueKey != null) {
                    // The event's main value is stored under its key, for example uid for
                    // moderation events or duration for programs.
                    rawEvent.put(valueKey, value);
                }
                if (content != null) {
                    rawEvent.put("content", content);
                }
                rawPayload = rawEvent;
            }
        } else if (body instanceof TextMessageBody) {
            String text = ((TextMessageBody) body).getMessage();
            String chatText = text != null ? kotlin.text.StringsKt.trim(text).toString() : null;
            if (chatText == null) {
                chatText = "";
            }
            // Empty trimmed text sends no legacy event. The nickname comes from the nickname
            // message attribute, then the sender id, then the fixed label. The uid is the ext uid,
            // else user_id, as a string.
            if (chatText.length() != 0) {
                String nickname = message.getStringAttribute("nickname", "");
                if (kotlin.text.StringsKt.isBlank(nickname)) {
                    String from = message.getFrom();
                    nickname = from != null ? from : displayName;
                }
                Map ext = message.ext();
                if (ext == null) {
                    ext = emptyMap;
                }
                Object uidValue = ext.get("uid");
                if (uidValue == null) {
                    uidValue = ext.get("user_id");
                }
                Object uid = uidValue != null ? uidValue.toString() : null;
                Pair[] pairs = new Pair[8];
                pairs[0] = new Pair<>("uid", uid);
                pairs[1] = new Pair<>("room_role", ext.get("room_role"));
                pairs[2] = new Pair<>("is_room_moderator", ext.get("is_room_moderator"));
                pairs[3] = new Pair<>("level", ext.get("level"));
                pairs[4] = new Pair<>("customEvent", "chat");
                pairs[5] = new Pair<>("type", "chat");
                pairs[6] = new Pair<>("nickname", nickname);
                pairs[7] = new Pair<>("content", chatText);
                rawPayload = kotlin.collections.MapsKt.mapOf(pairs);
            }
        }
        // Bodies that are neither custom nor text, blank event names and empty text all end here
        // with no legacy event.
        if (rawPayload == null) {
            return;
        }
        // The payload is copied into a new mutable map before the shared keys are added, because
        // the text path builds its map with mapOf.
        Map<String, Object> event = new LinkedHashMap<>(rawPayload);
        event.put("channelId", resolvedRoomId);
        event.put("messageId", message.getMsgId());
        event.put("isMine", Intrinsics.areEqual(message.getFrom(), roomSnapshot.userId));
        event.put("isHistory", isHistory);
        // Sent through roomEventReporter with the resolved room and the snapshot generation read
        // at the start of this method.
        roomEventReporter.dispatchIfBound(resolvedRoomId, roomSnapshot.generation, historyCompleteListener, event);
    }

    /**
     * The first reveal runs at 0 ms. The second comes 100 ms later and each later one another 500
     * ms later, and completion follows the last reveal by the same step. For 3 entries the delays
     * are 0, 100 and 600 with completion at 1100. For 1 entry the delay is 0 with completion at
     * 100. For 0 entries there are no delays and completion is at 0.
     */
    private static RoomHistoryRevealSchedule scheduleHistoryEntries(int count) {
        if (count <= 0) {
            return new RoomHistoryRevealSchedule(kotlin.collections.CollectionsKt.emptyList(), 0L);
        }
        List<Long> delays = new ArrayList<>(count);
        long delay = 0L;
        for (int index = 0; index < count; index++) {
            if (index > 0) {
                delay += index == 1 ? HISTORY_FIRST_ENTRY_DELAY_MILLIS : HISTORY_ENTRY_DELAY_MILLIS;
            }
            delays.add(delay);
        }
        long afterDelay = delay + (count == 1 ? HISTORY_FIRST_ENTRY_DELAY_MILLIS : HISTORY_ENTRY_DELAY_MILLIS);
        return new RoomHistoryRevealSchedule(delays, afterDelay);
    }

    /**
     * Immutable triple of a logout code, a success flag and a still-logged-in flag, compared by
     * value.
     */
    public static final class ReplacementShutdownResult {
        public final boolean success;
        public final int logoutCode;
        public final boolean stillLoggedIn;

        public ReplacementShutdownResult(int logoutCode, boolean success, boolean stillLoggedIn) {
            this.success = success;
            this.logoutCode = logoutCode;
            this.stillLoggedIn = stillLoggedIn;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ReplacementShutdownResult)) {
                return false;
            }
            ReplacementShutdownResult result = (ReplacementShutdownResult) other;
            if (success != result.success) {
                return false;
            }
            if (logoutCode != result.logoutCode) {
                return false;
            }
            return stillLoggedIn == result.stillLoggedIn;
        }

        @Override
        public final int hashCode() {
            // 1231 and 1237 are the hash values Boolean uses for true and false; they are combined
            // with the code through the usual multiplier of 31.
            return ((success ? 1231 : 1237) * 31 + logoutCode) * 31 + (stillLoggedIn ? 1231 : 1237);
        }

        @Override
        public final String toString() {
            return "ReplacementShutdownResult(success=" + success + ", logoutCode=" + logoutCode
                    + ", stillLoggedIn=" + stillLoggedIn + ")";
        }
    }

    /**
     * Immutable snapshot, compared by value, that is posted to stateListener and returned by
     * currentState. account and room hold lower-cased enum names.
     */
    public static final class ImState {
        public final String account;
        public final String room;
        public final String userId;
        public final String desiredRoomId;
        public final String joinedRoomId;
        public final Integer errorCode;
        public final String errorKind;
        public final boolean recoverable;

        public ImState(
                String account,
                String room,
                String userId,
                String desiredRoomId,
                String joinedRoomId,
                Integer errorCode,
                String errorKind,
                boolean recoverable
        ) {
            this.account = account;
            this.room = room;
            this.userId = userId;
            this.desiredRoomId = desiredRoomId;
            this.joinedRoomId = joinedRoomId;
            this.errorCode = errorCode;
            this.errorKind = errorKind;
            this.recoverable = recoverable;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof ImState)) {
                return false;
            }
            ImState state = (ImState) other;
            if (!Intrinsics.areEqual(account, state.account)) {
                return false;
            }
            if (!Intrinsics.areEqual(room, state.room)) {
                return false;
            }
            if (!Intrinsics.areEqual(userId, state.userId)) {
                return false;
            }
            if (!Intrinsics.areEqual(desiredRoomId, state.desiredRoomId)) {
                return false;
            }
            if (!Intrinsics.areEqual(joinedRoomId, state.joinedRoomId)) {
                return false;
            }
            if (!Intrinsics.areEqual(errorCode, state.errorCode)) {
                return false;
            }
            if (!Intrinsics.areEqual(errorKind, state.errorKind)) {
                return false;
            }
            return recoverable == state.recoverable;
        }

        @Override
        public final int hashCode() {
            // account and room are hashed without a null check, since toSnapshot always fills them
            // from enum names.
            int result = account.hashCode() * 31;
            result = (result + room.hashCode()) * 31;
            result = (result + (userId == null ? 0 : userId.hashCode())) * 31;
            result = (result + (desiredRoomId == null ? 0 : desiredRoomId.hashCode())) * 31;
            result = (result + (joinedRoomId == null ? 0 : joinedRoomId.hashCode())) * 31;
            result = (result + (errorCode == null ? 0 : errorCode.hashCode())) * 31;
            return (result + (errorKind != null ? errorKind.hashCode() : 0)) * 31 + (recoverable ? 1231 : 1237);
        }

        @Override
        public final String toString() {
            // The text starts with State, not ImState.
            return "State(account=" + account + ", room=" + room + ", userId=" + userId + ", desiredRoomId="
                    + desiredRoomId + ", joinedRoomId=" + joinedRoomId + ", errorCode=" + errorCode
                    + ", errorKind=" + errorKind + ", recoverable=" + recoverable + ")";
        }
    }
}
