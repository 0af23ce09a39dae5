/*
 * Reads a query answer shaped as an object with a "response" array through JsonMapper.MAPPER into
 * LoggingServiceResponse. It then checks that each array element maps onto LoggingServiceData
 * field by field, with the events kept in order.
 */
package com.zalvidor.loggingservice.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LoggingServiceResponseTest {

	@Test
	public void readsQueryAnswer() throws Exception {
		String json = "{\"response\":["
				+ "{\"app\":\"shop\",\"sourceid\":\"node1\",\"tag\":\"cart\",\"timestamp\":\"2026-12-01T10:00:00000\","
				+ "\"timezone\":\"UTC\",\"loglevel\":\"INFO\",\"event\":\"item added\"},"
				+ "{\"app\":\"shop\",\"loglevel\":\"ERROR\",\"event\":\"payment failed\"}]}";

		LoggingServiceData[] events = JsonMapper.MAPPER.readValue(json, LoggingServiceResponse.class).getResponse();

		assertEquals(2, events.length);
		assertEquals("shop", events[0].getApp());
		assertEquals("node1", events[0].getSourceid());
		assertEquals("cart", events[0].getTag());
		assertEquals("2026-12-01T10:00:00000", events[0].getTimestamp());
		assertEquals("UTC", events[0].getTimezone());
		assertEquals("INFO", events[0].getLoglevel());
		assertEquals("item added", events[0].getEvent());
		assertEquals("ERROR", events[1].getLoglevel());
		assertEquals("payment failed", events[1].getEvent());
		// The second event has no tag key at all, so its field stays null rather than becoming an
		// empty string.
		assertNull(events[1].getTag());
	}
}
