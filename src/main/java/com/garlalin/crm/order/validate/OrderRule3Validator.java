/*
 * Caps the cumulative amount of an applicant's orders for the current month, counting what was
 * already ordered plus this order. The limit is the sum of every ORDER/MON_AMT_HIGH rule's value;
 * each such rule is then removed from the caller's list and checked. Without an exclusion map, the
 * month's total is a SQL sum over the order-apply table. With one, each of the month's orders is
 * reloaded, stripped of excluded products and repriced, and the current order is priced the same
 * way.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderActivityProduct;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.MathUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * Description: 每月累计金额上限，减去已下订单的金额再进行限制
 * </p>
 */
@Service
public class OrderRule3Validator extends Validator 
{
	/**
	 * Gives the dealer ids for the current partner in the SQL branch. The HQL branch uses the
	 * relatedIds argument instead.
	 */
	@Autowired
	private Cache cache;
	
	@Override
	protected void validate(Employee emp, String relatedIds, OrderApply order, java.util.List<IntRule> ruleList, Map<String, ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception 
	{
		if (ruleList == null || (ruleList.size() == 0)) 
		{
			return;
		}
		// Summed over all matching rules, so limits of 30000 and 20000 give 50000. An unparsable
		// value here throws NumberFormatException out of the method, unlike in the later check.
		Double controllingValue = 0d;
		//先把每月累计金额上限规则累加出来
		for(IntRule intRule : ruleList)
		{
			if(intRule.getLocusOfControl().equals(("ORDER")) && intRule.getControlContent().equals("MON_AMT_HIGH"))
			{
				controllingValue +=Double.parseDouble(intRule.getControllingValue());
			}
		}
		Iterator<IntRule> it = ruleList.iterator();
		while (it.hasNext()) 
		{
			IntRule rule = it.next();
			if (rule.getLocusOfControl().equals(("ORDER")) && rule.getControlContent().equals("MON_AMT_HIGH")) 
			{
				it.remove();
				double total = 0d;
				//如果没有排出规则，则使用sql
				if(Beans.isEmpty(exclProduct))
				{
					String ids = cache.getRelatedIds(emp.getCurrentPartner().getId());
					// Sums REBATE_END_MONEY of this month's nature '1' orders for the listed
					// dealers, skipping the three listed indent_flag states.
					String sql = " select sum(apply.REBATE_END_MONEY),1 from \tCX_INDENT_Apply apply"
							+ " \twhere apply.DEALER_ID in(" + ids + ") and INDENT_DATE > ? and INDENT_DATE < ? "
							+ "and apply.indent_flag!='0' and apply.indent_flag!='2-0'  and apply.indent_flag!='9' and apply.nature ='1'";
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					String month = sdf.format(new Date());
					// The window runs from day 01 at midnight to day 31, and the query treats both
					// bounds as exclusive.
					String start = month + "-" + "01 00:00:00";
					String end = month + "-" + "31 23:59:59";
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					List<Object[]> list = baseDao.findBySql(sql, new Object[]
							{ sdf2.parse(start), sdf2.parse(end) });
					
					if (list != null && list.size() > 0) 
					{
						Object[] val = list.get(0);
						// A month with no matching orders yields a null sum, which leaves total at
						// 0.
						if(val[0]!=null)
						{
							total +=  ((BigDecimal) val[0]).doubleValue();
							
						}
					}
				}
				//排出规则
				if(Beans.isNotEmpty(exclProduct))
				{
					StringBuffer hql = new StringBuffer();
					
					// Uses the same month window and state filter as the SQL, but on the entity
					// model and with relatedIds as the applicants.
					hql.append("from OrderApply where applyerId in(" + relatedIds + ") " + "and dt > ? and dt < ? ");
					hql.append("and state!='0' and state!='2-0' and state!='9' and nature='1'");//这里判断了只取订单生成的当月累计下单金额.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
					String month = sdf.format(new Date());
					String start = month + "-" + "01 00:00:00";
					String end = month + "-" + "31 23:59:59";
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					List<OrderApply> orders = baseDao.findEntity(hql.toString(), new Object[]
						{ sdf2.parse(start), sdf2.parse(end) }, OrderApply.class);
					for (OrderApply oa : orders) 
					{
						List<OrderApplyItem> orderApplyItems = baseDao.findEntity("from OrderApplyItem where orderApplyId = ? ", new Object[]
							{ oa.getId() }, OrderApplyItem.class);
						List<OrderActivityProduct> activityProducts = baseDao.findEntity("from OrderActivityProduct where orderApplyId = ? ", new Object[]
							{ oa.getId() }, OrderActivityProduct.class);
						
						//排除规则得每一条订单项都要去除
						Iterator<OrderApplyItem> orderApplyItemsIterator = orderApplyItems.iterator();
						// Any item whose product id maps to a non-empty exclusion entry is
						// dropped. Activity products are filtered the same way below.
						while(orderApplyItemsIterator.hasNext()){
							OrderApplyItem orderApplyItem = orderApplyItemsIterator.next();
							//在排除成立
							if(Beans.isNotEmpty(exclProduct.get(orderApplyItem.getProductId())))
							{
								orderApplyItemsIterator.remove();
							}
						}
						
						Iterator<OrderActivityProduct> orderActivityProductIterator = activityProducts.iterator();
						while(orderActivityProductIterator.hasNext())
						{
							OrderActivityProduct orderActivityProduct = orderActivityProductIterator.next();
							//在排除成立
							if(Beans.isNotEmpty(exclProduct.get(orderActivityProduct.getProductId())))
							{
								orderActivityProductIterator.remove();
							}
						}
						
						//把排除规则后得到的产品重新放入到item中
						oa.setOrderApplyItems(orderApplyItems);
						oa.setActivityProducts(activityProducts);
						Customer customer = _getCustomer(oa.getApplyerId(), oa.getSupplierId());
						
						calculateOrderMoney(oa, customer.getPrecision());
						// After calculateOrderMoney reprices the trimmed order with the customer's
						// precision, its remain money is added to the month's total.
						total = MathUtils.add(total, oa.getRemainMoney());
					}
				}
				
				//计算最大差额
				Double currentTotalMoney = 0d;
				//排出规则
				if(Beans.isNotEmpty(exclProduct))
				{
					//先算出到底有多少金额
					Customer customer = _getCustomer(order.getApplyerId(),order.getSupplierId());
					for(OrderApplyItem item : order.getOrderApplyItems())
					{						
						if(Beans.isNotEmpty(exclProduct.get(item.getProductId()))){
							continue;
						}
						// Each line is rounded to the customer's precision before summing. For
						// example, 12.5 × 4 adds 50, and an excluded product adds nothing.
						currentTotalMoney = MathUtils.add(currentTotalMoney, MathUtils.m2(item.getActPrice()*item.getActQuantity(), customer.getPrecision()));
					}
					// Order-level discounts and free amounts are taken off the non-excluded
					// subtotal, so a 300 subtotal with a 20 discount gives 280.
					currentTotalMoney = MathUtils.m2(
							currentTotalMoney
							-order.getDiscountMoney()
							-order.getGiftDiscountMoney()
							-order.getOtherDiscountMoney()
							-order.getFreeMoney()
							-order.getFreeGiftMoney(),
							customer.getPrecision());
					
					if(total+currentTotalMoney>controllingValue)
					{
						// This is the remaining allowance: a limit of 50000 with 42000 already
						// ordered gives 8000.0, rounded half-up to one decimal for the message.
						Double rs = controllingValue-total;
						BigDecimal b = new BigDecimal(rs);  
						rs=b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						String ess = "当月订单上限总金额:"+controllingValue+",当前订单金额为："+currentTotalMoney+"不能超过当月订单剩余上限金额："+rs+",节日特殊规则产品金额："+(order.getTotalMoney()-currentTotalMoney)+"不计上限";
						ess+="<br/>当月已下订单总金额(不包含节日特殊规则产品)为："+total;
						throw new Exception(ess);
					}
					
					
					// With exclusions, the method returns after the first matching rule, so any
					// further MON_AMT_HIGH rules stay in the list.
					return;
				}
				
				try 
				{

					// The whole order's remain money is compared against the summed limit: 42000
					// already ordered plus 9000 exceeds 50000 and throws.
					if (total + order.getRemainMoney() > controllingValue ) 
					{
						// The remaining amount in this message uses only this rule's own value,
						// not the summed limit.
						Double rs = Double.parseDouble(rule.getControllingValue()) - total;
						BigDecimal b = new BigDecimal(rs);  
						rs=b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						String ess = "当前订单金额:"+order.getRemainMoney()+",不能超过当月订单剩余上限金额:"+rs;
						ess = ess + "【当月订单上限总金额:"+controllingValue+",当月已下订单总金额:"+total+"】";
						throw new Exception(ess);
					}
				} catch (NumberFormatException e) 
				{

				}

			}

		}

	}
}
