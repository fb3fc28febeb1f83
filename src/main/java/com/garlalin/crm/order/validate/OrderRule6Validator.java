/*
 * Enforces a cap on the total amount ordered within a date window, per group of order product
 * types. mergeAlikeIntRule takes the ORDER/TIME_AMT_HIGH rules out of the shared rule list, keeps
 * those whose window contains the current time, and merges rules covering the same scope set into
 * one accumulator map. validate then sums the stored order items inside each merged window plus
 * the current order's items, keeping excluded products apart. It throws an Exception with an HTML
 * message as soon as one scope's non-excluded totals exceed its merged limit.
 */
package com.garlalin.crm.order.validate;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.MathUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class OrderRule6Validator extends Validator {

	@Override
	protected void validate(Employee emp, String relatedIds, OrderApply order, List<IntRule> ruleList,
			Map<String, ProductPartnerRule> exclProduct, BaseDao baseDao) throws Exception {
		if (ruleList == null || ruleList.size() == 0)
			return;

		// Keys are scope strings; each value map carries controllingValue, minStartDt, maxEndDt
		// and four running totals that start at 0.
		Map<String, Map<String, Object>> controllingScopesMap = mergeAlikeIntRule(ruleList);
		
		// No active time-amount rule, or rules that all fell outside their window, leaves nothing
		// to check.
		if(controllingScopesMap.size() == 0)return;
		Iterator iterator = controllingScopesMap.keySet().iterator();
		// Keys come from a HashMap, so when several scopes are over their limits, which one is
		// reported is not fixed.
		while(iterator.hasNext()){//时间范围逐条规则进行规则校验
			String key = (String) iterator.next();
			Map<String, Object> map = controllingScopesMap.get(key);
			StringBuffer hql = new StringBuffer();
			List param = new ArrayList();
			hql.append("select oi from OrderApply o,OrderApplyItem oi where oi.orderApplyId = o.id and  (oi.isScore !='Y' or oi.isScore is null)");
			hql.append(" and o.applyerId in ("+relatedIds+") ");
			// Both bounds are exclusive, so an order stamped exactly at minStartDt or maxEndDt is
			// not counted.
			hql.append(" and o.dt > ? and o.dt < ?");//时间范围
			param.add(map.get("minStartDt"));
			param.add(map.get("maxEndDt"));
			// Orders in states 0, 2-0 and 9, and orders whose nature is not 1, do not use up the
			// limit.
			hql.append(" and o.state != '0' and o.state !='2-0' and o.state !='9' and nature ='1'");//过滤无效状态的订单
			List<OrderApplyItem> list = baseDao.findEntity(hql.toString(), param.toArray(), OrderApplyItem.class);//搜素出范围时间内的所有订单记录
			
			for(OrderApplyItem item :list){//遍历所有订单
				Product p = Cache.getProduct(item.getProductId());//获取每条记录的产品信息
				// A plain substring test against the comma-joined key, so a product type counts
				// when its name appears anywhere in the key text.
				if(key.contains(p.getOrderProdType())){//如果当前时间范围内获取的产品类型在规则设置的产品范围内则进入
					// Excluded products go to extTotalValue, which is never compared with the
					// limit.
					if(Beans.isEmpty(exclProduct.get(p.getId()))){//不在产品排除列表内的产品金额总和
						map.put("nowTotalValue",MathUtils.add((Double) map.get("nowTotalValue"), item.getMoney()));
					}else{
						map.put("extTotalValue",MathUtils.add((Double) map.get("extTotalValue"), item.getMoney()));
					}		
				}
			}
			// The current order is not yet stored, so its items are summed separately into
			// orderValue and extOrderValue.
			List<OrderApplyItem> items = order.getOrderApplyItems();//获取当前订单的订单项
			for (OrderApplyItem item : items) {//遍历当前订单所有订单项
				Product p = Cache.getProduct(item.getProductId());//获取每条记录的产品信息
				if(key.contains(p.getOrderProdType())){//如果当前时间范围内获取的产品类型在规则设置的产品范围内则进入
					if(Beans.isEmpty(exclProduct.get(p.getId()))){//不在产品排除列表内的产品金额总和
						map.put("orderValue",MathUtils.add((Double) map.get("orderValue"), item.getMoney()));
					}else{
						map.put("extOrderValue",MathUtils.add((Double) map.get("extOrderValue"), item.getMoney()));
					}								
				}					
			}
			StringBuffer errorMsg = new StringBuffer();
			Double controllingValue = (Double)map.get("controllingValue");
			Double nowTotalValue = (Double)map.get("nowTotalValue");
			Double extTotalValue = (Double)map.get("extTotalValue");
			Double orderValue = (Double)map.get("orderValue");
			Double extOrderValue = (Double)map.get("extOrderValue");
			
				// Only non-excluded amounts count: with a limit of 1500, 1200 already ordered and
				// 400 in this order, 1600 > 1500 throws, and the message gives 300 as the
				// remaining amount.
				if(nowTotalValue+orderValue > controllingValue){//当前时间范围金额总和加上当前订单金额总和只要大于设置的上限金额，则抛出异常
					errorMsg.append("<br/>");
					errorMsg.append("当前时间范围"+DateUtils.formartDate((Date)map.get("minStartDt"), "yyyy-MM-dd HH:mm:ss")+"至"+DateUtils.formartDate((Date)map.get("maxEndDt"), "yyyy-MM-dd HH:mm:ss")+"<br/>");
					String controllingScopes = "";
					// Each scope code is turned into its OrderProductType display value; codes
					// that are not enum constants are skipped.
					for(String controllingScope :key.split(",")){
						Constant.OrderProductType valueOf = null;
						try {
							valueOf = Constant.OrderProductType.valueOf(controllingScope);
						} catch (Exception e) {
							continue;
						}
						controllingScopes += valueOf.value+",";
					}
					// Drops the trailing comma left by the loop above.
					controllingScopes = controllingScopes.substring(0, controllingScopes.length()-1);
					errorMsg.append("("+controllingScopes+")"+"的上限总金额为："+controllingValue);
					errorMsg.append(","+"不能超出当前时间范围剩余上限金额："+MathUtils.sub(controllingValue, nowTotalValue));
					errorMsg.append("<br/>"+"当前时间范围已下订单总金额："+nowTotalValue);
					errorMsg.append("<br/>"+"当前("+controllingScopes+")订单使用值："+orderValue);
				}
			// The message is only filled when the limit was exceeded, so an empty buffer means
			// this scope passed and the next key is checked.
			if(StringUtils.isNotEmpty(errorMsg.toString()))//有异常进入就抛出
				throw new Exception(errorMsg.toString());
		}
	}
	
	/**
	 * 按照不同的订单产品条件合并不同的同一种类型的上限规则
	 * @param ruleList
	 * @return 返回以订单产品范围key，上限金额和规则生效时间范围value的map集合
	 */
	protected Map<String, Map<String, Object>> mergeAlikeIntRule(List<IntRule> ruleList){		
		// Built fresh on each call, so the totals written later in validate never leak between
		// orders.
		Map<String, Map<String, Object>> controllingScopesMap = new HashMap<String, Map<String,Object>>();
		Iterator<IntRule> it = ruleList.iterator();
		while(it.hasNext()){
			IntRule intRule = it.next();
			// it.remove() takes the matched rule out of the list shared with the other validators
			// in the chain.
			if(intRule.getLocusOfControl().equals("ORDER") && intRule.getControlContent().equals("TIME_AMT_HIGH")){//过滤出动作点为订单、内容为时间范围金额上限的规则
				
				it.remove();
				// controllingValue holds start date, end date and amount, in that order, separated
				// by commas.
				String[] vals = intRule.getControllingValue().split(",");//时间与限定生效金额拆分
				Date startDt = DateUtils.formDate(vals[0], "yyyy-MM-dd");
				Date endDt = DateUtils.formDate(vals[1], "yyyy-MM-dd");
				double controllingValue  = Double.parseDouble(vals[2]);
				
				// Dates parse to midnight, so a rule counts from the start of its first day until
				// midnight at the start of its end day.
				if(startDt.getTime()-DateUtils.now().getTime()<=0&&endDt.getTime()-DateUtils.now().getTime()>=0){//只有当前时间在规则设置的时间范围内才进入
					String[] controllingScope = intRule.getControllingScope().split(",");//当前控制范围拆分
					String conformKey = null;
					// Scope sets match when both have the same number of codes and every code of
					// the new rule appears in the key. For example, "A,B" and "B,A" merge under
					// the key of whichever came first.
					for(String key :controllingScopesMap.keySet()){
						int count = 0;
						if(key.split(",").length != controllingScope.length)continue;
						for(String scope :controllingScope){
							if(key.contains(scope))count++;
						}
						if(count == controllingScope.length){
							conformKey = key;//如果两者相加在遍历结束后相等则保存当前数组为使用的key
							break;
						}
					}
					// The first rule for a scope set seeds the map, with its own dates as the
					// window.
					if(conformKey == null){//经过遍历后都没有合适的key则新建一个new key
						Map<String,Object> newMap = new HashMap<String,Object>();
						newMap.put("controllingValue", controllingValue);
						newMap.put("nowTotalValue", 0d);
						newMap.put("extTotalValue", 0d);
						newMap.put("orderValue", 0d);
						newMap.put("extOrderValue", 0d);
						newMap.put("minStartDt", startDt);
						newMap.put("maxEndDt", endDt);
						controllingScopesMap.put(intRule.getControllingScope(), newMap);
					}else{//如果有则在value值上相加
						Map map = controllingScopesMap.get(conformKey);
						// A merged scope's limit is the sum of its rules, so 1000 and 500 give
						// 1500.
						map.put("controllingValue", MathUtils.add(controllingValue, Double.parseDouble(map.get("controllingValue").toString())));
						Date minStartDt = (Date) map.get("minStartDt");
						Date maxEndDt = (Date) map.get("maxEndDt");
						// The merged window widens to the earliest start and the latest end seen.
						minStartDt = startDt.getTime() - minStartDt.getTime() < 0 ? startDt : minStartDt;
						maxEndDt = maxEndDt.getTime() - endDt.getTime() <0 ? endDt : maxEndDt;
						map.put("minStartDt", minStartDt);
						map.put("maxEndDt", maxEndDt);
					}	
				}
			}
		}
		return controllingScopesMap;
	}

}
