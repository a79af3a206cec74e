// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

public class Conversation {
    private Conversation() {
    }

    public enum ConversationType { ChatRoom }

    public enum SearchDirection { UP }

    /** Type only: named by SDK-internal code merged into the project. */
    public enum EMMarkType { }
}
