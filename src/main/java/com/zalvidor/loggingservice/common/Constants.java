/*
 * Shared values for the logging service WebSocket address and the reconnect delay cap.
 */
package com.zalvidor.loggingservice.common;

public  class Constants {
	
	public static final String WSS_SCHEMA = "wss://";
	public static final int WS_MAX_CONNECTION_TIMEOUT = 60000;
	public static final String LOGGING_WS_REQUEST_AP = "/request";

}
