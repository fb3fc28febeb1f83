/*
 * Stand-in for the activity platform (the act_* settings), served by StandIn. It keeps the
 * activities that it is sent (addActivityInfo, updateActivityInfo, delActivityInfo) with those held
 * for ActivityApi/queryActivityInfo (POST /hold/act/ActivityApi/queryActivityInfo with rows of code,
 * name, description, beginDate, endDate, lastUpdateDate, status, organization, partner (partner
 * ids joined by commas, empty for all) and products). A query for a partner answers its running
 * activities and their products; any other query answers the activities that match its codes,
 * organization, status and dates, each as {activityInfo, variabls} (variabls: the first rule that
 * the activity was sent with, as the platform's rule pages read it back); updateActivityStatus sets
 * an activity's status. getCache answers {cacheList} with the dictionary rows held for its path
 * whose type is among the types asked for.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

public class Act {

	static final String ACTIVITIES = "/act/ActivityApi/queryActivityInfo";

	/** Answers path, or null when it is not an activity call that this stand-in knows. */
	synchronized Object answer(String path, Map<String, Object> param, Map<String, List<Map<String, Object>>> held) {
		if (!path.contains("/ActivityApi/")) {
			return null;
		}
		if (path.endsWith("/ActivityApi/getCache")) {
			Map<String, Object> answer = new LinkedHashMap<String, Object>();
			List<Object> items = new ArrayList<Object>();
			for (Map<String, Object> item : held.get(path) == null ? new ArrayList<Map<String, Object>>() : held.get(path)) {
				if (String.valueOf(param.get("type")).contains("'" + item.get("type") + "'") && same(param, item, "activeFlg")) {
					items.add(item);
				}
			}
			answer.put("cacheList", items);
			return answer;
		}
		List<Map<String, Object>> all = held.computeIfAbsent(ACTIVITIES, k -> Collections.synchronizedList(new ArrayList<Map<String, Object>>()));
		if (path.endsWith("/ActivityApi/addActivityInfo") || path.endsWith("/ActivityApi/updateActivityInfo")) {
			Map<String, Object> kept = null;
			for (Map<String, Object> a : all) {
				kept = String.valueOf(a.get("code")).equals(param.get("code")) ? a : kept;
			}
			if (kept == null) {
				kept = new LinkedHashMap<String, Object>();
				kept.put("status", "0");
				all.add(0, kept);
			}
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (Map.Entry<String, Object> e : param.entrySet()) {
				boolean date = e.getKey().endsWith("Date") && e.getValue() instanceof Number;
				if (e.getValue() != null && !"".equals(e.getValue())) {
					kept.put(e.getKey(), date ? format.format(new Date(((Number) e.getValue()).longValue())) : e.getValue());
				}
			}
			kept.put("lastUpdateDate", format.format(new Date()));
			Map<String, Object> scope = first(first(kept.get("ruleList")).get("fwParam"));
			if (param.get("partner") == null && scope.get("partner_id") != null) {
				kept.put("partner", scope.get("partner_id"));
			}
			return param;
		}
		if (path.endsWith("/ActivityApi/delActivityInfo")) {
			for (Iterator<Map<String, Object>> it = all.iterator(); it.hasNext();) {
				if (String.valueOf(it.next().get("code")).equals(param.get("code"))) {
					it.remove();
				}
			}
			return param;
		}
		if (path.endsWith("/ActivityApi/updateActivityStatus")) {
			for (Map<String, Object> a : all) {
				if (String.valueOf(a.get("code")).equals(param.get("code"))) {
					a.put("status", param.get("status"));
					a.put("lastUpdateMan", param.get("lastUpdateMan"));
				}
			}
			return param;
		}
		if (!path.equals(ACTIVITIES)) {
			return null;
		}
		Object partner = param.get("partner_id");
		List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
		Set<Object> products = new LinkedHashSet<Object>();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : all) {
			if (param.get("code") != null && !Arrays.asList(param.get("code").toString().split(",")).contains(String.valueOf(a.get("code")))) {
				continue;
			}
			if (!same(param, a, "organization") || !same(param, a, "status") || !before(a.get("beginDate"), param.get("beginDate_end"))
					|| !before(param.get("endDate_start"), a.get("endDate")) || !before(a.get("endDate"), param.get("endDate_end"))) {
				continue;
			}
			String partners = a.get("partner") == null ? "" : a.get("partner").toString();
			if (partner != null && partners.length() > 0 && !Arrays.asList(partners.split(",")).contains(partner)) {
				continue;
			}
			infos.add(a);
			if (a.get("products") instanceof List) {
				products.addAll((List<?>) a.get("products"));
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("activityInfo", a);
			if (a.get("ruleList") instanceof List && !((List<?>) a.get("ruleList")).isEmpty()) {
				row.put("variabls", variabls(first(a.get("ruleList"))));
			}
			rows.add(row);
		}
		if (partner == null) {
			return rows;
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("returnActivityInfos", infos);
		answer.put("returnProducts", new ArrayList<Object>(products));
		return answer;
	}

	/**
	 * A rule as the rule pages read it back: its own fields, the scope (fwList and the ids), the
	 * conditions (tjList) and the gifts (zpList) as JSON text.
	 */
	private static Map<String, Object> variabls(Map<String, Object> rule) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "activityType", "droolsRuleCode", "creatDate", "priceFlag", "partFlag" }) {
			v.put(key, "");
		}
		v.putAll(rule);
		v.remove("fwParam");
		v.remove("tjParam");
		v.remove("zpParam");
		Map<String, Object> scope = first(rule.get("fwParam"));
		v.putAll(scope);
		v.put("fwList", JSON.toJSONString(list(scope.get("fwList"))));
		v.put("tjList", JSON.toJSONString(list(first(rule.get("tjParam")).get("tjList"))));
		v.put("zpList", JSON.toJSONString(list(first(rule.get("zpParam")).get("zpList"))));
		return v;
	}

	/** The first map of a list, or an empty map. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> first(Object list) {
		Object o = list instanceof List && !((List<?>) list).isEmpty() ? ((List<?>) list).get(0) : null;
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	private static Object list(Object o) {
		return o == null ? new ArrayList<Object>() : o;
	}

	private static boolean same(Map<String, Object> param, Map<String, Object> a, String key) {
		return param.get(key) == null || a.get(key) == null || String.valueOf(param.get(key)).equals(String.valueOf(a.get(key)));
	}

	/** True when the first date is on or before the second, or either is not given. */
	private static boolean before(Object first, Object second) {
		if (first == null || second == null) {
			return true;
		}
		String a = first.toString();
		String b = second.toString();
		int n = Math.min(a.length(), b.length());
		return a.substring(0, n).compareTo(b.substring(0, n)) <= 0;
	}
}
