package com.garlalin.util;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON conversion through fastjson. Untyped reads (a Map, a List or an Object) go through
 * Jackson, so that maps come back as LinkedHashMap, arrays as ArrayList and decimals as Double,
 * the types that the callers cast to.
 */
public class Jsons {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static String toJson(Object o) {
		return JSON.toJSONString(o);
	}

	public static <T> T toBean(String json, Class<T> clazz) {
		if (clazz != Object.class && !Map.class.isAssignableFrom(clazz) && !Collection.class.isAssignableFrom(clazz)) {
			return JSON.parseObject(json, clazz);
		}
		try {
			return json == null || json.trim().length() == 0 ? null : MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> List<T> toListBean(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}
}
