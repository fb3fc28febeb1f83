/*
 * Spring MVC controller for activity records: listing, viewing, creating, editing, publishing and
 * deleting them, exporting error lists to Excel, choosing rule page templates, browsing the
 * partner tree and importing partners from Excel. The create, edit and partner-edit handlers share
 * one sequence. It fills audit data from the current employee, resolves partners with setPartner,
 * lets setRule fill a map that checkProduct then works on, and stops early if that map's
 * "condition" or "privilege" list is non-empty. Otherwise the activity is serialized to JSON and
 * handed to ActivityPlatService. Most form handlers answer through common/iframeRtn.ftl with a
 * JSON result in the "rtn" model attribute.
 */
package com.garlalin.crm.activityPlat;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Beans;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtils;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 类名：ActivityPlatController
 *
 */
@Controller
@RequestMapping("/activityPlat")
public class ActivityPlatController extends BaseController {
	
	/**
	 * Service used by most handlers for activity queries, rule checks, saves, status changes and
	 * Excel partner reading.
	 */
	@Autowired
	ActivityPlatService activityService;
	/**
	 * Builds the partner organisation tree text for partnerTree.do and ajaxGetChildNode.do.
	 */
	@Autowired
	ActivityPartnerService activityPartnerService;

	/**
	 * 活动平台列表查询
	 * @param pageno
	 * @param request
	 * @param con
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/list.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String list(@RequestParam(value="pageno",required=false,defaultValue="1") int pageno,
    				   HttpServletRequest request,ActivityCondition con, Model model) {
		Employee em = getCurrentEmployee();
		// Scopes the query to the logged-in employee's current partner, replacing any orgId bound
		// from the request.
		con.setOrgId(em.getCurrentPartner().getId());
		Page page = activityService.getActivityPage(con,pageno,request);
		model.addAttribute("page", page);
		// The condition object goes back to the page so the list form keeps its filter values.
		model.addAttribute("con", con);
        return "activityPlat/list.ftl";
	}
	
	
	/**
	 * 活动查询页面
	 * @param model
	 * @return
	 */
	@RequestMapping("/view.do")
	public String view(String code,Model model,HttpServletRequest request) {
		Activity activity = activityService.actView(code,request);
		model.addAttribute("act", activity);
		return "activityPlat/viewAct.ftl";
	}
	
	/**
	 * 删除活动
	 * @param model
	 * @return
	 */
	@RequestMapping("/delete.do")
	public String delete(String code,Model model,HttpServletRequest request) {
		activityService.delete(code,request);
		return "redirect:list.do";
	}
	
	/**
	 * 活动添加页面
	 * @param act
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/addAct.do",method=RequestMethod.GET)
	public String addAct(Activity act,Model model) {
		Employee em = getCurrentEmployee();
		model.addAttribute("em", em);
		// New activities start at status "0", one of the two states manageAct treats as ready to
		// publish.
		act.setStatus("0");
		model.addAttribute("act", act);
		return "activityPlat/addAct.ftl";
	}
	
	/**
	 * 保存活动
	 * @param act
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/addAct.do",method=RequestMethod.POST)
	public String addAct(Activity act,Model model,HttpServletRequest request) {
		Employee em = getCurrentEmployee();
		act.fillInitData(em);//保存活动数据时为act设置UUID,CODE,CREATEMEN等信息
		// setRule fills productMap and checkProduct then works on it; afterwards only its
		// "condition" and "privilege" lists are read.
		activityService.setPartner(act);
		String rtn = "";
		Map<String,List<String>> productMap = new HashMap<String,List<String>>();
		activityService.setRule(act, productMap);
		activityService.checkProduct(productMap, em, act);
		List<String> condition = productMap.get("condition");
		// A non-empty condition list stops the save. The reply still uses getSuccessResult, so the
		// page tells outcomes apart by the "condition:" prefix followed by the JSON array.
		// Condition is checked before privilege, so only one list is reported.
		if(condition != null && condition.size() > 0){
			rtn += "condition:"+Jsons.toJson(condition);
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";
		}
		List<String> privilege = productMap.get("privilege");
		if(privilege != null && privilege.size() > 0){
			rtn += "privilege:"+Jsons.toJson(privilege);
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";
		}
		EsbActivity newAct = new EsbActivity();
		// The rule list is assigned directly after the bean copy, so newAct carries act's rule
		// list.
		Beans.copy(newAct, act);
		newAct.setRuleList(act.getRuleList());
		// The end date is rebuilt with the time 23:59:59 in "yyyy-MM-dd HH:mm:ss" form, so the
		// activity's last day is covered up to its end.
		newAct.setEndDate(DateUtils.formDateToDate(newAct.getEndDate(), "yyyy-MM-dd HH:mm:ss", "23:59:59"));
		// saveAct receives the activity as JSON, and its returned string is wrapped as the success
		// result.
		rtn = activityService.saveAct(request, Jsons.toJson(newAct));
		model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
		return "common/iframeRtn.ftl";
	}
	
	/**
	 * 活动修改页面
	 */
	@RequestMapping(value="/editAct.do",method=RequestMethod.GET)
	public String editAct(String code,Model model,HttpServletRequest request) {
		Activity activity = activityService.actView(code, request);
		model.addAttribute("act", activity);
		return "activityPlat/editAct.ftl";
	}
	
