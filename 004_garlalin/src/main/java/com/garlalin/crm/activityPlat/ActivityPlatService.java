/*
 * Manages sales activities held on a remote activity platform and checks them against local
 * partner and product data. Each platform call appends an endpoint path to the configured base
 * address, sends a string map that always carries the organization prefix, and reads the reply
 * through EsbAnalyUtil. Updates that can fail return strings prefixed "true:", "false:" or "list:"
 * instead of throwing. For one activity the calls run in order: setPartner fills the scope fields,
 * setRule reads them and fills productMap's listCondition and listPrivilege keys, and checkProduct
 * then reads those keys. checkActivityRule03 and readPartnersByExcel work on their own.
 */
package com.garlalin.crm.activityPlat;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ActivityPlatformService")
public class ActivityPlatService {
	/**
	 * Runs the local HQL and SQL queries for order, partner and product data; platform calls go
	 * through ActivityRequestHelper instead.
	 */
	@Autowired
	BaseDao baseDao;
	/**
	 * Read once when the service is built. Endpoint paths such as "ActivityApi/queryActivityInfo"
	 * are appended directly, so the configured value must end with a path separator.
	 */
	private String URL =ConfigFactory.get().get("act_activity");
	/**
	 * Sent as maxRows on paged queries and passed to Page as the page size.
	 */
	private int pageSize = Constant.ESB_PAGE_ROWS;//数据初始化为接口层配置的每页数量;
	private String organization = ConfigFactory.get().get("prefix");

	/**
	 * Sends the same query twice: first without paging, counting every matching row, then with
	 * paging for the rows shown. For example, with pageno 3 the second call sends fromRow "3" and
	 * maxRows pageSize; the page number is passed as-is, not turned into a row offset. When pageno
	 * is 0 or less, both calls match and every row is returned.
	 */
	public Page getActivityPage(ActivityCondition con,int pageno,HttpServletRequest request){
		String url = URL+"ActivityApi/queryActivityInfo";
		Map<String,String> map = new HashMap<String,String>();
		map.put("organization", organization);
		// startDate and sDate bound the activity's begin date, while endDate and eDate bound its
		// end date; each bound is sent only when set.
		if(con.getStartDate() != null)
			map.put("beginDate_start", DateUtils.formartDate(con.getStartDate(),"yyyy-MM-dd"));
		if(con.getsDate() != null)
			map.put("beginDate_end", DateUtils.formartDate(con.getsDate(),"yyyy-MM-dd"));

		if(con.getEndDate() != null)
			map.put("endDate_start", DateUtils.formartDate(con.getEndDate(),"yyyy-MM-dd"));
		if(con.geteDate() != null)
			map.put("endDate_end", DateUtils.formartDate(con.geteDate(),"yyyy-MM-dd"));
		if(StringUtils.isNotEmpty(con.getActCode()))
			map.put("code", con.getActCode().trim());
		if(StringUtils.isNotEmpty(con.getActTheme()))
			map.put("name", con.getActTheme().trim());
		if(StringUtils.isNotEmpty(con.getStatus()))
			map.put("status", con.getStatus());
		map.put("orderBy", " last_update_date desc");
		String bodyCount = ActivityRequestHelper.getInstance().sendBody(url, map);
		int count = 0;
		// A null reply leaves the count at 0; likewise a null second reply gives an empty list
		// rather than an error.
		if(bodyCount != null) {
			List<Activity> conListCount = JSON.parseArray(EsbAnalyUtil.getResults(bodyCount, "activityInfo"), Activity.class);
			count = conListCount.size();
		}
		if(pageno > 0) {
			map.put("fromRow", pageno+"");
			map.put("maxRows", pageSize+"");
		}
		String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		List<Activity> conList = new ArrayList<Activity>();
		if(body != null) {
			conList = JSON.parseArray(EsbAnalyUtil.getResults(body, "activityInfo"), Activity.class);
		}
		return new Page(conList, pageno, pageSize, count);
	}
	
