/*
 * Sets a floor on each order line's amount: for each ITEM-located ITEM_LOW_AMT rule, an item for
 * the rule's product whose quantity times price is below the rule value aborts validation.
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
public class SingleRule6Validator extends Validator {

	@Override
	protected void validate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception {
		if (ruleList != null && ruleList.size() != 0) {
			Iterator<IntRule> it = ruleList.iterator();
			while (it.hasNext()) {
				IntRule rule = it.next();
				if (rule.getLocusOfControl().equals(Validator.LOCUS_OF_CONTROL_SINGLE)
						&& rule.getControlContent().equals(Validator.CONTROL_CONTENT_SINGLE_6)) {
					it.remove();
					List<OrderApplyItem> items = order.getOrderApplyItems();
					for (OrderApplyItem item : items) {
						// Each matching line is checked alone, so splitting a product across
						// several small lines can make every line fail.
						if (item.getProductId().equals(rule.getProductId())) {
							try {
								// The line amount comes from the item's own fields; 4 units at
								// 20.0 give 80, which fails a floor of 100.
								if (item.getQuantity() * item.getPrice() < Double
										.parseDouble(rule
												.getControllingValue())) {
									throw new Exception(item.getProductName()
											+ "产品订货金额不能低于"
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
