/*
 * Queries an external activity platform over HTTP with ActivityRequestHelper.sendBody, always
 * sending the organization prefix from StringUtils.getPrefix, and turns the JSON replies into
 * maps, OrderActivityInfo entities or Activity objects. A reply counts as a success only when
 * errorCode is "00". The list lookups log any exception and return empty results or null, while
 * both getActivity overloads let request and parsing exceptions reach the caller. Both getActivity
 * overloads reshape the platform's "variabls" block into a one-element rule list stored as the
 * activity's rule JSON, which getMYSYActivity later parses to filter by droolsRuleCode.
 */
package com.garlalin.crm.order;

import com.garlalin.crm.activityPlat.Activity;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.util.ActivityRequestHelper;
import com.garlalin.crm.util.PropertyManager;
import com.garlalin.crm.util.esb.EsbAnalyUtil;
import com.garlalin.crm.view.Product;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityPlatformHelper {
	public static final Logger logger = LoggerFactory.getLogger(ActivityPlatformHelper.class);
	/**
	 * 根据伙伴ID获取当前有效的活动及活动产品
	 * @param partnerid 伙伴ID
	 * @return activityInfo 活动列表, productIds 产品列表
	 */
	public static Map<String, Object> getActivityFromPlatform(String partnerid){
		String url = StringUtils.getConfigure("act_activityInfo_url");
		Map<String,String> map = new HashMap<String,String>();
		// One timestamp is taken once and sent as both beginDate_end and endDate_start, so the two
		// date bounds are exactly equal.
		String dateStr = DateUtils.dateToStr(new Date(),"yyyy-MM-dd HH:mm:ss");
		map.put("organization", StringUtils.getPrefix());
		map.put("partner_id", partnerid);
		map.put("status", "1");
		map.put("beginDate_end", dateStr);
		map.put("endDate_start", dateStr);
		
		Map<String, Object> rtn = new HashMap<String, Object>();
		
		// Both lists start empty, so the returned map always has both keys, even after a failed
		// request.
		List<OrderActivityInfo> infoList = new ArrayList<OrderActivityInfo>();
		List<String> productIds = new ArrayList<String>();
		
		try {
			String response = ActivityRequestHelper.getInstance()
					.sendBody(url, map);
			Map<String,Object> result = (Map<String,Object>)Jsons.toBean(response,Map.class);
			// Any errorCode other than "00" leaves both lists empty without logging.
			if("00".equals(result.get("errorCode"))){
				Map<String,Object> finalresult = (Map<String, Object>) result.get("returnObject");
				if(Beans.isNotEmpty(finalresult)){
					if(Beans.isNotEmpty(finalresult.get("returnActivityInfos"))){
						List<Map<String,Object>> activityInfos = (List<Map<String,Object>>) finalresult.get("returnActivityInfos");
						for(Map<String,Object> info : activityInfos){
							OrderActivityInfo oai = new OrderActivityInfo();
							// code, name, description, beginDate, endDate and lastUpdateDate are
							// read with toString, so one missing field throws
							// NullPointerException, which the catch below handles; only type
							// tolerates null and becomes "".
							oai.setActivityId(info.get("code").toString());
							oai.setActivityName(info.get("name").toString());
							oai.setActivityRule(info.get("description").toString());
							oai.setShowStartDate(info.get("beginDate").toString());
							oai.setShowEndDate(info.get("endDate").toString());
							oai.setShowLastUpdateTime(info.get("lastUpdateDate").toString());
							oai.setType((info.get("type") == null)?"":info.get("type").toString());
							infoList.add(oai);
						}
					}
					if(Beans.isNotEmpty(finalresult.get("returnProducts"))){
						// The platform's own list is returned as is; the cast is unchecked, so its
						// elements are not verified to be strings.
						productIds = (List<String>) finalresult.get("returnProducts");
					}
				}
			}
		}catch (Exception e) {
			logger.error("连接活动平台错误或活动平台返回空字符串");
			// Clearing the list means a failure part-way through the loop returns no activities
			// rather than a partial list.
			infoList.clear();
		}
		rtn.put("activityInfo", infoList);
		rtn.put("productIds", productIds);
		return rtn;
	}
	
	/**
	 * 返回活动跟产品关系的的 活动平台的大key，并且包含产品出货量和金额
	 * @param item 申请单明细
	 * @param activityList 活动ID列表
	 * @param partner_id 伙伴ID
	 * @return 请求失败或无结果时返回null
	 */
	public static List<Map<String, Object>> getActivityItemFromPlatForm(List<OrderApplyItem> item,List<String> activityList,String partner_id){
		String url = StringUtils.getConfigure("act_activityProduct_url");
		
		Map<String,Object> mappara = new HashMap<String,Object>();
		List<Map<String,Object>> items = new ArrayList<Map<String,Object>>();
		Double productallcount = 0.0;
		Double ordermoney = 0.0;
		// This loop runs outside the try, so an exception here reaches the caller; lines whose
		// product is not cached or whose orderProdType is not "PRODUCT" are left out of both the
		// item list and the totals.
		for(OrderApplyItem temp: item){
			Product p = Cache.getProduct(temp.getProductId());
			if(Beans.isNotEmpty(p)){
				if(!"PRODUCT".equals(p.getOrderProdType())){//如果不是普通类型产品 为了空出来的金额，直接跳过后续步骤
					continue;
				}
				Map<String,Object> itemmap = new HashMap<String,Object>();
				itemmap.put("productCode",temp.getNo());
				itemmap.put("productCodeCount", temp.getQuantity());//数量
				itemmap.put("productMoney", temp.getPrice());//指导价格
				items.add(itemmap);
				
				// Quantity is added to the count whatever its sign, but money is added only for
				// lines with a positive quantity.
				productallcount+=temp.getQuantity();
				if(temp.getQuantity()>0){
					// The line's own money is preferred; otherwise quantity times guide price is
					// used, e.g. quantity 3 at price 20.0 adds 60.0 to orderMoney.
					if(Beans.isNotEmpty(temp.getMoney())){
						ordermoney +=temp.getMoney();
					}else{
						ordermoney +=temp.getQuantity()*temp.getPrice();
					}
				}
			}
		}
		mappara.put("productAllCount", productallcount);
		mappara.put("items", items);
		// Activity IDs are sent as one comma-joined string.
		mappara.put("activityList", StringUtils.listToString(activityList, ","));
		mappara.put("orderMoney", ordermoney);
		mappara.put("partner_id", partner_id);
		// The whole request is serialized to JSON and sent in the single form field jsonStr, next
		// to organization.
		String jsonpara = Jsons.toJson(mappara);
		
		Map<String,String> param = new HashMap<String,String>();
		param.put("jsonStr", jsonpara);
		param.put("organization", StringUtils.getPrefix());
		try {
			String response = ActivityRequestHelper.getInstance()
					.sendBody(url, param);
			Map<String,Object> result = (Map<String, Object>) Jsons.toBean(response, Map.class);
			
			if(!"00".equals(result.get("errorCode"))){
				return null;
			}
			// The returnObject list is handed back as parsed, with no check on its elements; an
			// empty list yields null, as does any exception.
			List<Map<String, Object>> finalresult = (List<Map<String, Object>>) result.get("returnObject");
			if(!Beans.isNotEmpty(finalresult)){
				return null;
			}
			return finalresult;
		}catch (Exception e) {
			logger.error("连接活动平台错误或活动平台返回空字符串");
		}
		return null;
	}
	/**
	 * 按活动编码分组返回活动的产品编码
	 * @param activityIds 活动ID，多个以逗号分隔
	 * @return 活动编码对应的产品编码列表
	 */
	public static Map<String,List<String>> getActivityItemFromPlatFormNoRule(String activityIds){
		// Rows come from getActivityItem, which returns an empty list rather than null on failure.
		Map<String,List<String>> rtn = new HashMap<String,List<String>>();
		List<Map<String, Object>> list = getActivityItem(activityIds);
		try{
			if(Beans.isNotEmpty(list)){
				for(Map<String,Object> o:list){
					// The lookup uses the raw activityCode object while the put uses its toString,
					// so grouping works only when the platform sends the code as a string.
					List<String> pCode = rtn.get(o.get("activityCode"));
					if(Beans.isEmpty(pCode)){
						pCode = new ArrayList<String>();
						rtn.put(o.get("activityCode").toString(), pCode);
					}
					// Rows are grouped in arrival order and duplicates are kept, e.g. rows (A,P1),
					// (A,P2), (B,P3) give {A:[P1,P2], B:[P3]}; a null code throws, and the groups
					// built so far are returned.
					pCode.add(o.get("rule_productCode").toString());
				}
				return rtn;
			}
		}catch (Exception e) {
			logger.error("连接活动平台错误或活动平台返回空字符串");
		}
		return rtn;
	}
	/**
	 * Sends the comma-separated activity codes as "code" and returns the returnObject list, or an
	 * empty list (never null) on a non-"00" reply, an empty result or an exception.
	 */
	public static List<Map<String, Object>> getActivityItem(String activityIds){
		String url = StringUtils.getConfigure("act_activityProduct_norule_url");
		String organization = StringUtils.getPrefix();
		Map<String,String> map = new HashMap<String,String>();
		map.put("organization", organization);
		map.put("code", activityIds);
		
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
		try {	
			String response = ActivityRequestHelper.getInstance()
			.sendBody(url, map);
			Map<String,Object> result = (Map<String,Object>)Jsons.toBean(response,Map.class);
			if("00".equals(result.get("errorCode"))){
				if(Beans.isNotEmpty(result.get("returnObject"))){
					 list = (List<Map<String,Object>>) result.get("returnObject");
				}
			}
		}catch (Exception e) {
			logger.error("连接活动平台错误或活动平台返回空字符串");
		}
		return list;
	}
	
	/**
	 * The URL is the act_activity property plus a fixed path, so that property must end with the
	 * path separator.
	 */
	public static Activity getActivity(String activityId){
		String URL = PropertyManager.getProperty("act_activity");
		String url = URL + "ActivityApi/queryActivityInfo";
		Map<String,String> map = new HashMap<String,String>();
		String organization = StringUtils.getPrefix();
		map.put("organization", organization);
		map.put("code", activityId);
		// Neither the request nor the parsing is guarded, so failures propagate to the caller.
		String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		Map<String, Object> activityInfo = EsbAnalyUtil.getResult(body,"activityInfo");
		Activity activity = new Activity();
		Beans.copy(activity, activityInfo);
		
		List<Map<String,Object>> ruleList = new ArrayList<Map<String,Object>>();
		
		Map<String, Object> variabls = EsbAnalyUtil.getResult(body, "variabls");
		Map<String,Object> ruleData = new HashMap<String,Object>();
		
		// Without a variabls block the rule list still holds one empty map, so ruleJson is never
		// empty.
		if(variabls != null){
			// fwList is kept as raw text for partner JSON, and each scalar field read below must
			// be present, or toString throws.
			activity.setPartnerJson(variabls.get("fwList").toString());
			ruleData.put("activityType", variabls.get("activityType").toString());
			ruleData.put("droolsRuleCode", variabls.get("droolsRuleCode").toString());
			ruleData.put("creatDate", variabls.get("creatDate").toString());
			ruleData.put("priceFlag", variabls.get("priceFlag").toString());
			ruleData.put("partFlag", variabls.get("partFlag").toString());
			
			// zpList and tjList arrive as JSON text; they are parsed and re-added under
			// rulePrivilege and ruleCondition, then the raw lists and the partner, region,
			// district and channel ids are removed, so ruleInfo holds the remaining variables of
			// the mutated map.
			List<Map<String,Object>> zpList = (List<Map<String, Object>>) Jsons.toBean(variabls.get("zpList").toString(), List.class);
			variabls.put("rulePrivilege", zpList);
			
			List<Map<String,Object>> tjList = (List<Map<String, Object>>) Jsons.toBean(variabls.get("tjList").toString(), List.class);
			variabls.put("ruleCondition", tjList);
			variabls.remove("fwList");
			variabls.remove("zpList");
			variabls.remove("tjList");
			variabls.remove("channel_id");
			variabls.remove("district_id");
			variabls.remove("region_id");
			variabls.remove("partner_id");
			ruleData.put("ruleInfo", variabls);
		}
		ruleList.add(ruleData);
		activity.setRuleJson(Jsons.toJson(ruleList));
		return activity;
		
	}
	
	public static List<Activity> getActivity(List<String> activityId){

		
		String URL = PropertyManager.getProperty("act_activity");
		String url = URL + "ActivityApi/queryActivityInfo";
		Map<String,String> map = new HashMap<String,String>();
		String organization = StringUtils.getPrefix();
		map.put("organization", organization);
		// A null or empty ID list returns null, not an empty list, and no request is sent.
		if(Beans.isEmpty(activityId)){return null;}
		String activityIds ="";
		for(String id:activityId){
			activityIds +=id+",";
		}
		// The trailing comma is cut off, e.g. ["A1","B2"] builds "A1,B2," and sends "A1,B2".
		map.put("code",activityIds.substring(0,activityIds.lastIndexOf(',')) );
		
		String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		List<Map<String, Object>> returnObjects = EsbAnalyUtil.getResult3(body);
		
		List<Activity> activityList = new ArrayList<Activity>();
		// Each returned object yields one Activity, in the platform's order, reshaped exactly as
		// in the single-ID overload.
		for ( Map<String, Object> returnObject :returnObjects){
			Map activityInfo = (Map) returnObject.get("activityInfo");
			Map variabls = (Map) returnObject.get("variabls");
			
			Activity activity = new Activity();
			Beans.copy(activity, activityInfo);
			
			List<Map<String,Object>> ruleList = new ArrayList<Map<String,Object>>();
			Map<String,Object> ruleData = new HashMap<String,Object>();
			if(variabls != null){
				activity.setPartnerJson(variabls.get("fwList").toString());
				ruleData.put("activityType", variabls.get("activityType").toString());
				ruleData.put("droolsRuleCode", variabls.get("droolsRuleCode").toString());
				ruleData.put("creatDate", variabls.get("creatDate").toString());
				ruleData.put("priceFlag", variabls.get("priceFlag").toString());
				ruleData.put("partFlag", variabls.get("partFlag").toString());
				
				List<Map<String,Object>> zpList = (List<Map<String, Object>>) Jsons.toBean(variabls.get("zpList").toString(), List.class);
				variabls.put("rulePrivilege", zpList);
				
				List<Map<String,Object>> tjList = (List<Map<String, Object>>) Jsons.toBean(variabls.get("tjList").toString(), List.class);
				variabls.put("ruleCondition", tjList);
				variabls.remove("fwList");
				variabls.remove("zpList");
				variabls.remove("tjList");
				variabls.remove("channel_id");
				variabls.remove("district_id");
				variabls.remove("region_id");
				variabls.remove("partner_id");
				ruleData.put("ruleInfo", variabls);
			}
			ruleList.add(ruleData);
			activity.setRuleJson(Jsons.toJson(ruleList));
			activityList.add(activity);
		}
		return activityList;
		
	}
	
	/**
	 * Returns an empty list for null input; activities with empty rule JSON are skipped.
	 */
	public static List<Activity> getMYSYActivity(List<Activity> activitys){
		ArrayList<Activity> arrayList = new ArrayList<Activity>();
		
		if(activitys!= null){
			for ( Activity activity:activitys ){
				if(StringUtils.isEmpty(activity.getRuleJson()))continue;
				List<Map<String,String>> zpList = (List<Map<String, String>>) Jsons.toBean(activity.getRuleJson(), List.class);
				// Only the last rule entry is checked; for rule JSON built by getActivity this is
				// its only entry.
				Map<String, String> map = zpList.get(zpList.size()-1);
				if("RULE003".equals(map.get("droolsRuleCode"))){
					arrayList.add(activity);
				}
			}
			return arrayList;
		}else{
			return arrayList;
		}
	}
	
	
	/**
	 * Calls getActivityFromPlatform with a fixed partner ID and prints the result; it needs the
	 * same configuration as the server.
	 */
	public static void main(String[] args) {
		Map<String,Object> resultfinal = getActivityFromPlatform("1-2PTF");
		System.out.println( "done:-------------"+resultfinal);
	}
}
