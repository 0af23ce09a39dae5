package com.zalvidor.loggingservice.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoggingServiceRequestTest {

	@Test
	public void urlParamsLeaveOutNullAndEmptyFields() {
		LoggingServiceRequest request = new LoggingServiceRequest();
		request.setApp("shop");
		request.setSourceid("node1");
		request.setTag("");
		request.setTimestart("2026-12-01T00:00:00000");
		request.setTimezone("UTC");
		request.setLoglevel("ERROR");

		assertEquals("app=shop&sourceid=node1&timestart=2026-12-01T00:00:00000&timezone=UTC&loglevel=ERROR",
				request.toUrlParamString());
	}
}
