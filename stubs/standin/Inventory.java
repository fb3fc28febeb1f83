/*
 * Stand-in for the EAS inventory API (eas_stock + inventoryApi/...), served by StandIn: it keeps
 * the stock-check and adjustment vouchers that it is sent (addInventoryBase, saleOffset: headData
 * and listData, under the head's inventoryCode), and answers queryInventoryBase with the vouchers'
 * heads and the two detail queries with a voucher's lines, each as {resultQuery, count}, a page
 * (fromRow, the page number, of maxRows) at a time.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Inventory {

	private final AtomicLong ids = new AtomicLong();

	/** The vouchers' heads, by inventoryCode. */
	private final Map<String, Map<String, Object>> heads = new LinkedHashMap<String, Map<String, Object>>();

	/** The vouchers' lines, by inventoryCode. */
	private final Map<String, List<Map<String, Object>>> lines = new LinkedHashMap<String, List<Map<String, Object>>>();

	/** Answers path, or null when it is not an inventory call that this stand-in knows. */
	@SuppressWarnings("unchecked")
	synchronized Object answer(String path, Map<String, Object> param) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if ("addInventoryBase".equals(name) || "saleOffset".equals(name)) {
			Map<String, Object> head = new LinkedHashMap<String, Object>((Map<String, Object>) param.get("headData"));
			head.put("id", ids.incrementAndGet());
			head.put("organization", param.get("organization"));
			head.put("inventoryDate", param.get("inventoryTime"));
			head.put("createDate", param.get("inventoryTime"));
			head.put("onWayDate", param.get("onWayTime"));
			String code = String.valueOf(head.get("inventoryCode"));
			heads.put(code, head);
			lines.put(code, new ArrayList<Map<String, Object>>((List<Map<String, Object>>) param.get("listData")));
			return head;
		} else if ("queryInventoryBase".equals(name)) {
			for (Map<String, Object> head : heads.values()) {
				if (same(param, head, "organization") && same(param, head, "adjustType") && same(param, head, "inventoryCode")) {
					rows.add(head);
				}
			}
		} else if ("queryInventoryBaseDetail".equals(name) || "queryInventorySaleOffsetDetail".equals(name)) {
			Map<String, Object> head = heads.get(String.valueOf(param.get("inventoryCode")));
			if (head != null && same(param, head, "organization")) {
				rows.addAll(lines.get(String.valueOf(param.get("inventoryCode"))));
			}
		} else {
			return null;
		}
		int size = param.get("maxRows") == null ? Integer.MAX_VALUE : Integer.parseInt(param.get("maxRows").toString());
		int page = param.get("fromRow") == null ? 1 : Integer.parseInt(param.get("fromRow").toString());
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < rows.size(); i++) {
			if (i >= (long) (page - 1) * size && i < (long) page * size) {
				found.add(rows.get(i));
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("resultQuery", found);
		answer.put("count", rows.size());
		return answer;
	}

	private static boolean same(Map<String, Object> param, Map<String, Object> row, String key) {
		return param.get(key) == null || String.valueOf(param.get(key)).equals(String.valueOf(row.get(key)));
	}
}