	/**
	 * Builds an edit view of one activity: its basic fields come from activityInfo, and its rule
	 * and scope data come from the variabls block of the same reply.
	 */
	public Activity actView(String code, HttpServletRequest request) {
		String url = URL+"ActivityApi/queryActivityInfo";
		Map<String,String> map = new HashMap<String,String>();
		map.put("organization", organization);
		map.put("code", code);
		String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		Map<String, Object> activityInfo = EsbAnalyUtil.getResult(body, "activityInfo");
		Activity activity = new Activity();
		Beans.copy(activity,activityInfo,"yyyy-MM-dd HH:mm:ss","yyyy-MM-dd"); 
		List<Map<String,Object>> ruleList = new ArrayList<Map<String,Object>>();
		Map<String, Object> variabls = EsbAnalyUtil.getResult(body, "variabls");
		Map<String,Object> ruleData = new HashMap<String,Object>();
		// Every key read below must be present, because toString is called on each value.
		if(variabls != null) {
			activity.setPartnerJson(variabls.get("fwList").toString());
			ruleData.put("activityType", variabls.get("activityType").toString());
			ruleData.put("droolsRuleCode", variabls.get("droolsRuleCode").toString());
			ruleData.put("creatDate", variabls.get("creatDate").toString());
			ruleData.put("priceFlag", variabls.get("priceFlag").toString());
			ruleData.put("partFlag", variabls.get("partFlag").toString());
			// zpList and tjList arrive as JSON text. They are parsed and stored as rulePrivilege
			// and ruleCondition, the keys that setRule and checkActivityRule03 read.
			List<Map<String,Object>> zpList = (List<Map<String, Object>>)Jsons.toBean(variabls.get("zpList").toString(),List.class);
			variabls.put("rulePrivilege", zpList);
			List<Map<String,Object>> tjList = (List<Map<String, Object>>)Jsons.toBean(variabls.get("tjList").toString(),List.class);
			variabls.put("ruleCondition", tjList);
			// The raw lists and the four scope id strings are removed, so ruleInfo keeps only rule
			// fields; setRule rebuilds the scope from the Activity's own fields.
			variabls.remove("fwList");
			variabls.remove("zpList");
			variabls.remove("tjList");
			variabls.remove("channel_id");
			variabls.remove("district_id");
			variabls.remove("region_id");
			variabls.remove("partner_id");
			ruleData.put("ruleInfo", variabls);
		}
		// Added even when variabls is null, so ruleJson is always a one-element list, which is
		// then an empty map.
		ruleList.add(ruleData);
		activity.setRuleJson(Jsons.toJson(ruleList));
		return activity;
	}
	
	public void delete(String code, HttpServletRequest request) {
		String url = URL+"ActivityApi/delActivityInfo";
		Map<String,String> map = new HashMap<String,String>();
		map.put("organization", organization);
		map.put("code", code);
		try {
			String body = ActivityRequestHelper.getInstance().sendBody(url, map);
			// Calling toString makes a null result throw, and the catch turns that, or any failed
			// call, into AppException "2021".
			EsbAnalyUtil.returnObject(body, null).toString();
		} catch (Exception e) {
			throw new AppException("2021");
		}
	}
	
	public String saveAct(HttpServletRequest request,String jsonData) {
		String url = URL+"ActivityApi/addActivityInfo";
		Map<String,String> map = new HashMap<String,String>();
		map.put("organization", organization);
		map.put("jsonStr", jsonData);
		String rtn="";
		try {
			String body = ActivityRequestHelper.getInstance().sendBody(url, map);
			String message = EsbAnalyUtil.returnObject(body, null).toString();
			// Callers tell success from failure by the text before the first colon.
			rtn = "true:"+message;
		} catch (Exception e) { 
			rtn = "false:ESB调用失败";
		}
		return rtn;
	}

	/**
	 * Adds organization to the caller's map, so the caller sees that entry afterwards.
	 */
	public String editAct(Map<String, String> map) {
		String url = URL+"ActivityApi/updateActivityInfo";
		map.put("organization", organization);
		String rtn = "";
		try {
			String body = ActivityRequestHelper.getInstance().sendBody(url, map);
			String message = EsbAnalyUtil.returnObject(body, null).toString();
			rtn = "true:"+message;
		} catch (Exception e) { 
			rtn = "false:ESB调用失败";
		}
		return rtn;
	}
	
