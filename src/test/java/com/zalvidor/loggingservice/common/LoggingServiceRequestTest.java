/*
 * Checks that toUrlParamString() leaves out the empty tag and the null fields, and form-encodes
 * values, so "node 1&tag=x" becomes node+1%26tag%3Dx and stays one parameter.
 */
package com.zalvidor.loggingservice.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LoggingServiceRequestTest {

	@Test
	public void urlParamsLeaveOutNullAndEmptyFieldsAndEncodeValues() {
		LoggingServiceRequest request = new LoggingServiceRequest();
		request.setApp("shop");
		request.setSourceid("node 1&tag=x");
		request.setTag("");
		request.setTimestart("2026-12-01T00:00:00000");
		request.setTimezone("UTC");
		request.setLoglevel("ERROR");

		assertEquals("app=shop&sourceid=node+1%26tag%3Dx&timestart=2026-12-01T00%3A00%3A00000&timezone=UTC&loglevel=ERROR",
				request.toUrlParamString());
	}
}
