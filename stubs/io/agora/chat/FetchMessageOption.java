// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

public class FetchMessageOption {
    Conversation.SearchDirection direction = Conversation.SearchDirection.UP;

    public void setDirection(Conversation.SearchDirection direction) {
        this.direction = direction;
    }

    /** No effect: the stand-in keeps no local message store. */
    public void setIsSave(boolean save) {
    }
}