	/**
	 * Status "2" is refused while an order in state '2' still references this activity: the order
	 * numbers come back as "list:" plus a JSON array, and the platform is not called.
	 */
	public String manageAct(Map<String, String> map) {
		String url = URL+"ActivityApi/updateActivityStatus";
		map.put("organization", organization);
		String rtn = "";
		if("2".equals(map.get("status"))){
			StringBuffer hql = new StringBuffer();
			hql.append(" select o.no from OrderApply o,OrderActivityInfo c ");
			hql.append(" where o.state='2' and o.id=c.orderApplyId and c.activityId=? ");
			List<Object> list = baseDao.findEntity(hql.toString(), new Object[]{map.get("code")}, Object.class);
			if(list.size()>0){
				return "list:"+Jsons.toJson(list);
			}
		}
		try {
			String body = ActivityRequestHelper.getInstance().sendBody(url, map);
			String message = EsbAnalyUtil.returnObject(body, null).toString();
			rtn = "true:"+message;
		} catch (Exception e) {
			rtn = "false:ESB调用失败";
		}
		return rtn;
	}
	
	/**
	 * Splits the partner scope by level: levels 1 to 4 fill channel, bigAreaCode, areaCode and
	 * partner as comma-joined ids. For example,
	 * [{level:1,regionId:A},{level:1,regionId:B},{level:4,regionId:P}] gives channel "A,B",
	 * partner "P" and empty strings for the other two. Entries with any other level stay in
	 * partnerList only.
	 */
	public void setPartner(Activity act){
		//将经销商数据转为业务类型数据;
		List<Map<String,Object>> list = (List<Map<String, Object>>)Jsons.toBean(act.getPartnerJson(),List.class);
		act.setPartnerList(list);
		String channel="";
		String bigAreaCode="";
		String areaCode="";
		String partner="";
		for (Map<String, Object> map : list) {
			// Each entry must carry both level and regionId, because toString is called on them.
			String level=map.get("level").toString();
			String regionId=map.get("regionId").toString();
			if("1".equals(level)){
				channel += regionId+",";
			}else if("2".equals(level)){
				bigAreaCode += regionId+",";
			}else if("3".equals(level)){
				areaCode += regionId+",";
			}else if("4".equals(level)){
				partner += regionId+",";
			}
		}
		
		channel = clIds(channel);
		bigAreaCode = clIds(bigAreaCode);
		areaCode = clIds(areaCode);
		partner = clIds(partner);
		
		act.setChannel(channel);
		act.setBigAreaCode(bigAreaCode);
		act.setAreaCode(areaCode);
		act.setPartner(partner);
	}
	
	/**
	 * Turns each rule into the shape the platform expects: tjParam holds [{tjList}], zpParam holds
	 * [{zpList}], and fwParam holds the scope that setPartner set. setPartner must therefore run
	 * first. Product codes from all rules are gathered into productMap under listCondition and
	 * listPrivilege, duplicates included, which checkProduct later reads.
	 */
	public void setRule(Activity act,Map<String, List<String>> productMap){
		List<String> listCondition = new ArrayList<String>();
		List<String> listPrivilege = new ArrayList<String>();
		List<Map<String,Object>> list = (List<Map<String, Object>>)Jsons.toBean(act.getRuleJson(),List.class);
		List<Map<String,Object>> ruleList = new ArrayList<Map<String,Object>>();
		for (Map<String, Object> map : list) {
			Map<String,Object> ruleInfo = new HashMap<String, Object>();
			// ruleInfo may already be a map, as actView builds it, or JSON text. Both forms are
			// accepted.
			if(map.get("ruleInfo") instanceof Map){
				ruleInfo = (Map<String, Object>) map.get("ruleInfo");
			}else{
				ruleInfo = (Map<String, Object>) Jsons.toBean(map.get("ruleInfo").toString(), Map.class);
			}
			
			List<Map<String,Object>> ruleCondition = (List<Map<String, Object>>) ruleInfo.get("ruleCondition");
			Map<String,Object> tjMap = new HashMap<String,Object>();
			tjMap.put("tjList", ruleCondition);
			List<Object> tjParam = new ArrayList<Object>();
			tjParam.add(tjMap);
			ruleInfo.put("tjParam", tjParam);
			
			List<Map<String,Object>> rulePrivilege = (List<Map<String, Object>>) ruleInfo.get("rulePrivilege");
			Map<String,Object> zpMap = new HashMap<String,Object>();
			zpMap.put("zpList", rulePrivilege);
			List<Object> zpParam = new ArrayList<Object>();
			zpParam.add(zpMap);
			ruleInfo.put("zpParam", zpParam);
			
			Map<String,Object> fwMap = new HashMap<String,Object>();
			fwMap.put("fwList", act.getPartnerList());
			fwMap.put("channel_id", act.getChannel());
			fwMap.put("district_id", act.getBigAreaCode());
			fwMap.put("region_id", act.getAreaCode());
			fwMap.put("partner_id", act.getPartner());
			List<Object> fwParams = new ArrayList<Object>();
			fwParams.add(fwMap);
			ruleInfo.put("fwParam", fwParams);
			
			//取出所有条件产品编号;
			for (Map<String, Object> map2 : ruleCondition) {
				// Only conditions of type "product" name a product, while every privilege entry
				// names one.
				if("product".equals(map2.get("rule_conditionType").toString())){
					listCondition.add(map2.get("rule_productCode").toString());
				}
			}
			//取出所有赠品产品编号;
			for (Map<String, Object> map2 : rulePrivilege) {
				listPrivilege.add(map2.get("rule_productCode").toString());
			}
			// The unwrapped lists are removed, so only the wrapped tjParam and zpParam forms are
			// sent on.
			ruleInfo.remove("ruleCondition");
			ruleInfo.remove("rulePrivilege");
			ruleList.add(ruleInfo);
		}
		act.setRuleList(ruleList);
		productMap.put("listCondition", listCondition);
		productMap.put("listPrivilege", listPrivilege);
	}
	
