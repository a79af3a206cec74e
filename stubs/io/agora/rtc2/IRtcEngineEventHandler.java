// Stand-in for the Agora RTC SDK 4.x (io.agora.rtc2.IRtcEngineEventHandler), written from the project's
// calls: the callbacks the project overrides. The stand-in calls them on its worker thread.
package io.agora.rtc2;

public abstract class IRtcEngineEventHandler {
    public static class RtcStats {}

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onError(int err) {}
    public void onUserJoined(int uid, int elapsed) {}
    /** reason 0 = quit. */
    public void onUserOffline(int uid, int reason) {}
    /** state 0 stopped, 1 starting, 2 decoding, 4 failed; reason 0 internal, 3/4 local (un)muted, 7 remote offline. */
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {}
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {}
    public void onConnectionStateChanged(int state, int reason) {}
    public void onConnectionLost() {}
}
