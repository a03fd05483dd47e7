package com.tms.sdk.lib.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Socket factories for the MQTT broker's SSL connection, trusting the certificates of a given key store.
 */
public class SSLConfig {

    /**
     * A TLS socket factory that trusts the certificates in the key store read from the stream
     * (the platform's default key store type, BKS on Android) with the password.
     */
    public static SSLSocketFactory getFactory(InputStream keyStoreStream, String password)
            throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            keyStore.load(keyStoreStream, password == null ? null : password.toCharArray());
        } finally {
            keyStoreStream.close();
        }

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(keyStore);

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagerFactory.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