	/**
	 * Stores the "condition" or "privilege" key only when missing partner-product pairs were
	 * found, so an absent key means the check passed.
	 */
	public void checkProduct(Map<String, List<String>> productMap,Employee em,Activity act){
		
		List<String> listCondition = productAndpartner(productMap,"listCondition",em,act);
		
		if(listCondition.size()>0)productMap.put("condition", listCondition);
		
		List<String> listPrivilege = productAndpartner(productMap,"listPrivilege",em,act);
		
		if(listPrivilege.size()>0)productMap.put("privilege", listPrivilege);
		
	}
	
	/**
	 * Lists each pair of in-scope partner and product that the current partner has no valid supply
	 * relation for. For example, with codes [P1] and in-scope partners X and Y, where only X@P1 is
	 * related, the result is one entry, Y's name joined to "P1" with a full-width colon.
	 */
	public List<String> productAndpartner(Map<String, List<String>> productMap,String listKey,Employee em,Activity act){
		List<String> listNo = new ArrayList<String>();
		
		List<String> list = productMap.get(listKey);
		if(list.size()>0){
			
			StringBuffer HQL = new StringBuffer();
			HQL.append("select partner_id,partner_name from CX_PARTNERLIST_V ");
			// The three date arguments must be added before any IN values, because inParams
			// appends its values in the same order as it writes placeholders.
			HQL.append(" where StartDate <= ? and nvl(EndDate,?) >= ? ");
			List<Object> sqlArgs = new ArrayList<Object>();
			sqlArgs.add(DateUtils.now());
			sqlArgs.add(DateUtils.getEndTime());
			sqlArgs.add(DateUtils.now());
			// "1=0" lets each scope level add its own OR clause. When all four scope lists are
			// empty, no partner matches and the result stays empty.
			HQL.append(" and (1=0 ");
			List<String> chList = StringUtils.stringToList(act.getChannel(),",");
			if(chList.size()>0)HQL.append(" or channel_id in (").append(inParams(chList, sqlArgs)).append(") ");
			List<String> bigList = StringUtils.stringToList(act.getBigAreaCode(),",");
			if(bigList.size()>0)HQL.append(" or district_id in (").append(inParams(bigList, sqlArgs)).append(") ");
			List<String> areaList = StringUtils.stringToList(act.getAreaCode(),",");
			if(areaList.size()>0)HQL.append(" or region_id in (").append(inParams(areaList, sqlArgs)).append(") ");
			List<String> partnerList = StringUtils.stringToList(act.getPartner(),",");
			if(partnerList.size()>0)HQL.append(" or partner_id in (").append(inParams(partnerList, sqlArgs)).append(") ");
			HQL.append(" )");
			
			List<Object[]> dts = baseDao.findBySql(HQL.toString(), sqlArgs.toArray());
			
			StringBuffer hql = new StringBuffer();
			List<Object> args = new ArrayList<Object>();
			
			// Keys each relation as partnerId@productNo, so the loop below can test any pair with
			// one map lookup.
			hql.append(" select c.partnerId,a.no from Product a,PartnerProductREL c where a.id=c.productId and c.supplierId=? and a.orgId=? ");
			hql.append(" and nvl(c.invalidDt,sysdate + 1) > sysdate ");
			args.add(em.getCurrentPartner().getId());
			args.add(em.getCurrentPartner().getOrganizationid());
			hql.append(" and a.no in(").append(inParams(list, args)).append(")");
			
			List<Object> obj = baseDao.findEntity(hql.toString(),args.toArray(),Object.class);
			Map<String,String> mapList = new HashMap<String, String>();
			for (Object object : obj) {
				Object[] product = (Object[])object;
				String partnerId = (String)product[0]+"@"+(String)product[1];
				String productNo = (String)product[1];
				mapList.put(partnerId, productNo);
			}
			
			
			// Checks every product against every scoped partner, so the result can hold up to
			// products times partners entries.
			for (String productCode : list) {
				for (Object object : dts) {
					Object[] customer = (Object[])object;
					String partnerName = (String)customer[1];
					String partnerId = (String)customer[0]+"@"+productCode;
					if(mapList.get(partnerId) == null){
						listNo.add(partnerName+"："+productCode);
					}
				}
			}
			
		}
		
		return listNo;
	}
	
	
	//清空多余的逗号;
	public String clIds(String ids){
		if(ids.length()>0){
			return ids.substring(0,ids.length()-1);
		}else{
			return "";
		}
	}
	
