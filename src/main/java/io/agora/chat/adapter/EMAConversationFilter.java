/*
 * Holds conversation filter settings (a mark type, a need-mark flag and a page size) through
 * native methods only. Each Java accessor pairs with a native setter or getter, and nothing is
 * validated or cached in Java.
 */
package io.agora.chat.adapter;

public class EMAConversationFilter extends EMABase {
    public EMAConversationFilter() {
        super();
        // Runs after the base constructor and before any accessor can be reached, so the native
        // side is initialised first.
        nativeInit();
    }

    @Override
    public void finalize() throws Throwable {
        nativeFinalize();
        super.finalize();
    }

    public void setMarkType(int markType) {
        nativeSetMarkType(markType);
    }

    public int getMarkType() {
        return nativeGetMarkType();
    }

    public void setNeedMark(boolean needMark) {
        nativeSetIsNeedMark(needMark);
    }

    public boolean isNeedMark() {
        return nativeIsNeedMark();
    }

    // Set the maximum number of conversations per page.
    public void setPageSize(int pageSize) {
        nativeSetPageSize(pageSize);
    }

    public int getPageSize() {
        return nativeGetPageSize();
    }

    public native void nativeInit();
    public native void nativeFinalize();
    public native void nativeSetMarkType(int markType);
    public native int nativeGetMarkType();
    public native void nativeSetIsNeedMark(boolean needMark);
    public native boolean nativeIsNeedMark();
    public native void nativeSetPageSize(int pageSize);
    public native int nativeGetPageSize();
}
