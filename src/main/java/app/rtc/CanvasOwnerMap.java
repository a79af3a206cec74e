/*
 * Holds two IdentityHashMaps, one from owner to canvas and one from canvas to owner, so that a
 * link can be looked up from either side by object identity rather than by equals. Claim is a
 * value that pairs the canvas an owner held before with the owner that was pushed off a canvas.
 * Either field may be null.
 */
package app.rtc;

import java.util.IdentityHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class CanvasOwnerMap<Owner, Canvas> {

    public final IdentityHashMap<Owner, Canvas> ownerToCanvas = new IdentityHashMap<>();
    public final IdentityHashMap<Canvas, Owner> canvasToOwner = new IdentityHashMap<>();

    public static final class Claim<Owner, Canvas> {
        public final Canvas previousCanvas;
        public final Owner displacedOwner;

        public Claim(Canvas previousCanvas, Owner displacedOwner) {
            this.previousCanvas = previousCanvas;
            this.displacedOwner = displacedOwner;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Claim)) {
                return false;
            }
            Claim that = (Claim) other;
            Object otherCanvas = that.previousCanvas;
            // Unlike the identity maps, Claim compares its fields with equals and treats two nulls
            // as equal.
            if (!Intrinsics.areEqual(previousCanvas, otherCanvas)) {
                return false;
            }
            Object otherOwner = that.displacedOwner;
            if (!Intrinsics.areEqual(displacedOwner, otherOwner)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            Canvas canvas = previousCanvas;
            int canvasHash = canvas != null ? canvas.hashCode() : 0;
            // A null field hashes as 0. For example, a canvas hash of 2 and an owner hash of 5
            // give 31*2+5 = 67.
            int result = 31 * canvasHash;
            Owner owner = displacedOwner;
            int ownerHash = owner != null ? owner.hashCode() : 0;
            return result + ownerHash;
        }

        @Override
        public final String toString() {
            return "Claim(previousCanvas=" + previousCanvas + ", displacedOwner=" + displacedOwner + ')';
        }
    }
}
