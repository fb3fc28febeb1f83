/*
 * Enforces a monthly spending ceiling. For each ORDER-located MON_AMT_HIGH rule, it uses SQL to
 * sum this month's rebate money over the current partner's applications, adds the new order's
 * total, and throws when that sum exceeds the rule value.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class OrderRule3Validator extends Validator {

	@Override
	protected void validate(Employee emp, OrderApply order,
			List<IntRule> ruleList, BaseDao baseDao) throws Exception {
		if (ruleList != null && ruleList.size() != 0) {
			Iterator<IntRule> it = ruleList.iterator();
			while (it.hasNext()) {
				IntRule rule = it.next();
				if (rule.getLocusOfControl().equals(Validator.LOCUS_OF_CONTROL_ORDER)
						&& rule.getControlContent().equals(
								Validator.CONTROL_CONTENT_ORDER_3)) {
					it.remove();
					double total = 0;
					// Applications whose indent_flag is '0' or '2-0' are left out of the sum, and
					// both date bounds are exclusive.
					String sql = " select sum(apply.REBATE_MONEY),1 from \tCX_INDENT_Apply apply "
							+ "\twhere apply.DEALER_ID=?"
							+ " and INDENT_DATE > ? and INDENT_DATE < ? and apply.indent_flag!='0' and apply.indent_flag!='2-0' ";
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					String month = sdf.format(new Date());
					// The range runs from the first through the 31st of the current month, built
					// as text and parsed back by the second formatter.
					String start = month + "-" + "01 00:00:00";
					String end = month + "-" + "31 23:59:59";
					
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					List<Object[]> list = baseDao.findBySql(sql, new Object[]{emp.getCurrentPartner().getId(),sdf2.parse(start),sdf2.parse(end)});
					if (list != null && list.size() != 0) {
						Object[] val = list.get(0);
						// SUM over no rows yields SQL NULL, which is treated as zero, as is an
						// empty result list.
						if (val[0] == null) {
							total = 0.0;
						} else {
							// The sum is cast to BigDecimal, so any other numeric type from the
							// query would throw ClassCastException.
							total = 	((BigDecimal)val[0]).doubleValue();
						}
					} else {
						total = 0.0;
					}
					
					try {
						// With 3000 already summed and a ceiling of 5000, a 2500 order gives 5500
						// and throws.
						if (total + order.getTotalMoney() > Double.parseDouble(rule
								.getControllingValue())) {
							throw new Exception("当月订单总金额不能超过上限"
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
