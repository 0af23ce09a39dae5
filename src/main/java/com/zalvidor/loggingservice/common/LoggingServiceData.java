/*
 * Carries one log event as seven plain string fields with getters and setters, so the shared
 * JsonMapper.MAPPER can both build it from a query answer and write it out as JSON. toString()
 * gives that JSON form, which is what gets sent.
 */
package com.zalvidor.loggingservice.common;

import com.fasterxml.jackson.core.JsonProcessingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Log event, as sent to the logging service and returned by a log query.
 */
public class LoggingServiceData {

	private static final Logger LOG = LoggerFactory.getLogger(LoggingServiceData.class);

	private String app;
	private String sourceid;
	private String tag;
	private String timestamp;
	private String timezone;
	private String loglevel;
	private String event;

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public String getSourceid() {
		return sourceid;
	}

	public void setSourceid(String sourceid) {
		this.sourceid = sourceid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getLoglevel() {
		return loglevel;
	}

	public void setLoglevel(String loglevel) {
		this.loglevel = loglevel;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	/**
	 * Converts object to JSON, as sent to the logging service.
	 */
	@Override
	public String toString() {
		try {
			return JsonMapper.MAPPER.writeValueAsString(this);
		} catch (JsonProcessingException e) {
			// Only the exception message is logged here, so the stack trace of a failed conversion
			// is lost.
			LOG.error("Cannot convert log message to JSON: {}", e.getMessage());
			// Callers get null instead of an exception, so anything that uses toString() as a
			// message body has to allow for a null result.
			return null;
		}
	}
}
