package com.garlalin.spring.serializer;

import java.io.IOException;
import java.util.Date;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.garlalin.util.DateUtils;

/**
 * Writes a date to JSON as "yyyy-MM-dd" text.
 */
public class CustomDateSerializer extends JsonSerializer<Date> {

	@Override
	public void serialize(Date value, JsonGenerator gen, SerializerProvider provider) throws IOException {
		// The pattern has no time part, so the time of day is dropped.
		gen.writeString(DateUtils.formartDate(value, "yyyy-MM-dd"));
	}
}