	/**
	 * 活动修改
	 */
	@RequestMapping(value="/editAct.do",method=RequestMethod.POST)
	public String editAct(Activity act,Model model,HttpServletRequest request) {
		Employee em = getCurrentEmployee();
		act.fillInitData(em);
		activityService.setPartner(act);
		String rtn = "";
		Map<String,List<String>> productMap = new HashMap<String,List<String>>();
		activityService.setRule(act, productMap);
		activityService.checkProduct(productMap, em, act);
		List<String> condition = productMap.get("condition");
		if(condition != null && condition.size() > 0){
			rtn += "condition:"+Jsons.toJson(condition);
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";
		}
		List<String> privilege = productMap.get("privilege");
		if(privilege != null && privilege.size() > 0){
			rtn += "privilege:"+Jsons.toJson(privilege);
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";
		}
		EsbActivity newAct = new EsbActivity();
		Beans.copy(newAct, act);
		// Editing an activity in status "2" moves it to "3". manageAct treats "3" like "0" and can
		// publish it again.
		if("2".equals(newAct.getStatus()))newAct.setStatus("3");
		newAct.setRuleList(act.getRuleList());
		newAct.setEndDate(DateUtils.formDateToDate(newAct.getEndDate(), "yyyy-MM-dd HH:mm:ss", "23:59:59"));
		List<Map<String,Object>> list = newAct.getRuleList();
		// Before serializing, each rule map drops its ruleCondition and rulePrivilege entries, so
		// the edit payload does not contain them.
		for (Map<String, Object> map : list) {
			map.remove("ruleCondition");
			map.remove("rulePrivilege");
		}
		// The edit call takes the activity code plus the full activity JSON under "jsonStr".
		Map<String,String> map = new HashMap<String,String>();
		map.put("jsonStr", Jsons.toJson(newAct));
		map.put("code", newAct.getCode());
		
		rtn = activityService.editAct(map);
		model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
		return "common/iframeRtn.ftl";
	}
	
	/**
	 * 活动发布
	 * @param act
	 * @param model
	 * @return
	 */
	@RequestMapping(value = "/manageAct.do",method=RequestMethod.POST)
	public String manageAct(Activity act,Model model,HttpServletRequest request){
		Employee em = getCurrentEmployee();
		// Status transitions: "0" or "3" becomes "1" once the rule03 check passes, and "1" becomes
		// "2". Any other value is sent unchanged.
		String state = act.getStatus();
		// checkActivityRule03 inspects the stored activity loaded by code, not the posted form
		// data.
		Activity activity = activityService.actView(act.getCode(),request);
		if("0".equals(state) || "3".equals(state)){
			//活动发布的时候检查 
			String rtn = "";
			 // 同期不能活动赠送产品不在常规列表的情况
			String errorProducts = activityService.checkActivityRule03(activity);
			// Non-empty error product codes abort publishing with a message starting "false:", and
			// no status change is sent.
			if(Beans.isNotEmpty(errorProducts)){
				rtn = "false:存在同期活动赠送的产品不显示在常规列表,错误配置产品编码如下\n" + errorProducts;
				model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
				return "common/iframeRtn.ftl";
			}
			state = "1";
		}else if("1".equals(state)) state = "2";
		Map<String,String> map = new HashMap<String,String>();
		map.put("code", act.getCode());
		map.put("status", state);
		// The current employee's id is recorded as the last updater of the status change.
		map.put("lastUpdateMan", em.getId());
		String rtn = activityService.manageAct(map);
		model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
		return "common/iframeRtn.ftl";
	}
	
