/*
 * Holds a single Jackson ObjectMapper shared through one static field.
 */
package com.zalvidor.loggingservice.common;

import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonMapper {
	static final public ObjectMapper MAPPER = new ObjectMapper();
}
