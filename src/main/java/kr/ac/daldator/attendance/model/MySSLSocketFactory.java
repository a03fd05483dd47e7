/*
 * Wraps another SSLSocketFactory so that sockets it creates are limited to the protocols and
 * cipher suites given at construction. Each of the five createSocket overloads passes its
 * arguments unchanged to the delegate. If the result is an SSLSocket, the overload sets its
 * enabled protocols and then its cipher suites before returning it; any other socket is returned
 * untouched. The default and supported cipher-suite queries go straight to the delegate.
 */
package kr.ac.daldator.attendance.model;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {

	/**
	 * Both arrays are stored as passed, not copied, so later edits to them by the caller affect
	 * sockets created afterwards.
	 */
	private SSLSocketFactory delegate;
	private String[] enabledCipherSuites;
	private String[] enabledProtocols;

	public MySSLSocketFactory(SSLSocketFactory delegate, String[] enabledProtocols, String[] enabledCipherSuites) {
		this.delegate = delegate;
		this.enabledProtocols = enabledProtocols;
		this.enabledCipherSuites = enabledCipherSuites;
	}
	public Socket createSocket(Socket arg0, String arg1, int arg2, boolean arg3) throws IOException {
		Socket socket = delegate.createSocket(arg0, arg1, arg2, arg3);
		if(socket instanceof SSLSocket)
		{
			SSLSocket sslsocket = (SSLSocket) socket;
			// Protocols are set before cipher suites. SSLSocket throws IllegalArgumentException
			// for a null array or a name it does not support, and that exception escapes
			// createSocket.
			sslsocket.setEnabledProtocols(enabledProtocols);
			sslsocket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}
	public Socket createSocket(String arg0, int arg1) throws IOException {
		Socket socket = delegate.createSocket(arg0, arg1);
		if(socket instanceof SSLSocket)
		{
			SSLSocket sslsocket = (SSLSocket) socket;
			sslsocket.setEnabledProtocols(enabledProtocols);
			sslsocket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}
	public Socket createSocket(String arg0, int arg1, InetAddress arg2,
			int arg3) throws IOException {
		Socket socket = delegate.createSocket(arg0, arg1, arg2, arg3);
		if(socket instanceof SSLSocket)
		{
			SSLSocket sslsocket = (SSLSocket) socket;
			sslsocket.setEnabledProtocols(enabledProtocols);
			sslsocket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}
	public Socket createSocket(InetAddress arg0, int arg1) throws IOException {
		Socket socket = delegate.createSocket(arg0, arg1);
		if(socket instanceof SSLSocket)
		{
			SSLSocket sslsocket = (SSLSocket) socket;
			sslsocket.setEnabledProtocols(enabledProtocols);
			sslsocket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}
	public Socket createSocket(InetAddress arg0, int arg1, InetAddress arg2,
			int arg3) throws IOException {
		Socket socket = delegate.createSocket(arg0, arg1, arg2, arg3);
		if(socket instanceof SSLSocket)
		{
			SSLSocket sslsocket = (SSLSocket) socket;
			sslsocket.setEnabledProtocols(enabledProtocols);
			sslsocket.setEnabledCipherSuites(enabledCipherSuites);
		}
		return socket;
	}

}
