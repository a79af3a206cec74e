/*
 * A zero-argument Kotlin function that returns the string captured at construction each time it is
 * invoked.
 */
package app.api;

import kotlin.jvm.internal.Lambda;

public final class StringSupplier extends Lambda implements kotlin.jvm.functions.Function0 {
    public final String value;

    public StringSupplier(String value) {
        super(0);
        this.value = value;
    }

    @Override
    public final Object invoke() {
        return this.value;
    }
}
