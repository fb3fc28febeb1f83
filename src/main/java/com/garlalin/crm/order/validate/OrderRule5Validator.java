/*
 * Allows orders only on the weekdays listed in each ORDER/SHIP_DATE_CTL rule, removing each such
 * rule from the caller's list. main just prints today's Calendar day-of-week number.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>Description: 每周的某些日期不能进行下订单动作</p>
 */
@Service
public class OrderRule5Validator extends Validator {

	public static void main(String[] args) {
		/**
		 * 1-日,2,3,4,5,6,7-六
		 */
		int week =  Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		System.out.println(week);
	}
	
	protected void validate(Employee emp, String relatedIds, OrderApply order, java.util.List<IntRule> ruleList, Map<String, ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception {
		if (ruleList == null || (ruleList.size() == 0)) { return; }
		Iterator<IntRule> it = ruleList.iterator();
		while (it.hasNext()) {
			IntRule rule = it.next();
			if (rule.getLocusOfControl().equals("ORDER") && rule.getControlContent().equals("SHIP_DATE_CTL")) {
				// The later check is a substring test on the controlling value. On Saturday (6),
				// "1,2,3,4,5" holds no 6 and throws, while a 6 anywhere in the string would pass.
				it.remove();
				//根据提交的时间判断是否是不允许提交的时间，星期日，是数值-1
				int week =  Calendar.getInstance().get(Calendar.DAY_OF_WEEK);				
				// Calendar counts Sunday as 1 through Saturday as 7. Subtracting one and mapping 0
				// to 7 gives Monday 1 through Sunday 7.
				week = week - 1;				
				if(week ==0 ){
					week = 7;
				}
				
				//判断提交时间的星期是否在允许提交订单的星期中
				if(rule.getControllingValue().indexOf(String.valueOf(week))<0)
					throw new Exception("订单提交时间只能为：每周："+rule.getControllingValue() );					
			}

		}			
	}
}
