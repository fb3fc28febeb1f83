/*
 * Enforces a lower limit on one order's total money. Each rule with locus ORDER and content
 * ONE_AMT_LOW is taken out of the caller's list, and its controlling value is compared with the
 * order total.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>Description: 单张订单总金额不能低于某一额度</p>
 */
@Service
public class OrderRule2Validator extends Validator {

	protected void validate(Employee emp, String relatedIds, OrderApply order, java.util.List<IntRule> ruleList, Map<String, ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception {

		if (ruleList == null || (ruleList.size() == 0)) { return; }
		Iterator<IntRule> it = ruleList.iterator();
		while (it.hasNext()) {
			IntRule rule = it.next();
			if (rule.getLocusOfControl().equals(("ORDER")) && rule.getControlContent().equals("ONE_AMT_LOW")) {
				// The rule leaves the shared list before the check, so it is gone even when the
				// check throws.
				it.remove();

				try {
					// With a limit of "1000", a total of 800 throws and a total equal to the limit
					// passes. An unparsable value skips the check.
					if (order.getTotalMoney() < Double.parseDouble(rule.getControllingValue())) {
						throw new Exception("订单总金额不能低于下限" + rule.getControllingValue());
					}

				} catch (NumberFormatException e) {

				}
			}

		}
	}
}
