/*
 * Caps the stock value a partner may hold of a product. For each ITEM-located ITEM_INV_AMOUNT
 * rule, it finds the order items for the rule's product, multiplies the partner's current stock
 * quantity by the product price, and throws when the result exceeds the rule value.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SingleRule1Validator extends Validator {
	
	/**
	 * Spring injects this field; it supplies the partner's current quantity per product.
	 */
	@Autowired
	StockService stockService;

	@Override
	protected void validate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception {
		if (ruleList != null && ruleList.size() != 0) {
			Iterator<IntRule> it = ruleList.iterator();
			
			while (it.hasNext()) {
				IntRule rule = it.next();
				if (rule.getLocusOfControl().equals(Validator.LOCUS_OF_CONTROL_SINGLE)
						&& rule.getControlContent().equals(Validator.CONTROL_CONTENT_SINGLE_1)) {
					it.remove();
					List<OrderApplyItem> items = order.getOrderApplyItems();
					for (OrderApplyItem item : items) {
						// Only items for the rule's product are checked, and an item with a null
						// product id makes equals throw NullPointerException.
						if (item.getProductId().equals(rule.getProductId())) {
							double svalue = stockService.getQuantityByPartner(emp.getCurrentPartner()
									.getId(), item.getProductId());
							Product product = (Product) baseDao.get(Product.class, rule.getProductId());
							// The value is price times the stock already held, without this item's
							// quantity; 20 units at 15.0 give 300.
							svalue = product.getPrice() * svalue;
							try {
								if (svalue > Double.parseDouble(rule
										.getControllingValue())) {
									throw new Exception(item
											.getProductName()
											+ "产品库存总价值已经超过了"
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
