/*
 * Holds an AES key for GCM and supplies GCM parameters. A thread-local Cipher gives each thread
 * its own instance, since Cipher objects keep state between calls. The constructor refuses to run
 * when the FIPS compatibility check fails, and validates the key length before wrapping it.
 * parameterSpec chooses between a plain IV spec and a 128-bit-tag GCM spec based on the Android
 * API level.
 */
package crypto;

import android.os.Build;

import com.google.crypto.tink.subtle.EngineFactory;
import com.google.crypto.tink.subtle.Validators;
import fips.FipsSupport;

import java.security.GeneralSecurityException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import platform.WindowCapturer;

public final class AesGcmCipher {
    public final SecretKeySpec key;
    public final boolean boringReady;
    /**
     * Cipher instances are not thread-safe, so each thread lazily gets its own from Tink's
     * EngineFactory.
     */
    public static final ThreadLocal<Cipher> CIPHER_HOLDER = new ThreadLocal<Cipher>() {
        @Override // java.lang.ThreadLocal
        public Cipher initialValue() {
            try {
                return (Cipher) com.google.crypto.tink.subtle.EngineFactory.CIPHER.factory.getInstance("AES/GCM/NoPadding");
            } catch (GeneralSecurityException e) {
                // A missing AES/GCM provider surfaces as an unchecked exception on first use in a
                // thread.
                throw new IllegalStateException(e);
            }
        }
    };

    public AesGcmCipher(byte[] keyBytes) throws GeneralSecurityException {
        if (!FipsSupport.Compatibility.ALGORITHM_REQUIRES_BORINGCRYPTO.isCompatible()) {
            throw new GeneralSecurityException("Can not use AES-GCM in FIPS-mode, as BoringCrypto module is not available.");
        }
        // Rejects unsupported key lengths before any key object is built.
        com.google.crypto.tink.subtle.Validators.validateKeySize(keyBytes.length);
        this.key = new SecretKeySpec(keyBytes, "AES");
        this.boringReady = true;
    }

    public static AlgorithmParameterSpec parameterSpec(byte[] iv) {
        int length = iv.length;
        // Off Android, the method always uses the GCM spec.
        if ("The Android Project".equals(System.getProperty("java.vendor"))) {
            int platformState = WindowCapturer.state;
            Integer apiLevel = null;
            if (Objects.equals(System.getProperty("java.vendor"), "The Android Project")) {
                apiLevel = Integer.valueOf(Build.VERSION.SDK_INT);
            }
            // Old Android releases only accept a plain IV spec for GCM.
            if (apiLevel == null || apiLevel.intValue() <= 19) {
                return new IvParameterSpec(iv, 0, length);
            }
        }
        // The tag length is 128 bits, and the whole IV array is used.
        return new GCMParameterSpec(128, iv, 0, length);
    }
}
