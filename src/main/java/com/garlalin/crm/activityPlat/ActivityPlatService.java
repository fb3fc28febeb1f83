/*
 * Reads, creates, edits, deletes and changes the status of marketing activities by posting
 * parameter maps to remote ActivityApi endpoints and parsing the JSON replies with EsbAnalyUtil.
 * Each request carries the organization prefix. The write methods return "true:"/"false:" strings
 * instead of throwing, and delete throws AppException. On save, setPartner fills the partner list
 * and the level-split ID strings that setRule then copies into every rule. setRule also fills
 * productMap, which checkProduct reads to list in-scope partners that lack a condition or gift
 * product. readPartnersByExcel checks a sheet of partner numbers against the current partner's
 * active child partners.
 */
package com.garlalin.crm.activityPlat;

import com.alibaba.fastjson.JSONArray;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.order.ActivityPlatformHelper;
import com.garlalin.crm.util.ActivityRequestHelper;
import com.garlalin.crm.util.esb.EsbAnalyUtil;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.Excels;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ActivityPlatformService")
public class ActivityPlatService {

	@Autowired
	BaseDao baseDao;
	/**
	 * Base address that each endpoint path such as "ActivityApi/queryActivityInfo" is appended to
	 * directly, so it has to end with a separator.
	 */
	private String URL = StringUtils.getActicity();
	private int pageSize = Constant.ESB_PAGE_ROWS;//查询页签条数
	/**
	 * Sent as "organization" in every request. editAct and manageAct write it into the caller's
	 * map, overwriting any value already there.
	 */
	private String organization = StringUtils.getPrefix();
	
	/*
	 * 查询页签查询
	 */
	public Page getActivityPage(ActivityCondition con, int pageno,HttpServletRequest request) {
		
		String url = URL + "ActivityApi/queryActivityInfo";
		Map<String,String> map = new HashMap<>();
		map.put("organization", organization);
		// The four dates form two ranges: startDate..sDate bounds the begin date and
		// endDate..eDate bounds the end date, each formatted as yyyy-MM-dd and each bound
		// optional.
		if(con.getStartDate()!=null){
			map.put("beginDate_start", DateUtils.formartDate(con.getStartDate(), "yyyy-MM-dd"));
		}
		if(con.getsDate()!=null){
			map.put("beginDate_end", DateUtils.formartDate(con.getsDate(), "yyyy-MM-dd"));
		}
		if(con.getEndDate()!=null){
			map.put("endDate_start", DateUtils.formartDate(con.getEndDate(), "yyyy-MM-dd"));
		}
		if(con.geteDate()!=null){
			map.put("endDate_end", DateUtils.formartDate(con.geteDate(), "yyyy-MM-dd"));
		}
		
		if(StringUtils.isNotEmpty(con.getActCode())){
			map.put("code", con.getActCode().trim());
		}
		if(StringUtils.isNotEmpty(con.getActTheme())){
			map.put("name", con.getActTheme().trim());
		}
		if(StringUtils.isNotEmpty(con.getStatus())){
			map.put("status", con.getStatus());
		}
		map.put("orderBy", " last_update_date desc");
		// This first call has no fromRow/maxRows, so it returns every match, and its size becomes
		// the total count for the Page. A null body leaves the count at 0.
		String bodyCount = ActivityRequestHelper.getInstance().sendBody(url, map);

		int count =0;
		if(bodyCount!=null){
			List<Activity> conListCount = JSONArray.parseArray(EsbAnalyUtil.getResults(bodyCount,"activityInfo"), Activity.class);
			count = conListCount.size();
		}
		// A pageno of 0 or less sends no paging parameters, so the second call returns the full
		// result. Otherwise fromRow carries the page number and maxRows the configured page size.
		if(pageno > 0){
			map.put("fromRow", pageno+"");
			map.put("maxRows", pageSize+"");
		}
		String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		List<Activity> conList = new ArrayList<>();
		if(body!=null){
			conList = JSONArray.parseArray(EsbAnalyUtil.getResults(body,"activityInfo"), Activity.class);
		}
		// With a null body the page is empty, but it still carries the count from the first call.
		Page page = new Page(conList,pageno,pageSize,count);
        return page;
	}
	
