/*
 * Holds one Volley RequestQueue with no response cache and six network threads, started when first
 * built and shared by ApiClient. Its network sends HTTPS through a TlsSocketFactory built from the
 * platform's default trust managers. createQueue builds more queues on the same kind of network
 * but leaves them unstarted, so callers must start them.
 */
package com.tms.sdk.network;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.tms.sdk.security.crypto.TlsSocketFactory;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class RequestQueueManager {
    private RequestQueue queue = null;

	private RequestQueueManager() {
		queue = new RequestQueue(new NoCache(), createNetwork(), 6);
		queue.start();
	}

	public static RequestQueueManager getInstance() {
		return InstanceHolder.instance;
	}


    /**
     * The JVM builds the instance once, on first getInstance, under its class-initialization lock.
     */
    private static class InstanceHolder {
		private static final RequestQueueManager instance = new RequestQueueManager();
	}


	/**
	 * If building the factory throws, it stays null and HurlStack falls back to the default HTTPS
	 * socket factory.
	 */
	private Network createNetwork() {
		TlsSocketFactory tlsSSLSocketFactory = null;

		try {
			// Validate server certificates against the platform's trusted CAs
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
			tlsSSLSocketFactory = new TlsSocketFactory(trustManagers, new SecureRandom());
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}

		HurlStack httpStack = new HurlStack(null, tlsSSLSocketFactory);
		return new BasicNetwork(httpStack);
	}

    public RequestQueue createQueue(int threadPoolSize) {
		return new RequestQueue(new NoCache(), createNetwork(), threadPoolSize);
    }

    public RequestQueue getQueue() {
        return queue;
    }
}
