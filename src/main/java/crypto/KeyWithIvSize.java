/*
 * Pairs key bytes, passed to the CallbackSnapshot base, with a stored IV size.
 */
package crypto;

import java.security.GeneralSecurityException;

public final class KeyWithIvSize extends CallbackSnapshot {
    public final int ivSize;

    public KeyWithIvSize(int ivSize, byte[] keyBytes) throws GeneralSecurityException {
        super(keyBytes);
        this.ivSize = ivSize;
    }
}
