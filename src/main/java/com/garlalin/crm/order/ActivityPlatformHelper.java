/*
 * Queries a remote activity platform through ActivityRequestHelper and turns its JSON replies into
 * order-side objects. Every request carries the configured "prefix" value as organization.
 * Endpoint URLs come from ConfigFactory keys, or, for the Activity lookups, from PropertyManager's
 * act_activity base plus a fixed path. getActivityFromPlatform, getActivityItemFromPlatForm and
 * getActivityItem read a reply only when its errorCode equals "00", and turn any exception into
 * AppException. The getActivity overloads pass the body to EsbAnalyUtil instead and catch nothing.
 * getActivityItemFromPlatFormNoRule groups getActivityItem's rows, and getMYSYActivity filters
 * Activity objects built by getActivity.
 */
package com.garlalin.crm.order;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.activityPlat.Activity;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.OrderApplyItem;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.util.ActivityRequestHelper;
import com.garlalin.crm.util.PropertyManager;
import com.garlalin.crm.util.esb.EsbAnalyUtil;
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
     * Sends no caller filters, so both date filters fall back to the current time.
     */
    public static Map<String,Object> getActivityFromPlatform(String partnerid){
        return getActivityFromPlatform(partnerid,null);
    }

	/**
	 * The caller's map, when non-empty, is mutated and reused as the request. Its own date keys
	 * survive, but organization, partner_id and status are always overwritten. Returns
	 * "activityInfo" (a List of OrderActivityInfo) and "productIds". Both are empty lists when
	 * errorCode is not "00" or the reply has no data.
	 */
	public static Map<String,Object> getActivityFromPlatform(String partnerid,Map<String, String> map){
	   String url = ConfigFactory.get().get("act_activityInfo_url");
	   if(Beans.isEmpty(map))
	   {
		   map=new HashMap<String, String>();
	   }
	   
	   // One timestamp is the default for both date filters below; a value the caller already put
	   // under either key is kept.
	   String dateStr = DateUtils.dateToStr(new Date(), "yyyy-MM-dd HH:mm:ss");
	   
	   map.put("organization", ConfigFactory.get().get("prefix"));
	   map.put("partner_id", partnerid);
	   map.put("status", "1");
	   if(!map.containsKey("beginDate_end")){
		   map.put("beginDate_end", dateStr);
	   }
	   if(!map.containsKey("endDate_start")){
		   map.put("endDate_start", dateStr);
	   }
	   Map<String,Object> rtn=new HashMap<String,Object>();
	   List<OrderActivityInfo> infoList=new ArrayList<OrderActivityInfo>();
	   List<String> productIds = new ArrayList<String>();
	   try{
		   // Any exception from sendBody, the JSON cast or the field conversions below lands in
		   // the catch and becomes AppException, so no partial result is returned.
		   String response = ActivityRequestHelper.getInstance().sendBody(url, map);
           Map<String, Object> result = (Map<String, Object>) Jsons.toBean(response, Map.class);
           if ("00".equals(result.get("errorCode"))) {
             Map<String,Object> finalresult =  (Map<String, Object>) result.get("returnObject");
           
	           if (Beans.isNotEmpty(finalresult)) {
	        	   if(Beans.isNotEmpty(finalresult.get("returnActivityInfos"))){
	        		   List<Map<String, Object>> activityInfos = (List) finalresult.get("returnActivityInfos");
	                   // code, name, description, beginDate, endDate and lastUpdateDate are
	                   // converted with toString directly, so a missing one throws and aborts the
	                   // whole call through the catch. type and ext1 fall back to empty strings.
	                   for (Map<String, Object> info : activityInfos) {
	                       OrderActivityInfo oai = new OrderActivityInfo();
	                       oai.setActivityId(info.get("code").toString());
	                       oai.setActivityName(info.get("name").toString());
	                       oai.setActivityRule(info.get("description").toString());
	                       oai.setShowStartDate(info.get("beginDate").toString());
	                       oai.setShowEndDate(info.get("endDate").toString());
	                       oai.setShowLastUpdateTime(info.get("lastUpdateDate").toString());
	                       oai.setType(info.get("type") == null ? "" : info.get("type").toString());
	                       oai.setAccumulativeFlag(info.get("ext1") == null ? "" : info.get("ext1").toString());
	                       infoList.add(oai);
	                   }
	        	   }
	        	   if(Beans.isNotEmpty(finalresult.get("returnProducts"))){
	        		   // The platform's list replaces the empty default as it is; its elements are
	        		   // not converted.
	        		   productIds = (List)finalresult.get("returnProducts");
               }
             }
           }
	   }catch(Exception e){
		   logger.error("连接活动平台错误或活动平台返回空字符串",e);
		   throw new AppException("获取活动信息失败");
	   }
	   // Both keys are always present with non-null lists, so callers can cast the values without
	   // null checks.
	   rtn.put("activityInfo", infoList);
	   rtn.put("productIds", productIds);
	   return rtn;
    }

	/**
	 * Sends the order lines to the activity product endpoint as one JSON document under jsonStr.
	 * It holds each item's code, quantity and price, the summed quantity, the order value, the
	 * joined activity codes and the partner. Returns the platform's returnObject list, or null
	 * when errorCode is not "00" or that list is empty.
	 */
	public static List<Map<String, Object>> getActivityItemFromPlatForm(List<OrderApplyItem> item,List<String> activityList,String partner_id,boolean isVerification) {

		String url = ConfigFactory.get().get("act_activityProduct_url");
		Map<String,Object> mappara = new HashMap<String,Object>();
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		Double productallcount = 0.0;
		Double ordermoney = 0.0;
		for (OrderApplyItem temp : item) {
			Map<String, Object> itemmap = new HashMap<String, Object>();
			itemmap.put("productCode",temp.getNo());
			itemmap.put("productCodeCount", temp.getQuantity());
			itemmap.put("productMoney",temp.getPrice());
			items.add(itemmap);
			// productAllCount sums every quantity, including zero or negative ones, while
			// orderMoney counts only lines with a positive quantity. For example, (2 at 5.0) and
			// (-1 at 3.0) give a count of 1.0 and money of 10.0.
			productallcount = productallcount + temp.getQuantity();
			if(temp.getQuantity() > 0){
				ordermoney = ordermoney + temp.getQuantity()*temp.getPrice();
			}
		}
		mappara.put("productAllCount", productallcount);
		mappara.put("items", items);
		mappara.put("activityList", StringUtils.listToString(activityList, ","));
		mappara.put("orderMoney", ordermoney);
		mappara.put("partner_id",partner_id);
		String jsonpara = Jsons.toJson(mappara);
		Map<String, String> param = new HashMap<String, String>();
		param.put("jsonStr", jsonpara);
		param.put("organization", ConfigFactory.get().get("prefix"));
		// The same comma-joined codes go both inside jsonStr and as the top-level code parameter.
		param.put("code",StringUtils.listToString(activityList, ","));
		// isVerification is sent as "N" only when the flag is true; otherwise the parameter is
		// absent.
		if(isVerification){
			param.put("isVerification", "N");
		}
		try {
			String response = ActivityRequestHelper.getInstance().sendBody(url, param);
			Map<String, Object> result = (Map<String, Object>)Jsons.toBean(response,Map.class );
			if ("00".equals(result.get("errorCode"))) {
				List<Map<String,Object>>  finalresult = (List<Map<String,Object>>) result.get("returnObject");
				if (Beans.isNotEmpty(finalresult)) {
				    return finalresult;
				}
			}else{
				return null;
			}

	 } catch (Exception e) {

		 logger.error("连接活动平台错误或活动平台返回空字符串", e);
		 throw new AppException("获取活动赠品失败");
	}
    // Reached when errorCode is "00" but returnObject is empty or missing.
    return null;
	}
	/**
	 * Groups rows by activityCode, appending each rule_productCode to that code's list. For
	 * example, rows A/p1, A/p2 and B/p3 give {A=[p1,p2], B=[p3]}. Returns an empty map when
	 * getActivityItem returns no rows.
	 */
	public static Map<String ,List<String>> getActivityItemFromPlatFormNoRule(String activityIds){
		Map<String ,List<String>> rtn = new HashMap<String ,List<String>>();
		List<Map<String ,Object>> list = getActivityItem(activityIds);
		try {
			if (Beans.isNotEmpty(list)) {
				for (Map<String, Object> o : list) {
					// A row lacking activityCode or rule_productCode throws at toString, and the
					// catch turns that into AppException.
					List<String> pCode = rtn.get(o.get("activityCode"));
					if (Beans.isEmpty(pCode)) {
						pCode = new ArrayList<String>();
						rtn.put(o.get("activityCode").toString(), pCode);
					}
					pCode.add(o.get("rule_productCode").toString());
				}
			}
		}catch(Exception e){
		logger.error("连接活动平台错误或活动平台返回空字符串",e);
		throw new AppException("获取活动赠品失败!");
	 }
		return  rtn ;
	}
	/**
	 * Returns the returnObject list from the act_activityProduct_norule_url endpoint unchanged for
	 * the comma-separated codes. The result is an empty list, never null, when errorCode is not
	 * "00" or the list is empty.
	 */
	public static List<Map<String ,Object>> getActivityItem(String activityIds){
		String url = ConfigFactory.get().get("act_activityProduct_norule_url");
		String organization = ConfigFactory.get().get("prefix");
		Map<String ,String> map = new HashMap<String, String>();
		map.put("organization", organization);
		map.put("code", activityIds);
		List<Map<String ,Object>> list = new ArrayList<Map<String, Object>>();
		try{
			String response = ActivityRequestHelper.getInstance().sendBody(url, map);
            Map<String ,Object> result = (Map<String ,Object>)Jsons.toBean(response,Map.class);
            if ("00".equals(result.get("errorCode"))) {
                if(Beans.isNotEmpty(result.get("returnObject"))){
                	list = (List<Map<String ,Object>>)result.get("returnObject");
                }
            }
		}catch(Exception e){
			logger.error("连接活动平台错误或活动平台返回空字符串",e);
			throw new AppException("获取活动赠品失败!!");
		}
		return list;

	}
	/**
	 * Builds one Activity by code: Beans.copy copies the activityInfo section onto the bean, and
	 * the variabls section is reshaped into ruleJson. Errors from sendBody or parsing propagate to
	 * the caller, since nothing is caught here.
	 */
	public static Activity getActivity(String activityId){
	   String URL = PropertyManager.getProperty("act_activity");
	   String url = URL+"ActivityApi/queryActivityInfo";
	   Map<String,String> map=new HashMap<String,String>();
	   String organization = ConfigFactory.get().get("prefix");
	   map.put("organization", organization);
	   map.put("code", activityId);
	   String body = ActivityRequestHelper.getInstance().sendBody(url, map);
	   Map<String,Object> activityInfo = EsbAnalyUtil.getResult(body, "activityInfo");
	   Activity activity=new Activity();
	   Beans.copy(activity, activityInfo);
	   List<Map<String, Object>> ruleList = new ArrayList<Map<String, Object>>();
	   Map<String, Object> variabls = EsbAnalyUtil.getResult(body, "variabls");
	   Map<String, Object> ruleData = new HashMap<String, Object>();
	   // Without variabls, ruleJson becomes a list holding one empty map, and partnerJson stays
	   // unset.
	   if(variabls!=null)
	   {
		   // fwList is stored as the partner JSON as it is. zpList and tjList arrive as JSON text
		   // and are parsed into lists stored under rulePrivilege and ruleCondition. The removals
		   // leave ruleInfo with the remaining variables plus those two lists. Each key read with
		   // toString must be present, or the call throws.
		   activity.setPartnerJson(variabls.get("fwList").toString());
		   ruleData.put("activityType", variabls.get("activityType").toString());
		   ruleData.put("droolsRuleCode", variabls.get("droolsRuleCode").toString());
		   ruleData.put("creatDate", variabls.get("creatDate").toString());
		   ruleData.put("priceFlag", variabls.get("priceFlag").toString());
		   ruleData.put("partFlag", variabls.get("partFlag").toString());
		   List<Map<String, Object>> zpList = (List<Map<String, Object>>) Jsons.toBean(variabls.get("zpList").toString(), List.class);
		   variabls.put("rulePrivilege", zpList);
		   List<Map<String, Object>> tjList = (List<Map<String, Object>>) Jsons.toBean(variabls.get("tjList").toString(), List.class);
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
	   // ruleJson is always a list of exactly one map, and getMYSYActivity reads that last
	   // element.
	   ruleList.add(ruleData);
	   activity.setRuleJson(Jsons.toJson(ruleList));
	return activity;
   }
	/**
	 * Sends all codes in one request and reshapes each returned entry exactly as the single-code
	 * getActivity does. Returns null for a null or empty id list; otherwise it returns one
	 * Activity per element of EsbAnalyUtil.getResult3, in that order.
	 */
	public static List<Activity> getActivity(List<String> activityId){
		   String URL = PropertyManager.getProperty("act_activity");
		   String url = URL+"ActivityApi/queryActivityInfo";
		   Map<String,String> map=new HashMap<String,String>();
		   String organization = ConfigFactory.get().get("prefix");
		   map.put("organization", organization);
                   
		   
		   if(Beans.isEmpty(activityId)){
			   return null;
		   }
		   // Builds a trailing-comma string and cuts at the last comma: [A1, B2] gives "A1,B2,",
		   // which is sent as "A1,B2".
		   String activityIds = "";
		   for(String id : activityId){
			   activityIds =activityIds+id+",";
		   }
		   map.put("code", activityIds.substring(0, activityIds.lastIndexOf((int)',')));

		   String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		   List<Map<String, Object>> returnObjects = EsbAnalyUtil.getResult3(body);
		   List<Activity>  activityList = new ArrayList<Activity>();
		   for(Map<String,Object> returnObject : returnObjects){
	           Map activityInfo = (Map<String, Object>) returnObject.get("activityInfo");
	           Map variabls = (Map<String, Object>) returnObject.get("variabls");
	           Activity activity = new Activity();
	           Beans.copy(activity, activityInfo);
	           List<Map<String, Object>> ruleList = new ArrayList<Map<String, Object>>();
	           Map<String, Object> ruleData = new HashMap<String, Object>();
	           if (variabls != null) {
	               activity.setPartnerJson(variabls.get("fwList").toString());
	               ruleData.put("activityType", variabls.get("activityType").toString());
	               ruleData.put("droolsRuleCode", variabls.get("droolsRuleCode").toString());
	               ruleData.put("creatDate", variabls.get("creatDate").toString());
	               ruleData.put("priceFlag", variabls.get("priceFlag").toString());
	               ruleData.put("partFlag", variabls.get("partFlag").toString());
	               List<Map<String, Object>> zpList = (List<Map<String, Object>>) Jsons.toBean(variabls.get("zpList").toString(), List.class);
	               variabls.put("rulePrivilege", zpList);
	               List<Map<String, Object>> tjList = (List<Map<String, Object>>) Jsons.toBean(variabls.get("tjList").toString(), List.class);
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
	 * Keeps, in input order, activities whose last ruleJson map has droolsRuleCode "RULE003".
	 * Activities with an empty ruleJson are skipped.
	 */
	public static List<Activity> getMYSYActivity(List<Activity> activitys){
		ArrayList<Activity> arrayList = new ArrayList<Activity>();
		for(Activity activity : activitys){
			if(StringUtils.isEmpty(activity.getRuleJson())){
				continue;
			}
			List<Map<String, String>> zpList = (List<Map<String, String>>)  Jsons.toBean(activity.getRuleJson(), List.class);
			// The getActivity methods write one map per list, so this is that single map.
			Map<String, String> map = zpList.get(zpList.size()-1);
			if("RULE003".equals(map.get("droolsRuleCode"))){
				//说明是买一送一卡
				arrayList.add(activity);
			}
		}
		return arrayList;
	}
	/**
	 * Runs one live getActivityFromPlatform call for a fixed partner id and prints the returned
	 * map.
	 */
	public static void main(String[] args) {
    Map<String, Object> resultfinal = getActivityFromPlatform("1-2PTF");
    System.out.println("done:-------------"+resultfinal);
  }
}
