/*
 * For ITEM/ITEM_INV_AMOUNT rules, blocks an order when the stock value the current partner already
 * holds of a rule's product exceeds the rule's value. Stock value is the stock quantity from
 * StockService times the product price loaded through baseDao. The quantities in the order are not
 * added. Matching rules are removed from the shared list. A rule value that is not a number makes
 * the check skip silently.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.stock.StockService;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SingleRule1Validator extends Validator {

	/**
	 * Supplies the partner's current stock quantity for each product.
	 */
	@Autowired
	StockService stockService;
	
	@Override
	protected void validate(Employee emp, String relatedIds, OrderApply order, List<IntRule> ruleList,
			Map<String, ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception {
		// An earlier validator in the chain may already have removed every rule, leaving an empty
		// list.
		if(ruleList==null || ruleList.size()==0)return;
		Iterator<IntRule> it = ruleList.iterator();
		while(it.hasNext()){
			IntRule rule = it.next();
			if (rule.getLocusOfControl().equals("ITEM") && rule.getControlContent().equals("ITEM_INV_AMOUNT")) { 
				//如果规则是“库存价值”，则匹配
				it.remove();
				
				List<OrderApplyItem> items = order.getOrderApplyItems();
				for(OrderApplyItem item:items){
					if(item.getProductId().equals(rule.getProductId())){//如果订单项包含规则对应的产品
						double svalue = stockService.getQuantityByPartner(emp.getCurrentPartner().getId(), item.getProductId());//当前经销商对应该产品的库存量
						Product product = baseDao.get(Product.class,rule.getProductId());
						// For example, 20 units in stock at a price of 50 give 1000, which is then
						// compared with the rule value.
						svalue = product.getPrice()*svalue;
						
						try {
							// The thrown Exception is not a NumberFormatException, so it escapes
							// the catch below; only a failed parse of the rule value is ignored.
							if (svalue > Double.parseDouble(rule.getControllingValue())) {//若大于规则设定的值，则抛出异常
								throw new Exception(item.getProductName()+"产品库存总价值已经超过了"+rule.getControllingValue());
							}
						} catch (NumberFormatException e) {
						}
					}
				}
			}
		}
	}

}
