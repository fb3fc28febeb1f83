/*
 * Limits how many shipments the current partner may have in the calendar month. For each
 * ORDER/MON_SHIP_QTY rule, removed from the caller's list, it counts this month's shipment records
 * and rejects the order if one more would exceed the controlling value.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>Description: 当月发货次数</p>
 */
@Service
public class OrderRule4Validator extends Validator {

	protected void validate(Employee emp, String relatedIds, OrderApply order, java.util.List<IntRule> ruleList, Map<String, ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception {
		if (ruleList == null || (ruleList.size() == 0)) { return; }
		Iterator<IntRule> it = ruleList.iterator();
		while (it.hasNext()) {
			IntRule rule = it.next();
			if (rule.getLocusOfControl().equals("ORDER") && rule.getControlContent().equals("MON_SHIP_QTY")) {
				it.remove();
				
				//判断次数是否超过当月发货次数
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
				SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String month =sdf.format(new Date());
				String start = month+"-"+"01 00:00:00";
				String end = month+"-"+"31 23:59:59";
							
				// Each joined row is one OrderInOut record of the partner's orders with an out
				// date strictly inside the month window. An order shipped twice therefore counts
				// twice.
				String hql= " from OrderApply oa,OrderInOut oio where oa.id = oio.orderId and oio.outDt < ? and oio.outDt > ? and oa.applyerId = ? ";
				
				
				List list = baseDao.findEntity(hql,new Object[]{sdf2.parse(end),sdf2.parse(start),emp.getCurrentPartner().getId()});
				int times = list.size();
				try {
					// The +1 counts this order: with a limit of 4 and 4 shipments, 5 > 4 throws.
					// An unparsable limit skips the check.
					if (times+1> Integer.parseInt(rule.getControllingValue())) {
						throw new Exception("当月发货次数超过上限"+ rule.getControllingValue());
					}
					
				}catch (NumberFormatException e) {

				}					
			}

		}			
	}
}