	//生成IN条件的占位符，并将取值加入参数列表;
	private String inParams(List<String> values, List<Object> args){
		StringBuilder sb = new StringBuilder();
		for (String value : values) {
			if(sb.length()>0){
				sb.append(",");
			}
			sb.append("?");
			args.add(value);
		}
		return sb.toString();
	}
	
	/**
	 * 检查活动是否有正常销售价，和活动赠品重复；
	 * @param act
	 * @return
	 */
	public String checkActivityRule03(Activity act){
		//调用活动平台接口 获取活动列表  
		//1.获取所有使用中的活动编号code;
		String url = URL+"ActivityApi/queryActivityInfo";
		Map<String,String> map = new HashMap<String,String>();
		map.put("organization", organization);
		map.put("status", "1");
		String body = ActivityRequestHelper.getInstance().sendBody(url, map);
		List<Activity> conList = new ArrayList<Activity>();
		if(body != null) {
			conList = (List<Activity>)Jsons.toListBean(EsbAnalyUtil.getResults(body, "activityInfo"), Activity.class);
		}
		StringBuilder aids = new StringBuilder();
		
		StringBuilder errorProduct = new StringBuilder("");
		
		if (Beans.isNotEmpty(conList)) {
			for (Activity activity : conList) {
				// For types other than "1" and "2", every returned activity is compared. For types
				// "1" and "2", an activity is compared only if its status is "1" and its end date
				// plus one day is still in the future, so an activity ending on the current day
				// still counts.
				if(!"2".equals(act.getType())&&!"1".equals(act.getType())){
					aids.append(activity.getCode()).append(",");
				}else{
					if(!"1".equals(activity.getStatus()) || (getNextDay(activity.getEndDate()).getTime() <= new Date().getTime())){
						continue;
					}else{
						aids.append(activity.getCode()).append(",");
					}
				}
			}
			// Drops the trailing comma. If every listed activity was skipped, there is nothing
			// to compare and no clash is reported.
			if (aids.length() == 0) {
				return errorProduct.toString();
			}
			aids.deleteCharAt(aids.length() - 1);
			
			//2.根据活动编号code，查询活动赠品项;
			List<Map<String,Object>> items = ActivityPlatformHelper.getActivityItem(aids.toString());
			if (Beans.isNotEmpty(items)) {
				//3.按产品编号和展示标记整理活动赠品;
				Map<String,String> productShowInNormal = new HashMap<String,String>();
				for (Map<String, Object> item : items) {
					//活动赠品的档期是否展示到一般档期中 0：未展示，非0：已展示 ;为空视为0；
					String showInNormal =  Beans.isEmpty(item.get("showInNormal")) ? "0" : item.get("showInNormal").toString();
					// Keys each existing gift as code_#_flag, with an empty flag stored as "0".
					// For example, product P1 with no showInNormal is stored as "P1_#_0".
					String proNormal = item.get("rule_productCode").toString()+"_#_"+showInNormal;
					productShowInNormal.put(proNormal, item.get("rule_productCode").toString());
				}
				
				List<Map<String,Object>> ruleList = (List<Map<String, Object>>)Jsons.toBean(act.getRuleJson(),List.class);
				
				for (Map<String, Object> rule : ruleList) {
					Map<String,Object> ruleInfo = new HashMap<String, Object>();
					if(rule.get("ruleInfo") instanceof Map){
						ruleInfo = (Map<String, Object>) rule.get("ruleInfo");
					}else{
						ruleInfo = (Map<String, Object>) JSON.parseObject(rule.get("ruleInfo").toString(), Map.class);
					}
					
					List<Map<String,Object>> rulePrivilege = (List<Map<String, Object>>) ruleInfo.get("rulePrivilege");
					
					//4.只要有正常赠品，并且档期重复编辑校验失败；
					for (Map<String, Object> rp : rulePrivilege) {
						
						// The flag is flipped on purpose, so the lookup finds the same product
						// with the opposite display setting. A new P1 shown in normal looks for
						// "P1_#_0", matches the existing example above and is reported. A new P1
						// not shown looks for "P1_#_1" and matches only an existing flag of
						// exactly "1".
						String showInNormalNew = (!Beans.isEmpty(rp.get("showInNormal")) && !"0".equals(rp.get("showInNormal").toString())) ? "0" : "1";
						String proNormalNew = rp.get("rule_productCode").toString()+"_#_"+showInNormalNew;
							
						if (productShowInNormal.containsKey(proNormalNew)) {
							errorProduct.append(rp.get("rule_productCode").toString()).append("\n");
						}
					}
				}
			}
		}
		
		return errorProduct.toString();
	}
	
