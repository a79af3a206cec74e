// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora;

import io.agora.chat.ChatMessage;

import java.util.List;

public interface MessageListener {
    void onMessageReceived(List<ChatMessage> messages);

    void onCmdMessageReceived(List<ChatMessage> messages);
}
