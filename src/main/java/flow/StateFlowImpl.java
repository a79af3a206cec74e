/*
 * Holds one mutable state value and tracks its updates with a version counter guarded by the
 * instance lock. setValue stores a null as NullMarker.INSTANCE, writes through the static field
 * updater over _state, and uses the counter's parity so that only one caller runs the finishing
 * loop.
 */
package flow;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

import slots.AbstractSlot;


import symbols.NullMarker;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class StateFlowImpl<T> extends AbstractSlot implements MutableState<T> {
    public static final AtomicReferenceFieldUpdater stateUpdater;
    public int version;
    private volatile Object _state;

    public StateFlowImpl(Object initialState) {
        super(0);
        this._state = initialState;
    }

    @Override // flow.MutableState
    public final void setValue(T value) {
        int intValue;
        if (value == null) {
            value = (T) NullMarker.INSTANCE;
        }
        synchronized (this) {
            if (Intrinsics.areEqual(stateUpdater.get(this), value)) {
                return;
            }
            stateUpdater.set(this, value);
            intValue = this.version;
            // an odd version means another update is still running
            if ((intValue & 1) != 0) {
                // Adding 2 keeps the counter odd but changed, so the caller already in the loop
                // makes another pass while this caller returns.
                this.version = intValue + 2;
                return;
            }
            intValue++;
            this.version = intValue;
            kotlin.Unit unit = kotlin.Unit.INSTANCE;
        }
        // Ends only when the counter still equals the value last seen, then makes it even: 4
        // becomes 5, a concurrent set makes it 7, the next pass takes 7, and the pass after that
        // writes 8.
        while (true) {
            synchronized (this) {
                int currentVersion = this.version;
                if (currentVersion == intValue) {
                    this.version = currentVersion + 1;
                    break;
                }
                Unit unit2 = Unit.INSTANCE;
                intValue = currentVersion;
            }
        }
    }

    static {
        AtomicReferenceFieldUpdater newUpdater = AtomicReferenceFieldUpdater.newUpdater(StateFlowImpl.class, Object.class, "_state");
        stateUpdater = newUpdater;
    }
}
