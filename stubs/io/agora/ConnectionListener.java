// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora;

public interface ConnectionListener {
    void onConnected();

    void onDisconnected(int errorCode);

    void onLogout(int errorCode, String info);

    void onTokenExpired();

    void onTokenWillExpire();
}
