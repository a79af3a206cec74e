/*
 * Predicate over chat messages, shared as the singleton INSTANCE. It is true only when the message
 * body is a custom body whose event equals "enter".
 */
package app.chat.connection;

import io.agora.chat.ChatMessage;
import io.agora.chat.CustomMessageBody;
import io.agora.chat.MessageBody;

/* 判断消息是否为 event 字段为 "enter" 的自定义消息 */
public final class EnterEventPredicate extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final EnterEventPredicate INSTANCE = new EnterEventPredicate(1);

    public EnterEventPredicate(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object message) {
        ChatMessage chatMessage = (ChatMessage) message;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatMessage, "it");
        MessageBody msgBody = chatMessage.getBody();
        // A non-custom body yields null, which never equals "enter", so text or image messages
        // give false; the result is a boxed Boolean.
        return kotlin.jvm.internal.Intrinsics.areEqual(((CustomMessageBody) (msgBody instanceof CustomMessageBody ? msgBody : null)) != null ? ((CustomMessageBody) (msgBody instanceof CustomMessageBody ? msgBody : null)).event() : null, "enter");
    }
}
