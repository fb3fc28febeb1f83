/*
 * Spring MVC controller for competition applications, scoped to the logged-in employee's current
 * partner. It lists them, builds a prefilled add form, saves new ones, deletes, submits, views and
 * edits them. Add and edit posts carry the cost rows as a JSON array string on the bound
 * CompetitionCondition. That string is parsed into CompetCost entities and passed to the service
 * together with the uploaded files and the employee. The save handlers answer through the iframe
 * result template with a JSON success payload. Delete and edit-save first compare the stored
 * record's partner id with the current partner's.
 */
package com.garlalin.crm.competition;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.entity.CompetCost;
import com.garlalin.crm.entity.Competition;
import com.garlalin.crm.upload.IUploadFile;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerShop;
import com.garlalin.framework.util.Page;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.axis.AxisFault;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@RequestMapping("/competition")
@Controller
public class CompetitionController extends BaseController {
	@Autowired
	CompetitionService service;
	@Autowired
	PartnerShopService partnerShopService;
	@Autowired
	ClientService clientService;
	/**
	 * 查询申请列表
	 */
	@RequestMapping("/list.do")
	public String applys(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,CompetitionCondition con,Model model) {
		Employee me = getCurrentEmployee();
		// Sets the partner filter from the session after binding, so a partnerId sent in the
		// request is replaced and only the current partner's rows are paged.
		con.setPartnerId(me.getCurrentPartner().getId());
		Page page = service.getPage(con, pageno);
		model.addAttribute("page", page);
		return "competition/list.ftl";
	}
	/**
	 * 竞品申请表格页面
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String apply(Model model) {
		Employee me = getCurrentEmployee();
		PartnerShop partnerShop = partnerShopService.get(me.getCurrentPartner().getId());
		String parPartnerId = me.getCurrentPartner().getParPartnerId();
		// Falls back to the partner's own id when it has no parent, e.g. parent "" and own "P1"
		// gives the customer lookup ("P1", "P1").
		parPartnerId = StringUtils.isEmpty(parPartnerId) ? me.getCurrentPartner().getId() : parPartnerId;
		Customer customer = clientService.getCustomer(parPartnerId, me.getCurrentPartner().getId());
		
		Competition competition = new Competition();
		competition.fillInitData(me);
		competition.setProvince(partnerShop.getProvinceName());
		competition.setCity(partnerShop.getCityName());
		competition.setChannelId(partnerShop.getSaleChannelTypeName());
		// With no matching customer, bigArea stays unset and the form still renders.
		if (customer!=null) {
			competition.setBigArea(customer.getBigAreaName());
		}
		model.addAttribute("competition", competition);
		return "competition/add.ftl";
	}

	@SuppressWarnings("finally")
	/**
	 * 新建竞品申请并保存
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	public String applyDo(Competition competition,CompetitionCondition com1,HttpServletRequest request , Model model) throws AxisFault {
		Employee me = getCurrentEmployee();
		String rtn = null;
		// Files come from the multipart request under the "competition" category, and the service
		// receives them with the entity.
		List<IUploadFile> filelist = uploadFile(request, "competition");
		// Cost rows arrive as one JSON array string rather than as bound fields, so fastjson turns
		// them into CompetCost objects here.
		List<CompetCost> competCosts = JSONArray.parseArray(com1.getJson(), com.garlalin.crm.entity.CompetCost.class);
		competition.setCompetCosts(competCosts);
		// Partner id and the initial data filled from the employee are set after binding, so they
		// override any posted values.
		competition.setPartnerId(me.getCurrentPartner().getId());
		competition.fillInitData(me);
		service.save(competition, filelist, me);
		// The success result is serialized to a JSON string for the iframe template to hand back
		// to the posting page.
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}
	/**
	 * 删除竞品申请
	 */
	@RequestMapping("/del.do")
	public String del(String id ,Model model) {
		Employee me = getCurrentEmployee();
		Competition old = service.get(id);
		// A missing record or one owned by another partner redirects to the list without deleting.
		if (old == null || !me.getCurrentPartner().getId().equals(old.getPartnerId())) {
			return redirect("/competition/list.do");
		}
		service.del(id);
		return redirect("/competition/list.do");
	}
	/**
	 * 提交竞品申请
	 */
	@RequestMapping("/del2.do")
	public String del2(String id , Model model) {
		// Only the id reaches the single-argument service update, and the list is shown afterwards
		// in every case.
		service.update(id);
		return redirect("/competition/list.do");
	}
	/**
	 * 查看竞品申请
	 */
	@RequestMapping(value = "/look.do", method = RequestMethod.GET)
	public String look(String id, Model model) {
		Competition competition = service.get(id);
		model.addAttribute("competition", competition);
		// Costs are serialized to JSON so the template can load them as a data structure.
		model.addAttribute("cost",  JSON.toJSONString(competition.getCompetCosts()));
		return "competition/look.ftl";
	}
	/**
	 * 编辑竞品申请页面
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit(String id, Model model) {
		Competition competition = service.get(id);
		model.addAttribute("competition", competition);
		model.addAttribute("cost", JSON.toJSONString(competition.getCompetCosts()));
		return "competition/edit.ftl";
	}
	/**
	 * 编辑竞品申请并保存
	 */
	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	public String editPost(Competition competition,CompetitionCondition com1,HttpServletRequest request , Model model) {
		Employee me = getCurrentEmployee();
		// Ownership is checked against the stored record, because the posted partnerId is
		// overwritten further down.
		Competition old = service.get(competition.getId());
		if (old == null || !me.getCurrentPartner().getId().equals(old.getPartnerId())) {
			return redirect("/competition/list.do");
		}
		String rtn = null;
		List<IUploadFile> filelist = uploadFile(request, "competition");
		List<CompetCost> competCosts = JSONArray.parseArray(com1.getJson(), com.garlalin.crm.entity.CompetCost.class);
		competition.setCompetCosts(competCosts);
		competition.setPartnerId(me.getCurrentPartner().getId());
		competition.fillInitData(me);
		// The bound condition is passed on as well, so the service gets the raw request data along
		// with the parsed costs.
		service.update(competition, filelist, me,com1);
		rtn = JSON.toJSONString(getSuccessResult("true:"));
		model.addAttribute("rtn", rtn);
		return "common/iframeRtn.ftl";
	}

}
