/*
 * Caps the amount of each order line: for each ITEM-located ITEM_HIGH_AMT rule, an item for the
 * rule's product whose quantity times price exceeds the rule value aborts validation.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SingleRule5Validator extends Validator {

	@Override
	protected void validate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception {
		if (ruleList != null && ruleList.size() != 0) {
			Iterator<IntRule> it = ruleList.iterator();
			while (it.hasNext()) {
				IntRule rule = it.next();
				if (rule.getLocusOfControl().equals(Validator.LOCUS_OF_CONTROL_SINGLE)
						&& rule.getControlContent().equals(Validator.CONTROL_CONTENT_SINGLE_5)) {
					// The rule is removed on match, so it is applied once per chain run.
					it.remove();
					List<OrderApplyItem> items = order.getOrderApplyItems();
					for (OrderApplyItem item : items) {
						if (item.getProductId().equals(rule.getProductId())) {
							try {
								// The check uses the item's own price; 12 units at 25.0 give 300,
								// which passes a limit of 300 and fails a limit of 299.
								if (item.getQuantity() * item.getPrice() > Double
										.parseDouble(rule
												.getControllingValue())) {
									throw new Exception(item.getProductName()
											+ "产品订货金额不能高于"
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
	}

}
