/*
 * Logs the shared ChatClient in with a user id and token, first logging out any user who is
 * already logged in. The login outcome reaches the ResultCallback through TokenRenewCallback. A
 * throw from logout or from starting the login is logged instead and reported directly as -1.
 */
package app.chat.connection;

import io.agora.chat.ChatClient;
import kotlin.Unit;

public final class LoginWithTokenTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ChatRoomSession.ResultCallback $callback;
    public final ImManager.HistoryFetcher $fetchState;
    public final String $token;
    public final String $userId;
    public final ImManager this$0;

    public LoginWithTokenTask(ImManager.HistoryFetcher historyFetcher, String userId, String token, ReconnectRetryCallback reconnectRetryCallback, ImManager imManager) {
        super(0);
        this.$fetchState = historyFetcher;
        this.$userId = userId;
        this.$token = token;
        this.$callback = reconnectRetryCallback;
        this.this$0 = imManager;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        ChatRoomSession.ResultCallback resultCallback = this.$callback;
        try {
            Object currentUser;
            try {
                // getCurrentUser has its own try, so a throw there counts as no current user
                // instead of aborting the login; the failure result becomes null on the next line.
                currentUser = ChatClient.getInstance().getCurrentUser();
            } catch (Throwable error) {
                currentUser = kotlin.ResultKt.createFailure(error);
            }
            String currentUserId = (String) (currentUser instanceof kotlin.Result.Failure ? null : currentUser);
            // log out a previously logged-in user before logging in again
            if (currentUserId != null && !kotlin.text.StringsKt.isBlank(currentUserId)) {
                ChatClient.getInstance().logout(false);
            }
            ChatClient client = ChatClient.getInstance();
            this.$fetchState.getClass();
            client.loginWithToken(this.$userId, this.$token, new TokenRenewCallback(resultCallback));
        } catch (Throwable error) {
            Object lock = ImManager.logLock;
            this.this$0.getClass();
            ImManager.logE("loginWithToken throw", error);
            error.getMessage();
            resultCallback.onResult(-1);
        }
        return Unit.INSTANCE;
    }
}
