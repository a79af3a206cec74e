// Stand-in for the Agora RTC SDK 4.x (io.agora.rtc2.ChannelMediaOptions), written from the project's calls.
package io.agora.rtc2;

/** A null field leaves that setting as it is. */
public class ChannelMediaOptions {
    public String token;
    public Boolean autoSubscribeAudio, autoSubscribeVideo, publishMicrophoneTrack, publishCameraTrack;
    public Integer channelProfile, clientRoleType, audienceLatencyLevel;
}
