/*
 * Sets a per-item ordering ceiling: for each ITEM-located ITEM_HIGH_QTY rule, any order item for
 * the rule's product whose quantity is above the rule value aborts validation with an exception.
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
public class SingleRule3Validator extends Validator {

	@Override
	protected void validate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception {
		if (ruleList != null && ruleList.size() != 0) {
			Iterator<IntRule> it = ruleList.iterator();
			while (it.hasNext()) {
				IntRule rule = it.next();
				if (rule.getLocusOfControl().equals(
						Validator.LOCUS_OF_CONTROL_SINGLE)
						&& rule.getControlContent().equals(
								Validator.CONTROL_CONTENT_SINGLE_3)) {
					it.remove();
					List<OrderApplyItem> items = order.getOrderApplyItems();
					// Several items for the same product are checked one by one, not summed, so
					// two lines of 60 each pass a limit of 100.
					for (OrderApplyItem item : items) {
						if (item.getProductId().equals(rule.getProductId())) {
							try {
								// An equal value passes: quantity 100 against a limit of 100 is
								// allowed.
								if (item.getQuantity() > Double
										.parseDouble(rule.getControllingValue())) {
									throw new Exception(item.getProductName()
											+ "产品订货上限不能超过"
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