	/**
	 * 导出报错信息
	 * @param rtns
	 * @param type
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value = "/excelRtn.do",method = {RequestMethod.GET, RequestMethod.POST})
	public void excelRtn(String rtns,String type, HttpServletResponse response)throws Exception{
		List<Map<String,String>> listMap = new ArrayList<Map<String,String>>();
		// rtns is a comma-separated list and type chooses the export layout. Any type other than
		// "order" or "product" writes nothing to the response.
		List<String> list = StringUtils.stringToList(rtns, ",");
		if("order".equals(type)){
			// For "order", each entry becomes one row in column "no", so "A1,B2" yields two rows.
			for (String string : list) {
				Map<String,String> map = new HashMap<String,String>();
				map.put("no", string);
				listMap.add(map);
			}
			String[] titles = {"订单编号"};
			String[] pop = {"no"};
			ExcelUtils.exportExcelNew("更多报错信息"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
				"没有分配产品的经销商", ".xlsx", titles,listMap, pop, response);
		}
		if("product".equals(type)){
			// For "product", each entry is split on the full-width colon "：" into partner (p) and
			// product code (no); for example, "X：P01" gives p=X and no=P01.
			for (String string : list) {
				Map<String,String> map = new HashMap<String,String>();
				List<String> listinfo = StringUtils.stringToList(string,"：");
				map.put("p", listinfo.get(0));
				map.put("no", listinfo.get(1));
				listMap.add(map);
			}
			String[] titles = {"经销商","产品编号"};
			String[] pop = {"p","no"};
			ExcelUtils.exportExcelNew("更多报错信息"+DateUtils.formartDate2(new Date(), "yyyy-MM-dd HH:mm:SS"),
				"没有分配产品的经销商", ".xlsx", titles,listMap, pop, response);
		}	
	}
	
	/**
	 * 打开规则页面
	 * @param code(RULE001/RULE002/...)
	 * @param model
	 * @return
	 */
	@RequestMapping("/addRule.do")
	public String addRule(HttpServletRequest request,
						  @RequestParam(value="rowId",required=false)String rowId,
						  @RequestParam(value="type",required=false)String type,
						  @RequestParam(value="code",required=false)String code,
						  @RequestParam(value="status",required=false)String status,
						  Model model) throws Exception{
		Employee e = getCurrentEmployee();
		model.addAttribute("name", e.getName());
		model.addAttribute("rowId", rowId);
		model.addAttribute("status", status);
		String url = "";
		// The rule code selects the template family, and type "view" picks the read-only variant.
		// Any other code, null included, falls to the one-gift templates.
		if("RULE001".equals(code)){
			url = "activityPlat/baseRuleItem.ftl";
			if("view".equals(type))url = "activityPlat/viewRuleItem.ftl";
		}
		else if("RULE002".equals(code)){
			url = "activityPlat/baseRule.ftl";
			if("view".equals(type))url = "activityPlat/viewRule.ftl";
		}
		else if("RULE004".equals(code)){
			url = "activityPlat/baseFreeMateriel.ftl";
			if("view".equals(type))url = "activityPlat/viewFreeMateriel.ftl";
		}else{
			url = "activityPlat/baseRuleOneGift.ftl";
			if("view".equals(type))url = "activityPlat/viewRuleOneGift.ftl";
		}
		return url;
	}
	
	/**
	 * 组织树结构
	 * @param request
	 * @param model
	 * @return
	 * @throws Exception
	 */
	@RequestMapping("/partnerTree.do")
	public String tree(HttpServletRequest request,String ids, Model model) throws Exception{
		Employee e = getCurrentEmployee();
		String parentId = e.getCurrentPartner().getId();//获取当前登陆人合作伙伴id
		// The ids parameter is passed through with the parent partner id to the tree builder.
		String tree = activityPartnerService.getOrgTree(parentId, ids);
		model.addAttribute("tree",tree);
		return "activityPlat/partnerTree.ftl";
	}
	
