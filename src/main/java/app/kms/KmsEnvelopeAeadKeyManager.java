/*
 * Turns a key type that holds no secret bytes, only a KEK URI and a DEK template, into
 * KmsEnvelopeAead primitives. The primitive factory looks up a remote Aead for the key's URI
 * through KmsClients and wraps it, together with the DEK template, in a KmsEnvelopeAead. The key
 * factory parses a serialized KmsEnvelopeAeadKeyFormat, rejects one without a KEK URI or DEK
 * template, and builds a key that stores the whole format as its params. createKey does not
 * validate by itself, so validateKeyFormat has to run before it. Keys parsed from bytes are
 * checked only for their version.
 */
package app.kms;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.MessageLite;

import java.security.GeneralSecurityException;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KmsClients;
import com.google.crypto.tink.internal.KeyTypeManager;
import com.google.crypto.tink.internal.PrimitiveFactory;
import tinkkms.RemoteAead;
import com.google.crypto.tink.proto.KeyData;
import com.google.crypto.tink.proto.KmsEnvelopeAeadKey;
import com.google.crypto.tink.proto.KmsEnvelopeAeadKeyFormat;
import com.google.crypto.tink.subtle.Validators;

/**
 * This key manager produces new instances of {@code KmsEnvelopeAead}.
 */
public final class KmsEnvelopeAeadKeyManager extends KeyTypeManager {

    public KmsEnvelopeAeadKeyManager() {
        super(
                KmsEnvelopeAeadKey.class,
                // The key holds no key material, only the KEK URI and the DEK template
                // needed to build the primitive.
                new PrimitiveFactory(Aead.class) {
                    @Override
                    public final Object getPrimitive(MessageLite key) throws GeneralSecurityException {
                        KmsEnvelopeAeadKey envelopeKey = (KmsEnvelopeAeadKey) key;
                        String kekUri = envelopeKey.getParams().getKekUri();
                        // The same URI both selects the registered KMS client and names the
                        // key-encryption key inside that client.
                        RemoteAead dekAead = KmsClients.get(kekUri).getAead(kekUri);
                        // The DEK template is passed on unchecked; the returned primitive
                        // generates a fresh DEK from it on every encrypt.
                        return new KmsEnvelopeAead(envelopeKey.getParams().getDekTemplate(), dekAead);
                    }
                });
    }

    @Override
    public final String getKeyType() {
        // The registry routes keys, templates and KeyData to this manager by this exact type URL,
        // so it must match the one used in stored keysets.
        return "type.googleapis.com/google.crypto.tink.KmsEnvelopeAeadKey";
    }

    @Override
    public final KeyTypeManager.KeyFactory<KmsEnvelopeAeadKeyFormat, KmsEnvelopeAeadKey> keyFactory() {
        return new KeyTypeManager.KeyFactory(KmsEnvelopeAeadKeyFormat.class) {
            @Override
            public final MessageLite createKey(MessageLite message) {
                KmsEnvelopeAeadKeyFormat keyFormat = (KmsEnvelopeAeadKeyFormat) message;
                // Copies the format into the key's params unchanged and resets the version to its
                // default, which is the field validateKey later checks.
                GeneratedMessageLite.Builder result = KmsEnvelopeAeadKey.newBuilder();
                result.n();
                KmsEnvelopeAeadKey.setParams((KmsEnvelopeAeadKey) result.b, keyFormat);
                result.n();
                KmsEnvelopeAeadKey.resetVersion((KmsEnvelopeAeadKey) result.b);
                return (KmsEnvelopeAeadKey) result.k();
            }

            @Override
            public final void validateKeyFormat(MessageLite message) throws GeneralSecurityException {
                KmsEnvelopeAeadKeyFormat keyFormat = (KmsEnvelopeAeadKeyFormat) message;
                // A format whose KEK URI is the empty string is rejected even when a DEK template
                // is present, and so is one with a URI but no template.
                if (keyFormat.getKekUri().isEmpty() || !keyFormat.hasDekTemplate()) {
                    throw new GeneralSecurityException(
                            "invalid key format: missing KEK URI or DEK template");
                }
            }

            @Override
            public final MessageLite parseKeyFormat(ByteString byteString)
                    throws InvalidProtocolBufferException {
                // Malformed bytes throw InvalidProtocolBufferException rather than yielding a
                // partial format.
                return KmsEnvelopeAeadKeyFormat.parseFrom(byteString, ExtensionRegistryLite.a());
            }
        };
    }

    @Override
    public final void validateKey(MessageLite key) throws GeneralSecurityException {
        // Only the version is checked here, not whether the key still has a KEK URI or DEK
        // template.
        com.google.crypto.tink.subtle.Validators.validateVersion(((com.google.crypto.tink.proto.KmsEnvelopeAeadKey) key).getVersion());
    }

    @Override
    public final MessageLite parseKey(ByteString byteString)
            throws InvalidProtocolBufferException {
        return KmsEnvelopeAeadKey.parseFrom(byteString, ExtensionRegistryLite.a());
    }

    @Override
    public final KeyData.KeyMaterialType keyMaterialType() {
        // REMOTE marks that the real key material lives in the KMS and never in the keyset.
        return KeyData.KeyMaterialType.REMOTE;
    }
}
