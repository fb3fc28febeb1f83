/*
 * Restricts which weekdays an order may be submitted on, using ORDER-located SHIP_DATE_CTL rules
 * whose value lists the allowed day digits, with Monday as 1 and Sunday as 7.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OrderRule5Validator extends Validator {

	/**
	 * Prints today's Calendar DAY_OF_WEEK value; validation does not call it.
	 */
	public static void main(String[] args) {
		System.out.println(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	}
	
	@Override
	protected void validate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception {
		if (ruleList != null && ruleList.size() != 0) {
			Iterator<IntRule> it = ruleList.iterator();
			while (it.hasNext()) {
				IntRule rule = it.next();
				if (rule.getLocusOfControl().equals(Validator.LOCUS_OF_CONTROL_ORDER)
						&& rule.getControlContent().equals(
								Validator.CONTROL_CONTENT_ORDER_5)) {
					it.remove();
					int week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
					
					// 日历默认周日为1
					--week;
					// Sunday becomes 0 after the decrement and is mapped to 7, so Monday through
					// Sunday are 1 through 7.
					if (week == 0) {
						week = 7;
					}
					
					// This is a plain substring test: a value of "1,3,5" allows Monday, Wednesday
					// and Friday, and no number is parsed here.
					if (rule.getControllingValue().indexOf(String.valueOf(week)) < 0) {
						throw new Exception("订单提交时间只能为：每周："
								+ rule.getControllingValue());
					}
				}
			}
		}
	}

}
