/*
 * Runs LogWebSocketClient against a LoggingServiceStub over TLS on a free local port: events go
 * onto the client's queue, a worker thread sends them, and each test reads back, in order, what
 * the service kept. The tests cover field defaults and order, reconnecting when the service starts
 * late, a full queue, a connect answer that beats the worker, and worker threads ending on
 * disconnect. setUp builds a fresh, unstarted service for each test, and tearDown stops the client
 * and its thread before stopping the service.
 */
package com.zalvidor.loggingservice.common.wsclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.zalvidor.loggingservice.common.JsonMapper;
import com.zalvidor.loggingservice.common.LoggingServiceData;
import com.zalvidor.loggingservice.example.LogExample;
import com.zalvidor.loggingservice.stub.LoggingServiceStub;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import javax.net.ssl.SSLContext;

import org.eclipse.jetty.websocket.client.ClientUpgradeRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LogWebSocketClientTest {

	private int port;
	private LoggingServiceStub service;
	private LogWebSocketClient client;

	@Before
	public void setUp() throws Exception {
		port = freePort();
		service = new LoggingServiceStub(port);
	}

	private static int freePort() throws Exception {
		// Binding port 0 lets the system pick an unused port; the socket is closed on return so
		// the service can bind that same number.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@After
	public void tearDown() throws Exception {
		if (client != null) {
			client.disconnect();
			// Waits up to 5 s for the worker thread so that no sender is still running when the
			// service stops.
			client.queueThread.join(5000);
		}
		service.stop();
	}

	private static SSLContext sslContext() throws Exception {
		return LogExample.trustingSslContext(LoggingServiceStub.KEYSTORE, LoggingServiceStub.KEYSTORE_PASSWORD);
	}

	private void connectClient() throws Exception {
		client = new LogWebSocketClient("localhost", port, new ClientUpgradeRequest(), sslContext());
	}

	/** Waits until the stand-in has received the given number of messages, at most 10 s. */
	private List<LoggingServiceData> awaitReceived(int count) throws Exception {
		// Polls in 100 ms steps and stops early once enough messages have arrived; the assertion
		// below then fails on too few or too many.
		for (int i = 0; i < 100 && service.getReceived().size() < count; i++) {
			Thread.sleep(100);
		}
		List<String> received = service.getReceived();
		assertEquals(count, received.size());
		LoggingServiceData[] events = new LoggingServiceData[count];
		for (int i = 0; i < count; i++) {
			events[i] = JsonMapper.MAPPER.readValue(received.get(i), LoggingServiceData.class);
		}
		return List.of(events);
	}

	@Test
	public void sendsEventsInOrder() throws Exception {
		service.start();
		connectClient();

		client.send("shop", "node1", "cart", "2026-12-01T10:00:00000", "UTC", "INFO", "item added");
		client.send("shop", null, null, null, null, "WARN", "stock low");
		// A send with a null app returns false and never reaches the service, which is why four
		// sends lead to only three received events.
		assertFalse(client.send(null, "node1", "cart", null, null, "INFO", "no app"));
		LoggingServiceData data = new LoggingServiceData();
		data.setApp("billing");
		data.setEvent("invoice sent");
		client.send(data);

		List<LoggingServiceData> events = awaitReceived(3);
		assertEquals("node1", events.get(0).getSourceid());
		assertEquals("cart", events.get(0).getTag());
		assertEquals("2026-12-01T10:00:00000", events.get(0).getTimestamp());
		assertEquals("UTC", events.get(0).getTimezone());
		assertEquals("INFO", events.get(0).getLoglevel());
		assertEquals("item added", events.get(0).getEvent());
		assertEquals("stock low", events.get(1).getEvent());
		// The second send passed null timestamp and timezone, and the client filled both in before
		// sending.
		assertNotNull(events.get(1).getTimestamp());
		assertNotNull(events.get(1).getTimezone());
		assertEquals("billing", events.get(2).getApp());
		assertEquals("invoice sent", events.get(2).getEvent());
	}

	@Test
	public void reconnectsWhenServiceStarts() throws Exception {
		connectClient();
		client.send("shop", null, null, null, null, "INFO", "sent while away");
		// The service starts only after the client has been trying for a while, so the event has
		// to wait in the queue and go out after a later connect.
		Thread.sleep(1500);
		service.start();

		assertEquals("sent while away", awaitReceived(1).get(0).getEvent());
	}

	@Test
	public void sendFailsWhenQueueIsFull() throws Exception {
		connectClient();
		// No service is started, so nothing drains the queue; filling its remaining capacity makes
		// the next send fail.
		for (int i = client.queue.remainingCapacity(); i > 0; i--) {
			client.send("shop", null, null, null, null, "INFO", "queued while away");
		}
		assertFalse(client.send("shop", null, null, null, null, "INFO", "one too many"));
		client.queue.clear(); // room for the stop marker of disconnect()
	}

	@Test
	public void sendsWhenServiceAnswersBeforeWorkerWaits() throws Exception {
		service.start();
		LinkedBlockingDeque queue = new LinkedBlockingDeque();
		// Connect is slowed after it starts, so the service's answer arrives before the worker
		// begins waiting for it, and the event must still be delivered.
		WebSocketClientWorker worker = new WebSocketClientWorker(queue, "localhost", port, null, sslContext()) {
			@Override
			public boolean connect(String host, int port) {
				boolean connecting = super.connect(host, port);
				try {
					Thread.sleep(2000); // onConnect comes before connect() returns
				} catch (InterruptedException e) {
				}
				return connecting;
			}
		};
		new Thread(worker).start();
		LoggingServiceData data = new LoggingServiceData();
		data.setApp("shop");
		queue.add(data);

		assertEquals("shop", awaitReceived(1).get(0).getApp());
		worker.disconnect();
	}

	@Test
	public void disconnectEndsWorkerThread() throws Exception {
		service.start();
		connectClient();
		// A second client, whose service is away, takes none of the first one's events and stops too
		LogWebSocketClient away = new LogWebSocketClient("localhost", freePort(), new ClientUpgradeRequest(), sslContext());
		client.send("shop", null, null, null, null, "INFO", "last");
		awaitReceived(1);

		client.disconnect();
		away.disconnect();
		client.queueThread.join(5000);
		away.queueThread.join(5000);
		// Both threads must end, including the one whose service never answered.
		assertFalse(client.queueThread.isAlive());
		assertFalse(away.queueThread.isAlive());
	}
}
