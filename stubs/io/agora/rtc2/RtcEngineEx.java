// Stand-in for the Agora RTC SDK 4.x (io.agora.rtc2.RtcEngineEx), written from the project's calls: the
// extra connections, each with its own event handler. See RtcEngine for the model.
package io.agora.rtc2;

import io.agora.rtc2.video.VideoCanvas;

public class RtcEngineEx extends RtcEngine {
    /**
     * This stub builds the engine straight from the config, unlike the SDK, where RtcEngineEx is
     * abstract and an instance comes from RtcEngine.create, cast to RtcEngineEx.
     */
    RtcEngineEx(RtcEngineConfig config) { super(config); }

    public int joinChannelEx(String token, RtcConnection connection, ChannelMediaOptions options, IRtcEngineEventHandler eventHandler) {
        return join(key(connection), token, connection.channelId, connection.localUid, options, eventHandler);
    }

    public int leaveChannelEx(RtcConnection connection) { return leave(key(connection)); }

    public int updateChannelMediaOptionsEx(ChannelMediaOptions options, RtcConnection connection) {
        return update(key(connection), options, null);
    }

    public int setupRemoteVideoEx(VideoCanvas canvas, RtcConnection connection) { return canvas(key(connection), canvas); }

    public int muteAllRemoteAudioStreamsEx(boolean muted, RtcConnection connection) { return mute(key(connection), true, null, muted); }

    public int muteAllRemoteVideoStreamsEx(boolean muted, RtcConnection connection) { return mute(key(connection), false, null, muted); }

    public int muteRemoteAudioStreamEx(int uid, boolean muted, RtcConnection connection) { return mute(key(connection), true, uid, muted); }

    public int muteRemoteVideoStreamEx(int uid, boolean muted, RtcConnection connection) { return mute(key(connection), false, uid, muted); }

    public int adjustUserPlaybackSignalVolumeEx(int uid, int volume, RtcConnection connection) { return volume(key(connection), uid, volume); }
}
