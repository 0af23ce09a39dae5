package com.zalvidor.loggingservice.stub;

import com.zalvidor.loggingservice.common.Constants;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;
import org.eclipse.jetty.websocket.server.WebSocketHandler;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

/**
 * Stand-in for the logging service, which can't be had here. Listens with TLS
 * on localhost, accepts WebSocket connections on /request, prints and keeps
 * each text message and answers OK.
 * 
 * Usage: LoggingServiceStub port
 */
public class LoggingServiceStub {

	public static final String KEYSTORE = "stubs/localhost.p12";
	public static final String KEYSTORE_PASSWORD = "changeit";

	private final Server server = new Server();
	private final List<String> received = new CopyOnWriteArrayList<>();

	/**
	 * Constructor
	 * 
	 * @param port - port to listen on, on localhost
	 */
	public LoggingServiceStub(int port) {
		SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
		sslContextFactory.setKeyStorePath(KEYSTORE);
		sslContextFactory.setKeyStorePassword(KEYSTORE_PASSWORD);
		ServerConnector connector = new ServerConnector(server, sslContextFactory);
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);

		ContextHandler context = new ContextHandler(Constants.LOGGING_WS_REQUEST_AP);
		context.setAllowNullPathInfo(true);
		context.setHandler(new WebSocketHandler() {
			@Override
			public void configure(WebSocketServletFactory factory) {
				factory.setCreator((request, response) -> new EventSocket());
			}
		});
		server.setHandler(context);
	}

	public void start() throws Exception {
		server.start();
	}

	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * Text messages received so far, in order.
	 */
	public List<String> getReceived() {
		return received;
	}

	@WebSocket
	public class EventSocket {

		@OnWebSocketMessage
		public void onMessage(Session session, String message) throws IOException {
			System.out.println(message);
			received.add(message);
			session.getRemote().sendString("OK");
		}
	}

	public static void main(String[] args) throws Exception {
		new LoggingServiceStub(Integer.parseInt(args[0])).start();
	}
}
