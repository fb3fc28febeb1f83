/*
 * Serves the web pages and JSON endpoints for framework agreement records (PactMain) and their
 * five child lists, handing storage and checks to PactMainService. Each handler first takes the
 * current employee from BaseController, and that employee's current partner id scopes validation,
 * listing and customer lookups. The create and edit posts run the service's pact-number and date
 * checks, require the start date to fall strictly before the end date, set the state from the so
 * parameter and then save. The child-list posts pass the whole PactMain to a matching service
 * update. The edit and view pages load the record, its partner shop, its customer and the child
 * lists as JSON strings for grid widgets, while submit and del change the status through
 * updateStatus.
 */
package com.garlalin.crm.pactMain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.entity.PactActivit;
import com.garlalin.crm.entity.PactChannel;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.PactResourc;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerShop;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.json.JSONObject;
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
@RequestMapping("/pactMain")
public class PactMainController extends BaseController {
	@Autowired
	PactMainService pactmainservice;

	@Autowired
	ClientService clientService;
	
	@Autowired
	PartnerShopService partnerShopService;
	
	/**
	 * Prefills the form with the employee and with default validity bounds built as strings from
	 * the four-digit current year, so in year Y they read Y-01-01 and Y-12-31.
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.GET)
	public String addGet(Model model, HttpServletRequest request) throws Exception {
		Employee e = getCurrentEmployee();
		model.addAttribute("pname", e);
		SimpleDateFormat sdf =   new SimpleDateFormat( "yyyy" );
		String date = sdf.format(new Date());
		model.addAttribute("sDate", date+"-01-01");
		model.addAttribute("eDate", date+"-12-31");
		return "pactMain/add.ftl";
	}

	/**
	 * so is a request parameter, not part of the JSON body. The value "save" stores state 1, and
	 * any other value, including none, stores 0. The current partner id scopes both checks, and
	 * null is passed as the record id on create.
	 */
	@RequestMapping(value = "/add.do", method = RequestMethod.POST)
	@ResponseBody
	public Result addPost(@Valid @RequestBody PactMain pactmain, String so, BindingResult errors, Model model, HttpServletRequest request) {
		Employee e = getCurrentEmployee();
		pactmainservice.validataPactNo(pactmain.getPactNo(), e.getCurrentPartner().getId(), null);
		pactmainservice.validataDate(pactmain.getStartDate(), pactmain.getEndDate(), pactmain.getApplyerId(), e.getCurrentPartner().getId(), null);
		// before is strict, so an end date equal to the start date also fails with code 1103. This
		// test runs after the service date check, so any error from that check is thrown first.
		boolean flag = pactmain.getStartDate().before(pactmain.getEndDate());// 判断是否结束日期大于开始日期
		if (!flag) {
			throw new AppException("1103");
		}
		// Stamps the record from the employee before the state is set, so the state chosen below
		// is the one that gets saved.
		pactmain.fillInitData(e);
		if ("save".equals(so)) {
			pactmain.setPactState("1");
		} else {
			pactmain.setPactState("0");
		}
		pactmainservice.save(pactmain);
		return getSuccessResult(null);
	}
	@RequestMapping(value = "/edit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPost(@Valid @RequestBody PactMain pactmain, String so, BindingResult errors, Model model, HttpServletRequest request) {
		Employee e = getCurrentEmployee();
		// Unlike create, this passes the record's own id to both checks.
		pactmainservice.validataPactNo(pactmain.getPactNo(), e.getCurrentPartner().getId(), pactmain.getId());
		pactmainservice.validataDate(pactmain.getStartDate(), pactmain.getEndDate(), pactmain.getApplyerId(), e.getCurrentPartner().getId(), pactmain.getId());
		boolean flag = pactmain.getStartDate().before(pactmain.getEndDate());// 判断是否结束日期大于开始日期
		if (!flag) {
			throw new AppException("1103");
		}
		if ("save".equals(so)) {
			pactmain.setPactState("1");
		} else {
			pactmain.setPactState("0");
		}
		pactmain.fillInitData(e);
		pactmainservice.update(pactmain);
		return getSuccessResult(null);
	}
	/**
	 * The five child-list endpoints pass the posted PactMain straight to the service. Unlike
	 * create and edit, they read no employee and run no number, date or state checks.
	 */
	@RequestMapping(value = "/editBo.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editBo(@Valid @RequestBody PactMain pactmain, Model model, HttpServletRequest request) {
		pactmainservice.updatePactMbo(pactmain);
		return getSuccessResult(null);
	}
	@RequestMapping(value = "/editPactResourc.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPactResourc(@Valid @RequestBody PactMain pactmain, Model model, HttpServletRequest request) {
		pactmainservice.updatePactResourc(pactmain);
		return getSuccessResult(null);
	}
	
