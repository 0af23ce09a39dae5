/*
 * Accepts log records from callers and passes them over a bounded deque to a WebSocketClientWorker
 * on its own thread, so callers never wait on the network. The constructor starts that thread at
 * once. Both send overloads append to the tail, the worker consumes from the head, and disconnect
 * queues a marker that ends the worker's loop.
 */
package com.zalvidor.loggingservice.common.wsclient;

import com.zalvidor.loggingservice.common.LoggingServiceData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingDeque;

import javax.net.ssl.SSLContext;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LogWebSocketClient {

	private static final Logger LOG = LoggerFactory.getLogger(LogWebSocketClient.class);
	public LinkedBlockingDeque queue;
	WebSocketClientWorker queueWorker;
	Thread queueThread;

	/**
	 * Constructor
	 */
	public LogWebSocketClient(String host, int port) {
		this(host, port, null);
	}

	/**
	 * Constructor
	 * 
	 * @param upgradeRequest - custom request. If null, default request will be used.
	 */
	public LogWebSocketClient(String host, int port, ClientUpgradeRequest upgradeRequest) {
		this(host, port, upgradeRequest, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param host
	 * @param port
	 * @param upgradeRequest
	 * @param sslContext
	 */
	public LogWebSocketClient(String host, int port, ClientUpgradeRequest upgradeRequest, SSLContext sslContext) {
		// Capacity 1024: when full, addLast throws IllegalStateException, which send catches and
		// reports as false instead of blocking.
		queue = new LinkedBlockingDeque(1024);
		queueWorker = new WebSocketClientWorker(queue, host, port, upgradeRequest,
				                                sslContext);
		queueThread = new Thread(queueWorker);
		queueThread.start();
	}

	/**
	 * Send log message to queue
	 */
	public boolean send(LoggingServiceData message) {
		if (queue != null) {
			try {
				queue.addLast(message);
			} catch (Throwable e) {
				LOG.error(String.format("Log message not added to queue: %s", e.getMessage()));
				return false;
			}
			return true;
		} else {
			LOG.error("Queue is null");
			return false;
		}
	}

	/**
	 * Send log message to queue
	 */
	public boolean send(String app, String sourceid, String tag,
			String timestamp, String timezone, String loglevel, String event) {
		// Only app is required; other null fields pass through unchanged, except timestamp and
		// timezone, which get defaults below.
		if (app == null) {
			LOG.warn("App field is empty");
			return false;
		}
		LoggingServiceData request = new LoggingServiceData();
		request.setApp(app);
		request.setSourceid(sourceid);
		request.setTag(tag);
		request.setLoglevel(loglevel);
		request.setEvent(event);
		if (timestamp != null) {
			request.setTimestamp(timestamp);
		} else {
			Calendar cal = Calendar.getInstance();
			// Seconds and milliseconds are joined with no separator, e.g. 07:05:09 plus 42 ms
			// gives 07:05:09042.
			SimpleDateFormat datetimeFormat = new SimpleDateFormat(
					"yyyy-MM-dd'T'HH:mm:ssSSS");
			request.setTimestamp(datetimeFormat.format(cal.getTime()));
		}
		if (timezone != null) {
			request.setTimezone(timezone);
		} else {
			Calendar cal = Calendar.getInstance();
			// Uses the JVM default zone ID, the same zone as the local time used for the default
			// timestamp.
			request.setTimezone(cal.getTimeZone().getID());
		}
		return send(request);
	}

	public void disconnect() {
		// Returns at once; the worker stops after sending records queued before the marker, or
		// when stopping and unable to connect.
		queueWorker.disconnect();
	}
}
