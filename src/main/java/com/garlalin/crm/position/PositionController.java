/*
 * Serves the position pages and tree endpoints under /position, scoping work to the current
 * employee's partner. Handlers take the employee from the inherited getCurrentEmployee, pass
 * partner ids and form data to PositionService, then fill a Model for an .ftl view or write JSON
 * straight to the response. Adds and edits first reject a post name already used in the partner.
 * Deletes end-date the record and redirect to the list.
 */
package com.garlalin.crm.position;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.util.DateUtils;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/position")
public class PositionController extends BaseController {
	@Autowired
	PositionService positionService ;
	@Autowired
	PersonnelService personnelservice;
	@Autowired
	Cache cache ;
	/**
	 * Opens the add form with the selected tree node passed through as orgId and the current time
	 * as the form's date.
	 */
	@RequestMapping(value = "/add.do" ,method = RequestMethod.GET)
	public String add_get(@RequestParam(value = "orgId" ,required = false) String orgId,Model model ,HttpServletRequest request){
		model.addAttribute("orgId", orgId);
		model.addAttribute("date",DateUtils.now());
		return "position/add.ftl";
	}
	
	/**
	 * The posted treeId is the chosen parent node. If it names a stored position, that position's
	 * channelId is inherited; otherwise the node is taken as a channel and its id becomes the
	 * channelId. Example: under channel C, channelId is C and parentId is C; under position P of
	 * channel C, channelId is C and parentId is P.
	 */
	@RequestMapping(value = "/add.do",method = RequestMethod.POST)
	@ResponseBody
	public Result add_post(@Valid @RequestBody Position position , BindingResult errors , Model model,HttpServletRequest request) throws Exception{
		Employee e = getCurrentEmployee() ;
		// Runs before any field is set, so a duplicate name aborts with AppException 3101 and
		// nothing is saved; the null id excludes no record.
		validateName(position.getPostName(), e.getCurrentPartner().getId(),null);
		// The owning partner always comes from the session, overriding any posted orgId.
		position.setOrgId(e.getCurrentPartner().getId());
		position.fillInitData(e);
		Position ps = positionService.get(position.getTreeId());
		if(ps == null){
			position.setChannelId(position.getTreeId());
		}else{
			position.setChannelId(ps.getChannelId());
		}
		position.setParentId(position.getTreeId());
		positionService.save(position);
		// Called after save so that whatever initPositions loads already includes the new row.
		cache.initPositions();
		return getSuccessResult(position.getTreeId());
	}
	
	/**
	 * Asks isName about other positions of partner treeId with this name; passing the record's own
	 * id lets an edit keep its unchanged name.
	 */
	public void validateName(String name,String treeId,String id) throws Exception {
		boolean isExist = positionService.isName(name, treeId,id);
		if(isExist){
			throw new AppException("3101");
		}
	}
	
	/**
	 * pageno defaults to 1. The request's orgId is passed as the parent-node filter and the
	 * partner id as the service's orgId filter; the bound condition adds an optional name filter.
	 */
	@RequestMapping("/list.do")
	public String list(@RequestParam(value= "pageno" ,required = false,defaultValue = "1") int pageno,@RequestParam(value = "orgId" ,required = false) String orgId,
			PositionCondition condition ,String refresh ,Model model,HttpServletRequest request){
		Employee e = getCurrentEmployee();
		model.addAttribute("page",positionService.getList(pageno, condition,e.getCurrentPartner().getId(),orgId));
		model.addAttribute("orgId", orgId);
		model.addAttribute("condition", condition);
		model.addAttribute("refresh", refresh);
		model.addAttribute("date", new Timestamp(new Date().getTime()));
		return "position/list.ftl";
	}
	
	/**
	 * A missing or blank id shows the common error view instead of the form.
	 */
	@RequestMapping(value = "/edit.do",method = RequestMethod.GET)
	public String edit_get(String id , Model model ,@RequestParam(value="orgId",required=false) String orgId,HttpServletRequest request){
		if(id != null && !"".equals(id)){
			Position position = positionService.get(id);
			model.addAttribute("master",position);
			model.addAttribute("orgId", orgId);
			return "position/edit.ftl";
		}else{
			return "common/error.ftl";
		}
	}
	
