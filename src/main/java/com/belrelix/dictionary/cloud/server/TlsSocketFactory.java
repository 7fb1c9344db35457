/*
 * Supplies the Apache HTTP client with plain sockets that connect using the client's timeouts and
 * are then wrapped in TLS from the platform's default factory. HTTPS host name checking is turned
 * on before the handshake.
 */
package com.belrelix.dictionary.cloud.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.scheme.SchemeLayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * https sockets through the platform's TLS, with host name verification. The framework jar carries
 * an older org.apache.http.conn.ssl.SSLSocketFactory that hides the one of httpclient 4.5, so
 * DefaultHttpClient's own https scheme can't connect.
 */
class TlsSocketFactory implements SchemeLayeredSocketFactory
{
	@Override
	public Socket createSocket(HttpParams params)
	{
		return new Socket();
	}

	@Override
	public Socket connectSocket(Socket socket, InetSocketAddress remoteAddress, InetSocketAddress localAddress,
			HttpParams params) throws IOException
	{
		if (localAddress != null)
		{
			socket.bind(localAddress);
		}
		// The connect timeout applies to the TCP connect, the socket timeout to each later read.
		socket.connect(remoteAddress, HttpConnectionParams.getConnectionTimeout(params));
		socket.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
		return createLayeredSocket(socket, remoteAddress.getHostName(), remoteAddress.getPort(), params);
	}

	@Override
	public Socket createLayeredSocket(Socket socket, String target, int port, HttpParams params) throws IOException
	{
		// autoClose true makes closing the TLS socket close the plain one; target is the host the
		// certificate is checked against.
		SSLSocket tls = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
		SSLParameters parameters = tls.getSSLParameters();
		// "HTTPS" endpoint identification makes the handshake fail when the certificate does not
		// match the target host.
		parameters.setEndpointIdentificationAlgorithm("HTTPS");
		tls.setSSLParameters(parameters);
		// Handshaking here makes certificate and TLS errors surface from connectSocket.
		tls.startHandshake();
		return tls;
	}

	@Override
	public boolean isSecure(Socket socket)
	{
		return true;
	}
}
