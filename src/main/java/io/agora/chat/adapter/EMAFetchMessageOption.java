/*
 * Builds message-fetch options for native code: a search direction, a sender list, message types,
 * a single sender, a start and end time, and a save flag. The class offers setters only, each
 * forwarding its value to a native method, so nothing can be read back from Java.
 */
package io.agora.chat.adapter;

import io.agora.chat.ChatMessage;

import java.util.List;

public class EMAFetchMessageOption extends EMABase {
    public EMAFetchMessageOption() {
        super();
        nativeInit();
    }

    @Override
    public void finalize() throws Throwable {
        nativeFinalize();
        super.finalize();
    }

    public void setDirection(EMAConversation.EMASearchDirection direction) {
        // Sends the enum's ordinal, so reordering the EMASearchDirection constants changes the int
        // that native code receives; the first constant maps to 0. A null direction throws
        // NullPointerException here.
        nativeSetDirection(direction.ordinal());
    }

    public void setFromIds(List<String> fromIds) {
        nativeSetFromIds(fromIds);
    }

    public void setMsgTypes(List<ChatMessage.Type> msgTypes) {
        nativeSetMsgTypes(msgTypes);
    }

    public void setFrom(String from) {
        nativeSetFrom(from);
    }

    public void setStartTime(long startTime) {
        nativeSetStartTime(startTime);
    }

    public void setEndTime(long endTime) {
        nativeSetEndTime(endTime);
    }

    public void setSave(boolean save) {
        nativeSetSave(save);
    }

    public native void nativeInit();
    public native void nativeFinalize();
    public native void nativeSetDirection(int direction);
    public native void nativeSetSave(boolean save);
    public native void nativeSetStartTime(long startTime);
    public native void nativeSetEndTime(long endTime);
    public native void nativeSetFrom(String from);
    public native void nativeSetMsgTypes(List<ChatMessage.Type> msgTypes);
    public native void nativeSetFromIds(List<String> fromIds);

}
