/*
 * Serves the /post pages and AJAX endpoints for positions: listing, adding, editing, ending and
 * viewing them, building organisation and position trees, and paging and importing the links
 * between posts and partners or shops. Many handlers take the current employee's current partner
 * id as the organisation scope, hand the work to PostService, and put its output in the model for
 * a template or return it as a JSON body. Add and edit first check that the post name is unique
 * within that organisation. The Excel imports always upload, parse, stop on an empty result or on
 * any message, and only then save.
 */
package com.garlalin.crm.post;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientCondition;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Position;
import com.garlalin.crm.entity.PostPartner;
import com.garlalin.crm.entity.PostShop;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.shop.ShopCondition;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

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
@RequestMapping("/post")
public class PostController  extends BaseController {

	@Autowired
	PostService service;

	@Autowired
	PersonnelService personnelservice;
	@Autowired
	Cache cache;
	@Autowired
	ClientService clientService;
	@Autowired
	ShopService shopService;
	
	@RequestMapping("/list.do")
	public String list(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			PostCondition con, Model model,HttpServletRequest request) {

		Employee e = this.getCurrentEmployee();
		// Overwrites any orgId bound from the request, so the list is always scoped to the current
		// employee's partner; the condition is put back in the model so the page can show the
		// filters it used.
		con.setOrgId(e.getCurrentPartner().getId());
		model.addAttribute("page", service.getList(pageno, con));
		model.addAttribute("condition", con);
		return "post/list.ftl";
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit_get(String id, Model model) {
		Position position = service.get(id);
		// Exposes the current partner id to the edit template alongside the loaded position.
		model.addAttribute("partnerId", getCurrentEmployee().getCurrentPartner()
				.getId());
		model.addAttribute("master", position);
		return "post/edit.ftl";
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result edit_post(@Valid @RequestBody Position position, BindingResult errors,
			Model model,HttpServletRequest request) throws Exception {
		Employee e = this.getCurrentEmployee();
		// Unlike add_post, this passes the position's own id to the name check.
		validateName(position.getPostName(), e.getCurrentPartner().getId(), position.getId());
		service.update(position, e);
		// The success result carries the parent id, so the caller knows which parent's list the
		// edited position belongs to.
		return getSuccessResult(position.getParentId());
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add_get(@RequestParam(value = "parentId", required = false) String parentId,
			Model model) {
		model.addAttribute("partnerId", getCurrentEmployee().getCurrentPartner()
				.getId());
		model.addAttribute("parentId", parentId);
		model.addAttribute("date", DateUtils.now());
		return "post/add.ftl";
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result add_post(@Valid @RequestBody Position position, Model model) throws Exception {
		
		Employee e = this.getCurrentEmployee();
		// A new position has no id yet, so null is passed as the id to the name check.
		validateName(position.getPostName(), e.getCurrentPartner().getId(), null);
		service.save(position, e);
		// Runs only after the save, so the positions cache is initialised against data that
		// already includes the new position.
		cache.initPositions();
		return getSuccessResult(position.getParentId());
	}
	
	/**
	 * Throws AppException with code "3101" when service.isName reports that the name already
	 * exists for orgId; id is null when adding and the position's id when editing.
	 */
	private void validateName(String name,String orgId,String id) throws Exception{
		boolean isExist = service.isName(name, orgId, id);
		if(isExist){
			throw new AppException("3101");
		}
	}
	
	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String delete_get(String id, Model model) throws Exception {
		Position cm = service.get(id);
		// Does not remove the row: the position gets today's date as its end date and is updated.
		cm.setEndDate(DateUtils.now());
		service.update(cm);
		// Sends the browser back to the list with refresh=1 and the deleted position's parent id,
		// so the list reopens under the same parent.
		return "redirect:/post/list.do?refresh=1&parentId="+cm.getParentId();
	}

	@RequestMapping("/view.do")
	public String view(String id, @RequestParam(value = "parentId", required = false) String parentId, Model model) throws Exception {
		Position cm = service.get(id);
		model.addAttribute("cm", cm);
		return "/post/view.ftl";
	}
	
	/**
	 * 生成树
	 * 
	 * @param orgId
	 * @param model
	 */
	@RequestMapping("/orgTree.do")
	public String tree(String orgId, Model model) throws Exception {
		
		Employee e = this.getCurrentEmployee();
		// Loads the current partner as a Partner and gives it, with the requested orgId, to
		// getOrgTree; the resulting string goes to the template as "tree".
		Partner p = personnelservice.getById(e.getCurrentPartner().getId());
		String tree = service.getOrgTree(orgId, p);
		model.addAttribute("tree", tree);
		model.addAttribute("orgId", orgId);
		return "post/orgTree.ftl";
	}

	@RequestMapping("/ajaxGetChildNode.do")
	public void ajaxGetChildNode(String parentId,
			HttpServletResponse response) throws JSONException,
			UnsupportedEncodingException {
		// Writes the service's string straight into the response; any exception is swallowed, so
		// the client then gets an empty body instead of an error page.
		try {
			Employee e = this.getCurrentEmployee();
			String result = service.getChildNodeTree(parentId, e.getCurrentPartner().getId());
			response.getWriter().write(result);
		}catch (Exception e) {
		}
		
	}
	@RequestMapping("/ajaxGetChild.do")
	public void ajaxGetChildNode1(String id,String orgId,
			HttpServletResponse response) throws JSONException,
			UnsupportedEncodingException {
		try {
			// Unlike ajaxGetChildNode, the organisation comes from the request's orgId rather than
			// from the current employee.
			String result = service.getChildTree(id,orgId);
			response.getWriter().write(result);
		}catch (Exception e) {
		}
		
	}
	@RequestMapping("posTree.do")
	public String artree(Model model, String orgId, String partnerId) throws Exception {
		Partner p = null;
		Employee e= this.getCurrentEmployee();
		// An empty partnerId selects the current employee's partner; any other value makes the
		// lookup use orgId, so partnerId only chooses the branch.
		if (partnerId.equals("")) {
			p = personnelservice.getById(e.getCurrentPartner().getId());
		}else {
			p = personnelservice.getById(orgId);
		}
		
		String tree = service.posTree(p);
		model.addAttribute("tree", tree);
		model.addAttribute("orgId", orgId);
		return "/post/posTree.ftl";
	}
	
	@RequestMapping(value="/selectPartner.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page get_page(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, ClientCondition con) {

		try {
			if (StringUtils.isNotEmpty(con.getName())) {
				// Rebuilds the name from a parameter that was decoded as ISO-8859-1: its bytes are
				// recovered and read as UTF-8, e.g. one Chinese character sent as three UTF-8
				// bytes arrives as three Latin-1 characters and comes back as one. If the charset
				// is rejected, the trace is printed and the search goes on with the name as bound.
				con.setName(new String(con.getName().getBytes("iso8859-1"), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Page page = clientService.findPartnerPost(con, pageno);
		return page;
	}
	
	@RequestMapping(value="/getPartners.do")
	public String get_partner(String partnerId,String userId,Model model) {
		// Only passes the two ids on to the partner selection template.
		model.addAttribute("partnerId",partnerId);
		model.addAttribute("userId",userId);
		return "employee/selectPartner.ftl";
	}
	
	@RequestMapping(value="/editPartner.do", method = {RequestMethod.GET,RequestMethod.POST},headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page editPartner(PostCondition condition, @RequestParam(value="pageno", required=false, defaultValue="1") int pageno) {
		// The condition is used as bound; unlike the shop and client searches, no field is
		// re-decoded here.
		Page page = service.getPagePartner(condition,pageno);
		return page;
	}
	
	
	@RequestMapping(value="/intoselectshop.do", method = RequestMethod.GET)
	public String selectProductView(String userId, Model model) {
		model.addAttribute("userId", userId);
		return "employee/shopList.ftl";
	}
	
	
	@RequestMapping(value="/selectshop.do", method = RequestMethod.GET, headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page getSelectShop(
			ShopCondition condition, 
			@RequestParam(value="pageno", required=false, defaultValue="1") int pageno)  throws Exception {
		if (StringUtils.isNotEmpty(condition.getName()))
			condition.setName(new String(condition.getName().getBytes("iso8859-1"), "UTF-8"));
		
		return shopService.getPostShop(condition, pageno);
	}
	
	@RequestMapping(value="/editShop.do", method = {RequestMethod.GET,RequestMethod.POST},headers = "Accept=application/json,application/xml")
	@ResponseBody
	public Page editShop(PostCondition condition, @RequestParam(value="pageno", required=false, defaultValue="1") int pageno) {
		
		try {
			if (StringUtils.isNotEmpty(condition.getShopName())) {
				// Re-decodes only the shop name; the other condition fields are passed to getShop
				// as bound.
				condition.setShopName(new String(condition.getShopName().getBytes("iso8859-1"), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Page page = service.getShop(condition,pageno);
		return page;
	}
	
	@RequestMapping(value = "/excelshop.do", method = RequestMethod.GET)
    public String excelshop(){
    	return "post/excelshop.ftl";
    }
	
	@RequestMapping(value = "/excelshop.do", method = RequestMethod.POST)
    public String excelshop(Model model, HttpServletRequest request) throws Exception{
        Employee me = this.getCurrentEmployee();
        List<IUploadFile> filelist = uploadFile(request, "post");
        String url = "";
        String rtn = null;
        // Only the first uploaded file is read; with no file the path stays "" and is still handed
        // to the parser.
        if (filelist.size() > 0){
            url = filelist.get(0).getRealPath();
        }

        List<PostShop> postShops = new ArrayList<PostShop>();
        // postShops is an output argument: the service fills it with the parsed rows and returns a
        // message for each problem it reports.
        List<AdjustStockUtil> msglist = service.readyExcelPostShop(postShops, url, me);

        // When StringUtils.isNull reports no parsed rows, an error result naming the uploaded file
        // is rendered and nothing is saved.
        if (StringUtils.isNull(postShops)) {
            rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName()+" 该文件没有数据，请检查文件"));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }

        // Any message stops the import: the messages go back as a JSON string inside a success
        // result, and none of the parsed rows is saved.
        if (msglist.size() > 0) {
            rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }

        // Reached only when rows were parsed and no message was returned, so the whole file is
        // saved in one call.
        service.savePostShop(postShops);
        // The literal "true:" is the success payload that marks a completed import, distinct from
        // the message list above.
        rtn = JSON.toJSONString(getSuccessResult("true:"));
        model.addAttribute("rtn", rtn);
        return "common/iframeRtn.ftl";
    }
	
	@RequestMapping(value = "/excelpartner.do", method = RequestMethod.GET)
    public String excelpartner(){
    	return "post/excelpartner.ftl";
    }
	
	@RequestMapping(value = "/excelpartner.do", method = RequestMethod.POST)
    public String excelpartner(Model model, HttpServletRequest request) throws Exception{
        Employee me = this.getCurrentEmployee();
        List<IUploadFile> filelist = uploadFile(request, "post");
        String url = "";
        String rtn = null;
        if (filelist.size() > 0){
            url = filelist.get(0).getRealPath();
        }

        List<PostPartner> postPartners = new ArrayList<PostPartner>();
        // Same flow as excelshop: parse into postPartners, render an error if nothing was parsed,
        // return the messages if any exist, and otherwise save every row.
        List<AdjustStockUtil> msglist = service.readyExcelPostPartner(postPartners, url, me);

        if (StringUtils.isNull(postPartners)) {
            rtn = JSON.toJSONString(getErrorResult(filelist.get(0).getName()+" 该文件没有数据，请检查文件"));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }

        if (msglist.size() > 0) {
            rtn = JSON.toJSONString(getSuccessResult(JSON.toJSONString(msglist)));
            model.addAttribute("rtn", rtn);
            return "common/iframeRtn.ftl";
        }

        service.savePostPartner(postPartners);
        rtn = JSON.toJSONString(getSuccessResult("true:"));
        model.addAttribute("rtn", rtn);
        return "common/iframeRtn.ftl";
    }
}