	@RequestMapping(value = "/edit.do" , method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody Position position , BindingResult errors,Model model,HttpServletRequest request)throws Exception{
		Employee e = getCurrentEmployee();
		// The stored record is loaded so channelId and parentId are copied from it, overriding
		// posted values; an edit therefore never moves a position in the tree.
		Position cm = positionService.get(position.getId());
		validateName(position.getPostName(), e.getCurrentPartner().getId(),position.getId());
		position.fillInitData(e);
		position.setOrgId(e.getCurrentPartner().getId());
		position.setChannelId(cm.getChannelId());
		position.setParentId(cm.getParentId());
		positionService.update(position);
		return getSuccessResult(position.getTreeId());
	}
	
	/**
	 * Soft delete: endDate becomes now, so the service's tree queries, which need endDate unset or
	 * in the future, stop returning the position. A position owned by another partner gets the
	 * error view.
	 */
	@RequestMapping(value = "/delete.do" ,method = RequestMethod.GET)
	public String delete_get(String id ,@RequestParam(value="orgId",required=false) String orgId,Model model ,HttpServletRequest request) throws Exception{
		Position cm = positionService.get(id) ;
		Employee e = getCurrentEmployee();
		if(cm != null && !e.getCurrentPartner().getId().equals(cm.getOrgId())){
			return "common/error.ftl";
		}
		cm.setEndDate(DateUtils.now());
		positionService.update(cm);
		// Returns to the list for the same orgId node with refresh=1.
		return new StringBuilder("redirect:/position/list.do?refresh=1&orgId=").append(orgId).toString();
	}
	
	
	@RequestMapping("/orgTree.do")
	public String tree(String orgId,Model model) throws Exception{
		Employee e = getCurrentEmployee();
		Partner p = personnelservice.getById(e.getCurrentPartner().getId());
		String tree = positionService.getOrgTree(orgId,p);
		model.addAttribute("tree",tree);
		model.addAttribute("orgId", orgId);
		return "/position/orgTree.ftl";
	}
	
	@RequestMapping("/view.do")
	public String view(String id ,@RequestParam(value="orgId",required=false) String orgId,Model model) throws Exception{
		Position cm = positionService.get(id);
		Employee e = getCurrentEmployee();
		if(cm != null && !e.getCurrentPartner().getId().equals(cm.getOrgId())){
			return "common/error.ftl";
		}
		model.addAttribute("orgId", orgId);
		model.addAttribute("cm",cm);
		return "/position/view.ftl";
	}
	
	/**
	 * Writes the JSON array of active child positions of node id in the current partner, newest
	 * first; any exception is caught and nothing is written.
	 */
	@RequestMapping("/ajaxGetChildNode.do")
	public void ajaxGetChildNode(String id,HttpServletResponse response)throws JSONException,UnsupportedEncodingException{
		try{
			Employee e = getCurrentEmployee();
			String result = positionService.getChildNodeTree(id,e.getCurrentPartner().getId());
			response.getWriter().write(result);
		}catch (Exception e){
		}
	}
	
	/**
	 * Like ajaxGetChildNode, but the partner comes from the orgId parameter instead of the
	 * session, and children are listed oldest first without a url field.
	 */
	@RequestMapping("/ajaxGetChild.do")
	public void ajaxGetChildNode1(String id ,String orgId ,HttpServletResponse response)throws JSONException,UnsupportedEncodingException{
		try{
			String result = positionService.getChildTree(id, orgId);
			response.getWriter().write(result);
		}catch (Exception e){
		}
	}
	
	@RequestMapping("posTree.do")
	public String artree(Model model,String orgId,String partnerId) throws Exception{
		Partner p = null;
		Employee e = getCurrentEmployee();
		// An empty partnerId selects the current employee's partner; any other value loads that
		// partner's tree.
		if(partnerId.equals("")){
			p = personnelservice.getById(e.getCurrentPartner().getId());
		}else{
			p = personnelservice.getById(partnerId);
		}
		String tree = positionService.posTree(p);
		model.addAttribute("tree",tree);
		model.addAttribute("orgId",orgId);
		return "/post/posTree.ftl";
	}
	
}
