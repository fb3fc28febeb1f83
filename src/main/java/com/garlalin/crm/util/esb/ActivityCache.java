/*
 * Caches activity dictionary items per type code, loaded from the remote ActivityApi/getCache
 * endpoint. Each lookup calls init, which loads once under the class lock and then sets flag;
 * refresh clears flag and reloads. initEnums requests every key of types in one call, groups the
 * reply by type and swaps the finished map into dictionarys, so readers see either the old map or
 * the new one whole. A failed load throws before flag is set, so the next lookup tries again.
 */
package com.garlalin.crm.util.esb;

import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.util.ActivityRequestHelper;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.util.Jsons;
import com.garlalin.util.Log;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityCache {
 
	
	/**
	 * Type codes to request; only the keys are used, and each key gets a list in every loaded map.
	 */
	private static Map<String, String> types = new HashMap<String, String>();

	private static volatile Map<String, List<DictionaryItem>> dictionarys = new HashMap<String, List<DictionaryItem>>();

	private static Boolean flag = false;
	
	static {
		types.put("ACTIVITYTYPE", "活动规则类型");
		types.put("ACTIVITYTYPE1", "免费物料");
		types.put("TYPE", "条件类型");
		types.put("CONTROL", "控制方式");
		types.put("UNIT", "单位");
		types.put("UNIT2", "单位2");
		types.put("UNIT3", "单位3");
		types.put("LOGIC", "逻辑");
		types.put("RULE_STATES", "规则状态");
		types.put("GROUP", "赠送组合类型");
		types.put("LOGIC1", "逻辑1");
		types.put("ACT_TYPE", "满就送");
	}

	

	
	public static void refresh() {
		// Clearing flag and loading inside one lock stops other threads from slipping in between
		// the two steps; the nested lock taken in init is reentrant.
		synchronized (ActivityCache.class) {
			flag = false;
			init();
		}
	}
 
 

	public static void init() {
		synchronized (ActivityCache.class) {
			if (!flag) {
				initEnums();
				flag = true;
			}
		}
	}

 
	private static void initEnums() {
		String url = StringUtils.getActicity() + "ActivityApi/getCache";
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("organization", StringUtils.getPrefix());
		map.put("activeFlg", "Y");
		// type list in the form ('A','B',...)
		StringBuffer URL=new StringBuffer();
		URL.append("(");
		// A comma goes after every key but the last: with keys A and B, count 1 < 2 adds a comma
		// and count 2 does not, giving ('A','B'). Key order follows the HashMap and is not fixed.
		int count = 1;
		for(String key:types.keySet()){
			URL.append("'");
			URL.append(key);
			URL.append("'");
 			if(count++<types.size()){
				URL.append(",");
			}
		}
		URL.append(")");
		map.put("type", URL.toString());
		List<DictionaryItem> conList = new ArrayList<DictionaryItem>();
		try {
			
			String body = ActivityRequestHelper.getInstance().sendBody(url, map);
			List<Map<String, Object>> list = EsbAnalyUtil.getResult2(body,
					"cacheList");
			String lstr = Jsons.toJson(list);
			conList = Jsons.toListBean(lstr, DictionaryItem.class);
		} catch (Exception e) {
			Log.error("refresh Activity Cache Error", e);
			throw new AppException("2021");
		}

		// Builds into a local map and publishes it only when complete; items whose type is null or
		// not a key of types are dropped.
		Map<String, List<DictionaryItem>> tmp = new HashMap<String, List<DictionaryItem>>();
		for (String type : types.keySet()) {
			List<DictionaryItem> dis = tmp.get(type);
			if (dis == null) {
				dis = new ArrayList<DictionaryItem>();
			}
			tmp.put(type, dis);
			for (DictionaryItem item : conList) {
				if (item.getType() != null && item.getType().equals(type)) {
					dis.add(item);
				}
			}
		}
		dictionarys = tmp;
	}

	public static List<DictionaryItem> getItems(String type) {
		init();
		// Null only for a code not in types; a known code with no items gives an empty list.
		List<DictionaryItem> items = dictionarys.get(type);
		return items;
	}

	public static String getItemName(String type, String itemCode) {
		init();
		List<DictionaryItem> items = getItems(type);
		if (items == null) {
			return "";
		}
		for (DictionaryItem item : items) {
			// Matches itemCode against the item's name and returns its val; no match gives an
			// empty string.
			if (item.getName().equals(itemCode)) {
				return item.getVal();
			}
		}
		return "";
	}

	public static DictionaryItem getItem(String type, String itemCode) {
		init();
		List<DictionaryItem> items = getItems(type);
		if (items == null) {
			return null;
		}
		for (DictionaryItem item : items) {
			if (item.getName().equals(itemCode)) {
				return item;
			}
		}
		return null;
	}
}