	@RequestMapping(value = "/editPactChannel.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPactChannel(@Valid @RequestBody PactMain pactmain, Model model, HttpServletRequest request) {
		pactmainservice.updatePactChannel(pactmain);
		return getSuccessResult(null);
	}
	@RequestMapping(value = "/editPactActivit.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPactActivit(@Valid @RequestBody PactMain pactmain, Model model, HttpServletRequest request) {
		pactmainservice.updatePactActivit(pactmain);
		return getSuccessResult(null);
	}
	@RequestMapping(value = "/editPactExpense.do", method = RequestMethod.POST)
	@ResponseBody
	public Result editPactExpense(@Valid @RequestBody PactMain pactmain, Model model, HttpServletRequest request) {
		pactmainservice.updatePactExpense(pactmain);
		return getSuccessResult(null);
	}
	/**
	 * firstParty and userId are overwritten from the current employee, so request values for them
	 * have no effect, and pageno defaults to 1. The condition goes back into the model so the page
	 * can show the filters used.
	 */
	@RequestMapping(value = "/list.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, PactMainCondition condition, Model model, HttpServletRequest request) {
		Employee e = getCurrentEmployee();
		condition.setFirstParty(e.getCurrentPartner().getId());
		condition.setUserId(e.getId());
		model.addAttribute("page", pactmainservice.getList(pageno, condition));
		model.addAttribute("condition", condition);
		return "pactMain/list.ftl";
	}

	@RequestMapping(value = "/edit.do", method = RequestMethod.GET)
	public String editGet(String id, Model model, HttpServletRequest request) {
		// A null or empty id renders the shared error view without loading anything.
		if (id != null && !"".equals(id)) {
			Employee e = getCurrentEmployee();
			model.addAttribute("pname", e);
			PactMain pactmain = pactmainservice.get(id);
			List<PactResourc> pactResourcs = pactmainservice.getPactResourc(id);
			List<PactChannel> pactChannel  = pactmainservice.getPactChannel(id);
			List<PactMbo> pactMbo = pactmainservice.getPactMbo(id);
			List<PactActivit> pactActivit = pactmainservice.getPactActivit(id);
			List<PactExpense> pactExpense = pactmainservice.getPactExpense(id);
			PartnerShop partnerShop = partnerShopService.get(pactmain.getApplyerId());
			// RowGridData1 to 5 hold PactMbo, PactResourc, PactChannel, PactActivit and
			// PactExpense in that order, the same mapping look uses, and the templates read them
			// by these names. Only the expense list is written with the yyyy-MM-dd date format;
			// the others use fastjson's default settings.
			model.addAttribute("RowGridData1", JSON.toJSONString(pactMbo));
			model.addAttribute("RowGridData2", JSON.toJSONString(pactResourcs));
			model.addAttribute("RowGridData3", JSON.toJSONString(pactChannel));
			model.addAttribute("RowGridData4", JSON.toJSONString(pactActivit));
			model.addAttribute("RowGridData5", JSON.toJSONStringWithDateFormat(pactExpense, "yyyy-MM-dd", new SerializerFeature[0]));
			model.addAttribute("customer",clientService.getCustomerAlone(e.getCurrentPartner().getId(), pactmain.getApplyerId()));
			model.addAttribute("master", pactmain);
			model.addAttribute("partner", partnerShop);
			
			return "pactMain/edit.ftl";
		} else {
			return "common/error.ftl";
		}
	}
	