	/**
	 * 异步获取组织树子节点
	 * @param parentId
	 */
	@RequestMapping("/ajaxGetChildNode.do")
	public void ajaxGetChildNode(String parentId,String level,String check,
					HttpServletResponse response){
		Employee em = getCurrentEmployee();
		// The child-node text is written raw to the response. Any exception is printed and not
		// rethrown.
		try {
			String result = activityPartnerService.getChildNodeTree(parentId, level, check, em);
			response.getWriter().write(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改经销商页面
	 */
	@RequestMapping(value="/editPartner.do",method=RequestMethod.GET)
	public String editPartner(String code,Model model,HttpServletRequest request) {
		Activity activity = activityService.actView(code, request);
		model.addAttribute("act", activity);
		return "activityPlat/editPartner.ftl";
	}
	
	/**
	 * 修改经销商
	 */
	@RequestMapping(value="/editPartner.do",method=RequestMethod.POST)
	public String editPartner(Activity act,Model model,HttpServletRequest request) {
		Employee em = getCurrentEmployee();
		act.fillInitData(em);//保存活动数据时为act设置UUID,CODE,CREATEMEN等信息
		// Only the partner JSON and last-update data change. Every other field comes from the
		// stored activity loaded by code, not from the posted form.
		Activity activity = activityService.actView(act.getCode(), request);
		activity.updateLastData(em);
		activity.setPartnerJson(act.getPartnerJson());
		activityService.setPartner(activity);
		String rtn = "";
		Map<String,List<String>> productMap = new HashMap<String,List<String>>();
		activityService.setRule(activity, productMap);
		activityService.checkProduct(productMap, em, activity);
		List<String> condition = productMap.get("condition");
		if(condition != null && condition.size() > 0){
			rtn += "condition:"+Jsons.toJson(condition);
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";
		}
		List<String> privilege = productMap.get("privilege");
		if(privilege != null && privilege.size() > 0){
			rtn += "privilege:"+Jsons.toJson(privilege);
			model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
			return "common/iframeRtn.ftl";
		}
		Map<String,String> map = new HashMap<String,String>();
		// Unlike editAct, the stored activity is serialized directly, without EsbActivity
		// conversion, end-date adjustment or status change.
		map.put("jsonStr", Jsons.toJson(activity));
		map.put("code", activity.getCode());
		rtn = activityService.editAct(map);
		model.addAttribute("rtn", JSON.toJSONString(getSuccessResult(rtn)));
		return "common/iframeRtn.ftl";
	}
	
	/**
	 * 经销商excel导入
	 * @param model
	 * @param request
	 * @return
	 */
	@RequestMapping(value = "/partnerImport.do", method = RequestMethod.POST)
	public String partnerImport(Model model, HttpServletRequest request) {
		try {
			Employee me = this.getCurrentEmployee();
			// Upload files are handled under "partnerImport". Only the path of field
			// "uploadfile_2" is used, and if several files carry it, the last one wins. An empty
			// file list falls through to the "请上传Excel文件" error below.
			List<IUploadFile> filelist = uploadFile(request, "partnerImport");
			String url = "";
			if (filelist.size() > 0) {
				for (IUploadFile file : filelist) {
					if (file.getFieldName().equals("uploadfile_2")) {
						url = file.getRealPath();
					}
				}
				List<Partner> partners = new ArrayList<Partner>();
				// readPartnersByExcel fills partners and returns error messages. Any message
				// produces code "-1" with the messages; otherwise code "200" carries the parsed
				// partners. Both are wrapped in getSuccessResult.
				List<String> errorMsgs = activityService.readPartnersByExcel(url,partners,me);
				if(errorMsgs.size() > 0){
					Map<String,Object> rtn = new HashMap<String,Object>();
					rtn.put("code", "-1");
					rtn.put("data", errorMsgs);
					model.addAttribute("rtn", Jsons.toJson(getSuccessResult(rtn)));
					return "common/iframeRtn.ftl";
				}else{
					Map<String,Object> rtn = new HashMap<String,Object>();
					rtn.put("code", "200");
					rtn.put("data", partners);
					model.addAttribute("rtn", Jsons.toJson(getSuccessResult(rtn)));
					return "common/iframeRtn.ftl";
				}
			}
		} catch (Exception e) {
			// Any exception during upload or reading is printed and answered with the "系统异常，导入失败"
			// error result.
			e.printStackTrace();
			model.addAttribute("rtn", Jsons.toJson(getErrorResult(" 系统异常，导入失败")));
			return "common/iframeRtn.ftl";
		}
		model.addAttribute("rtn", Jsons.toJson(getErrorResult("请上传Excel文件")));
		return "common/iframeRtn.ftl";
	}
}
