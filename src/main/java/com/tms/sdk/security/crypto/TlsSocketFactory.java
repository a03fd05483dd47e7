/*
 * Builds one socket factory from a TLS context at construction and routes every createSocket
 * through it, then through enableTls before returning. Cipher suites come straight from that
 * factory unchanged, so only the protocol list differs from a plain factory of the same context.
 */
package com.tms.sdk.security.crypto;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * An SSLSocketFactory over a TLS context with the given trust managers whose sockets have TLS 1.2
 * and 1.3 enabled where the platform supports them (Android 4.1-4.4 support TLS 1.2 but leave it off).
 */
public class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Appended in this order after the socket's already enabled protocols.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.2", "TLSv1.3"};

    private final SSLSocketFactory delegate;

    /**
     * Null key managers mean no client certificate is offered; null trust managers or random make
     * SSLContext.init fall back to the provider defaults.
     */
    public TlsSocketFactory(TrustManager[] trustManagers, SecureRandom random)
            throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trustManagers, random);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * A layered socket over an existing connection; with autoClose the underlying socket closes
     * when this one does.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls(delegate.createSocket(address, port, localAddress, localPort));
    }

    /** Adds the supported ones of TLS 1.2 and 1.3 to the protocols the socket already has enabled. */
    private Socket enableTls(Socket socket) {
        // A socket that is not an SSLSocket comes back untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            // Example: enabled {TLSv1, TLSv1.1}, supported adds TLSv1.2 but not TLSv1.3, so the
            // result is {TLSv1, TLSv1.1, TLSv1.2}.
            List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
            List<String> enabled = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
            for (String protocol : TLS_PROTOCOLS) {
                // Only adds protocols; nothing already enabled is removed, and the enabled check
                // keeps a protocol from being listed twice.
                if (supported.contains(protocol) && !enabled.contains(protocol)) enabled.add(protocol);
            }
            // Only supported names reach setEnabledProtocols, which throws
            // IllegalArgumentException for a protocol the socket does not support.
            sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }
}
