/*
 * Carries query criteria for the logging service as String fields and turns the non-empty ones
 * into a URL query string.
 */
package com.zalvidor.loggingservice.common;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class LoggingServiceRequest {

	private String app;
	private String sourceid;
	private String tag;
	private String timestart;
	private String timeend;
	private String timezone;
	private String loglevel;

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

	public String getTimestart() {
		return timestart;
	}

	public void setTimestart(String timestart) {
		this.timestart = timestart;
	}

	public String getTimeend() {
		return timeend;
	}

	public void setTimeend(String timeend) {
		this.timeend = timeend;
	}

	public String getLoglevel() {
		return loglevel;
	}

	public void setLoglevel(String loglevel) {
		this.loglevel = loglevel;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	
	
	/**
	 * Converts object to url parameters. Does not include null or empty values.
	 */
	public String toUrlParamString() {
		String result = "";
		// Field names become parameter names, so renaming a field changes the query; the order is
		// whatever getDeclaredFields returns.
		Field[] fields = this.getClass().getDeclaredFields();
		try {
			for (Field field : fields) {
				// Every declared field must be a String, since any other type would fail this cast
				// with a ClassCastException that is not caught here.
				String value = (String) field.get(this);

				if (value != null && !value.isEmpty()) {
					if (!result.isEmpty()) {
						result += "&";
					}
					// Values are UTF-8 form-encoded, e.g. app "my app" and loglevel "ERROR" give
					// app=my+app&loglevel=ERROR.
					result += field.getName() + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
				}
			}
		} catch (IllegalAccessException e) {
			// On failure the parameters gathered so far are still returned.
			e.printStackTrace();
		}

		return result;
	}
	

}
