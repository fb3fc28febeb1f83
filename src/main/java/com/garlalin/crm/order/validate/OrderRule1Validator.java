/*
 * Enforces an upper limit on one order's total money. Each rule with locus ORDER and content
 * ONE_AMT_HIGH is taken out of the caller's list, and its controlling value is compared with the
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
 * <p>Description:订单商品的总价格的校验</p>
 */
@Service
public class OrderRule1Validator extends Validator {
	protected void validate(Employee emp, String relatedIds, OrderApply order, java.util.List<IntRule> ruleList, Map<String, ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception {

		if (ruleList == null || (ruleList.size() == 0)) { return; }
		Iterator<IntRule> it = ruleList.iterator();
		while (it.hasNext()) {
			IntRule rule = it.next();
			if (rule.getLocusOfControl().equals(("ORDER")) && rule.getControlContent().equals("ONE_AMT_HIGH")) {
				// The rule leaves the shared list before the check, so it is gone even when the
				// check throws.
				it.remove();

				try {
					// With a limit of "5000", a total of 5200 throws. A value that doesn't parse
					// as a double is swallowed below, and the rule passes.
					if (order.getTotalMoney() > Double.parseDouble(rule.getControllingValue())) {
						throw new Exception("订单总金额不能超过上限" + rule.getControllingValue());
					}

				} catch (NumberFormatException e) {

				}
			}

		}
	}
}
