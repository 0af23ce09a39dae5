package com.zalvidor.loggingservice.common.wsclient;

import com.zalvidor.loggingservice.common.Constants;
import com.zalvidor.loggingservice.common.LoggingServiceData;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.LinkedBlockingDeque;

import javax.net.ssl.SSLContext;

import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Consumer thread: it reconnects with a growing delay and sends each queued record as a text
 * frame.
 */
public class WebSocketClientWorker implements Runnable {

	private static final Logger LOG = LoggerFactory
	        .getLogger(WebSocketClientWorker.class);

	private WebSocketClient client;
	private Session glSession;
	private final String host;
	private final int port;
	private int connection_timeout;
	protected LinkedBlockingDeque queue;
	private final Object lock;
	private final ClientUpgradeRequest clientUpgradeRequest;
	private final SSLContext sslContext;
	private volatile boolean stopping;
	

	/**
	 * Constructor
	 * 
	 * @param queue
	 * @param host
	 * @param port
	 */
	public WebSocketClientWorker(LinkedBlockingDeque queue, String host, int port) {
		this(queue, host, port, null);
	}

	/**
	 * Constructor
	 * 
	 * @param queue
	 * @param host
	 * @param port
	 * @param upgradeRequest
	 *            - custom request. Set null for default request.
	 */
	public WebSocketClientWorker(LinkedBlockingDeque queue, String host,
			int port, ClientUpgradeRequest upgradeRequest) {
		this(queue, host, port, upgradeRequest, null);
	}
	
	/**
	 * Constructor
	 * 
	 * @param queue
	 * @param host
	 * @param port
	 * @param upgradeRequest
	 *            - custom request. Set null for default request.
	 * @param sslContext - custom SSL context. Null for default SSL context.
	 */
	public WebSocketClientWorker(LinkedBlockingDeque queue, String host,
			int port, ClientUpgradeRequest upgradeRequest, SSLContext sslContext) {
		this.queue = queue;
		this.host = host;
		this.port = port;
		this.clientUpgradeRequest = upgradeRequest;
		this.sslContext = sslContext;
		lock = new Object();
	}

	@Override
	public void run() {
		LOG.debug("Web Socket Client worker run");
		resetConnectionTimeout();
		while (true) {
			try {
				// With no open session it keeps reconnecting; otherwise it blocks on the queue.
				if (glSession == null || glSession.getRemote() == null) {
					try {
						// The delay applies before every attempt, including the first one (1000
						// ms).
						Thread.sleep(connection_timeout);
					} catch (InterruptedException ie) {
						LOG.error(ie.getMessage());
					}
					// Stops the client from the previous attempt before a new one is created.
					disconnectInternal();
					// Hold the lock while connecting, so that onConnect or onError can notify only once the worker waits
					synchronized (lock) {
						if (connect(host, port)) {
							LOG.info("Connecting to logging service...");
							// Wait for reply. Will notify in either onConnect or onError handlers
							lock.wait();
						} else {
							LOG.warn("Could not connect to logging service. Will try again later.");
						}
					}
					if (stopping && glSession == null) {
						// disconnect was called and the logging service cannot be reached; leave the loop.
						LOG.warn("Stopping WebSocket thread");
						break;
					}
				} else {
					// Blocks until an item arrives. The object queued by disconnect also wakes it.
					Object obj = queue.takeFirst();
					if (obj instanceof LoggingServiceData) {
						LoggingServiceData data = (LoggingServiceData) obj;
						try {
							glSession.getRemote().sendString(data.toString());
						} catch (Throwable e) {
							// The record goes back to the head, so it is retried first and order
							// is kept.
							queue.addFirst(data);
							LOG.error("Cannot sent message to logging service. Reason: {}", e.getMessage());
						}
					} else {
						// Any other object in the queue means disconnect was called; leave the loop.
						LOG.warn("Stopping WebSocket thread");
						break;
					}
				}
			} catch (Throwable ex) {
				// Any exception, including an interrupt of wait or takeFirst, is logged and the
				// loop continues.
				LOG.debug(ex.getMessage());
			}
		}
		
		LOG.debug("Thread is not running now. Disconnecting...");
		if (client != null) {
			disconnectInternal();
		}
	}

