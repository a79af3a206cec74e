/*
 * Initializes the shared ChatClient at most once per app key and reports the outcome through a
 * ResultCallback. ImManager.logTag holds the app key the client was initialized with, and
 * ImManager.started says whether initialization happened. invoke first checks these without a
 * lock, then checks again under ImManager.logLock before calling init, so two tasks racing with
 * the same key call init only once. It reports 0 on success or when already initialized, -3 when a
 * different key is already in place, and -1 when setup throws.
 */
package app.chat.connection;

import io.agora.chat.ChatClient;
import io.agora.chat.ChatOptions;
import kotlin.Unit;

public final class ClientInitTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final String $appKey;
    public final ChatRoomSession.ResultCallback $callback;
    public final ImManager this$0;

    public ClientInitTask(ChatRoomSession.ResultCallback callback, ImManager imManager, String appKey) {
        super(0);
        this.$appKey = appKey;
        this.$callback = callback;
        this.this$0 = imManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        String initializedKey = ImManager.logTag;
        ChatRoomSession.ResultCallback resultCallback = this.$callback;
        String appKey = this.$appKey;
        ImManager imManager = this.this$0;
        // -3: the client is already initialized with another app key
        if (initializedKey != null && !kotlin.jvm.internal.Intrinsics.areEqual(initializedKey, appKey)) {
            resultCallback.onResult(-3);
        } else if (kotlin.jvm.internal.Intrinsics.areEqual(initializedKey, appKey)) {
            imManager.started.set(true);
            resultCallback.onResult(0);
        } else if (imManager.started.get()) {
            resultCallback.onResult(0);
        } else {
            try {
                synchronized (ImManager.logLock) {
                    // Read again under the lock because another task may have set the key after
                    // the unlocked check. For example, two tasks with key "A" both pass that
                    // check; the first calls init, and the second sees "A" with started set and
                    // just reports 0.
                    String existingAppKey = ImManager.logTag;
                    if (existingAppKey == null || kotlin.jvm.internal.Intrinsics.areEqual(existingAppKey, appKey)) {
                        if (!imManager.started.get()) {
                            ChatOptions options = new ChatOptions();
                            options.setAppKey(appKey);
                            // Automatic login is turned off, so the client is logged in only by an
                            // explicit login call.
                            options.setAutoLogin(false);
                            options.setUseAgoraChatDomain(true);
                            ChatClient.getInstance().init(imManager.context, options);
                            ChatClient.getInstance().setDebugMode(false);
                            // The key is recorded only after init returns, so a throwing init
                            // leaves logTag null and a later task can try again.
                            ImManager.logTag = appKey;
                            imManager.started.set(true);
                            ImManager.logI("ChatClient initialized");
                        }
                        resultCallback.onResult(0);
                    } else {
                        resultCallback.onResult(-3);
                    }
                }
            } catch (Throwable error) {
                imManager.getClass();
                ImManager.logE("ChatClient init failed", error);
                error.getMessage();
                // Any throwable from option setup or init ends up here as -1.
                resultCallback.onResult(-1);
            }
        }
        return Unit.INSTANCE;
    }
}
