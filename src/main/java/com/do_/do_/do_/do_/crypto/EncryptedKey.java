/*
 * An immutable pair, so a caller gets both forms of one key from one value; the array is stored as
 * passed, not copied.
 */
package com.do_.do_.do_.do_.crypto;

import javax.crypto.SecretKey;

/**
 * An AES session key together with the same key wrapped by the RSA public key.
 */
public final class EncryptedKey {
    public final SecretKey secretKey;
    public final byte[] encryptedKey;

    public EncryptedKey(SecretKey secretKey, byte[] encryptedKey) {
        this.secretKey = secretKey;
        this.encryptedKey = encryptedKey;
    }
}
