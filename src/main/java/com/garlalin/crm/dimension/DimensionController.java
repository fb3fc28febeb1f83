/*
 * Spring MVC controller under /dimension that lists, creates, edits, views and removes Dimension
 * records for the logged-in employee. Create and edit posts upload the request's files first, fill
 * initial data from the employee, and then save or update through DimensionService. A create post
 * with state "8" also submits the record through ApplyService. Handlers that receive an existing
 * id call checkCreator before touching the record. Form posts answer with a JSON result string
 * rendered by common/iframeRtn.ftl, and both removals redirect to list.do.
 */
package com.garlalin.crm.dimension;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.competition.CompetitionService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.Dimension;
import com.garlalin.crm.entity.ShoppeApplyFile;
import com.garlalin.crm.trainapply.ApplyService;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Contact;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.util.Page;
import com.garlalin.util.DateUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.AxisFault;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/dimension")
public class DimensionController extends BaseController{
	
	@Autowired
	DimensionService dimensionService;
	
	@Autowired
	CompetitionService competitionService;
	
	@Autowired
	ApplyService applyService;
	
	@Autowired
	OrderNoService orderNoService;
	
	@Autowired
	ClientService clientService;
	
	@Autowired
	PersonnelService personnelservice;
	
	@RequestMapping("/list.do")
	public String get_list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, DimensionCondition des, Model model){
		Employee em=getCurrentEmployee();
		// Overwrites any applyerId bound from the request, so the page query always carries the
		// current employee's id.
		des.setApplyerId(em.getId());
		Page page = dimensionService.getPage(des,pageno);
		model.addAttribute("page", page);
		model.addAttribute("applyer",em.getName());
		model.addAttribute("des", des);
		return "dimension/list.ftl";
	}
	
	@RequestMapping(value="/add.do",method=RequestMethod.GET)
	public String add_get(Dimension dimension, Model model){
		Employee em=getCurrentEmployee();
		Contact contact = new Contact();
		// A failed personnel lookup is only printed, and the form then renders with the empty
		// Contact created above.
		try {
			contact = personnelservice.get(em.getId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Requires the employee to have a current partner, whose organization id and id select the
		// customer shown on the form.
		Customer customer = clientService.getCustomer(em.getCurrentPartner().getOrganizationid(), em.getCurrentPartner().getId());
		model.addAttribute("contact", contact);
		model.addAttribute("customer", customer);
		model.addAttribute("dimension", dimension);
		model.addAttribute("em", em);
		model.addAttribute("date", DateUtils.now());
		return "dimension/add.ftl";
	}
	
	@RequestMapping(value="/add.do",method=RequestMethod.POST)
	public String add_post(Dimension dimension, String state, DimensionCondition con, Model model, HttpServletRequest request) throws AxisFault{
		Employee em=getCurrentEmployee();
		String rtn=null;
		List<IUploadFile> filelist =uploadFile(request, "dimension");	//上传文件
		dimension.fillInitData(em);
		dimension.setState(state);
		
		// The literal is compared first, so a null id is safe here; a non-empty id takes the
		// ownership-checked update path, and anything else creates a new record.
		if(!"".equals(dimension.getId()) && dimension.getId()!=null){
			checkCreator(dimension.getId());
			con.setFileId(dimension.getFileId());
			dimensionService.update(dimension, filelist, con, em);
		}else{
			// New records get a code number from the partner's number and the "swsj" series.
			dimension.setCodeNo(orderNoService.maxNo(em.getCurrentPartner().getNo(), "swsj"));
			dimensionService.save(dimension, filelist, em);
		}
		
		// Defaults to success; it becomes "false:" only when submission below returns an empty id.
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		String id="";
		// For example, a post with state "8" where addDimension returns "" keeps the saved record,
		// stores its state as "0" and answers "false:".
		if("8".equals(state)){
			// The web root's real path is passed to the submission service.
			String path = request.getSession().getServletContext().getRealPath("/");
			id = applyService.addDimension(dimension, em.getName(), path);
			if("".equals(id)){
				rtn = JSON.toJSONString(getSuccessResult("false:"));
				dimension.setState("0");
				dimensionService.updateState(dimension);
			}
		}
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
	@RequestMapping(value="/update.do",method=RequestMethod.GET)
	public String edit_get(String id,Model model){
		checkCreator(id);
		Dimension dimension = dimensionService.getById(id);
		// Attachments are looked up by the record's own id.
		List<ShoppeApplyFile> shoppeApplyFile = competitionService.getShoppeApplyFile(dimension.getId());
		model.addAttribute("shoppeApplyFile", shoppeApplyFile);
		model.addAttribute("dimension", dimension);
		return "dimension/edit.ftl";
	}
	
	@RequestMapping(value="/update.do",method=RequestMethod.POST)
	public String edit_post(Dimension dimension, BindingResult errors, DimensionCondition con, Model model, HttpServletRequest request){
		String rtn=null;
		// Ownership is checked before data is filled in or files are uploaded, so a refused
		// request stores nothing.
		checkCreator(dimension.getId());
		dimension.fillInitData(getCurrentEmployee());
		List<IUploadFile> filelist =uploadFile(request, "dimension");	//上传文件
		dimensionService.update(dimension, filelist,con, getCurrentEmployee());
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
	@RequestMapping("/view.do")
	public String view(String id, Model model){
		checkCreator(id);
		Dimension dimension = dimensionService.getById(id);
		List<ShoppeApplyFile> shoppeApplyFile = competitionService.getShoppeApplyFile(dimension.getId());
		// The second attachment list is keyed by the id prefixed with "5", e.g. id "123" looks up
		// "5123".
		List<ShoppeApplyFile> oaFile = competitionService.getShoppeApplyFile("5"+dimension.getId());
		model.addAttribute("oaFile",oaFile);
		model.addAttribute("shoppeApplyFile", shoppeApplyFile);
		model.addAttribute("dimension", dimension); 
		return "dimension/view.ftl";
	}
	
	@RequestMapping("/del.do")
	public String del(String id,Model model){
		checkCreator(id);
		Dimension dimension = dimensionService.getById(id);
		// Soft removal that only changes the state to "9"; delete.do below removes the record
		// through the service instead.
		dimension.setState("9");
		dimensionService.updateState(dimension);
		return "redirect:list.do";
	}
	
	@RequestMapping("/delete.do")
	public String delete(String id,Model model){
		checkCreator(id);
		dimensionService.delete(id);
		return "redirect:list.do";
	}

	/**
	 * Refuses a kept application of another user; an unknown id passes.
	 */
	private void checkCreator(String id) {
		Dimension old = dimensionService.getById(id);
		// The numeric employee id is turned into a string before comparison, e.g. id 42 matches
		// creator "42".
		if (old != null && !String.valueOf(getCurrentEmployee().getId()).equals(old.getCreatorId())) {
			throw new SecurityException();
		}
	}

}
