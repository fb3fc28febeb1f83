/*
 * Unpacks JSON replies: returnObject parses the body, checks its errorCode and errorMessage
 * envelope and pulls one top-level field, and the getResult methods reshape the returnObject field
 * (a list of maps or a map) into JSON, a map or a list.
 */
package com.garlalin.crm.util.esb;

import com.garlalin.crm.exception.AppException;
import com.garlalin.util.Jsons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class EsbAnalyUtil {
	// With a code, each list element is replaced by its value under that code: for
	// [{"a":1},{"b":2}] and code "a" the serialized list is [1, null].
	public static String getResults(String body, String code) {
		Object list = returnObject(body, "returnObject");
		List result = new ArrayList();
		List<Map<String, Object>> parR = (List<Map<String, Object>>) list;
		if (code == null)
			return Jsons.toJson(parR);
		for (Map<String, Object> map : parR) {
			result.add(map.get(code));
		}
		return Jsons.toJson(result);
	}

	public static Map<String, Object> getResult(String body, String code) {
		Object list = returnObject(body, "returnObject");
		List<Map<String, Object>> parR = (List<Map<String, Object>>) list;
		if (parR.size() == 0)
			return new HashMap();
		if (code == null)
			return (Map<String, Object>) parR.get(0);
		Map<String, Object> map = parR.get(0);
		try {
			// The cast is checked against Map, so a non-map value surfaces as AppException 0010
			// through the catch.
			return (Map<String, Object>) map.get(code);
		} catch (Exception e) {
			throw new AppException("0010", "解析" + code + "异常!");
		}
	}
	
	public static List<Map<String, Object>> getResult2(String body, String code) {
		Object list = returnObject(body, "returnObject");
		Map<String, Object> parR = (Map<String, Object>) list;
		try {
			return ( List<Map<String, Object>> ) parR.get(code);
		} catch (Exception e) {
			throw new AppException("0010", "解析" + code + "异常!");
		}
	}

	public static Object returnObject(String body, String code) {
		Map<String, Object> map = (Map<String, Object>) Jsons.toBean(body,
				Map.class);
		// Succeeds only when both words appear anywhere in the raw text and errorCode equals the
		// string "00"; any other code throws with its errorMessage.
		if (body.indexOf("errorCode") != -1
				&& body.indexOf("errorMessage") != -1)
			if ("00".equals(map.get("errorCode")))
				if (code == null)
					return map.get("errorMessage");
				else
					try {
						return map.get(code);
					} catch (Exception e) {
						throw new AppException("0010", "解析" + code + "异常!");
					}
			else
				throw new AppException("0010", map.get("errorMessage"));
		throw new AppException("0010", "esb返回信息结果不规范,缺少errorCode或errorMessage!");
	}
}
