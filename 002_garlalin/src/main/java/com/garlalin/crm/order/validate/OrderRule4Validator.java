/*
 * Caps how many shipments the current partner gets per month. For each ORDER-located MON_SHIP_QTY
 * rule, it counts this month's order and in-out record pairs for the partner's applications, and
 * throws when that count plus the new order exceeds the rule value.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OrderRule4Validator extends Validator {

	@Override
	protected void validate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception {
		if (ruleList != null && ruleList.size() != 0) {
			Iterator<IntRule> it = ruleList.iterator();
			while (it.hasNext()) {
				IntRule rule = it.next();
				if (rule.getLocusOfControl().equals(Validator.LOCUS_OF_CONTROL_ORDER)
						&& rule.getControlContent().equals(
								Validator.CONTROL_CONTENT_ORDER_4)) {
					it.remove();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String month = sdf.format(new Date());
					String start = month + "-" + "01 00:00:00";
					String end = month + "-" + "31 23:59:59";
					// The query joins orders to their in-out records, so an order with several out
					// records counts once per record; the outDt bounds are exclusive.
					List list = baseDao.findEntity(
									" from OrderApply oa,OrderInOut oio where oa.id = oio.orderId and oio.outDt < ? and oio.outDt > ? and oa.applyerId = ? ",
									new Object[]{sdf2.parse(end),sdf2.parse(start),emp.getCurrentPartner().getId()});
					
					int times = list.size();
					try {
						// The +1 counts the order being submitted: with a limit of 4 and 4 prior
						// shipments, 5 > 4 throws.
						if (times+1 > Integer.parseInt(rule
								.getControllingValue())) {
							throw new Exception("当月发货次数超过上限"
									+ rule.getControllingValue());
						}
					} catch (NumberFormatException e) {
						// non-numeric controlling value: rule is skipped
					}
				}
			}

		}

	}

}
