/*
 * Serves the /fgift pages for free-gift balances and their history entries: listing, adding,
 * viewing and editing FreeBalance records, plus listing and adding GiftHis entries. Wherever a
 * supplier is needed it comes from the logged-in employee's current partner. Adding a balance
 * first fetches the contract between that supplier and the applyer that is effective now, and the
 * contract decides how the entered figure is stored. Queries and writes are delegated to
 * FGiftService and PactMainService.
 */
package com.garlalin.crm.fgift;

import com.garlalin.crm.aplfine.AplfineCondition;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.FreeBalance;
import com.garlalin.crm.entity.GiftHis;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/fgift")
public class FGiftController extends BaseController {
	@Autowired
	FGiftService fGiftService;
	@Autowired
	ProductService productService;
	@Autowired
	ClientService clientService;
	@Autowired
	PersonnelService personnelservice;
	@Autowired
	protected PactMainService pactMainService;


	@RequestMapping(value = "/remainderlist.do", method = {RequestMethod.GET,RequestMethod.POST})
	public String remainder(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno,Model model,FGiftCondition con){
		// The condition carries the logged-in employee into the paged query, and pageno defaults
		// to 1 when absent.
		con.setEm(getCurrentEmployee());

		model.addAttribute("page", fGiftService.getgiftremainder(con,pageno));
		model.addAttribute("con", con);
		return "fgift/remainderlist.ftl";

	}


	@RequestMapping("/getContract.do")
	@ResponseBody
	public Result getContract(String applyerId){
		// This is the same contract lookup as the POST add handler, keyed by applyer, the current
		// partner as supplier, and the current time.
		String supplierId=getCurrentEmployee().getCurrentPartner().getId();
		Date dt=DateUtils.now();
		return getSuccessResult(pactMainService.getPactMain(applyerId, supplierId, dt));
	}

	@RequestMapping(value = "/remainderadd.do", method = RequestMethod.GET)
	public String remainderadd(){
		return "fgift/remainderadd.ftl";
	}
	@RequestMapping(value = "/remainderadd.do", method = RequestMethod.POST)
	@ResponseBody
	public String remainderaddsbm(FreeBalance giftBalance){
		String supplierId=getCurrentEmployee().getCurrentPartner().getId();
		String applyerId=giftBalance.getApplyerId();
		Date dt=DateUtils.now();
		PactMain contract=pactMainService.getPactMain(applyerId, supplierId, dt);
		// Without a contract effective now there is no scale type to apply, so the request answers
		// the plain string false and nothing is saved.
		if(contract==null){
			return "false";
		}
		giftBalance.setSupplierId(supplierId);
		giftBalance.setGiftType(contract.getFreeScaleType());
		giftBalance.fillInitData(getCurrentEmployee());
		// Quantity contracts keep the entered figure as a count and derive the amount through
		// FREE_RATE, so init 10 gives count 10 and amount 10 times FREE_RATE. Any other scale type
		// stores the figure only as an amount, and the count is not set here.
		if(contract.getFreeScaleType().equals(Constant.SCALETYPE_QUANTITY)){
			giftBalance.setInitCount(giftBalance.getInit());
			giftBalance.setInitAmount(giftBalance.getInit()*Constant.FREE_RATE);
		}else{
			giftBalance.setInitAmount(giftBalance.getInit());
		}
		
		//最终调用方法存数据
		try {
			// The service's string result is returned as is. Any exception is printed, and the
			// response then falls back to false.
			return fGiftService.saveGiftRemainder(giftBalance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "false";
	}
	
	@RequestMapping(value = "/remainderview.do", method = RequestMethod.GET)
	public String remainderview(FGiftCondition con,Model model){
		
		model.addAttribute("entity", fGiftService.getGiftRemainder(con.getId()));
		return "fgift/remainderview.ftl";
		
	}
	
	@RequestMapping(value = "/remainderedit.do", method = RequestMethod.GET)
	public String remainderedit(FGiftCondition con,Model model){
		
		model.addAttribute("entity", fGiftService.getGiftRemainder(con.getId()));
		return "fgift/remainderedit.ftl";
	}
	
	@RequestMapping(value = "/remainderedit.do", method = RequestMethod.POST)
	@ResponseBody
	public String remaindereditsbm(FreeBalance giftBalance,Model model) {
		
		try {
			// Updates with the fields bound from the request. No supplier or contract lookup is
			// made on this path.
			fGiftService.updateGiftRemainder(giftBalance);
			return "true";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "false";
	}
	

	@RequestMapping(value = "/seriallist.do", method = {RequestMethod.GET,RequestMethod.POST})
	public String seriallist(AplfineCondition condition,Model model) {
		
		model.addAttribute("list", fGiftService.getserialList(condition));
		model.addAttribute("con", condition);
		return "fgift/seriallist.ftl";
	}
	@RequestMapping(value = "/serialAdd.do", method = RequestMethod.GET)
	public String serialAdd(@RequestParam(value = "balanceId", required = false, defaultValue = "") String balanceId, Model model) {
		// An absent or empty balanceId returns null instead of a view name and skips the balance
		// lookup.
		if(StringUtils.isEmpty(balanceId))
			return null;
		FreeBalance balance = fGiftService.getGiftRemainder(balanceId);
		model.addAttribute("balance", balance);
		return "fgift/serialAdd.ftl";
	}
	@RequestMapping(value = "/serialAdd.do", method = RequestMethod.POST)
	@ResponseBody
	public Result serialAdd_do(GiftHis giftHis) {
		// The fixed type and state mark the history entry. Creator data comes from fillInitData,
		// and then the last-updater id and time are set to the current employee and now.
		giftHis.setType("fgift");
		giftHis.setState(3);
		giftHis.fillInitData(getCurrentEmployee());
		giftHis.setLastupdatorId(getCurrentEmployee().getId());
		giftHis.setLastupdateDt(DateUtils.now());
		fGiftService.addGiftHis(giftHis);
		// Success is reported with no data, and exceptions from addGiftHis are not caught here.
		return getSuccessResult(null);
	}
	@RequestMapping(value = "/addrebatearea.do", method = RequestMethod.GET)
	public String addRebateArea(Model model) {
		
		return "fgift/addrebatearea.ftl";
	}
}
