// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

/** Type only: named by SDK-internal code merged into the project, never built. */
public class ConversationFilter {
    private ConversationFilter() {
    }
}
