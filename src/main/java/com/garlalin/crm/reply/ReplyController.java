/*
 * Spring MVC controller for help requests and their threaded reply details, each view rendered
 * with FreeMarker templates. A request is created with flag "0" and the current partner as
 * applyer, and it can be followed by detail rows tied to it by reply id. Flag "2" marks a request
 * that can take no further details or detail deletions. Most handlers that load a request by id
 * first pass it through checkParty, which compares the current employee's partner with the
 * request's applyer and supplier. The POST handlers answer with plain strings for the page script,
 * while the GET handlers render templates or redirect.
 */
package com.garlalin.crm.reply;

import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.Reply;
import com.garlalin.crm.entity.ReplyDetails;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 求助回復
 * 
 */
@Controller
@RequestMapping("/reply")
public class ReplyController extends BaseController {

	
	@Autowired
	ReplyService replyservice;
	@Autowired
	ClientService clientService;
	
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public String add_post(@Valid Reply reply, Model model,ReplyDetails rd) {
		
		Employee e = getCurrentEmployee();
		// New requests always start with flag "0"; edit_post and editDetails later move it to "1"
		// or "2".
		reply.setFlag("0");
		reply.setApplyerId(e.getCurrentPartner().getId());
		reply.fillInitData(e);
		// The reply is saved before its id is read for the detail row.
		replyservice.save(reply);
		// The detail is stored only when content is non-null and non-empty; for null content the
		// first test passes but the null test stops it.
		if(!"".equals(rd.getContent())&&rd.getContent()!=null){
			rd.setReplyId(reply.getId());
			rd.fillInitData(e);
			replyservice.saveReplyDetails(rd);
		}
			return "true";
	}
	
	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public String edit_post(@Valid Reply reply, Model model,
			HttpServletRequest request,ReplyDetails rd,String name) {
		try {
			Employee e = getCurrentEmployee();
			// Only the posted id is used; the stored reply replaces the bound one, so other posted
			// reply fields are ignored.
			reply = replyservice.get(reply.getId());
			checkParty(reply);
			// A request with flag "2" gets "false2" and no new detail.
			if("2".equals(reply.getFlag())) return "false2";
			// A posted name other than the current employee's sets flag "1"; a null name throws,
			// and like a SecurityException from checkParty it ends in the catch and returns
			// "false".
			if(!name.equals(e.getName())) reply.setFlag("1");
			reply.updateLastData(e);
			replyservice.update(reply);
			// Clearing any bound id makes each posted detail a new row instead of overwriting an
			// existing one.
			rd.setId(null);
			rd.setReplyId(reply.getId());
			rd.fillInitData(e);
			replyservice.saveReplyDetails(rd);
			return "true";
		} catch (Exception e) {
			return "false";
		}
	}

	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String add_get(Model model, HttpServletRequest request) {
		Employee e = getCurrentEmployee();
		model.addAttribute("name", e.getName());
		model.addAttribute("sysdate", DateUtils.now());
		List<Partner> list = clientService.getSuppliers(e.getCurrentPartner().getId());
		// The partner is preselected only when exactly one supplier exists; otherwise the page
		// gets no partner.
		if(list.size()==1) model.addAttribute("partner", list.get(0));
		return "reply/add.ftl";
	}

	
	@RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String list(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			ReplyCondition condition, Model model, HttpServletRequest request) {
		model.addAttribute("page", replyservice.getList(pageno,condition));
		model.addAttribute("condition", condition);
		return "reply/list.ftl";
	}

	@RequestMapping(value = "/mylist.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String mylist(
			@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,
			ReplyCondition condition, Model model, HttpServletRequest request) {
		model.addAttribute("page", replyservice.getMyList(pageno,condition));
		model.addAttribute("condition", condition);
		return "reply/mylist.ftl";
	}

	
	
	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String edit_get(String id, Model model, HttpServletRequest request) {
		// A null or empty id goes to the error page before any lookup.
		if (id == null || "".equals(id)) return "common/error.ftl";
		Employee e = getCurrentEmployee();
		Reply reply = replyservice.get(id);
		checkParty(reply);
		List<ReplyDetails> rds = replyservice.getReplyDetails(id);
		model.addAttribute("reply", reply);
		model.addAttribute("rds", rds);
		model.addAttribute("name", e.getName());
		return "reply/edit.ftl";
	}

	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String delete_get(String id, Model model, HttpServletRequest request,String flag) {
		checkParty(replyservice.get(id));
		replyservice.delete(id);
		// A non-empty flag sends the user back to their own list, otherwise to the full list.
		if(StringUtils.isNotEmpty(flag)) return "redirect:/reply/mylist.do";
		return "redirect:/reply/list.do";
	}
	
	@RequestMapping(value = "/deleteDetails.do",method = RequestMethod.GET)
	public String deleteReplyDetails(String id,String replyId,Model model, HttpServletRequest request) {
		// For a request with flag "2" the detail is kept, and the redirect is the same either way.
		if("2".equals(replyservice.get(replyId).getFlag()))
			return "redirect:/reply/edit.do?&id="+replyId;
		replyservice.deleteReplyDetails(id);
		return "redirect:/reply/edit.do?&id="+replyId;
	}
	@RequestMapping(value = "/editDetails.do",method = RequestMethod.GET)
	public String editDetails(String id,String flag,Model model) {
		Reply reply = replyservice.get(id);
		checkParty(reply);
		// Flag "2" afterwards makes edit_post return "false2" and deleteReplyDetails skip
		// deletion.
		reply.setFlag("2");
		reply.updateLastData(this.getCurrentEmployee());
		replyservice.update(reply);
		if("1".equals(flag)) return "redirect:/reply/list.do";
		return "redirect:/reply/mylist.do";
	}

	/**
	 * Refuses a request of which the current partner is neither the applyer nor the supplier.
	 */
	private void checkParty(Reply reply) {
		// String.valueOf lets the partner id be compared with the request's string ids, e.g.
		// partner 7 becomes "7".
		String partnerId = String.valueOf(getCurrentEmployee().getCurrentPartner().getId());
		if (!partnerId.equals(reply.getApplyerId()) && !partnerId.equals(reply.getSupplierId())) {
			throw new SecurityException();
		}
	}
}