	/*
	 * 活动查看/修改页面
	 */
	public Activity actView(String code,HttpServletRequest request) {
		String url = URL + "ActivityApi/queryActivityInfo";
		Map<String,String> map = new HashMap<>();
		map.put("organization", organization);
		map.put("code", code);
		// Looks up one activity by code. activityInfo becomes the Activity fields, and variabls
		// becomes the partner and rule JSON.
		String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		//解析ESB获取的json
		Map<String,Object> activityInfo = EsbAnalyUtil.getResult(body,"activityInfo");
		Activity activity = new Activity();
		// The two patterns are given for date values in the reply, with and without a time part.
		Beans.copy(activity, activityInfo, new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"});
		
		//规则
		List<Map<String,Object>> ruleList = new ArrayList<>();
		Map<String,Object> variabls = EsbAnalyUtil.getResult(body,"variabls");
		Map<String,Object> ruleData = new HashMap<>();
		// Without variabls, ruleJson still becomes a list holding one empty map. With variabls,
		// each listed key must be present, or toString throws NullPointerException.
		if(variabls!=null){
			//经销商
			activity.setPartnerJson(variabls.get("fwList").toString());
			//选择的返费规则
			ruleData.put("activityType", variabls.get("activityType").toString());
			ruleData.put("droolsRuleCode", variabls.get("droolsRuleCode").toString());
			ruleData.put("creatDate", variabls.get("creatDate").toString());
			ruleData.put("priceFlag", variabls.get("priceFlag").toString());
			ruleData.put("partFlag", variabls.get("partFlag").toString());
			
			// zpList and tjList arrive as JSON strings. They are parsed into lists under
			// rulePrivilege and ruleCondition, the keys that setRule and checkActivityRule03 read.
			List<Map<String,Object>> zpList = (List<Map<String,Object>>) Jsons.toBean(variabls.get("zpList").toString(),List.class);
			variabls.put("rulePrivilege", zpList);//赠品列表
			List<Map<String,Object>> tjList = (List<Map<String,Object>>) Jsons.toBean(variabls.get("tjList").toString(),List.class);
			variabls.put("ruleCondition", tjList);//条件列表
			
			// The raw strings and the four scope ID fields are removed so ruleInfo keeps only rule
			// content. The partner scope goes out separately through partnerJson.
			variabls.remove("fwList");//经销商列表
			variabls.remove("zpList");//赠品列表jsonString
			variabls.remove("tjList");//条件列表jsonString
			
			variabls.remove("channel_id");
			variabls.remove("district_id");
			variabls.remove("region_id");
			variabls.remove("partner_id");
			
			ruleData.put("ruleInfo", variabls);
		}
		ruleList.add(ruleData);
		// ruleJson is a one-element list of {activityType, droolsRuleCode, creatDate, priceFlag,
		// partFlag, ruleInfo}, the shape setRule parses back.
		activity.setRuleJson(Jsons.toJson(ruleList));
		return activity;
	}

	/*
	 * 活动删除
	 */
	public void delete(String code,HttpServletRequest request) {
		String url=URL + "ActivityApi/delActivityInfo";
		Map<String,String> map = new HashMap<>();
		map.put("organization", organization);
		map.put("code", code);
		//调用ESB删除
		try{
			String body = ActivityRequestHelper.getInstance().sendBody(url, map);
			// The result is used only to surface failure. A null or failed reply throws here, and
			// the catch turns it into AppException "2021".
			EsbAnalyUtil.returnObject(body, null).toString();
		}catch(Exception e){
			throw new AppException("2021");
		}
		
	}

	/*
	 * 活动添加
	 */
	public String saveAct(HttpServletRequest request,String jsonData){
		String url=URL + "ActivityApi/addActivityInfo";
		Map<String,String> map = new HashMap<>();
		map.put("organization", organization);
		map.put("jsonStr", jsonData);
		// Any exception, including a failed or null reply, yields "false:ESB调用失败". Success yields
		// "true:" followed by the remote message.
		String rtn="";
		try{
			String body = ActivityRequestHelper.getInstance().sendBody(url, map);
			String message = EsbAnalyUtil.returnObject(body, null).toString();
			rtn ="true:"+message;
		}catch(Exception e){
			rtn="false:ESB调用失败";
		}
		return rtn;
	}
	
	/*
	 * 活动修改
	 */
	public String editAct(Map<String,String> map){
		String url=URL + "ActivityApi/updateActivityInfo";
		map.put("organization", organization);
		String rtn="";
		try{
			String body = ActivityRequestHelper.getInstance().sendBody(url, map);
			String message = EsbAnalyUtil.returnObject(body, null).toString();
			rtn ="true:"+message;
		}catch(Exception e){
			rtn="false:ESB调用失败";
		}
		return rtn;
	}
	
	/*
	 * 变更活动状态
	 */
	public String manageAct(Map<String,String> map){
		String url=URL + "ActivityApi/updateActivityStatus";
		map.put("organization", organization);
		String rtn="";
		// For status "2", orders in state '2' linked to this activity are looked up first. If any
		// exist, "list:" plus a JSON array of their numbers is returned and the remote status call
		// is not made.
		if("2".equals(map.get("status"))){
			StringBuffer hql=new StringBuffer();
			hql.append(" select o.no from OrderApply o,OrderActivityInfo c ");
			hql.append(" where o.state='2' and o.id=c.orderApplyId and c.activityId=? ");
			List<Object> list = baseDao.findEntity(hql.toString(),new Object[]{map.get("code")},Object.class);
			if(list.size()>0){
				return "list:"+Jsons.toJson(list);
			}
		}
		try{
			String body = ActivityRequestHelper.getInstance().sendBody(url, map);
			String message = EsbAnalyUtil.returnObject(body, null).toString();
			rtn ="true:"+message;
		}catch(Exception e){
			rtn="false:ESB调用失败";
		}
		return rtn;
	}
	
	/*
	 * 保存时分拣数据，封装到Activity
	 */
	public void setPartner(Activity act){
		// partnerJson is a list of maps with level and regionId. Levels 1–4 go to channel, big
		// area, area and partner; any other level is ignored, and a missing key throws
		// NullPointerException. Example:
		// [{level:1,regionId:A},{level:4,regionId:P1},{level:4,regionId:P2}] gives channel "A" and
		// partner "P1,P2".
		List<Map<String,Object>> list = (List<Map<String,Object>>) Jsons.toBean(act.getPartnerJson(),List.class);
		act.setPartnerList(list);
		
		String channel="";
		String bigAreaCode = "";
		String areaCode = "";
		String partner = "";
		for(Map<String,Object> map : list){
			String level = map.get("level").toString();
			String regionId = map.get("regionId").toString();
			if("1".equals(level)){
				channel +=regionId+",";
			}else if("2".equals(level)){
				bigAreaCode +=regionId+",";
			}else if("3".equals(level)){
				areaCode +=regionId+",";
			}else if("4".equals(level)){
				partner +=regionId+",";
			}
		}
		//clIds  截取  清除
		channel = clIds(channel);
		bigAreaCode = clIds(bigAreaCode);
		areaCode = clIds(areaCode);
		partner = clIds(partner);

		act.setChannel(channel);
   		act.setBigAreaCode(bigAreaCode);
   		act.setAreaCode(areaCode);
   		act.setPartner(partner);
	}
	
	/*
	 * 保存时 规则数据封装到Activity
	 */
	public void setRule(Activity act,Map<String,List<String>> productMap){
		
    	List<String> listCondition = new ArrayList<String>();//条件productNo
    	List<String> listPrivilege = new ArrayList<String>();//赠品productNo
    	
    	// Each ruleInfo may be a map, as built by actView, or a JSON string, which is parsed.
    	List<Map<String,Object>> list = (List<Map<String,Object>>) Jsons.toBean(act.getRuleJson(),List.class);
		List<Map<String,Object>> ruleList = new ArrayList<>();
		for(Map<String,Object> map : list){
			
			Map<String,Object> ruleInfo = new HashMap<>();
			if(map.get("ruleInfo") instanceof Map){
				ruleInfo = (Map<String,Object>) map.get("ruleInfo");
			}else{
				ruleInfo = (Map<String,Object>) Jsons.toBean(map.get("ruleInfo").toString(),Map.class);
			}
			
			List<Map<String,Object>> ruleCondition = (List<Map<String,Object>>) ruleInfo.get("ruleCondition");
			Map<String,Object> tjMap = new HashMap<>();
			tjMap.put("tjList", ruleCondition);
			List<Object> tjParam = new ArrayList<>();
			tjParam.add(tjMap);
			// The condition, gift and partner-scope data are each wrapped as a one-element list of
			// maps, such as tjParam[0].tjList. The same partner scope is attached to every rule.
			ruleInfo.put("tjParam", tjParam);//hbs   tjParam.tjList
			
			
			List<Map<String,Object>> rulePrivilege = (List<Map<String,Object>>) ruleInfo.get("rulePrivilege");
			Map<String,Object> zpMap = new HashMap<>();
			zpMap.put("zpList", rulePrivilege);
			List<Object> zpParam = new ArrayList<>();
			zpParam.add(zpMap);
			ruleInfo.put("zpParam", zpParam); //hbs  zpParam.zpList
			
			Map<String,Object> fwMap = new HashMap<>();
			fwMap.put("fwList", act.getPartnerList());//经销商list
			fwMap.put("channel_id", act.getChannel());
			fwMap.put("district_id", act.getBigAreaCode());
			fwMap.put("region_id", act.getAreaCode());
			fwMap.put("partner_id", act.getPartner());
			
			List<Object> fwParams = new ArrayList<>();
			fwParams.add(fwMap);
			ruleInfo.put("fwParam", fwParams); //hbs  fwParam
			
			//条件的  productNo 集合
			for(Map<String,Object> map2 : ruleCondition){
				if("product".equals(map2.get("rule_conditionType").toString())){
					listCondition.add(map2.get("rule_productCode").toString());
				}
			}
			//赠品的 productNo 集合
			for(Map<String,Object> map2 : rulePrivilege){
				listPrivilege.add(map2.get("rule_productCode").toString());
			}
			
			// The unwrapped lists are dropped once wrapped, so only the Param forms remain in
			// ruleList.
			ruleInfo.remove("ruleCondition");
			ruleInfo.remove("rulePrivilege");
			
			ruleList.add(ruleInfo);
		}
		act.setRuleList(ruleList);
		//Map中包含条件和赠品的产品编码
		productMap.put("listCondition", listCondition);
		productMap.put("listPrivilege", listPrivilege);
	}
	
	/*
	 * 检查活动范围内的经销商是否都有条件产品和赠品产品
	 */
	public void checkProduct(Map<String,List<String>> productMap,Employee em,Activity act){
		// "condition" and "privilege" are added only when missing partner/product pairs exist, so
		// callers can test for the key.
		List<String> listCondition = productAndpartner(productMap,"listCondition", em,act); 
		if(listCondition.size()>0){
			productMap.put("condition", listCondition);
		}
		
		List<String> listPrivilege = productAndpartner(productMap,"listPrivilege", em,act); 
		if(listPrivilege.size()>0){
			productMap.put("privilege", listPrivilege);
		}
	}
	/*
	 * map得到条件集合和赠品集合 partner_id     
	 */
	public List<String> productAndpartner(Map<String,List<String>> productMap,String listKey, Employee em,Activity act){
		List<String> listNo = new ArrayList<>();
		
		// A null list throws, and an empty list returns an empty result with no queries run.
		List<String> list = productMap.get(listKey);
		if(list.size()>0){
			//经销商的查询
			StringBuffer HQL = new StringBuffer();
			List<Object> sqlArgs = new ArrayList<>();
			// A native query for partners active now; a null EndDate is replaced by
			// DateUtils.getEndTime() so open-ended partners pass.
			HQL.append("select partner_id,partner_name from CX_PARTNERLIST_V ");
			HQL.append(" where StartDate <= ? and nvl(EndDate,?) >= ? ");//当前时间
			sqlArgs.add(DateUtils.now());
			sqlArgs.add(DateUtils.getEndTime());
			sqlArgs.add(DateUtils.now());
			// "1=0" seeds the OR chain so each optional IN clause can be appended. If all four
			// scope strings are empty, no partner matches.
			HQL.append(" and (1=0 ");
			List<String> chList = StringUtils.stringToList(act.getChannel(), ",");
			if (chList.size() > 0) {
				HQL.append(" or channel_id in (").append(placeholders(chList, sqlArgs)).append(") ");
			}
			List<String> bigList = StringUtils.stringToList(act.getBigAreaCode(), ",");
			if (bigList.size() > 0) {
				HQL.append(" or district_id in (").append(placeholders(bigList, sqlArgs)).append(") ");
			}
			List<String> areaList = StringUtils.stringToList(act.getAreaCode(), ",");
			if (areaList.size() > 0) {
				HQL.append(" or region_id in (").append(placeholders(areaList, sqlArgs)).append(") ");
			}
			
			List<String> partnerList = StringUtils.stringToList(act.getPartner(), ",");
			List<String> partnerList1=new ArrayList<>();
			List<String> partnerList2=new ArrayList<>();
			// Oracle allows at most 1000 expressions in an IN list, so more partner IDs are split
			// into the first 1000 and the rest, joined by OR.
			if(partnerList.size()>1000){
				for(int i=0;i<partnerList.size();i++){
					if(i<1000){
						partnerList1.add(partnerList.get(i));
					}else{
						partnerList2.add(partnerList.get(i));
					}
				}
			}
			
			if(partnerList.size()>1000){
				HQL.append(" or partner_id in (").append(placeholders(partnerList1, sqlArgs)).append(") ");
				HQL.append(" or partner_id in (").append(placeholders(partnerList2, sqlArgs)).append(") ");
			}else if (partnerList.size() > 0) {
				HQL.append(" or partner_id in (").append(placeholders(partnerList, sqlArgs)).append(") ");
			}
			
			HQL.append(" )");

			List<Object[]> dts = baseDao.findBySql(HQL.toString(), sqlArgs.toArray());
			
			//产品的查询
			StringBuffer hql = new StringBuffer();
			List<Object> args = new ArrayList<>();
			// Finds which partners have each listed product supplied by the current partner in its
			// organization, where the relation's invalid date is null or still in the future.
			hql.append(" select c.partnerId,a.no from Product a,PartnerProductREL c where a.id=c.productId and c.supplierId=? and a.orgId=? ");//供应商 && 组织
			hql.append(" and nvl(c.invalidDt,sysdate + 1) > sysdate ");//合作产品未失效
			args.add(em.getCurrentPartner().getId());
			args.add(em.getCurrentPartner().getOrganizationid());
			hql.append(" and a.no in(").append(placeholders(list, args)).append(")");//产品列表的产品
			List<Object> obj = baseDao.findEntity(hql.toString(), args.toArray(), Object.class);
			
			// Keys are "partnerId@productNo", so a lookup tests one exact pair.
			Map<String, String> mapList = new HashMap<>();
			for (Object object : obj) {
				Object[] product = (Object[]) object;
				String partnerId = (String)product[0]+"@"+(String)product[1];//经销商@产品
				String productNo = (String)product[1];//子产品
				mapList.put(partnerId, productNo);
			}
			
			//对比查询
			for(String string : list){
				for (Object object : dts) {
					Object[] customer = (Object[]) object;
					String partnerName = (String) customer[1];
					String partnerId = (String)customer[0]+"@"+string; 
					if (mapList.get(partnerId)==null) {
						listNo.add(partnerName + "：" + string);
					}
				}
			}
			
			return listNo;
		}
		return listNo;
	}
	
	/*
	 * 为每个值生成一个绑定参数占位符，并把值加入参数列表
	 */
	private String placeholders(List<String> values, List<Object> args){
		// Builds one "?" per value and appends the values to args in the same order, so
		// placeholders and arguments stay aligned. Three values give "?,?,?". An empty list gives
		// "", which is why callers check the size first.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
			args.add(values.get(i));
		}
		return sb.toString();
	}
	
