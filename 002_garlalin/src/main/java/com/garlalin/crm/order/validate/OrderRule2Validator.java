/*
 * Applies the floor counterpart of the order ceiling: a total money below the value in an
 * ORDER-located ONE_AMT_LOW rule aborts validation with an exception, and matched rules are
 * removed from the shared list.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OrderRule2Validator extends Validator {

	@Override
	protected void validate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception {
		if (ruleList != null && ruleList.size() != 0) {
			Iterator<IntRule> it = ruleList.iterator();
			while (it.hasNext()) {
				IntRule rule = it.next();
				if (rule.getLocusOfControl().equals(Validator.LOCUS_OF_CONTROL_ORDER)
						&& rule.getControlContent().equals(
								Validator.CONTROL_CONTENT_ORDER_2)) {
					// The rule is removed before the check, so even a rule whose value fails to
					// parse is gone for later links.
					it.remove();
					try {
						// A total equal to the floor passes; with a floor of 100, a total of 99.5
						// throws.
						if (order.getTotalMoney() < Double.parseDouble(rule
								.getControllingValue())) {
							throw new Exception("订单总金额不能低于下限"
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
