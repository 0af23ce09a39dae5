package com.zalvidor.loggingservice.example;

import com.zalvidor.loggingservice.common.wsclient.LogWebSocketClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;

/**
 * Example caller: sends each line of standard input to the logging service as
 * one log event, then disconnects.
 * 
 * Usage: LogExample host port truststore truststorePassword app
 */
public class LogExample {

	/**
	 * Arguments are read by position: host, port, truststore path, truststore password, app.
	 */
	public static void main(String[] args) throws Exception {
		LogWebSocketClient client = new LogWebSocketClient(args[0], Integer.parseInt(args[1]),
				new ClientUpgradeRequest(), trustingSslContext(args[2], args[3]));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// readLine gives null only at end of input, so the loop runs until stdin closes; an empty
		// line is still sent as an event with an empty text.
		while ((line = in.readLine()) != null) {
			// Null timestamp and timezone: the library fills them
			client.send(args[4], null, null, null, null, "INFO", line);
		}
		client.disconnect();
	}

	/**
	 * SSL context that trusts the certificates of the given keystore.
	 */
	public static SSLContext trustingSslContext(String keystore, String password) throws Exception {
		// This overload finds the keystore type from the file itself, so PKCS12 and JKS files both
		// work.
		KeyStore trustStore = KeyStore.getInstance(new File(keystore), password.toCharArray());
		TrustManagerFactory trustManagerFactory = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init(trustStore);
		SSLContext sslContext = SSLContext.getInstance("TLS");
		// No key managers, so no client certificate is offered; a null random source takes the
		// default.
		sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
		return sslContext;
	}
}
