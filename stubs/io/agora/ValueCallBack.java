// Stand-in for the Agora Chat SDK, written from the project's calls (not the real SDK).
package io.agora;

public interface ValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String error);

    default void onProgress(int progress, String status) {
    }
}
