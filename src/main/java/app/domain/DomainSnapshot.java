/*
 * Carries a snapshot payload with its seed keys and supplies a Base64 decoder. decodeBase64 trims
 * trailing padding and whitespace, maps each character to six bits, emits three bytes per four
 * characters, then handles the final partial group. Any character outside the accepted set, or a
 * single leftover character, makes it throw IllegalArgumentException.
 */
package app.domain;

import java.util.Arrays;
import java.util.Map;

public final class DomainSnapshot {

    public final String payload;
    public final Map<String, DomainPoolSeedKey> seedKeys;

    public DomainSnapshot(String payload, Map<String, DomainPoolSeedKey> seedKeys) {
        this.payload = payload;
        this.seedKeys = seedKeys;
    }

    public static byte[] decodeBase64(String encoded) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(encoded, "<this>");
        // Trailing padding and whitespace are not part of the data
        int limit;
        for (limit = encoded.length(); limit > 0; limit--) {
            char last = encoded.charAt(limit - 1);
            if (last != '=' && last != '\n' && last != '\r' && last != ' ' && last != '\t') {
                break;
            }
        }
        // Upper bound on output size: 4 chars give 4*6/8 = 3 bytes; whitespace inside the text
        // makes it larger than needed, and the copy at the end trims it.
        byte[] buffer = new byte[(int) (limit * 6L / 8L)];
        int inCount = 0;
        int word = 0;
        int outCount = 0;
        boolean valid = true;
        for (int i = 0; i < limit; i++) {
            int ch = encoded.charAt(i);
            int bits;
            if ('A' <= ch && ch < '[') {
                bits = ch - 65;
            } else if ('a' <= ch && ch < '{') {
                bits = ch - 71;
            } else if ('0' <= ch && ch < ':') {
                // Digits map to 52..61, e.g. '0' (48) + 4 = 52, after uppercase 0..25 and
                // lowercase 26..51; the next two branches accept both the standard and the
                // URL-safe symbols.
                bits = ch + 4;
            } else if (ch == 43 || ch == 45) {
                bits = 62;
            } else if (ch == 47 || ch == 95) {
                bits = 63;
            } else if (ch == 10 || ch == 13 || ch == 32 || ch == 9) {
                continue;
            } else {
                valid = false;
                break;
            }
            word = word << 6 | bits;
            inCount++;
            if (inCount % 4 == 0) {
                buffer[outCount] = (byte) (word >> 16);
                buffer[outCount + 1] = (byte) (word >> 8);
                buffer[outCount + 2] = (byte) word;
                outCount += 3;
            }
        }
        byte[] decoded = null;
        if (valid) {
            int remainder = inCount % 4;
            // One leftover character holds only 6 bits, less than a byte, so decoded stays null
            // and the method throws.
            if (remainder != 1) {
                if (remainder == 2) {
                    // Two leftover chars carry 12 bits; shifting left 12 then right 16 keeps their
                    // top 8 bits as one byte.
                    buffer[outCount] = (byte) (word << 12 >> 16);
                    outCount++;
                } else if (remainder == 3) {
                    // Three leftover chars carry 18 bits; shifting by 6 aligns them to 24 bits,
                    // whose top 16 form two bytes, e.g. "TWE=" trims to 3 chars, a 2-byte buffer,
                    // and 2 bytes out.
                    int shifted = word << 6;
                    buffer[outCount] = (byte) (shifted >> 16);
                    buffer[outCount + 1] = (byte) (shifted >> 8);
                    outCount += 2;
                }
                decoded = outCount == buffer.length ? buffer : Arrays.copyOf(buffer, outCount);
            }
        }
        okio.ByteString byteString = decoded != null ? new okio.ByteString(decoded) : null;
        if (byteString == null) {
            throw new IllegalArgumentException("Required value was null.".toString());
        }
        return byteString.toByteArray();
    }
}
