/*
 * Produces AES-128 keys, each paired with a copy wrapped by RSA-OAEP under a built-in RSA public
 * key, and hands one pair out across many calls. generateEncryptedKey tests the cache under LOCK,
 * builds and wraps a new key outside the lock when the cache is stale, then installs it under LOCK
 * again. lastTime and requestCount bound how long one pair is reused.
 */
package com.do_.do_.do_.do_.crypto;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public final class SessionKeyProvider {
    private static final Object LOCK = new Object();

    private KeyGenerator keyGenerator;
    private long lastTime;
    private int requestCount;
    private PublicKey publicKey;
    private EncryptedKey cachedKey;

    private SessionKeyProvider() throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecureRandom random = new SecureRandom();
        X509EncodedKeySpec keySpec = buildPublicKeySpec();
        KeyFactory kf = KeyFactory.getInstance("RSA");
        publicKey = kf.generatePublic(keySpec);
        keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128, random);
        requestCount = 0;
        // With lastTime at 0, the first generateEncryptedKey call sees the whole count of epoch
        // seconds as elapsed time, far above 1200, so it builds a key.
        lastTime = 0L;
    }

    static SessionKeyProvider getInstance() throws NoSuchAlgorithmException, InvalidKeySpecException {
        return new SessionKeyProvider();
    }

    public static int getVersion() {
        return 1;
    }

    public final EncryptedKey generateEncryptedKey() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        long currentTime = System.currentTimeMillis() / 1000L;
        // The cached key is reused for up to 20 minutes or 1000 requests
        synchronized(LOCK) {
            // Example: a pair cached at second 5000 with 999 uses serves a request at second 6100
            // (1100 < 1200), and the count reaches 1000, so the next call builds a new pair.
            if (currentTime - lastTime < 1200L && requestCount < 1000) {
                requestCount++;
                return cachedKey;
            }
        }

        // Building and wrapping run outside the lock, so two threads that both found the cache
        // stale may each build a key.
        SecretKey key = keyGenerator.generateKey();
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPwithSHA-256andMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] cryptedKey = cipher.doFinal(key.getEncoded());
        EncryptedKey encryptedKey = new EncryptedKey(key, cryptedKey);
        synchronized(LOCK) {
            // Checked again because another thread may have installed a fresh pair in the
            // meantime; this call's pair is then dropped and the cached one returned. The
            // installing call counts as the first use.
            if (currentTime - lastTime >= 1200L || requestCount >= 1000) {
                cachedKey = encryptedKey;
                lastTime = currentTime;
                requestCount = 0;
            }

            requestCount++;
            return cachedKey;
        }
    }

    // Decodes the hex-encoded X.509 RSA public key
    private static X509EncodedKeySpec buildPublicKeySpec() {
        String modulus = "b646df99e524554bcb6eb8ad331f94cd142a79546abae324cb52afe5551ad9db5ae41c2ea1fd62a23c3ef137f581274fab30475b55a68142775f8b1d80bf4548e0d10d9d866b7d0af7a52f75cafda3a22fcdafc99740915960dcec35e893f3c202b580b1e8dd2e9b43395d2bf36a1a9b51d5506be8fa56ccbed79d3558d356cf";
        String key = "30819f300d06092a864886f70d010101050003818d0030818902818100" + modulus + "0203010001";
        byte[] bytes = new byte[162];

        for(int i = 0; i < key.length(); i += 2) {
            // Two hex digits make one byte, high digit first: "8f" gives (8 << 4) + 15 = 143,
            // stored as byte -113. The array size must therefore be half the string length.
            bytes[i / 2] = (byte)((Character.digit(key.charAt(i), 16) << 4) +
                    Character.digit(key.charAt(i + 1), 16));
        }

        return new X509EncodedKeySpec(bytes);
    }
}
