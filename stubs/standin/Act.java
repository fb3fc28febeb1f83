/*
 * Stand-in for the activity platform's activity queries (the act_* settings), served by StandIn
 * from the activities held for ActivityApi/queryActivityInfo (POST /hold/act/ActivityApi/
 * queryActivityInfo with rows of code, name, description, beginDate, endDate, lastUpdateDate,
 * status, organization, partner (partner ids joined by commas, empty for all) and products). A
 * query for a partner answers its running activities and their products; any other query answers
 * the activities that match its organization, status and end date, each as {activityInfo};
 * updateActivityStatus sets an activity's status.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Act {

	static final String ACTIVITIES = "/act/ActivityApi/queryActivityInfo";

	/** Answers path, or null when it is not an activity query that this stand-in knows. */
	Object answer(String path, Map<String, Object> param, List<Map<String, Object>> activities) {
		List<Map<String, Object>> all = activities == null ? new ArrayList<Map<String, Object>>() : activities;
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
