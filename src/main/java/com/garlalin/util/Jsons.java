package com.garlalin.util;

import java.util.List;

import com.alibaba.fastjson.JSON;

/**
 * JSON conversion through fastjson.
 */
public class Jsons {

	public static String toJson(Object o) {
		return JSON.toJSONString(o);
	}

	public static <T> T toBean(String json, Class<T> clazz) {
		return JSON.parseObject(json, clazz);
	}

	public static <T> List<T> toListBean(String json, Class<T> clazz) {
		return JSON.parseArray(json, clazz);
	}
}
