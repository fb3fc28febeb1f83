/*
 * Spring MVC controller under /trainapply for listing, creating, editing, viewing and deleting
 * training applications for the logged-in employee. Request parameters are bound into TrainApply
 * or TrainApplyCondition, passed to TrainApplyService for paging and persistence, and rendered
 * through FreeMarker views. CompetitionService supplies the attached files for the edit and view
 * pages, and ApplyService receives each newly saved application. The single-record reads and both
 * deletions go through isOwner and redirect to the list when the record belongs to someone else.
 * Both save handlers return a JSON success string through the shared iframe return view.
 */
package com.garlalin.crm.trainapply;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.competition.CompetitionService;
import com.garlalin.crm.entity.ShoppeApplyFile;
import com.garlalin.crm.entity.TrainApply;
import com.garlalin.crm.upload.IUploadFile;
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
@RequestMapping("/trainapply")
public class TrainApplyController extends BaseController {
	@Autowired
	TrainApplyService trainApplyService;
	
	@Autowired
	CompetitionService competitionService;
	
	@Autowired
	ApplyService applyService;
	
	// 显示申请列表
	@RequestMapping("/list.do")
	public String get_list(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			TrainApplyCondition con, Model model) {
		Employee em = getCurrentEmployee();
		// The applicant id is overwritten from the session, so the page only ever shows the
		// current employee's applications, whatever applyerId the request sent.
		con.setApplyerId(em.getId());
		Page page = trainApplyService.getPage(con, pageno);
		model.addAttribute("page", page);
		model.addAttribute("con", con);
		return "trainapply/list.ftl";
	}
	
	// 新增申请
	@RequestMapping(value = "/add.do", method = { RequestMethod.GET })
	public String add_get(TrainApply trainApply,Model model) {
		Employee em = getCurrentEmployee();
		model.addAttribute("trainApply", trainApply);
		// Pre-fills the form with the applicant's name and id and today's date from
		// DateUtils.now().
		model.addAttribute("applyer", em.getName());
		model.addAttribute("applyerId", em.getId());
		model.addAttribute("date", DateUtils.now());
		return "trainapply/add.ftl";
	}

	// 保存申请
	@RequestMapping(value = "/add.do", method = { RequestMethod.POST })
	public String add_post(TrainApply trainApply,String state,Model model,HttpServletRequest request)
			throws AxisFault {
		Employee em = getCurrentEmployee();
		String rtn = null;
		// Files are pulled from the request under the "trainapply" key before saving, so the
		// resulting list can be handed to save together with the entity.
		List<IUploadFile> filelist = uploadFile(request, "trainapply");
		trainApply.fillInitData(em);
		trainApply.setState(state);
		trainApplyService.save(trainApply, filelist, em);
		// Runs only after trainApplyService.save has returned, passing the same entity object.
		applyService.addTrainApply(trainApply);
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	
	// 修改申请
	@RequestMapping(value = "/update.do", method = { RequestMethod.GET })
	public String edit_get(String id,Model model) {
		TrainApply trainApply = trainApplyService.getById(id);
		if (!isOwner(trainApply)) {
			return "redirect:list.do";
		}
		// Attachments are looked up by the application's id, the same lookup the view page uses.
		List<ShoppeApplyFile> shoppeApplyFile = competitionService
				.getShoppeApplyFile(trainApply.getId());
		model.addAttribute("shoppeApplyFile", shoppeApplyFile);
		model.addAttribute("trainApply", trainApply);
		return "trainapply/update.ftl";
	}
	
	// 保存修改
	@RequestMapping(value = "/update.do", method = { RequestMethod.POST })
	public String edit_post(TrainApply trainApply, BindingResult errors, TrainApplyCondition con,Model model,HttpServletRequest request) {
		String rtn = null;
		// Fills the entity from the current employee, as add_post does, before the update is
		// passed on with the uploaded files and the bound condition.
		trainApply.fillInitData(getCurrentEmployee());
		List<IUploadFile> filelist = uploadFile(request, "trainapply"); 
		trainApplyService.update(trainApply, filelist, con, getCurrentEmployee());
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}	
	
	// 查看明细
	@RequestMapping("/view.do")
	public String view(String id,Model model){
		TrainApply trainApply = trainApplyService.getById(id);
		if (!isOwner(trainApply)) {
			return "redirect:list.do";
		}
		List<ShoppeApplyFile> shoppeApplyFile = competitionService
				.getShoppeApplyFile(trainApply.getId());
		model.addAttribute("shoppeApplyFile", shoppeApplyFile);
		model.addAttribute("trainApply", trainApply);
		return "trainapply/view.ftl";
	}
	
	// 删除
	@RequestMapping("/del.do")
	public String del(String id,Model model){
		TrainApply trainApply = trainApplyService.getById(id);
		if (!isOwner(trainApply)) {
			return "redirect:list.do";
		}
		// Soft delete: sets the state to "9" and saves it through updateState, unlike delete.do,
		// which calls trainApplyService.delete.
		trainApply.setState("9");
		trainApplyService.updateState(trainApply);
		return "redirect:list.do";
	}
	
	//物理删除
	@RequestMapping("/delete.do")
	public String delete(String id,Model model){
		TrainApply trainApply = trainApplyService.getById(id);
		// A missing record is caught before isOwner runs and sends the user back to the list.
		if (trainApply == null || !isOwner(trainApply)) {
			return "redirect:list.do";
		}
		trainApplyService.delete(id);
		return "redirect:list.do";
	}

	/**
	 * Both ids go through String.valueOf, so they are compared as text and their types need not
	 * match; for example, ids 42 and "42" are treated as the same owner.
	 */
	private boolean isOwner(TrainApply trainApply) {
		return String.valueOf(getCurrentEmployee().getId()).equals(
				String.valueOf(trainApply.getApplyerId()));
	}
}