	/**
	 * Deletes on a plain GET and then redirects back to the list.
	 */
	@RequestMapping(value = "/delete.do", method = RequestMethod.GET)
	public String deleteGet(String id, Model model, HttpServletRequest request) {
		pactmainservice.delete(id);
		return "redirect:/pactMain/list.do";
	}
	/**
	 * 输出商户及其客户信息的JSON
	 */
	@RequestMapping(value="/getPartner.do",method=RequestMethod.POST)
	public void getPartner(String id,HttpServletResponse response) throws Exception{
		// Writes JSON text straight to the response writer instead of returning a view or Result.
		// A null from either lookup would throw NullPointerException before anything is written.
		Employee me=getCurrentEmployee();
		PartnerShop partnerShop = partnerShopService.get(id);
		Customer customer = clientService.getCustomerAlone(me.getCurrentPartner().getId(),id);
		JSONObject rootNode = new JSONObject();
		rootNode.put("countyCode",partnerShop.getCountyName());
		rootNode.put("cityCode",partnerShop.getCityName());
		rootNode.put("provinceCode",partnerShop.getProvinceName());
		rootNode.put("saleChannelTypeCode",partnerShop.getSaleChannelTypeName());
		rootNode.put("bigAreaName",customer.getBigAreaName());
		rootNode.put("areaName",customer.getAreaName());
		rootNode.put("bigAreaManagerName",customer.getBigAreaManagerName());
		rootNode.put("areaManagerName",customer.getAreaManagerName());
		rootNode.put("applyerCode",customer.getApplyerCode());
		// This second put under saleChannelTypeCode replaces the partner shop value set above, so
		// the client receives the customer's channel type name.
		rootNode.put("saleChannelTypeCode",customer.getPartnerChnlTypeName());
		rootNode.put("cityManagerName",customer.getCityManagerName());
		response.getWriter().write(rootNode.toString());
	}
	@RequestMapping(value = "/submit.do", method = { RequestMethod.GET, RequestMethod.POST })
	@ResponseBody
	public Result submit(String id, String status) {
		Employee e = getCurrentEmployee();
		// Validates the stored record rather than request data, then always writes status 1; the
		// status parameter is not read.
		PactMain pactmain = pactmainservice.get(id);
		pactmainservice.validataDate(pactmain.getStartDate(), pactmain.getEndDate(), pactmain.getApplyerId(), e.getCurrentPartner().getId(), pactmain.getId());
		boolean flag = pactmain.getStartDate().before(pactmain.getEndDate());// 判断是否结束日期大于开始日期
		if (!flag) {
			throw new AppException("1103");
		}
		pactmainservice.updateStatus(id, "1", e.getId());
		return getSuccessResult(null);
	}

	@RequestMapping(value = "/del.do", method = { RequestMethod.GET, RequestMethod.POST })
	public String del(String id, String status) {
		Employee dcUser = getCurrentEmployee();
		// Unlike submit, this writes whatever status the request sends, with no date checks.
		pactmainservice.updateStatus(id, status, dcUser.getId());
		return "redirect:/pactMain/list.do";
	}
	//查看框架协议
	@RequestMapping(value = "/look.do", method = { RequestMethod.GET })
	public String look(String id, Model model) {
		Employee e = getCurrentEmployee();
		// Builds the same model as editGet, but passes id to the service without the null or empty
		// check.
		PactMain pactmain = pactmainservice.get(id);
		PartnerShop partnerShop = partnerShopService.get(pactmain.getApplyerId());
		model.addAttribute("customer",clientService.getCustomerAlone(e.getCurrentPartner().getId(), pactmain.getApplyerId()));
		model.addAttribute("master", pactmain);
		model.addAttribute("partner", partnerShop);
		List<PactResourc> pactResourcs = pactmainservice.getPactResourc(id);
		List<PactChannel> pactChannel  = pactmainservice.getPactChannel(id);
		List<PactMbo> pactMbo = pactmainservice.getPactMbo(id);
		List<PactActivit> pactActivit = pactmainservice.getPactActivit(id);
		List<PactExpense> pactExpense = pactmainservice.getPactExpense(id);
		model.addAttribute("RowGridData1", JSON.toJSONString(pactMbo));
		model.addAttribute("RowGridData2", JSON.toJSONString(pactResourcs));
		model.addAttribute("RowGridData3", JSON.toJSONString(pactChannel));
		model.addAttribute("RowGridData4", JSON.toJSONString(pactActivit));
		model.addAttribute("RowGridData5", JSON.toJSONStringWithDateFormat(pactExpense, "yyyy-MM-dd", new SerializerFeature[0]));
		return "pactMain/look.ftl";
	}
	
}
