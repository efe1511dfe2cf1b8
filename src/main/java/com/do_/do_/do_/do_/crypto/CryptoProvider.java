/*
 * Holds one process-wide SecureRandom and SessionKeyProvider, built on the first
 * SingletonHolder.getInstance call through the holder-class idiom.
 */
package com.do_.do_.do_.do_.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

public final class CryptoProvider {
    public SessionKeyProvider keyProvider;
    public SecureRandom random;
    public GeneralSecurityException initError = null;

    private CryptoProvider() {
        this.random = new SecureRandom();
        try {
            this.keyProvider = SessionKeyProvider.getInstance();
        } catch (GeneralSecurityException e) {
            // The failure is kept rather than thrown, and keyProvider stays null, so users should
            // check initError before use.
            this.initError = e;
        }

    }

    public static final class SingletonHolder {
        private static final CryptoProvider INSTANCE = new CryptoProvider();

        public static CryptoProvider getInstance() {
            return INSTANCE;
        }
    }
}
