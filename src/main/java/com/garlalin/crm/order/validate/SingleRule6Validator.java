/*
 * For ITEM/ITEM_LOW_AMT rules, rejects any order item of the rule's product whose quantity times
 * unit price is below the rule value. Each item is checked alone, so split items are not summed.
 * Matching rules are removed from the shared list. A non-numeric value skips the check.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class SingleRule6Validator extends Validator {

	@Override
	protected void validate(Employee emp, String relatedIds, OrderApply order, List<IntRule> ruleList,
			Map<String, ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception {
		if(ruleList==null || ruleList.size()==0)return;
		Iterator<IntRule> it = ruleList.iterator();
		while(it.hasNext()){
			IntRule rule = it.next();
			// Matched rules are removed before they are checked, so later validators never see
			// them.
			if (rule.getLocusOfControl().equals("ITEM") && rule.getControlContent().equals("ITEM_LOW_AMT")) { 
				//如果规则是“订货金额下限”
				it.remove();
				List<OrderApplyItem> items = order.getOrderApplyItems();
				for(OrderApplyItem item:items){
					if(item.getProductId().equals(rule.getProductId())){//如果订单项包含规则对应的产品
						try {
							// For example, 3 × 100 = 300 against a minimum of 500 throws; an
							// amount equal to the minimum passes.
							if (item.getQuantity()*item.getPrice() < Double.parseDouble(rule.getControllingValue())) {//若若低于规则设定的值，则抛出异常
								throw new Exception(item.getProductName()+"产品订货金额不能低于"+rule.getControllingValue());
							}
						} catch (NumberFormatException e) {
						}
					}
				}
			}
		}
	}

}
