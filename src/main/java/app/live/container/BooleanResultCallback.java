/*
 * Adapts a ValueCallback that receives a string into the stored Kotlin function, which gets a
 * Boolean instead of the raw text.
 */
package app.live.container;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * 把 JS 返回的字符串结果转换为布尔值：仅 "true" 视为 true。
 */
public final class BooleanResultCallback implements ValueCallback {
    public final Function1 callback;

    public BooleanResultCallback(Function1 function1) {
        this.callback = function1;
    }

    @Override
    public final void onReceiveValue(Object obj) {
        String value = (String) obj;
        Function1 callback = this.callback;
        Intrinsics.checkNotNullParameter(callback, "$ready");
        // The comparison is exact, so null, 'TRUE', ' true' or a quoted string all give false.
        callback.invoke(Intrinsics.areEqual(value, "true"));
    }
}
