package app.api;

import o4.k_2;

public final class StringSupplier extends k_2 implements n4.a_2 {
    public final String value;

    public StringSupplier(String value) {
        super(0);
        this.value = value;
    }

    /**
     * Every call returns the same stored value, including null.
     */
    @Override
    public final Object invoke() {
        return this.value;
    }
}
