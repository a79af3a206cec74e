/*
 * Logs the ChatClient out with false and returns whatever logout returns. LOGOUT_TASK is one
 * shared instance of arity 0.
 */
package app.chat.connection;

import io.agora.chat.ChatClient;

public final class LogoutTask extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final LogoutTask LOGOUT_TASK = new LogoutTask(0);

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return ChatClient.getInstance().logout(false);
    }

    public LogoutTask(int arity) {
        super(arity);
    }
}
