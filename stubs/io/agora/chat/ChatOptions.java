// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora.chat;

public class ChatOptions {
    String appKey;

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /** No effect: the stand-in never logs in by itself. */
    public void setAutoLogin(boolean autoLogin) {
    }

    /** No effect: the stand-in has no network. */
    public void setUseAgoraChatDomain(boolean use) {
    }
}
