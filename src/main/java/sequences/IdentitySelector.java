/*
 * Single-argument function that returns its argument unchanged, used as the key selector when
 * elements are compared by themselves for distinctness.
 */
package sequences;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IdentitySelector extends Lambda<Object> implements Function1<Object, Object> {
    public static final IdentitySelector INSTANCE = new IdentitySelector(1);

    public IdentitySelector(int arity) {
        super(arity);
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object element) {
        return element;
    }
}
