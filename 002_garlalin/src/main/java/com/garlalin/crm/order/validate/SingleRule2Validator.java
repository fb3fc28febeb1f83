/*
 * Caps the stock quantity a partner holds of a product. For each ITEM-located ITEM_INV_QTY rule,
 * every order item for that product triggers a stock lookup, and an exception is thrown when the
 * held quantity exceeds the rule value.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SingleRule2Validator extends Validator {

	@Autowired
	StockService stockService;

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
								Validator.CONTROL_CONTENT_SINGLE_2)) {
					// The rule is removed before checking, so later links in the chain skip it.
					it.remove();
					List<OrderApplyItem> items = order.getOrderApplyItems();
					// Items are read from the order once per matching rule, and a null item list
					// throws.
					for (OrderApplyItem item : items) {
						if (item.getProductId().equals(rule.getProductId())) {
							// Only stock already held is compared and the ordered quantity is not
							// added, so holding 50 against a limit of 50 still passes.
							double svalue = stockService.getQuantityByPartner(
									emp.getCurrentPartner().getId(), item
											.getProductId());

							try {
								if (svalue > Double.parseDouble(rule
										.getControllingValue())) {
									throw new Exception(item.getProductName()
											+ "产品库存总数量已经超过了"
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
