/*
 * Stand-in for the CSP points-exchange order service (the csp_* and orders_product_hold settings),
 * served by StandIn: it keeps the orders that it was sent to create, lists and details them,
 * changes their status on confirm and lists the products held by orders in given states, summed
 * and order by order. Each answer is returnObject {code, msg, data}, code 0 on success;
 * business/details answers the rows held for it.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class Csp {

	private final AtomicLong numbers = new AtomicLong();

	/** The orders kept, by number. */
	final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();

	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> answer(String path, Map<String, Object> param, List<Map<String, Object>> held) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("code", 0);
		reply.put("msg", "");
		List<Object> data = new ArrayList<Object>();
		if (path.endsWith("/orders/create")) {
			Map<String, Object> order = new LinkedHashMap<String, Object>(param);
			String no = "CSP" + String.format("%08d", numbers.incrementAndGet());
			order.put("no", no);
			order.put("orderStatus", "已提交");
			order.put("createDt", new Date());
			orders.put(no, order);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("no", no);
			data.add(row);
		} else if (path.endsWith("/orders/query")) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : orders.values()) {
				if (same(param, o, "csn") && same(param, o, "no") && same(param, o, "orderStatus")) {
					found.add(o);
				}
			}
			int size = param.get("size") == null ? found.size() : Integer.parseInt(param.get("size").toString());
			int page = param.get("page") == null ? 1 : Integer.parseInt(param.get("page").toString());
			for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(found.get("desc".equals(param.get("sort")) ? found.size() - 1 - i : i));
				double quantity = 0;
				for (Object line : list(row.remove("products"))) {
					quantity += Double.parseDouble(String.valueOf(((Map<String, Object>) line).get("Quality")));
				}
				// the program reads a listed order by its own names: status, points and quantity
				row.put("orderStatusName", row.get("orderStatus"));
				row.put("productScore", row.get("score"));
				row.put("productQuantity", quantity);
				row.put("count", found.size());
				data.add(row);
			}
		} else if (path.endsWith("/orders/details")) {
			for (Object no : list(param.get("OrderSN"))) {
				Map<String, Object> o = orders.get(String.valueOf(no));
				for (Object p : o == null ? new ArrayList<Object>() : list(o.get("products"))) {
					Map<String, Object> line = new LinkedHashMap<String, Object>((Map<String, Object>) p);
					line.put("no", no);
					line.put("productNo", line.get("ProductNo"));
					line.put("quantity", line.get("Quality"));
					line.put("rowPoints", line.get("ProductScore"));
					line.put("points", new BigDecimal(String.valueOf(line.get("ProductScore")))
							.divide(new BigDecimal(String.valueOf(line.get("Quality"))), 2, RoundingMode.HALF_UP));
					line.put("state", o.get("orderStatus"));
					data.add(line);
				}
			}
		} else if (path.endsWith("/orders/confirm")) {
			for (Object no : list(param.get("OrderSN"))) {
				if (!orders.containsKey(String.valueOf(no))) {
					reply.put("code", 1);
					reply.put("msg", "no order " + no);
					return reply;
				}
			}
			for (Object no : list(param.get("OrderSN"))) {
				orders.get(String.valueOf(no)).put("orderStatus", param.get("OrderStatus"));
				if (param.get("OrderNum") != null) {
					orders.get(String.valueOf(no)).put("orderNum", param.get("OrderNum"));
				}
			}
		} else if (path.endsWith("/orders/productHold")) {
			Map<String, BigDecimal> sums = new LinkedHashMap<String, BigDecimal>();
			List<Object> holding = new ArrayList<Object>();
			Collection<Object> states = list(param.get("states"));
			Collection<Object> products = param.get("productNo") == null ? null : list(param.get("productNo"));
			for (Map<String, Object> o : orders.values()) {
				if (states.contains(o.get("orderStatus"))) {
					List<Object> lines = new ArrayList<Object>();
					for (Object p : list(o.get("products"))) {
						Object no = ((Map<String, Object>) p).get("ProductNo");
						if (products == null || products.contains(no)) {
							BigDecimal q = new BigDecimal(String.valueOf(((Map<String, Object>) p).get("Quality")));
							sums.put(String.valueOf(no), sums.containsKey(String.valueOf(no)) ? sums.get(String.valueOf(no)).add(q) : q);
							lines.add(line(no, q));
						}
					}
					if (!lines.isEmpty()) {
						Map<String, Object> order = new LinkedHashMap<String, Object>();
						order.put("orderNo", o.get("no"));
						order.put("createDt", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format((Date) o.get("createDt")));
						order.put("state", o.get("orderStatus"));
						order.put("csn", o.get("csn"));
						order.put("product", lines);
						holding.add(order);
					}
				}
			}
			List<Object> sum = new ArrayList<Object>();
			for (Map.Entry<String, BigDecimal> e : sums.entrySet()) {
				sum.add(line(e.getKey(), e.getValue()));
			}
			Map<String, Object> hold = new LinkedHashMap<String, Object>();
			hold.put("products", sum);
			hold.put("orders", holding);
			reply.put("data", hold);
			return reply;
		} else if (held != null) {
			data.addAll(held);
		}
		reply.put("data", data);
		return reply;
	}

	private static boolean same(Map<String, Object> param, Map<String, Object> order, String key) {
		return param.get(key) == null || String.valueOf(param.get(key)).equals(String.valueOf(order.get(key)));
	}

	private static Map<String, Object> line(Object productNo, BigDecimal quantity) {
		Map<String, Object> line = new LinkedHashMap<String, Object>();
		line.put("productNo", productNo);
		line.put("quantity", quantity.doubleValue());
		return line;
	}

	@SuppressWarnings("unchecked")
	private static Collection<Object> list(Object o) {
		return o instanceof Collection ? (Collection<Object>) o : new ArrayList<Object>();
	}
}
