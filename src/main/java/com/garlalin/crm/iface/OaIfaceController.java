/*
 * Receives OA approval-flow callbacks for discount-policy applications and turns each one into a
 * saved rebate record. The JSON body is parsed into a map, and its "fields" list is flattened into
 * name/value strings that are copied onto an IntRebatemg. Employee numbers are then resolved to
 * contact ids, and a rebate number, dates and a percentage are filled in. The record is saved
 * together with the form id and the fields serialized back to JSON. Any failure is logged and
 * answered with an error result rather than thrown.
 */
package com.garlalin.crm.iface;

import com.alibaba.fastjson.JSON;
import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.intrebatemgnew.IntRebatemgNewService;
import com.garlalin.crm.view.Contact;
import com.garlalin.util.Beans;
import com.garlalin.util.Jsons;
import com.garlalin.util.Log;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 处理oa申请单审批完成后的回调
 *
 */
@Controller
@RequestMapping("/oaiface")
public class OaIfaceController extends BaseController{
	@Autowired
	OrderNoService orderNoService;
	@Autowired
	IntRebatemgNewService intRebatemgNewService;
	@Autowired
	PersonnelService personnelService;
	/**
	 * 政策申请审批流回调
	 */
	@RequestMapping("discountCallBack.do")
	@ResponseBody
	public Result discountCallBack(@RequestParam(value="jsonStr",required=true) String jsonStr){
		Log.info("oa interface discountCallBack ,param:"+jsonStr);
		try{
			Map<String,Object> param = Jsons.toBean(jsonStr, Map.class);
			// Each entry is a map holding "item", "type" and "val"; a missing list comes back as
			// null, and transformFieldsToMap accepts that.
			List<Map<String,Object>> fields = getValue(param, "fields");
			Map<String,String> fieldMap = transformFieldsToMap(fields);
			//生成单号
			IntRebatemg irm = new IntRebatemg();
			// Must run before the applicant lookup, because applyerNameOa holds the employee
			// number copied from the fields and is replaced by the contact id below.
			setIntRebatemgValue(irm, fieldMap);
			String rebateNo = orderNoService.maxNo(ConfigFactory.get().get("prefix"),"08");
			String creator = this.getCreator(param);
			Contact c = this.getContactByNo(irm.getApplyerNameOa());
			irm.setApplyerNameOa(c.getId());
			irm.setCreatorId(creator);
			irm.setRebateNo(rebateNo);
			irm.setSupplierId(ConfigFactory.get().get("auto_orgId"));
			irm.setAuditDate(new Date());
			irm.setCreateDt(new Date());
			irm.setLastUpdateDt(new Date());
			irm.setLastUpdatorId(creator);
			// 设定返点比例
			String orgId = ConfigFactory.get().get("auto_orgId");
			List<Map<String,Object>> rebateList = Cache.getDescriptions("rebate");
			// Stays 40 unless a cached "rebate" entry's DESCRIPTION equals the configured org id;
			// if several match, the last one wins, e.g. VAL "35" gives 35.0.
			Double ratio = 40.0;
			for(Map<String, Object> map : rebateList){
			
				String description = String.valueOf(map.get("DESCRIPTION"));
					if(orgId.equals(description)){
						ratio = Double.valueOf(String.valueOf(map.get("VAL")));
				}	
			}
			// Any other product type leaves the percentage unchanged here.
			if ("PRODUCT".equals(irm.getProducttype())) {
				irm.setIndentMoneyPercent(ratio);
			} else if ("GIFT".equals(irm.getProducttype())) {
				irm.setIndentMoneyPercent(100.0);
			}
			// A missing formId becomes the text "null" through String.valueOf.
			intRebatemgNewService.saveOADiscount(irm,String.valueOf((Object)getValue(param,"formId")),JSON.toJSONString(fields));
		}catch(Exception e){
			// Every failure, including the AppException from a failed contact lookup, is answered
			// with the same generic error.
			Log.info("oa interface error",e);
			return getErrorResult("系统错误");
		}
		return getSuccessResult(null);
	}
	private void setIntRebatemgValue(IntRebatemg irm,Map<String,String> fields){
		Beans.copy(irm, fields);
		// Set after the copy, so a "state" field sent by OA cannot override it.
		irm.setState("0");
	}
	private String getCreator(Map<String,Object> param){
		Map<String,Object> node = this.getDocInfo(param);
		// A missing baseInfo or fdNo raises NullPointerException, which discountCallBack turns
		// into an error result.
		String fdNo = node.get("fdNo").toString();
		Contact c = this.getContactByNo(fdNo);
		return c.getId();
	}
	private Contact getContactByNo(String no){
		Contact c = personnelService.getContactByEmpNo(no);
		if(Beans.isEmpty(c)){
			throw new AppException("根据员工编号获取人员信息错误");
		}
		return c;
	}
	/**
	 * 获取单据信息
	 */
	private Map<String,Object> getDocInfo(Map<String,Object> params){
		Map<String,Object> v = (Map<String,Object>)params.get("baseInfo");
		return v;
	}
	/**
	 * 将回调数据转换成map
	 */
	@SuppressWarnings("unchecked")
	private Map<String,String> transformFieldsToMap(List<Map<String,Object>> fields){
		Map<String,String> result = new HashMap<String,String>();
		if(Beans.isNotEmpty(fields)){
			for(Map<String,Object> f : fields){
				Object v = f.get("val");
				// Every entry must carry "type" and "item", or a NullPointerException ends the
				// conversion.
				String type = f.get("type").toString();
				String name = f.get("item").toString();
				// An Enumer value is a map whose keys are joined with "," into one string, and its
				// values are dropped.
				if("Enumer".equals(type)){
					Map<String,Object> val = (Map<String,Object>)v;
					List<String> vl = new ArrayList<String>();
					vl.addAll(val.keySet());
					result.put(name, StringUtils.listToString(vl, ","));
					continue;
				 }
			  // A null value of any other type leaves that name out of the result.
			  if(v != null){
				  result.put(name, v.toString());
			  }
			}
			return result;
		}
		return result;
	}
	/**
	 * 从参数中获取指定参数
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getValue(Map<String,Object> param,String key){
		Object o = param.get(key);
		// Anything Beans.isEmpty reports as empty comes back as null. Otherwise the value is cast
		// unchecked to the caller's type, so a mismatch only fails where the result is used.
		if(Beans.isEmpty(o)){
			return null;
		}else{
			return (T)o;
		}
	}
}
