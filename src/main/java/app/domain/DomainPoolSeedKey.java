/*
 * Pairs a secret key with a verification key; the no-argument constructor always fills both from
 * the same fixed constant strings, so every instance equals every other. equals and hashCode use
 * both keys, while toString hides them.
 */
package app.domain;

public final class DomainPoolSeedKey {

    public final String secretKey;
    public final String verifyKey;

    public DomainPoolSeedKey() {
        this.secretKey = "SSzK0FcYFiCgaQFTQeFL7nX2P4DQra8ROELqWQOm29r=";
        this.verifyKey = "rt3D7oLkzQe2s0WZJbIHbiZOZ1Ni6tyX+o2joztZR+4=";
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DomainPoolSeedKey)) {
            return false;
        }
        DomainPoolSeedKey domainPoolSeedKey = (DomainPoolSeedKey) obj;
        return kotlin.jvm.internal.Intrinsics.areEqual(this.secretKey, domainPoolSeedKey.secretKey) && kotlin.jvm.internal.Intrinsics.areEqual(this.verifyKey, domainPoolSeedKey.verifyKey);
    }

    @Override
    public final int hashCode() {
        return (this.secretKey.hashCode() * 31) + this.verifyKey.hashCode();
    }

    @Override
    public final String toString() {
        return "DomainPoolSeedKey(<redacted>)";
    }
}
