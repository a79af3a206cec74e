// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** A message as the service keeps it; made by ChatTestHooks. Direction is seen from the current user. */
public class ChatMessage {
    public enum Direct { SEND, RECEIVE }

    public enum ChatType { Chat, ChatRoom }

    public enum Type { TXT, IMAGE, CUSTOM }

    private static final AtomicLong LAST_TIME = new AtomicLong();

    private final ChatType chatType;
    private final String from;
    private final String to;
    private final MessageBody body;
    private final Map<String, Object> ext;
    private final long msgTime;

    ChatMessage(ChatType chatType, String from, String to, MessageBody body, Map<String, Object> ext) {
        this.chatType = chatType;
        this.from = from;
        this.to = to;
        this.body = body;
        this.ext = ext != null ? new HashMap<>(ext) : new HashMap<>();
        // Strictly increasing, so it also serves as the unique id.
        this.msgTime = LAST_TIME.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
    }

    public Direct direct() {
        return from.equals(ChatClient.getInstance().getCurrentUser()) ? Direct.SEND : Direct.RECEIVE;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public Map<String, Object> ext() {
        return ext;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return Long.toString(msgTime);
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return body instanceof TextMessageBody ? Type.TXT : body instanceof ImageMessageBody ? Type.IMAGE : Type.CUSTOM;
    }

    /** The room for a room message, the other user for a private one. */
    public String conversationId() {
        return chatType == ChatType.ChatRoom || direct() == Direct.SEND ? to : from;
    }

    public String getStringAttribute(String name, String defaultValue) {
        Object value = ext.get(name);
        return value instanceof String ? (String) value : defaultValue;
    }
}
