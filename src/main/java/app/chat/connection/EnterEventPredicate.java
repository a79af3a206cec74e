package app.chat.connection;

import io.agora.chat.ChatMessage;
import io.agora.chat.CustomMessageBody;
import io.agora.chat.MessageBody;

/* 判断消息是否为 event 字段为 "enter" 的自定义消息 */
public final class EnterEventPredicate extends o4.k_2 implements n4.l_2 {
    /**
     * Holds no state, so one shared instance serves all callers.
     */
    public static final EnterEventPredicate INSTANCE = new EnterEventPredicate(1);

    public EnterEventPredicate(int i) {
        super(i);
    }

    @Override
    public final Object invoke(Object message) {
        ChatMessage chatMessage = (ChatMessage) message;
        o4.j_2.f(chatMessage, "it");
        MessageBody msgBody = chatMessage.getBody();
        // A body that is not custom gives a null event and so never matches "enter".
        return o4.j_2.a(((CustomMessageBody) (msgBody instanceof CustomMessageBody ? msgBody : null)) != null ? ((CustomMessageBody) (msgBody instanceof CustomMessageBody ? msgBody : null)).event() : null, "enter");
    }
}
