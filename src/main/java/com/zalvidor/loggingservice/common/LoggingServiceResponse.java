/*
 * Wraps an array of LoggingServiceData records held under a property named response.
 */
package com.zalvidor.loggingservice.common;

public class LoggingServiceResponse {

    private LoggingServiceData[] response;

    public LoggingServiceData[] getResponse() {
        return response;
    }

    public void setResponse(LoggingServiceData[] responseList) {
        this.response = responseList;
    }
}
