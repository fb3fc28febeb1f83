/*
 * Unpacks ESB JSON replies of the form {errorCode, errorMessage, returnObject}. returnObject does
 * the shared check: the reply must be non-null and contain both field names, and errorCode must be
 * "00", or it throws AppException "0010"; it then returns one top-level field. getResults,
 * getResult, getResult2 and getResult3 each fetch returnObject and cast it to the shape they
 * expect. returnErrorCode repeats the checks but reports failure in an "error" entry instead of
 * throwing.
 */
package com.garlalin.crm.util.esb;

import com.garlalin.crm.exception.AppException;
import com.garlalin.util.Jsons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EsbAnalyUtil {

	/**
	 * 返回errorCode mesg returnObject多行结果集
	 * 
	 * @param jsonstr
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String getResults(String jsonstr, String type) {

		List<Object> list2 = new ArrayList<Object>();
		if (jsonstr == null) {
			return Jsons.toJson(list2);
		}

		Object obj = returnObject(jsonstr, "returnObject");
		List<Map<String, Object>> list = (List<Map<String, Object>>) obj;

		// With a field name, each row is reduced to that field: rows [{a:1},{a:2}] with type "a"
		// give "[1,2]".
		if (type == null) {
			return Jsons.toJson(list);
		}
		for (Map<String, Object> map : list) {
			list2.add(map.get(type));
		}

		return Jsons.toJson(list2);
	}

	/**
	 * 返回errorCode mesg returnObject 单行结果集
	 * 
	 * @param jsonstr
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getResult(String jsonstr,
			String type) {
		Object obj = returnObject(jsonstr, "returnObject");
		List<Map<String, Object>> list = (List<Map<String, Object>>) obj;

		// Only the first row is used; with no rows an empty map comes back rather than an error.
		if (list.size() == 0) {
			return new HashMap<String, Object>();
		}

		if (type == null) {

			return list.get(0);
		}

		Map<String, Object> map = list.get(0);

		try {
			return (Map<String, Object>) map.get(type);
		} catch (Exception e) {
			throw new AppException("0010", "解析" + type + "异常!");
		}
	}

	/**
	 * 返回errorCode mesg returnObject##returnObject
	 * 
	 * @param jsonstr
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getResult2(String jsonstr,
			String type) {
		Object obj = returnObject(jsonstr, "returnObject");
		Map<String, Object> map = (Map<String, Object>) obj;
		try {
			// A value that is not a list raises ClassCastException here, which is turned into
			// AppException "0010".
			return (List<Map<String, Object>>) map.get(type);
		} catch (Exception e) {
			throw new AppException("0010", "解析" + type + "异常!");
		}
	}

	/**
	 * 返回errorCode mesg返回多行的结果集
	 * 
	 * @param jsonstr
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> getResult3(String jsonstr) {
		Object obj = returnObject(jsonstr, "returnObject");
		List<Map<String, Object>> map = (List<Map<String, Object>>) obj;

		return map;
	}

	/**
	 * 返回字段结果集
	 * 
	 * @param jsonstr
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Object returnObject(String jsonstr, String type) {

		if (jsonstr == null) {
			throw new AppException("0010", "esb调用失败!");
		}
		// Parsing runs before the check below, and that check looks for the names anywhere in the
		// raw text, not as keys.
		Map<String, Object> map = Jsons.toBean(jsonstr, Map.class);

		if (jsonstr.indexOf("errorCode") == -1
				|| jsonstr.indexOf("errorMessage") == -1) {
			throw new AppException("0010",
					"esb返回信息结果不规范,缺少errorCode或errorMessage!");
		}

		if ("00".equals(map.get("errorCode"))) {
			if (type == null) {
				// Without a field name the success message itself is returned.
				return map.get("errorMessage");
			}
			try {
				return map.get(type);
			} catch (Exception e) {
				throw new AppException("0010", "解析" + type + "异常!");
			}
		}

		throw new AppException("0010", map.get("errorMessage"));
	}

	/**
	 * 返回结果集，失败时error为错误信息，成功时success为正确结果
	 * 
	 * @param jsonstr
	 * @param type
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> returnErrorCode(String jsonstr,
			String type) {

		Map<String, Object> result = new HashMap<String, Object>();

		if (jsonstr == null) {
			result.put("error", "esb对接失败!");
			return result;
		}
		if (jsonstr.indexOf("errorCode") == -1) {
			result.put("error", "esb返回信息结果不规范,缺少errorCode!");
			return result;
		}
		if (jsonstr.indexOf("errorMessage") == -1) {
			result.put("error", "esb返回信息结果不规范,缺少errorMessage!");
			return result;
		}
		Map<String, Object> map = Jsons.toBean(jsonstr, Map.class);

		if (map == null) {
			result.put("error", "esb调用返回结果json串异常!");
			return result;
		}

		// Any errorCode other than "00", including a missing one, puts the reply's errorMessage
		// under "error".
		if (!"00".equals(map.get("errorCode"))) {
			result.put("error", map.get("errorMessage"));
			return result;
		}

		if (type == null) {

			type = "errorMessage";
		}
		try {

			result.put("success", map.get(type));
			return result;
		} catch (Exception e) {

			result.put("error", "esb返回结果解析" + type + "异常!");
			return result;
		}

	}
}