	/*
	 * 剪裁去除最后的","
	 */
	public String clIds(String ids){
		// Drops the last character, whatever it is: "a,b," becomes "a,b", and empty input stays
		// empty.
		if (ids.length() > 0) {
    		return ids.substring(0, ids.length() - 1);
    	}
		return "";
	}
	
	/*
	 * 保存时验证：返费规则RULE003：保存时检查满足条件的返费规则的赠品在满足该条件并满足其他任意数量的条件时是否可以配置赠品。   
	 */
	public String checkActivityRule03(Activity act){
		String url = URL + "ActivityApi/queryActivityInfo";
		Map<String,String> map = new HashMap<>();
		map.put("organization", organization);
		// Loads every activity with status "1", then collects product codes from their items whose
		// showInNormal is empty or "0".
		map.put("status", "1");//生效活动
		String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		List<Activity> conList = new ArrayList<>();
		if(body!=null){
			conList = Jsons.toListBean(EsbAnalyUtil.getResults(body,"activityInfo"), Activity.class);
		}
		StringBuilder aids = new StringBuilder();
		StringBuilder errorProduct = new StringBuilder("");
		if(Beans.isNotEmpty(conList)){
			for(Activity a:conList){
				aids.append(a.getCode()).append(",");
			}
			// Removes the trailing comma and is reached only when the list is non-empty.
			aids.deleteCharAt(aids.length()-1);
			//1.根据符合条件的activity code查出规则3 的所有满足条件的productCode
			List<Map<String, Object>> items = ActivityPlatformHelper.getActivityItem(aids.toString());
			if(Beans.isNotEmpty(items)){
				List<String> notShowInNormalProds = new ArrayList<>();
				for(Map<String,Object> item:items){
					if(Beans.isEmpty(item.get("showInNormal"))||"0".equals(item.get("showInNormal").toString())){
						notShowInNormalProds.add(item.get("rule_productCode").toString());
					}
				}
				//补全做验证的ActivityRuleItems
				List<Map<String,Object>>  ruleList = (List<Map<String,Object>>)Jsons.toBean(act.getRuleJson(), List.class);
				for(Map<String,Object> rule:ruleList){
					// ruleInfo is cast directly to a map here, unlike setRule's string fallback,
					// so ruleJson must hold it as a JSON object.
					Map<String, Object> ruleInfo = (Map<String, Object>)rule.get("ruleInfo");
					String droolsRuleCode = rule.get("droolsRuleCode").toString();
					// Only RULE003 rules of the activity being saved are checked.
					if(!"RULE003".equals(droolsRuleCode)){
						continue;
					}
					List<Map<String,Object>> rulePrivilege = (List<Map<String, Object>>)(ruleInfo.get("rulePrivilege"));
					for(Map<String,Object> rp:rulePrivilege){
						// A gift marked showInNormal "1" whose code is in the collected set is
						// reported, one code per line. An empty result means no conflict.
						if(Beans.isNotEmpty(rp.get("showInNormal"))&&"1".equals(rp.get("showInNormal").toString())&&notShowInNormalProds.contains(rp.get("rule_productCode"))){
							errorProduct.append(rp.get("rule_productCode").toString()).append("\n");
						}
					}
				}
				
			}
		}
		return errorProduct.toString();
	}
	/**
	 * 根据excel文件读取数据
	 * @param url
	 * @return
	 */
	public List<String> readPartnersByExcel(String url, List<Partner> partners,Employee me){
		
		List<Object> args = new ArrayList<>();
		args.add(me.getCurrentPartner().getId());
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		
		// The current partner's child partners active now, keyed by partner number for the row
		// lookups.
		List<Partner> partnerList = baseDao.findEntity("from Partner where parentPartnerId = ? and startDt <= ? and nvl(endDt,?) >= ? ", args.toArray(), Partner.class);
		Map<String, Partner> partnerMap = new HashMap<>();
		for (Partner partner : partnerList) {
			partnerMap.put(partner.getNo(), partner);
		}
		
		List<String> errorMsgs = new ArrayList<>();
		try{
			String[] headers = {"partnerNo"};
			List<Map> datas =  Excels.readExcel(url, new FileInputStream(url),headers);
			if(Beans.isEmpty(datas)){
				errorMsgs.add("对不起，您导入的表中没有数据。请重新导入！");
				return errorMsgs;
			}
			Map<String,Object> partnerNo=new HashMap<>(); 
			// j is incremented before each row is checked, so the first data row is reported as
			// row 2, counting the header as row 1.
			int j=1;
			for(Map data: datas){
				j++;
				if (Beans.isEmpty(data.get("partnerNo"))) {
					errorMsgs.add("第" + (j) + "行经销商编码不能为空！");
					continue;
				} 
				// A repeated number is reported with its row and skipped, so only its first
				// occurrence is matched.
				if(partnerNo.containsKey(data.get("partnerNo"))){
					errorMsgs.add("第" + (j) + "行经销商编码重复存在！");
					continue;
				}else{
					partnerNo.put(data.get("partnerNo").toString(),j);
				}
				Partner p = partnerMap.get(String.valueOf(data.get("partnerNo")));
				if(Beans.isEmpty(p)){
					errorMsgs.add("第" + j + "行经销商编码不存在，找不到相关经销商！");
				} else {
					// Matched partners are appended to the caller's list, while errors are
					// returned. An empty returned list means every row matched.
					partners.add(p);
				}
			}
			return errorMsgs ;
		}catch(Exception e){
			e.printStackTrace();
		}
		return errorMsgs;
	}
}
