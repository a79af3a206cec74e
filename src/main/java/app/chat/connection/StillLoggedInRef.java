/*
 * Supplies a Boolean that says whether the SDK still counts a user as logged in.
 */
package app.chat.connection;

import io.agora.chat.ChatClient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class StillLoggedInRef extends FunctionReferenceImpl implements Function0 {
    public StillLoggedInRef(int arity, Object receiver, Class owner, String name, String signature, int flags) {
        super(arity, receiver, owner, name, signature, flags);
    }

    @Override
    public final Object invoke() {
        ChatClient client = ChatClient.getInstance();
        boolean loggedIn;
        // Returns true when isLoggedInBefore holds; otherwise true only if the current user id is
        // non-null and not blank.
        if (!client.isLoggedInBefore()) {
            String currentUser = client.getCurrentUser();
            loggedIn = !(currentUser == null || kotlin.text.StringsKt.isBlank(currentUser));
        } else {
            loggedIn = true;
        }
        return loggedIn;
    }
}
