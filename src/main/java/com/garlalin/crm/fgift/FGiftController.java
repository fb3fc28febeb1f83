/*
 * Spring MVC controller under /fgift for gift balances. It serves a paged balance list, balance
 * creation, viewing and editing, a change list, adding change records, and an Excel export of
 * balances. Handlers take the logged-in employee from BaseController, fill condition or entity
 * fields from it, and delegate queries and storage to FGiftService. Creating a balance first looks
 * up the contract for the applicant, with the current partner as supplier. That contract's scale
 * type decides whether the entered initial value is a count or an amount. The export writes an
 * .xls file under the configured upload path and then streams that file to the response through
 * ExcelUtil.
 */
package com.garlalin.crm.fgift;

import com.garlalin.common.config.ConfigFactory;
import com.garlalin.crm.aplfine.AplfineCondition;
import com.garlalin.crm.base.BaseController;
import com.garlalin.crm.base.Result;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.employee.PersonnelService;
import com.garlalin.crm.entity.FreeBalance;
import com.garlalin.crm.entity.GiftHis;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.pactMain.PactMainService;
import com.garlalin.crm.product.ProductService;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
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
    
    

    // 赠金
    // 赠金余额
    @RequestMapping(value = "/remainderlist.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String remainder(@RequestParam(value = "pageno", required = false, defaultValue = "1") int pageno, Model model,FGiftCondition con)
    {
    	// The current employee replaces anything bound from the request before the condition
    	// reaches the service query.
    	con.setEm(getCurrentEmployee());
        model.addAttribute("page", fGiftService.getgiftremainder(con,pageno));
        model.addAttribute("con", con);
        
        // The use-type options are built as HTML here so the chosen value stays selected: '1'
        // marks option 1, '2' marks option 2, and null or anything else marks option 0.
        if(con.getUseType() != null && "1".equals(con.getUseType())){
        	String useType = "<option value='0'>不控制</option><option value='1' selected='selected'>小于等于零</option><option value='2'>大于零</option>";
        	model.addAttribute("useType", useType);
        }else if(con.getUseType() != null && "2".equals(con.getUseType())){
        	String useType = "<option value='0'>不控制</option><option value='1'>小于等于零</option><option value='2' selected='selected'>大于零</option>";
        	model.addAttribute("useType", useType);
        }else{
        	String useType = "<option value='0' selected='selected'>不控制</option><option value='1'>小于等于零</option><option value='2'>大于零</option>";
        	model.addAttribute("useType", useType);
        }
        
        return "fgift/remainderlist.ftl";
    }
    
    @RequestMapping("/getContract.do")
    @ResponseBody
    public Result getContract(String applyerId) {
        //获取当前登录用户的分销商编码和当前时间
        String supplierId = getCurrentEmployee().getCurrentPartner().getId();
        // The contract lookup uses the given applicant, the current partner and the present time;
        // whatever it returns, including null, becomes the success payload.
        Date dt = DateUtils.now();
        return getSuccessResult(pactMainService.getPactMain(applyerId, supplierId, dt));
    }

    // 赠金余额维护
    @RequestMapping(value = "/remainderadd.do", method = RequestMethod.GET)
    public String remainderadd() {
        return "fgift/remainderadd.ftl";
    }

    @RequestMapping(value = "/remainderadd.do", method = RequestMethod.POST)
    @ResponseBody
    public String remainderaddsbm(FreeBalance giftBalance) {
        //获取当前登录用户的分销商编码和当前时间
        String supplierId = getCurrentEmployee().getCurrentPartner().getId();
        String applyerId = giftBalance.getApplyerId();
        Date dt = DateUtils.now();
        PactMain contract=pactMainService.getPactMain(applyerId, supplierId, dt);
        // Without a matching contract nothing is saved, and the plain string false is the response
        // body.
        if(contract==null) return "false";
        giftBalance.setSupplierId(supplierId);
        //获取合同中的管理级别
        giftBalance.setGiftType(contract.getFreeScaleType());
        giftBalance.fillInitData(getCurrentEmployee());
        //根据管理级别设置 期初数量和期初金额
        if(contract.getFreeScaleType().equals(Constant.SCALETYPE_QUANTITY)){
			giftBalance.setInitCount(giftBalance.getInit());
			giftBalance.setInitAmount(giftBalance.getInit()*Constant.FREE_RATE);
		}else{
			giftBalance.setInitAmount(giftBalance.getInit());
		}
        // The string returned by the service is passed straight back as the response body; an
        // exception is printed and reported as false.
        try {
            return fGiftService.saveGiftRemainder(giftBalance);
        } catch (Exception e) {
            e.printStackTrace();
            return "false";
        }
    }

    // 赠金余额查看
    @RequestMapping(value = "/remainderview.do", method = RequestMethod.GET)
    public String remainderview(
    		@RequestParam(value = "id", required = false) String id, Model model) {
        // id is optional; without it the service is called with null and the template renders
        // whatever comes back.
        model.addAttribute("entity", fGiftService.getGiftRemainder(id));
        return "fgift/remainderview.ftl";
    }

    // 赠金余额编辑
    @RequestMapping(value = "/remainderedit.do", method = RequestMethod.GET)
    public String remainderedit(FGiftCondition con, Model model) {
        // Only the condition's id is used, to load the balance shown in the edit form.
        model.addAttribute("entity", fGiftService.getGiftRemainder(con.getId()));
        return "fgift/remainderedit.ftl";
    }

    @RequestMapping(value = "/remainderedit.do", method = RequestMethod.POST)
    @ResponseBody
    public String remaindereditsbm(FreeBalance giftBalance, Model model) {
        try {
            // The response body is the string true on success, or false on any exception, which is
            // printed and not rethrown.
            fGiftService.updateGiftRemainder(giftBalance);
            return "true";
        } catch (Exception e) {
            e.printStackTrace();
            return "false";
        }
    }

    // 变动表
    @RequestMapping(value = "/seriallist.do", method = { RequestMethod.GET, RequestMethod.POST })
    public String seriallist(AplfineCondition condition, Model model) {
        // The change list takes an AplfineCondition, and the whole query result goes to the model
        // as list together with the condition.
        model.addAttribute("list", fGiftService.getserialList(condition));
        model.addAttribute("con", condition);
        return "fgift/seriallist.ftl";
    }

    @RequestMapping(value = "/serialAdd.do", method = RequestMethod.GET)
    public String serialAdd(@RequestParam(value = "balanceId", required = false, defaultValue = "") String balanceId, Model model) {
        // An empty or missing balanceId returns null instead of a view name and skips the balance
        // lookup.
        if (StringUtils.isEmpty(balanceId)) return null;
        FreeBalance balance = fGiftService.getGiftRemainder(balanceId);
        model.addAttribute("balance", balance);
        return "fgift/serialAdd.ftl";
    }

    @RequestMapping(value = "/serialAdd.do", method = RequestMethod.POST)
    @ResponseBody
    public Result serialAdd_do(GiftHis giftHis) {
        // Type and state are fixed on the server whatever the form sent.
        giftHis.setType("fgift");
        //说明：实际为新增值
        giftHis.setState(3);
        giftHis.fillInitData(getCurrentEmployee());
        // Besides fillInitData, the last-updater id and time are set explicitly to the current
        // employee and the present time.
        giftHis.setLastupdatorId(getCurrentEmployee().getId());
        giftHis.setLastupdateDt(DateUtils.now());
        fGiftService.addGiftHis(giftHis);
        return getSuccessResult(null);
    }

    // 大区赠金维护
    @RequestMapping(value = "/addrebatearea.do", method = RequestMethod.GET)
    public String addRebateArea(Model model) {
        return "fgift/addrebatearea.ftl";
    }
    
    @RequestMapping(value = "/remainderListExcel.do", method = { RequestMethod.GET, RequestMethod.POST })
    public void remainderListExcel(@ModelAttribute("condition") FGiftCondition con,HttpServletResponse response) {
    	con.setEm(getCurrentEmployee());
        // As on the list page, the employee is set before fetching; rows come back as Object
        // arrays whose positions excel reads directly.
        List<Object[]> objs =  fGiftService.findgiftremainders(con);

		// The directory path is the configured upload_base_path joined with remainderListExcel
		// with no separator added, so the configured value must end with one. The directory and
		// its parents are created on first use.
		File dir = new File(ConfigFactory.get().get("upload_base_path") + "remainderListExcel");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		// The file name is the partner number, a dash, and today's date as yyyyMMdd. A second
		// export by the same partner on the same day reuses the name, and FileOutputStream
		// overwrites the earlier file.
		excel(objs, dir.getPath(), getCurrentEmployee().getCurrentPartner().getNo()
							+ "-" + DateUtils.getCurrentDate("yyyyMMdd") + ".xls",response);
    }
    
    /**
     * Writes a header row of 22 titles, then one row per record with every cell set as a string.
     * It saves the workbook to path + backslash + name and passes that file to ExcelUtil.download.
     */
    private void excel(List<Object[]> objs,String path, String name,HttpServletResponse response) {
		HSSFWorkbook wb = new HSSFWorkbook();
		// The sheet uses the file name as its title.
		HSSFSheet sheet = wb.createSheet(name);
		Row row = sheet.createRow(0);
		
		String[] names = {"大区","区域","经销商名称","助记码","EAS客户编码","余额类型",
						"期初数量","累计数量","已用数量","可用数量",
						"期初金额","累计金额","已用金额","可用金额",
						"订单编号","订单增加数量","订单使用数量","订单增加金额","订单使用金额","使用日期",
						"备注","使用状态"};
		
		for (int i = 0; i < names.length; i++) {
			row.createCell(i).setCellValue(names[i]);
		}
		
		// Data rows start at index 1 because row 0 holds the headers.
		for (int i = 0; i < objs.size(); i++) {
			row = sheet.createRow(i + 1);
			Object[] obj = objs.get(i);
			
			// obj[20] and obj[21] go through Cache.getRegionsName and fill the first two columns.
			// obj[0] to obj[19] follow in order, with obj[3] translated through the
			// TCBJ_CHECK_TYPE list of values. A row with fewer than 22 entries throws
			// ArrayIndexOutOfBoundsException here.
			String dq = Cache.getRegionsName(objToString(obj[20]));
			String qy = Cache.getRegionsName(objToString(obj[21]));
			
			String[] vals = {dq,qy,
					objToString(obj[0]),objToString(obj[1]),objToString(obj[2]),Cache.getItemName("TCBJ_CHECK_TYPE",objToString(obj[3])),
					objToString(obj[4]),objToString(obj[5]),objToString(obj[6]),objToString(obj[7]),
					objToString(obj[8]),objToString(obj[9]),objToString(obj[10]),objToString(obj[11]),
					objToString(obj[12]),objToString(obj[13]),objToString(obj[14]),objToString(obj[15]),
					objToString(obj[16]),objToString(obj[17]),objToString(obj[18]),objToString(obj[19]),
					};
			for (int j = 0; j < vals.length; j++) {
				row.createCell(j).setCellValue(vals[j]);
			}
		}
		
		try {
			// The workbook is written and the stream closed before the saved file is downloaded. A
			// failure in either step is only printed, and the response is left as it stands.
			FileOutputStream fout = new FileOutputStream(path + "\\" + name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path + "\\" + name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null, and anything else Beans.isNotEmpty treats as empty, becomes an empty string; other
	 * values use toString.
	 */
	private String objToString(Object o){
		if(Beans.isNotEmpty(o))
			return o.toString();
		return "";
		
	}
}
