/*
 * Passes key bytes and a key parameter to ChannelStatus, and keeps tagBits alongside.
 */
package crypto;

import java.security.InvalidKeyException;

public final class KeyWithTagSize extends ChannelStatus {
    public final int tagBits;

    public KeyWithTagSize(byte[] keyBytes, int keyParameter, int tagBits) throws InvalidKeyException {
        super(keyParameter, keyBytes);
        this.tagBits = tagBits;
    }
}
