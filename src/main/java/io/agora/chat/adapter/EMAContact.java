/*
 * Wraps a contact's username and remark without any Java fields: each getter and setter forwards
 * to a matching native method, so the values live only on the native side.
 */
package io.agora.chat.adapter;

public class EMAContact extends EMABase {
    public EMAContact() {
        super();
        nativeInit();
    }

    @Override
    public void finalize() throws Throwable {
        // Native cleanup runs before the base class finalizer.
        nativeFinalize();
        super.finalize();
    }

    public String getUsername() { return nativeGetUsername(); }

    public void setUsername(String username) {
        nativeSetUsername(username);
    }

    public String getRemark() { return nativeGetRemark(); }

    public void setRemark(String remark) {
        nativeSetRemark(remark);
    }

    public native void nativeInit();
    public native void nativeFinalize();
    public native String nativeGetUsername();
    public native void nativeSetUsername(String username);
    public native String nativeGetRemark();
    public native void nativeSetRemark(String remark);
}
