// Stand-in for the Agora RTC SDK 4.x (io.agora.rtc2.RtcConnection), written from the project's calls.
package io.agora.rtc2;

public class RtcConnection {
    public String channelId;
    public int localUid;
}
