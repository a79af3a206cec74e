package app.chat.connection;

import io.agora.ChatRoomChangeListener;

import java.util.List;

/* 房间变化监听：仅在未释放且代数未变时转发房间销毁与被移出事件 */
public final class ChatRoomEventListener implements ChatRoomChangeListener {
    /**
     * Only room-destroyed and removed-from-room events reach the listener; the other change events
     * are not forwarded.
     */
    public final ImManager.HistoryFetcher owner;
    public final long generation;
    public final ChatRoomSession.ConnectionCallbacks listener;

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
        o4.j_2.f(chatRoomId, "chatRoomId");
        o4.j_2.f(admin, "admin");
    }

    @Override
    public final void onAdminRemoved(String chatRoomId, String admin) {
        o4.j_2.f(chatRoomId, "chatRoomId");
        o4.j_2.f(admin, "admin");
    }

    @Override
    public final void onAllMemberMuteStateChanged(String chatRoomId, boolean isMuted) {
        o4.j_2.f(chatRoomId, "chatRoomId");
    }

    @Override
    public final void onAnnouncementChanged(String chatRoomId, String announcement) {
        o4.j_2.f(chatRoomId, "chatRoomId");
        o4.j_2.f(announcement, "announcement");
    }

    @Override
    public final void onChatRoomDestroyed(String roomId, String roomName) {
        o4.j_2.f(roomId, "roomId");
        o4.j_2.f(roomName, "roomName");
        // The callback is built first but invoked only if the fetcher is not disposed and its
        // generation still equals the one captured here; the room name is not passed on.
        n4.a_2 destroyed = new RoomDestroyedCallback(listener, roomId);
        if (!owner.disposedFlag.get() && generation == owner.generation) {
            destroyed.invoke();
        }
    }

    @Override
    public final void onMemberExited(String roomId, String roomName, String participant) {
        o4.j_2.f(roomId, "roomId");
        o4.j_2.f(roomName, "roomName");
        o4.j_2.f(participant, "participant");
    }

    @Override
    public final void onMuteListAdded(String chatRoomId, List<String> mutes, long expireTime) {
        o4.j_2.f(chatRoomId, "chatRoomId");
        o4.j_2.f(mutes, "mutes");
    }

    @Override
    public final void onMuteListRemoved(String chatRoomId, List<String> mutes) {
        o4.j_2.f(chatRoomId, "chatRoomId");
        o4.j_2.f(mutes, "mutes");
    }

    @Override
    public final void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner) {
        o4.j_2.f(chatRoomId, "chatRoomId");
        o4.j_2.f(newOwner, "newOwner");
        o4.j_2.f(oldOwner, "oldOwner");
    }

    @Override
    public final void onRemovedFromChatRoom(int reason, String roomId, String roomName, String participant) {
        o4.j_2.f(roomId, "roomId");
        o4.j_2.f(roomName, "roomName");
        o4.j_2.f(participant, "participant");
        // Same disposed and generation check as room destruction; the reason code and room id are
        // forwarded, while the room name and participant are dropped.
        n4.a_2 removed = new RemovedFromRoomCallback(listener, reason, roomId);
        if (!owner.disposedFlag.get() && generation == owner.generation) {
            removed.invoke();
        }
    }

    @Override
    public final void onWhiteListAdded(String chatRoomId, List<String> whitelist) {
        o4.j_2.f(chatRoomId, "chatRoomId");
        o4.j_2.f(whitelist, "whitelist");
    }

    @Override
    public final void onWhiteListRemoved(String chatRoomId, List<String> whitelist) {
        o4.j_2.f(chatRoomId, "chatRoomId");
        o4.j_2.f(whitelist, "whitelist");
    }
}
