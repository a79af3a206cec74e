/*
 * Listens to Agora chat room change events and forwards only two of them, room destruction and
 * removal from a room, to the session's connection callbacks. Every other event just checks its
 * arguments for null and is otherwise ignored. Both forwarded events pass the same gate: the owner
 * must not be disposed, and its generation must still equal the value captured when this listener
 * was built. A listener left over from an earlier session therefore stays silent.
 */
package app.chat.connection;

import io.agora.ChatRoomChangeListener;

import java.util.List;

/* 房间变化监听：仅在未释放且代数未变时转发房间销毁与被移出事件 */
public final class ChatRoomEventListener implements ChatRoomChangeListener {
    public final ImManager.HistoryFetcher owner;
    /**
     * The owner's generation at the time this listener was created. It is compared for exact
     * equality, so any later change of the owner's generation silences this listener.
     */
    public final long generation;
    public final ChatRoomSession.ConnectionCallbacks listener;

    /**
     * The bridge is kept only through its ConnectionCallbacks type, so forwarded events reach it
     * through onRoomExited and onRoomRemoved.
     */
    public ChatRoomEventListener(
        ImManager.HistoryFetcher owner,
        long generation,
        ConnectionEventBridge listener
    ) {
        this.owner = owner;
        this.generation = generation;
        this.listener = listener;
    }

    @Override
    public final void onAdminAdded(String chatRoomId, String admin) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatRoomId, "chatRoomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(admin, "admin");
    }

    @Override
    public final void onAdminRemoved(String chatRoomId, String admin) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatRoomId, "chatRoomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(admin, "admin");
    }

    @Override
    public final void onAllMemberMuteStateChanged(String chatRoomId, boolean isMuted) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatRoomId, "chatRoomId");
    }

    @Override
    public final void onAnnouncementChanged(String chatRoomId, String announcement) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatRoomId, "chatRoomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(announcement, "announcement");
    }

    @Override
    public final void onChatRoomDestroyed(String roomId, String roomName) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roomId, "roomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roomName, "roomName");
        // The callback is built before the gate check and simply discarded when the gate fails.
        // Destruction reaches the listener as onRoomExited with the room id only; roomName is
        // dropped.
        kotlin.jvm.functions.Function0 destroyed = new RoomDestroyedCallback(listener, roomId);
        // Example: a listener created at generation 3 drops this event once the owner moves to 4,
        // or once disposedFlag is set.
        if (!owner.disposedFlag.get() && generation == owner.generation) {
            destroyed.invoke();
        }
    }

    @Override
    public final void onMemberExited(String roomId, String roomName, String participant) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roomId, "roomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roomName, "roomName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(participant, "participant");
    }

    @Override
    public final void onMuteListAdded(String chatRoomId, List<String> mutes, long expireTime) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatRoomId, "chatRoomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mutes, "mutes");
    }

    @Override
    public final void onMuteListRemoved(String chatRoomId, List<String> mutes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatRoomId, "chatRoomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mutes, "mutes");
    }

    @Override
    public final void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatRoomId, "chatRoomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(newOwner, "newOwner");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(oldOwner, "oldOwner");
    }

    @Override
    public final void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roomId, "roomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(roomName, "roomName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(participant, "participant");
        // The SDK's reason code is passed through unchanged with the room id; roomName and
        // participant are checked for null but not forwarded.
        kotlin.jvm.functions.Function0 removed = new RemovedFromRoomCallback(listener, reason, roomId);
        if (!owner.disposedFlag.get() && generation == owner.generation) {
            removed.invoke();
        }
    }

    @Override
    public final void onWhiteListAdded(String chatRoomId, List<String> whitelist) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatRoomId, "chatRoomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(whitelist, "whitelist");
    }

    @Override
    public final void onWhiteListRemoved(String chatRoomId, List<String> whitelist) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(chatRoomId, "chatRoomId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(whitelist, "whitelist");
    }
}