	/**
	 * Increase reconnect timeout. Used when unable to connect to logging
	 * service.
	 */
	public void doubleConnectionTimeout() {
		// Delays run 1000, 2000, 4000, 8000, 16000, 32000, then are capped at 60000.
		if (connection_timeout < Constants.WS_MAX_CONNECTION_TIMEOUT / 2) {
			connection_timeout = connection_timeout * 2;
		} else {
			connection_timeout = Constants.WS_MAX_CONNECTION_TIMEOUT;
		}
		LOG.debug(String
				.format("Next connection timeout = %s", connection_timeout));
	}

	/**
	 * Reset reconnect timeout. Used after succesfull connect.
	 */
	public void resetConnectionTimeout() {
		connection_timeout = 1000;
	}

	/**
	 * WebSocket class for logging service
	 */

	@WebSocket
	public class LogWebSocket {

		@OnWebSocketConnect
		public void onConnect(Session session) throws IOException {
			LOG.info("Connected to logging service.");
			// The session is set before notifying, so the woken worker takes the sending branch.
			glSession = session;
			synchronized(lock) {
			   lock.notifyAll();
			}
			// After a successful connect, the next reconnect starts again from 1000 ms.
			resetConnectionTimeout();		   
		}

		@OnWebSocketMessage
		public void onMessage(String message) {
			// Replies are only logged and are not matched to a particular record.
			if (message.equalsIgnoreCase("OK")) {
				LOG.debug("Successfully sent message to logging service");
			} else {
				LOG.warn("Received unexpected message from server: {}", message);
			}
		}

		@OnWebSocketClose
		public void onClose(int statusCode, String reason) {
			LOG.info(String.format(
					"Logging service websocket closed. Code: %s", statusCode));
			// The worker notices this only after its current queue take returns.
			glSession = null;
		}

		@OnWebSocketError
		public void onError(Session session, Throwable error) {
			LOG.warn(String.format("Logging service websocket error: %s",
					error.getMessage()));
			// Lengthens the wait before the next attempt.
			doubleConnectionTimeout();
			glSession = null;
			synchronized (lock) {
				lock.notifyAll();
			}
		}

	}

	/**
	 * Connect to logging service
	 */
	public boolean connect(String host, int port) {
		try {
			SslContextFactory sslContextFactory = new SslContextFactory();

			//Exclude weak protocols
	        sslContextFactory.setExcludeProtocols("SSLv3", "SSLv2Hello", "SSLv2", "SSL");
	        
	        // A null context leaves the factory's default one in place.
	        sslContextFactory.setSslContext(sslContext);
	
			// A new client is built for each attempt; disconnectInternal stops the previous one.
			client = new WebSocketClient(sslContextFactory);
			LogWebSocket socket = new LogWebSocket();
			// The client must be started before connect is called.
			client.start();
			URI destUri = new URI(Constants.WSS_SCHEMA + host + ":" + port
					+ Constants.LOGGING_WS_REQUEST_AP);
			LOG.debug(String.format("Connecting to logging service URI %s",
					destUri));
			if (clientUpgradeRequest != null) {
				// Connect is asynchronous; the outcome arrives through the LogWebSocket callbacks,
				// which wake the waiting worker.
				client.connect(socket, destUri, clientUpgradeRequest);
			} else {
				client.connect(socket, destUri);
			}
		} catch (Exception e) {
			try {
				client.stop();
			} catch (Exception ex) {
				LOG.warn(ex.getMessage());
				return false;
			}
			LOG.warn(e.getMessage());
			glSession = null;
			return false;
		}
		
		return true;
	}

	private void disconnectInternal() {
		try {
			client.stop();
			client.destroy();
		} catch (Throwable ex) {
			LOG.warn(ex.getMessage());
		}
		// Null means no client, so the final cleanup in run is skipped.
		client = null;
	}

	public void disconnect() {
		// With the service unreachable, this flag ends the reconnect loop.
		stopping = true;
		// Any object that is not LoggingServiceData stops the worker once the records ahead of it
		// are sent. It throws IllegalStateException if the queue is full.
		queue.addLast(new Object());
	}
}
