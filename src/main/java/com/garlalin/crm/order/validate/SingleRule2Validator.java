/*
 * For ITEM/ITEM_INV_QTY rules, blocks an order when the stock quantity the current partner holds
 * of a rule's product exceeds the rule's value. The quantities in the order itself are not added.
 * Matching rules are removed from the shared list. A rule value that is not a number is ignored.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SingleRule2Validator extends Validator {

	/**
	 * Supplies the partner's stock quantity, which is compared raw, without a price.
	 */
	@Autowired
	StockService stockService;
	@Override
	protected void validate(Employee emp, String relatedIds, OrderApply order, List<IntRule> ruleList,
			Map<String, ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception {
		// An earlier validator in the chain may have emptied the shared list.
		if(ruleList==null || ruleList.size()==0)return;
		Iterator<IntRule> it = ruleList.iterator();
		while(it.hasNext()){
			IntRule rule = it.next();
			// Matched rules are removed before they are checked, so later validators never see
			// them.
			if (rule.getLocusOfControl().equals("ITEM") && rule.getControlContent().equals("ITEM_INV_QTY")) { 
				//如果规则是“库存量”，则匹配
				it.remove();
				
				List<OrderApplyItem> items = order.getOrderApplyItems();
				for(OrderApplyItem item:items){
					if(item.getProductId().equals(rule.getProductId())){//如果订单项包含规则对应的产品
						double svalue = stockService.getQuantityByPartner(emp.getCurrentPartner().getId(), item.getProductId());//当前经销商对应该产品的库存量
						try {
							// A held stock equal to the rule value passes; only a strictly larger
							// value throws.
							if (svalue > Double.parseDouble(rule.getControllingValue())) {//若大于规则设定的值，则抛出异常
								throw new Exception(item.getProductName()+"产品库存总数量已经超过了"+rule.getControllingValue());
							}
						} catch (NumberFormatException e) {
						}
					}
				}
			}
		}
	}
}
