package app.kms;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLite;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.Registry;
import com.google.crypto.tink.KeyManagerImpl;
import com.google.crypto.tink.internal.KeyTypeManager;
import com.google.crypto.tink.proto.KeyTemplate;

/**
 * Implementation of KMS envelope encryption.
 */
public final class KmsEnvelopeAead implements Aead {

    /**
     * The remote KMS Aead. It only wraps and unwraps DEKs and never sees the caller's plaintext.
     */
    public final Aead dekAead;
    public final KeyTemplate dekTemplate;
    /**
     * Associated data for the DEK wrap on both encrypt and decrypt. The caller's associated data
     * binds only the payload, not the encrypted DEK.
     */
    public static final byte[] EMPTY = new byte[0];

    /**
     * @param dekTemplate the template of the data encryption key (DEK) generated for each encryption
     * @param remote an Aead backed by the remote KMS; it encrypts the generated DEK and decrypts the
     *     encrypted DEK
     */
    public KmsEnvelopeAead(KeyTemplate dekTemplate, Aead remote) {
        this.dekTemplate = dekTemplate;
        this.dekAead = remote;
    }

    /**
     * Encrypts {@code plaintext} using envelope encryption: generates a new data encryption key
     * (DEK) and encrypts it with the remote KMS.
     *
     * @param plaintext the plaintext to be encrypted
     * @param associatedData optional associated data
     * @return the ciphertext in the format of {@code [length of encrypted DEK: 4 bytes]
     *     + encrypted DEK + payload output}
     */
    @Override
    public final byte[] encrypt(byte[] plaintext, byte[] associatedData)
            throws GeneralSecurityException {
        KeyTemplate template = this.dekTemplate;
        MessageLite dek;
        // Get a new DEK
        synchronized (Registry.class) {
            // The key manager lookup, the newKey permission check and key creation all run under
            // the Registry class lock.
            String typeUrl = template.getTypeUrl();
            com.google.crypto.tink.KeyManagerImpl keyManager = com.google.crypto.tink.Registry.keyManagerRegistry.get().getContainer(typeUrl).getKeyManager();
            if (!(Boolean) Registry.newKeyAllowedMap.get(template.getTypeUrl())) {
                throw new GeneralSecurityException(
                        "newKey-operation not permitted for key type " + template.getTypeUrl());
            }
            // The format is parsed, then validated, then used to create a key. Creation never sees
            // an unvalidated format.
            ByteString serializedFormat = template.getValue();
            try {
                KeyTypeManager.KeyFactory keyFactory = keyManager.keyTypeManager.keyFactory();
                MessageLite format = keyFactory.parseKeyFormat(serializedFormat);
                keyFactory.validateKeyFormat(format);
                dek = (MessageLite) keyFactory.createKey(format);
            } catch (InvalidProtocolBufferException ex) {
                // Only a parse failure is wrapped here. Validation and creation errors propagate
                // as thrown.
                throw new GeneralSecurityException("Failures parsing proto of type "
                        .concat(keyManager.keyTypeManager.keyFactory().keyFormatClass.getName()), ex);
            }
        }
        // These serialized bytes are both wrapped remotely and turned into the local payload Aead.
        // For example, a 100-byte encrypted DEK and a 50-byte payload give 154 bytes, starting
        // with the big-endian int 100.
        byte[] dekBytes = dek.toByteArray();
        // Encrypt DEK with remote KMS Aead
        byte[] encryptedDek = this.dekAead.encrypt(dekBytes, EMPTY);
        // Encrypt plaintext with the generated DEK
        byte[] payload = Registry.getPrimitive(this.dekTemplate.getTypeUrl(),
                        ByteString.copyFrom(dekBytes, 0, dekBytes.length), Aead.class)
                .encrypt(plaintext, associatedData);
        // Length of the encrypted DEK, the encrypted DEK, then the payload
        return ByteBuffer.allocate(encryptedDek.length + 4 + payload.length)
                .putInt(encryptedDek.length)
                .put(encryptedDek)
                .put(payload)
                .array();
    }

    /**
     * Decrypts ciphertext using envelope decryption: decrypts the data encryption key (DEK) with
     * the remote KMS and uses it to decrypt the payload.
     *
     * @param ciphertext the ciphertext to be decrypted
     * @param associatedData optional associated data
     * @return the decrypted plaintext
     * @throws GeneralSecurityException if {@code ciphertext} is invalid or if associated data does
     *     not match
     */
    @Override
    public final byte[] decrypt(byte[] ciphertext, byte[] associatedData)
            throws GeneralSecurityException {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(ciphertext);
            // Fewer than 4 bytes makes getInt throw BufferUnderflowException, which is mapped to
            // "invalid ciphertext" below.
            int dekLength = buffer.getInt();
            // The DEK length must be positive and fit after the header. A 10-byte ciphertext
            // allows at most 6. An empty payload passes here and is left for the payload Aead to
            // reject.
            if (dekLength <= 0 || dekLength > ciphertext.length - 4) {
                throw new GeneralSecurityException("invalid ciphertext");
            }
            byte[] encryptedDek = new byte[dekLength];
            buffer.get(encryptedDek, 0, dekLength);
            byte[] payload = new byte[buffer.remaining()];
            buffer.get(payload, 0, buffer.remaining());

            // The DEK type comes from this instance's template, not from the ciphertext, so
            // decryption needs the same template that was used to encrypt.
            byte[] dekBytes = this.dekAead.decrypt(encryptedDek, EMPTY);
            return Registry.getPrimitive(this.dekTemplate.getTypeUrl(),
                            ByteString.copyFrom(dekBytes, 0, dekBytes.length), Aead.class)
                    .decrypt(payload, associatedData);
        } catch (IndexOutOfBoundsException
                | BufferUnderflowException
                | NegativeArraySizeException ex) {
            // Malformed framing surfaces as the same exception type as an authentication failure.
            throw new GeneralSecurityException("invalid ciphertext", ex);
        }
    }
}
