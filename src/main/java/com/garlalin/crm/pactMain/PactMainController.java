/*
 * Spring MVC controller for contract records, mapped under /pactMain, that renders FreeMarker
 * templates and returns Result objects for JSON posts. Create and edit first validate through
 * PactMainService, scoped to the current employee's partner. They then persist the record and call
 * saveUpdateRecord, which reads the saved contract back by id along with its partner shop,
 * customer and six child lists. It stores that snapshot as JSON through UpdateRecordService.
 * lookUpdateRecord later unpacks such a snapshot into the same model keys that look() builds, so
 * both render look.ftl. Because the snapshot re-reads stored data, it must run only after the
 * change it records has been saved.
 */
package com.garlalin.crm.pactMain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.client.PartnerShopService;
import com.garlalin.crm.entity.PactActivit;
import com.garlalin.crm.entity.PactBrand;
import com.garlalin.crm.entity.PactChannel;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.PactResourc;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.updaterecord.UpdateRecordService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerShop;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

	@Autowired 
	UpdateRecordService updateRecordService;

	/**
	 * Pre-fills the form with a contract period that covers the current calendar year. If the
	 * formatted year is Y, the start is Y-01-01 and the end is Y-12-31.
	 */
	@RequestMapping(value="/add.do", method=RequestMethod.GET)
    public String addGet(Model model, HttpServletRequest request) throws Exception {
		Employee e = getCurrentEmployee();
		model.addAttribute("pname", e);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String date = sdf.format(new Date());
		model.addAttribute("sDate",date+"-01-01");
		model.addAttribute("eDate",date+"-12-31");

        return "pactmain/add.ftl";
    }

    /**
     * The body is bound to pactmain, so the flag so comes from request parameters. A value of
     * exactly "save" stores state "1" and logs ADDANDSUBMIT, and any other value, including a
     * missing one, stores "0" and logs ADD.
     */
    @RequestMapping(value="/add.do", method=RequestMethod.POST)
    public @ResponseBody Result addPost(@Valid @RequestBody  PactMain pactmain, String so, BindingResult errors, Model model, HttpServletRequest request) {

    	Employee e = getCurrentEmployee();
		//合同编号校验
		pactmainservice.validataPactNo(pactmain.getPactNo(), e.getCurrentPartner().getId(), null);
		//合同期间校验
		pactmainservice.validataDate(pactmain.getStartDate(), pactmain.getEndDate(), pactmain.getApplyerId(), e.getCurrentPartner().getId(), null);
		//合同期间校验
		boolean flag = pactmain.getStartDate().before(pactmain.getEndDate());
		if(!flag) {
			throw new AppException("1103");
		}

		pactmain.fillInitData(e);
		if("save".equals(so)) {
			pactmain.setPactState("1");
		} else {
			pactmain.setPactState("0");
		}

		// saveUpdateRecord looks the contract up by pactmain.getId(), so the save must come first
		// and the id must be set by the time it returns.
		pactmainservice.save(pactmain);

		saveUpdateRecord(pactmain.getId(), "save".equals(so) ? "ADDANDSUBMIT" : "ADD", "");

		return this.getSuccessResult(null);
    }

    @RequestMapping(value="/edit.do", method=RequestMethod.POST)
    public @ResponseBody Result editPost(@Valid @RequestBody  PactMain pactmain, String so, BindingResult errors, Model model, HttpServletRequest request) {
    	Employee e = getCurrentEmployee();
		//合同编号校验
		pactmainservice.validataPactNo(pactmain.getPactNo(), e.getCurrentPartner().getId(), pactmain.getId());
		//合同期间校验
		pactmainservice.validataDate(pactmain.getStartDate(), pactmain.getEndDate(), pactmain.getApplyerId(), e.getCurrentPartner().getId(), pactmain.getId());
		//合同期间校验
		boolean flag = pactmain.getStartDate().before(pactmain.getEndDate());
		if(!flag) {
			throw new AppException("1103");
		}

		if("save".equals(so)) {
			pactmain.setPactState("1");
		} else {
			pactmain.setPactState("0");
		}

		pactmain.fillInitData(e);

    	pactmainservice.update(pactmain);

    	saveUpdateRecord(pactmain.getId(), "save".equals(so) ? "UPDATEANDSUBMIT" : "UPDATE", "");

		return this.getSuccessResult(null);
    }

    /**
     * Partial update of one section only. Unlike editPost, it runs no number or date checks and
     * leaves the state alone, and the audit remark names the section that was changed.
     */
    @RequestMapping(value="/editBo.do", method=RequestMethod.POST)
    public @ResponseBody Result editBo(@Valid @RequestBody  PactMain pactmain, Model model, HttpServletRequest request) {
    	pactmainservice.updatePactMbo(pactmain);
    	saveUpdateRecord(pactmain.getId(), "UPDATE", "仅修改合同目标");
		return this.getSuccessResult(null);
    }

    @RequestMapping(value="/editPactResourc.do", method=RequestMethod.POST)
    public @ResponseBody Result editPactResourc(@Valid @RequestBody  PactMain pactmain, Model model, HttpServletRequest request) {
    	pactmainservice.updatePactResourc(pactmain);
    	saveUpdateRecord(pactmain.getId(), "UPDATE", "仅修改合同投入资源");
		return this.getSuccessResult(null);
    }

    @RequestMapping(value="/editPactChannel.do", method=RequestMethod.POST)
    public @ResponseBody Result editPactChannel(@Valid @RequestBody  PactMain pactmain, Model model, HttpServletRequest request) {
    	pactmainservice.updatePactChannel(pactmain);
    	saveUpdateRecord(pactmain.getId(), "UPDATE", "仅修改渠道支持-预算费用管理");
		return this.getSuccessResult(null);
    }

    @RequestMapping(value="/editPactActivit.do", method=RequestMethod.POST)
    public @ResponseBody Result editPactActivit(@Valid @RequestBody  PactMain pactmain, Model model, HttpServletRequest request) {
    	pactmainservice.updatePactActivit(pactmain);
    	saveUpdateRecord(pactmain.getId(), "UPDATE", "仅修改合同活动计划管理");
		return this.getSuccessResult(null);
    }

    @RequestMapping(value="/editPactExpense.do", method=RequestMethod.POST)
    public @ResponseBody Result editPactExpense(@Valid @RequestBody  PactMain pactmain, Model model, HttpServletRequest request) {
    	pactmainservice.updatePactExpense(pactmain);
		saveUpdateRecord(pactmain.getId(), "UPDATE", "仅修改合同费用投入预算及分担比例管理");
		return this.getSuccessResult(null);
    }

	@RequestMapping(value = "/list.do", method = {RequestMethod.GET, RequestMethod.POST})
	public String list(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,PactMainCondition condition, Model model, HttpServletRequest request) {
		Employee e = getCurrentEmployee();
		condition.setFirstParty(e.getCurrentPartner().getId());
		condition.setUserId(e.getId());
		model.addAttribute("page", pactmainservice.getList(pageno, condition));
		model.addAttribute("condition", condition);

		return "pactmain/list.ftl";
	}

	@RequestMapping(value="/edit.do", method=RequestMethod.GET)
    public String editGet(String id, Model model, HttpServletRequest request) {
		// A missing or empty id renders the generic error template instead of looking anything up.
		if (id != null && !"".equals(id)) {
			Employee e = getCurrentEmployee();
			model.addAttribute("pname", e);

			PactMain pactmain = pactmainservice.get(id);

			List<PactResourc> pactResourcs = pactmainservice.getPactResourc(id);
			List<PactChannel> pactChannel = pactmainservice.getPactChannel(id);
			List<PactMbo> pactMbo = pactmainservice.getPactMbo(id);
			List<PactActivit> pactActivit = pactmainservice.getPactActivit(id);
			List<PactExpense> pactExpense = pactmainservice.getPactExpense(id);
			List<PactBrand> pactBrand = pactmainservice.getPactBrand(id);
			// The contract's applyerId serves both as the partner shop id and, together with the
			// current partner id, as the customer lookup key.
			PartnerShop partnerShop = partnerShopService.get(pactmain.getApplyerId());

			// The grid keys map as follows: 1 is targets, 2 resources, 3 channels, 4 activities, 5
			// expenses and 6 brands. Only 5 and 6 format dates as yyyy-MM-dd. The templates and
			// saveUpdateRecord rely on these same key names.
			model.addAttribute("RowGridData1", JSON.toJSONString(pactMbo));
			model.addAttribute("RowGridData2", JSON.toJSONString(pactResourcs));
			model.addAttribute("RowGridData3", JSON.toJSONString(pactChannel));
			model.addAttribute("RowGridData4", JSON.toJSONString(pactActivit));
			model.addAttribute("RowGridData5", JSON.toJSONStringWithDateFormat(pactExpense, "yyyy-MM-dd", new SerializerFeature[0]));
			model.addAttribute("RowGridData6", JSON.toJSONStringWithDateFormat(pactBrand, "yyyy-MM-dd", new SerializerFeature[0]));

			model.addAttribute("customer", clientService.getCustomerAlone(e.getCurrentPartner().getId(), pactmain.getApplyerId()));
			model.addAttribute("master", pactmain);
			model.addAttribute("partner", partnerShop);

			return "pactmain/edit.ftl";
		} else {
			return "common/error.ftl";
		}
    }

	@RequestMapping(value="/delete.do", method=RequestMethod.GET)
	public String deleteGet(String id, Model model, HttpServletRequest request) {
		pactmainservice.delete(id);
		return "redirect:/pactMain/list.do";
	}

	@RequestMapping(value = "/getPartner.do", method = RequestMethod.POST)
	public void getPartner(String id, HttpServletResponse response) throws Exception {
		Employee me = getCurrentEmployee();

		PartnerShop partnerShop = partnerShopService.get(id);
		Customer customer = clientService.getCustomerAlone(me.getCurrentPartner().getId(), id);

		JSONObject rootNode = new JSONObject();
		rootNode.put("countyCode", partnerShop.getCountyName());
		rootNode.put("cityCode", partnerShop.getCityName());
		rootNode.put("provinceCode", partnerShop.getProvinceName());
		rootNode.put("saleChannelTypeCode", partnerShop.getSaleChannelTypeName());
		rootNode.put("bigAreaName", customer.getBigAreaName());
		rootNode.put("areaName", customer.getAreaName());
		rootNode.put("bigAreaManagerName", customer.getBigAreaManagerName());
		rootNode.put("areaManagerName", customer.getAreaManagerName());
		rootNode.put("applyerCode", customer.getApplyerCode());
		rootNode.put("saleChannelTypeCode", customer.getPartnerChnlTypeName());
		rootNode.put("cityManagerName", customer.getCityManagerName());

		response.getWriter().write(rootNode.toString());
	}

	@RequestMapping(value="/submit.do", method={RequestMethod.GET, RequestMethod.POST})
	public @ResponseBody Result submit(String id, String status) {
		Employee e = getCurrentEmployee();

		//合同期间校验
		PactMain pactmain = pactmainservice.get(id);
		pactmainservice.validataDate(pactmain.getStartDate(), pactmain.getEndDate(), pactmain.getApplyerId(), e.getCurrentPartner().getId(), pactmain.getId());
		//合同期间校验
		boolean flag = pactmain.getStartDate().before(pactmain.getEndDate());
		if(!flag) {
			throw new AppException("1103");
		}

		pactmainservice.updateStatus(id, "1", e.getId());

		saveUpdateRecord(id, "SUBMIT", "");

		return this.getSuccessResult(null);
	}

	@RequestMapping(value="/del.do", method={RequestMethod.GET, RequestMethod.POST})
	public String del(String id, String status) {
		Employee e = getCurrentEmployee();

		pactmainservice.updateStatus(id, status, e.getId());

		saveUpdateRecord(id, "DISCARD", "");

		return "redirect:/pactMain/list.do";
	}

	@RequestMapping(value="/look.do", method=RequestMethod.GET)
	public String look(String id, Model model) {
		Employee e = getCurrentEmployee();

		PactMain pactmain = pactmainservice.get(id);
		PartnerShop partnerShop = partnerShopService.get(pactmain.getApplyerId());

		model.addAttribute("customer", clientService.getCustomerAlone(e.getCurrentPartner().getId(), pactmain.getApplyerId()));
		model.addAttribute("master", pactmain);
		model.addAttribute("partner", partnerShop);

		List<PactResourc> pactResourcs = pactmainservice.getPactResourc(id);
		List<PactChannel> pactChannel = pactmainservice.getPactChannel(id);
		List<PactMbo> pactMbo = pactmainservice.getPactMbo(id);
		List<PactActivit> pactActivit = pactmainservice.getPactActivit(id);
		List<PactExpense> pactExpense = pactmainservice.getPactExpense(id);
		List<PactBrand> pactBrand = pactmainservice.getPactBrand(id);

		model.addAttribute("RowGridData1", JSON.toJSONString(pactMbo));
		model.addAttribute("RowGridData2", JSON.toJSONString(pactResourcs));
		model.addAttribute("RowGridData3", JSON.toJSONString(pactChannel));
		model.addAttribute("RowGridData4", JSON.toJSONString(pactActivit));
		model.addAttribute("RowGridData5", JSON.toJSONStringWithDateFormat(pactExpense, "yyyy-MM-dd", new SerializerFeature[0]));
		model.addAttribute("RowGridData6", JSON.toJSONStringWithDateFormat(pactBrand, "yyyy-MM-dd", new SerializerFeature[0]));

		return "pactmain/look.ftl";
	}

	/**
	 * Captures the full current state of a contract as an audit entry. Customer, master, partner
	 * and each grid list are first turned into separate JSON strings. The whole map is then
	 * serialized once more, so operationData holds JSON whose values are themselves JSON text, for
	 * example {"master":"{\"id\":...}"}.
	 */
	public void saveUpdateRecord(String id, String type, String remark) {
		Employee e = getCurrentEmployee();

		PactMain pactmain = pactmainservice.get(id);
		Map<String, String> map = new HashMap<String, String>();
		PartnerShop partnerShop = partnerShopService.get(pactmain.getApplyerId());
		Customer customer = clientService.getCustomerAlone(e.getCurrentPartner().getId(), pactmain.getApplyerId());

		map.put("customer", JSON.toJSONString(customer));
		map.put("master", JSON.toJSONString(pactmain));
		map.put("partner", JSON.toJSONString(partnerShop));

		List<PactResourc> pactResourcs = pactmainservice.getPactResourc(id);
		List<PactChannel> pactChannel = pactmainservice.getPactChannel(id);
		List<PactMbo> pactMbo = pactmainservice.getPactMbo(id);
		List<PactActivit> pactActivit = pactmainservice.getPactActivit(id);
		List<PactExpense> pactExpense = pactmainservice.getPactExpense(id);
		List<PactBrand> pactBrand = pactmainservice.getPactBrand(id);

		map.put("RowGridData1", JSON.toJSONString(pactMbo));
		map.put("RowGridData2", JSON.toJSONString(pactResourcs));
		map.put("RowGridData3", JSON.toJSONString(pactChannel));
		map.put("RowGridData4", JSON.toJSONString(pactActivit));
		map.put("RowGridData5", JSON.toJSONStringWithDateFormat(pactExpense, "yyyy-MM-dd", new SerializerFeature[0]));
		map.put("RowGridData6", JSON.toJSONStringWithDateFormat(pactBrand, "yyyy-MM-dd", new SerializerFeature[0]));

		UpdateRecord updateRecord = new UpdateRecord();
		updateRecord.fillInitData(e);
		// The code "pactMain" is the key that updateRecordList later filters on, so the two
		// literals must match.
		updateRecord.setOperationCode("pactMain");
		updateRecord.setDataMainId(id);
		updateRecord.setOperationType(type);
		updateRecord.setRemark(remark);
		updateRecord.setOperationData(JSON.toJSONString(map));

		updateRecordService.save(updateRecord);
	}

	@RequestMapping(value="/updateRecordList.do", method=RequestMethod.GET)
	public String updateRecordList(String id, Model model) {
		// Passes the current employee to the lookup along with the "pactMain" code and the
		// contract id.
		List<UpdateRecord> updateRecords = updateRecordService.getByCodeAndId("pactMain", id, this.getCurrentEmployee());
		model.addAttribute("updateRecords", updateRecords);
		return "pactmain/updateRecordList.ftl";
	}

	@RequestMapping(value="/lookUpdateRecord.do", method=RequestMethod.GET)
	public String lookUpdateRecord(String id, Model model) {
		UpdateRecord ur = updateRecordService.get(id);
		String jsonData = ur.getOperationData();
		// Each map value is still the JSON text that saveUpdateRecord stored. The three objects
		// are parsed back into their types.
		Map<String, String> map = JSON.parseObject(jsonData, Map.class);

		Customer customer = JSON.parseObject(map.get("customer"), Customer.class);
		PactMain pactmain = JSON.parseObject(map.get("master"), PactMain.class);
		PartnerShop partnerShop = JSON.parseObject(map.get("partner"), PartnerShop.class);

		model.addAttribute("customer", customer);
		model.addAttribute("master", pactmain);
		model.addAttribute("partner", partnerShop);

		// The grid entries are passed through as raw JSON strings, which matches what look() puts
		// in the model, so look.ftl renders a snapshot just as it renders live data.
		model.addAttribute("RowGridData1", map.get("RowGridData1"));
		model.addAttribute("RowGridData2", map.get("RowGridData2"));
		model.addAttribute("RowGridData3", map.get("RowGridData3"));
		model.addAttribute("RowGridData4", map.get("RowGridData4"));
		model.addAttribute("RowGridData5", map.get("RowGridData5"));
		model.addAttribute("RowGridData6", map.get("RowGridData6"));

		return "pactmain/look.ftl";
	}

	@RequestMapping(value="/editPactBrand.do", method=RequestMethod.POST)
	public @ResponseBody Result editPactBrand(@Valid @RequestBody PactMain pactmain, Model model, HttpServletRequest request) {
		pactmainservice.updatePactBrand(pactmain);
		saveUpdateRecord(pactmain.getId(), "UPDATE", "仅修改多品牌合同扣率");
		return this.getSuccessResult(null);
	}
}