	/**
	 * Calendar.add rolls over month and year ends, for example from the last day of a month to the
	 * first of the next.
	 */
	public static Date getNextDay(Date date) {  
        Calendar calendar = Calendar.getInstance();  
         calendar.setTime(date);  
        calendar.add(Calendar.DATE, 1);  
        date = calendar.getTime();  
        return date;  
    }
	
	/**
	 * Checks a one-column sheet of partner numbers against the current partner's active child
	 * partners. Matches are appended to the caller's partners list, and one message is returned
	 * per bad row.
	 */
	public List<String> readPartnersByExcel(String url,List<Partner> partners,Employee me){
		List<Object> args = new ArrayList<Object>();
		args.add(me.getCurrentPartner().getId());
		args.add(DateUtils.now());
		args.add(DateUtils.getEndTime());
		args.add(DateUtils.now());
		List<Partner> partnerList = baseDao.findEntity("from Partner where parentPartnerId = ? and startDt <= ? and nvl(endDt,?) >= ? ", args.toArray() , Partner.class);
		Map<String,Partner> partnerMap = new HashMap<String,Partner>();
		for (Partner partner : partnerList) {
			partnerMap.put(partner.getNo(), partner);
		}	
		
		List<String> errorMsgs = new ArrayList<String>();
		
		try {
			String[] headers = new String[]{"partnerNo"};
			List<Map> datas = Excels.readExcel(url,new FileInputStream(url), headers);//读取excel;
			
			if (Beans.isEmpty(datas)) {
				errorMsgs.add("对不起，您导入的表中没有数据。请重新导入！");
			} else {
				
				// Starts at 1 and is incremented before use, so the first data row is reported as
				// row 2, matching its place under the header row.
				int j = 1;
				Map<String,Object> partnerNo = new HashMap<String,Object>();
				for (Map<String, Object> data : datas) {
					
					j++;
					if (Beans.isEmpty(data.get("partnerNo"))) {
						errorMsgs.add("第" + j + "行经销商编码不能为空！");
					} else {

						// A repeated number is reported and skipped before lookup, so each partner
						// is added at most once.
						if(partnerNo.containsKey(data.get("partnerNo"))){
							errorMsgs.add("第" + j + "行经销商编码重复存在！");
							continue;
						}else{
							partnerNo.put(data.get("partnerNo").toString(), j);
						}
						
						Partner p = partnerMap.get(String.valueOf(data.get("partnerNo")));
						
						if (Beans.isEmpty(p)){
							errorMsgs.add("第" + j + "行经销商编码不存在，找不到相关经销商！");
						}else{
							partners.add(p);
						}
					}
				}
			}
		} catch (Exception e) {
			// Read errors are printed and swallowed, so the method returns only the messages
			// collected before the failure.
			e.printStackTrace();
		}
		
		return errorMsgs;
	}
	
}
