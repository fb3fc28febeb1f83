/*
 * Rejects an order whose total money is above the ceiling held in an ORDER-located ONE_AMT_HIGH
 * rule, and removes each matching rule from the shared list as it handles it.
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
public class OrderRule1Validator extends Validator {

	@Override
	protected void validate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception {
		if (ruleList != null && ruleList.size() != 0) {
			Iterator<IntRule> it = ruleList.iterator();
			while (it.hasNext()) {
				IntRule rule = it.next();
				if (rule.getLocusOfControl().equals(Validator.LOCUS_OF_CONTROL_ORDER)
						&& rule.getControlContent().equals(Validator.CONTROL_CONTENT_ORDER_1)) {
					// Removal goes through the iterator, so the list passed in must support
					// remove.
					it.remove();
					try {
						// The comparison is strict: with a ceiling of 5000, a total of 5000 passes
						// and 5000.01 throws.
						if (order.getTotalMoney() > Double.parseDouble(rule.getControllingValue())) {
							throw new Exception("订单总金额不能超过上限"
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
