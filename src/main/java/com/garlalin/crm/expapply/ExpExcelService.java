/*
 * Imports expense applications and expense write-offs from Excel sheets, checks every row against
 * reference data, saves the accepted rows, and exports records back to Excel. A read method turns
 * the sheet into row maps and passes them to a validator. The validator fills the caller's list
 * with rows that produced no message and returns one message per problem found. The caller then
 * passes the accepted list to the matching save method and to the update-record method. The
 * services are injected and no state is kept between calls; lookup tables are rebuilt on each
 * validation from Cache and the partner of the given employee.
 */
package com.garlalin.crm.expapply;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.channelType.ChannelTypeService;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.employee.EmployeeService;
import com.garlalin.crm.entity.ChannelType;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.ExpBalanceApply;
import com.garlalin.crm.entity.ExpBase;
import com.garlalin.crm.entity.ParameterItem;
import com.garlalin.crm.entity.Region;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.crm.region.RegionService;
import com.garlalin.crm.shop.ShopExcelVaildateService;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.ExcelUtil;
import com.garlalin.util.Excels;
import com.garlalin.util.Jsons;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("expExcelService")
public class ExpExcelService {
	
	@Autowired
	BaseDao baseDao;
	
	/**
	 * Used to fetch existing applications by number, to adjust occupied and used budget amounts,
	 * and to write balance history records.
	 */
	@Autowired
	ExpService expService;
	@Autowired
	ChannelTypeService channelTypeService;
	@Autowired
	RegionService regionService;
	@Autowired
	EmployeeService employeeService;
	@Autowired
	ClientService clientService;
	@Autowired
	OrderNoService orderNoService;
	@Autowired
	Cache cache;
	
	private final Logger Log= LoggerFactory.getLogger(ShopExcelVaildateService.class);
	
	/**
	 * 将Excel文件中的费用申请读到List中
	 * @param filePath
	 * @param me
	 * @param applys
	 * @return
	 */
	public List<AdjustStockUtil> readExpApplyByExcel(String filePath,Employee me, List<ExpApply> applys){
		//读取Excel表格
		List<Map> datas = null;
		// Keys given to the sheet's columns. The validator reads each row map only by these names,
		// so the sheet's columns must come in this order.
		String[] headers = { "brandName","operateDt","year","budgetTargetTypeName","budgetTargetName","expensesTypeName","expensesItemName","amount","remark",};
		try
		{
			datas = Excels.readExcel(filePath, new FileInputStream(filePath),headers);
		}catch (FileNotFoundException e){
			Log.error("upload error",e);
		}
		// A missing file is only logged, and validation still runs on whatever the reader
		// returned.
		return validataExpAppExcel(datas,applys,me);
		
	}
	
	/**
	 * 校验excel中的申请单数据
	 * @param datas
	 * @param applys
	 * @return
	 */
	private List<AdjustStockUtil> validataExpAppExcel(List<Map> datas, List<ExpApply> applys,Employee me){
		// Collects one message per failed check. The caller's applys list receives only rows that
		// added nothing here.
		List<AdjustStockUtil> megs =  new ArrayList<>();
		//分别查询出所需交叉校验数据列表
		//1、费用对象类型
		Map<String, Map<String, Object>> budgetTargetType = getBudgetTargetType(me);
		
		//2、品牌
		Map<String, String> brandMap = new HashMap<>();
		// Maps the brand text a user types (the item comments) to the stored brand value (the item
		// description). If two items share the same comments, the later one wins.
		for(ParameterItem parameterItem : Cache.getParameterList("EXPENSES_BRAND")){
			brandMap.put(parameterItem.getComments(), parameterItem.getDescription());
		}
		// Messages number the first row map as 2 and add one per map, so the reported row is the
		// map's position plus one.
		int line = 2;
		for(Map data : datas){
			ExpApply apply = new ExpApply();
			// Snapshot of the message count. The apply is kept at the end only if no check on this
			// row added a message.
			int megsCount = megs.size();
			//校验品牌
			if(handleMsg(line, "品牌", ValidataUtils.validataString(data.get("brandName")), megs)){
				// The lookup uses the raw cell value as the key, so the text must match the
				// comments exactly, including spaces.
				String brand = brandMap.get(data.get("brandName"));
				if(Beans.isEmpty(brand)){
					handleMsg(line, "品牌", "参数不正确", megs);
				}else{
					apply.setBrand(brand);
				}
			}
			//申请时间
			if(handleMsg(line, "申请时间", validateDate(data.get("operateDt")), megs)){
				apply.setOperateDt(DateUtils.autoFormatDate(data.get("operateDt").toString(), new String[] {}));
			}
			//年份
			if(handleMsg(line, "年份", validateLongNumber(data.get("year")), megs)){
				apply.setYear(Long.parseLong(data.get("year").toString().trim()));
			}
			//费用对象类型
			Map<String, Object> budgetTarget = null;
			if(handleMsg(line, "费用对象类型", ValidataUtils.validataString(data.get("budgetTargetTypeName")), megs)){
				// Resolves the Chinese type label, such as 组织 or 渠道, to the entry built by
				// getBudgetTargetType. Any other label gives null.
				budgetTarget = budgetTargetType.get(data.get("budgetTargetTypeName").toString());
				if(Beans.isEmpty(budgetTarget)){
					handleMsg(line, "费用对象类型", "参数不正确", megs);
				}else{
					apply.setBudgetTargetType(budgetTarget.get("budgetTargetType").toString());
				}
			}
			//费用对象
			if(Beans.isNotEmpty(budgetTarget) && handleMsg(line, "费用对象", ValidataUtils.validataString(data.get("budgetTargetName")), megs)){
				Map<String, String> budgetTargetMap = (Map<String, String>) budgetTarget.get("budgetTarget");
				String budgetTargetId = budgetTargetMap.get(data.get("budgetTargetName").toString());
				if( StringUtils.isEmpty(budgetTargetId)){
					handleMsg(line, "费用对象", "没有找到对应名称的对象", megs);
				}else{
					apply.setBudgetTargetId(budgetTargetId);
				}
			}
			//会计科目
			if(handleMsg(line, "会计科目", ValidataUtils.validataString(data.get("expensesTypeName")), megs)){
				String expensesTypeName = data.get("expensesTypeName").toString();
				// Turns the accounting-subject name into its code from the TCBJ_EXPENSE_TYPE
				// dictionary. An empty result means the name is unknown.
				String expensesTypeCode = Cache.getItemType("TCBJ_EXPENSE_TYPE",expensesTypeName);
				if(StringUtils.isEmpty(expensesTypeCode)){
					handleMsg(line, "会计科目", "参数不正确", megs);
				}else{
					apply.setExpensesTypeCode(expensesTypeCode);
				}
			}
			//费用项目
			if(StringUtils.isNotEmpty(apply.getExpensesTypeCode()) && handleMsg(line, "费用项目", ValidataUtils.validataString(data.get("expensesItemName")), megs)){
				String expensesItemName = data.get("expensesItemName").toString();
				// Passes the subject name, not the code, because getExpensesItemCode matches it
				// against the dictionary parent value.
				String expensesItemCode = getExpensesItemCode(data.get("expensesTypeName").toString(),expensesItemName);
				if(StringUtils.isEmpty(expensesItemCode)){
					handleMsg(line, "费用项目", "参数不正确", megs);
				}else{
					apply.setExpensesItemCode(expensesItemCode);
				}
			}
			//核销金额
			if(handleMsg(line, "核销金额", ValidataUtils.validataDouble(data.get("amount")), megs)){
				apply.setAmount(Double.parseDouble(data.get("amount").toString()));
			}
			//remark
			if(Beans.isNotEmpty(data.get("remark"))){
				apply.setRemark(data.get("remark").toString());
			}
			
			// A row with any error is dropped whole, but its messages remain, so one bad row does
			// not stop the other rows from being accepted.
			if(megsCount == megs.size()){
				applys.add(apply);
			}
			line++;
		}
		
		
		return megs;
	}
	
	
	/**
	 * 读取Excel中的费用核销
	 * @param filePath
	 * @param me
	 * @param balances
	 * @return
	 */
	public List<AdjustStockUtil> readExpBalanceByExcel(String filePath,Employee me, List<ExpBalance> balances){
		//读取Excel表格
		List<Map> datas = null;
		// Same layout as the application sheet, with an extra second column, applyNos, for the
		// application numbers being written off.
		String[] headers = { "brandName", "applyNos","operateDt","year","budgetTargetTypeName","budgetTargetName","expensesTypeName","expensesItemName","amount","remark",};
		try
		{
			datas = Excels.readExcel(filePath, new FileInputStream(filePath),headers);
		}catch (FileNotFoundException e){
			Log.error("upload error",e);
		}
		return validataExpBalanceExcel(datas,balances,me);
		
	}
	
	/**
	 * 校验excel中的核销单数据
	 * @param datas
	 * @param balances
	 * @param me
	 * @return
	 */
	private List<AdjustStockUtil> validataExpBalanceExcel(List<Map> datas, List<ExpBalance> balances,Employee me){
		List<AdjustStockUtil> megs =  new ArrayList<>();
		//分别查询出所需交叉校验数据列表
		//1、费用对象类型
		Map<String, Map<String, Object>> budgetTargetType = getBudgetTargetType(me);
		
		//2、申请单号
		Map<String, String> applyNo = new HashMap<>();
		
		//3、品牌
		Map<String, String> brandMap = new HashMap<>();
		for(ParameterItem parameterItem : Cache.getParameterList("EXPENSES_BRAND")){
			brandMap.put(parameterItem.getComments(), parameterItem.getDescription());
		}
		int line = 2;
		for(Map data : datas){
			ExpBalance balance = new ExpBalance();
			int megsCount = megs.size();
			//校验品牌
			if(handleMsg(line, "品牌", ValidataUtils.validataString(data.get("brandName")), megs)){
				String brand = brandMap.get(data.get("brandName"));
				if(Beans.isEmpty(brand)){
					handleMsg(line, "品牌", "参数不正确", megs);
				}else{
					balance.setBrand(brand);
				}
			}
			//申请单号
			if(StringUtils.isEmpty(ValidataUtils.validataString(data.get("applyNos")))){
				// Example: "FY01,FY02，FY03" gives three numbers. Both the ASCII and the full-width
				// comma act as separators.
				List<String> noList = nosStrToList(data.get("applyNos").toString());	
				for(String no : noList){
					if(StringUtils.isNotEmpty(applyNo.get(no))){
						handleMsg(line, "申请单号", "在Excel中重复存在,单号为"+no, megs);
					}else{
						applyNo.put(no, String.valueOf(line));
					}
				}
				
				ExpApply expApply = new ExpApply();
				// Only applications in state "1" are fetched, which is the state saveApplys gives
				// new imports.
				expApply.setState("1");
				List<ExpApply> applys = expService.getApplyByNos(noList,expApply);
				// If the count returned differs from the count requested, each number missing from
				// the result is reported. Only when the counts match are the applications attached
				// to the balance.
				if(noList.size() != applys.size()){
					for(String no : noList){
						boolean reulst = false;
						for(ExpApply apply : applys){
							if(no.equals(apply.getNo())){
								reulst = true;
								break;
							}
						}
						if(!reulst){
							handleMsg(line, "申请单号", "没有对应的申请单,单号为"+no, megs);
						}
					}
				}else{
					balance.setApplys(applys);
				}
			}
			//核销时间
			if(handleMsg(line, "核销时间", validateDate(data.get("operateDt")), megs)){
				balance.setOperateDt(DateUtils.autoFormatDate(data.get("operateDt").toString(), new String[] {}));
			}
			//年份
			if(handleMsg(line, "年份", validateLongNumber(data.get("year")), megs)){
				balance.setYear(Long.parseLong(data.get("year").toString().trim()));
			}
			//费用对象类型
			Map<String, Object> budgetTarget = null;
			if(handleMsg(line, "费用对象类型", ValidataUtils.validataString(data.get("budgetTargetTypeName")), megs)){
				budgetTarget = budgetTargetType.get(data.get("budgetTargetTypeName").toString());
				if(Beans.isEmpty(budgetTarget)){
					handleMsg(line, "费用对象类型", "参数不正确", megs);
				}else{
					balance.setBudgetTargetType(budgetTarget.get("budgetTargetType").toString());
				}
			}
			//费用对象
			if(Beans.isNotEmpty(budgetTarget) && handleMsg(line, "费用对象", ValidataUtils.validataString(data.get("budgetTargetName")), megs)){
				Map<String, String> budgetTargetMap = (Map<String, String>) budgetTarget.get("budgetTarget");
				String budgetTargetId = budgetTargetMap.get(data.get("budgetTargetName").toString());
				if( StringUtils.isEmpty(budgetTargetId)){
					handleMsg(line, "费用对象", "没有找到对应名称的对象", megs);
				}else{
					balance.setBudgetTargetId(budgetTargetId);
				}
			}
			//会计科目
			if(handleMsg(line, "会计科目", ValidataUtils.validataString(data.get("expensesTypeName")), megs)){
				String expensesTypeName = data.get("expensesTypeName").toString();
				String expensesTypeCode = Cache.getItemType("TCBJ_EXPENSE_TYPE",expensesTypeName);
				if(StringUtils.isEmpty(expensesTypeCode)){
					handleMsg(line, "会计科目", "参数不正确", megs);
				}else{
					balance.setExpensesTypeCode(expensesTypeCode);
				}
			}
			//费用项目
			if(StringUtils.isNotEmpty(balance.getExpensesTypeCode()) && handleMsg(line, "费用项目", ValidataUtils.validataString(data.get("expensesItemName")), megs)){
				String expensesItemName = data.get("expensesItemName").toString();
				String expensesItemCode = getExpensesItemCode(data.get("expensesTypeName").toString(),expensesItemName);
				if(StringUtils.isEmpty(expensesItemCode)){
					handleMsg(line, "费用项目", "参数不正确", megs);
				}else{
					balance.setExpensesItemCode(expensesItemCode);
				}
			}
			//核销金额
			if(handleMsg(line, "核销金额", ValidataUtils.validataDouble(data.get("amount")), megs)){
				balance.setAmount(Double.parseDouble(data.get("amount").toString()));
			}
			//remark
			if(Beans.isNotEmpty(data.get("remark"))){
				balance.setRemark(data.get("remark").toString());
			}
			
			//判断是否符合核销的费用申请单要求
			if(megsCount == megs.size() && Beans.isNotEmpty(balance.getApplys()) ){
				List<ExpApply> applys  =  balance.getApplys();
				// Example: the row has "T1|I2" and an application has "T1|I3". That application is
				// reported, so the row is dropped.
				String balanceTypeAndItem = balance.getExpensesTypeCode() +"|"+ balance.getExpensesItemCode();
				for(ExpApply expApply : applys){
					String applyTypeAndItem = expApply.getExpensesTypeCode() + "|" + expApply.getExpensesItemCode();
					if(!balanceTypeAndItem.equals(applyTypeAndItem)){
						handleMsg(line, "申请单号", expApply.getNo()+"的申请单,费用项目类型与该行所填的核销费用项目类型不一致", megs);
					}
				}
			}
			
			if(megsCount == megs.size()){					
				balances.add(balance);
			}
			line++;
		}
		return megs;
		
	}
	
	/**
	 * 根据费用名称和 费用类型获取费用项目CODE
	 * @param expensesTypeName
	 * @param expensesItemName
	 * @return
	 */
	private String getExpensesItemCode(String expensesTypeName, String expensesItemName) {
		// Scans the TCBJ_PACT_EXPENSE_TYPE dictionary for an entry whose parent value equals the
		// subject name and whose value equals the item name. It returns that entry's name as the
		// code, or null when nothing matches.
		List<DictionaryItem> items = Cache.getItems("TCBJ_PACT_EXPENSE_TYPE");
		for(DictionaryItem dic : items){
			if(expensesTypeName.equals(dic.getParVal())&&expensesItemName.equals(dic.getVal())){
				return dic.getName();
			}
		}
		return null;
	}
	
	/**
	 * 获取费用对象类型及其对应的对象
	 * @param me
	 * @return
	 */
	private Map<String, Map<String,Object>> getBudgetTargetType(Employee me){
		
		// Keyed by the Chinese type label. Each value holds "budgetTargetType", the stored type
		// code, and "budgetTarget", a map from display name to id for the current partner.
		Map<String, Map<String,Object>> budgetTargetTypes = new HashMap<>();
		//1、组织
		HashMap<String, Object> map = new HashMap<>();
		HashMap<String, String> budgetTarget = new HashMap<>();
		map.put("budgetTargetType", "org");
		map.put("budgetTarget", budgetTarget);
		// The organization type offers exactly one target: the partner's own organization.
		budgetTarget.put(me.getCurrentPartner().getOrganization(), me.getCurrentPartner().getOrganizationid());
		budgetTargetTypes.put("组织", map);
		//2、渠道
		HashMap<String, Object> map1 = new HashMap<>();
		HashMap<String, String> budgetTarget1 = new HashMap<>();
		map1.put("budgetTargetType", "channel");
		map1.put("budgetTarget", budgetTarget1);
		List<ChannelType> channelTypes = channelTypeService.getChannelTypes(me.getCurrentPartner().getId());
		for(ChannelType channelType : channelTypes){
			// Names are map keys, so when two channels share a name the later id overwrites the
			// earlier one. The same holds for regions, contacts and customers below.
			budgetTarget1.put(channelType.getName(), channelType.getId());
		}
		budgetTargetTypes.put("渠道", map1);
		//3、大区
		HashMap<String, Object> map2 = new HashMap<>();
		HashMap<String, String> budgetTarget2 = new HashMap<>();
		map2.put("budgetTargetType", "bigarea");
		map2.put("budgetTarget", budgetTarget2);
		List<Region> bigareas = regionService.getBigAreas(me.getCurrentPartner().getId());
		for(Region region : bigareas){
			budgetTarget2.put(region.getRegionName(), region.getId());
		}
		budgetTargetTypes.put("大区", map2);
		//4、区域
		HashMap<String, Object> map3 = new HashMap<>();
		HashMap<String, String> budgetTarget3 = new HashMap<>();
		map3.put("budgetTargetType", "area");
		map3.put("budgetTarget", budgetTarget3);
		List<Region> regions = regionService.getAreas(me.getCurrentPartner().getId());
		for(Region region : regions){
			budgetTarget3.put(region.getRegionName(), region.getId());
		}
		budgetTargetTypes.put("区域", map3);
		//5、业务员
		HashMap<String, Object> map4 = new HashMap<>();
		HashMap<String, String> budgetTarget4 = new HashMap<>();
		map4.put("budgetTargetType", "seller");
		map4.put("budgetTarget", budgetTarget4);
		List<PartnerContact> employees = employeeService.find(me.getCurrentPartner().getId());
		for(PartnerContact partnerContact : employees){
			budgetTarget4.put(partnerContact.getContactName(), partnerContact.getId());
		}
		budgetTargetTypes.put("业务员", map4);
		//6、客户
		HashMap<String, Object> map5 = new HashMap<>();
		HashMap<String, String> budgetTarget5 = new HashMap<>();
		map5.put("budgetTargetType", "customer");
		map5.put("budgetTarget", budgetTarget5);
		// Customers are narrowed by both the partner and the employee, so targets depend on who
		// imports the sheet.
		List<Customer> customers = clientService.findRegionApplys(me.getCurrentPartner().getId(), me.getId(), null,null);
		for(Customer customer : customers){
			budgetTarget5.put(customer.getApplyerName(), customer.getApplyerId());
		}
		budgetTargetTypes.put("客户", map5);
		
		return budgetTargetTypes;
	}
	
	/**
	 * 如果有信息，则将信息存在megs中
	 * @param line
	 * @param fieldName
	 * @param msg
	 * @param megs
	 * @return
	 */
	private boolean handleMsg(int line,String fieldName,String msg,List<AdjustStockUtil> megs){
		// Returns true, meaning the check passed, when msg is empty. Otherwise it records a
		// message and returns false so the caller skips the setter. Example: row 3, field 年份,
		// message 数据格式不正确 gives "Excel中第3行:(年份)数据格式不正确".
		if(StringUtils.isNotEmpty(msg)){
			String result = "Excel中第"+ line +"行:(" + fieldName + ")" + msg;
			megs.add(new AdjustStockUtil(result));
			return false;
		}
		return true;
	}
	/**
	 * 校验数据
	 * @param object
	 * @return
	 */
	 public String validateDate(Object object) {
	        
	        // Expects the cell as a String or null. The two accepted patterns are yyyy-MM-dd and
	        // yyyy/MM/dd, and null from autoFormatDate means neither matched.
	        String dateStr = (String) object;
	        if (StringUtils.isEmpty(dateStr)) {
	            return "数据不能为空";
	        }
	        Date date = DateUtils.autoFormatDate(dateStr, new String[] { "yyyy-MM-dd", "yyyy/MM/dd" });
	        if(date == null){
	            return "格式错误";
	        }
	        return null;
	        
	    }
	 
	 public String validateLongNumber(Object object){
		 // Accepts surrounding spaces, since the value is trimmed before parsing. " 2024 " passes,
		 // but "2024.0" and "20a4" fail.
		 if(Beans.isEmpty(object)){
			 return "数据不能为空";
		 }
		 String s = String.valueOf(object).trim();
		 try{
			 Long.parseLong(s);
		 }catch(Exception e){
			 return "数据格式不正确";
		 }
		return null;
	 }
/**
 * 以逗号和中文逗号分隔申请单号
 * @param nosStr
 * @return
 */
 public List<String> nosStrToList(String nosStr){
		// Returns a fixed-size list backed by the split array. Parts are not trimmed, so "A, B"
		// yields "A" and " B".
		String[] nos = nosStr.split(",|，");
		return Arrays.asList(nos);
 }

/**
 * 保存费用申请
 * @param applys
 * @param me
 */
public void saveApplys(List<ExpApply> applys, Employee me) {
	
	// 申请单号先生成
	for(ExpApply expApply : applys){
		 //申请编号
		String no = orderNoService.maxNo(me.getCurrentPartner().getNo(), "FYSQ");
		// Numbers are drawn one at a time per apply under the partner's number and the FYSQ
		// prefix, before the batch save.
		expApply.setNo(no);
		//申请时间
		expApply.setOperateDt(new Date());
		//状态
		expApply.setState("1");
		//来源
		expApply.setApp("Excel批量导入");
		//系统来源
		expApply.setSource("csp");
		//操作人id
		expApply.setOperatorId(me.getId());
		//申请方id
		expApply.setSupplierId(me.getCurrentPartner().getId());
		//申请人id
		expApply.setApplyerId(me.getCurrentPartner().getOrganizationid());
		//修改占额
		expService.updateUsingAmount(me.getCurrentPartner().getOrganizationid(),
				expApply.getYear(), 
				expApply.getBudgetTargetType(),
				expApply.getBudgetTargetId(), 
				expApply.getExpensesItemCode(),expApply.getAmount());
	}
	// Saves the whole list in one call after every apply has its number and audit fields.
	baseDao.save(applys);
}


/**
 * 保存费用核销单
 * @param balances
 * @param me
 */
public void saveBalances(List<ExpBalance> balances, Employee me) {
	
	//新增费用核销；
	for(ExpBalance expBalance : balances){
		//核销单号
		String no = orderNoService.maxNo(me.getCurrentPartner().getNo(), "FYHX");
		expBalance.setNo(no);
		//核销时间
		expBalance.setOperateDt(new Date());
		//状态
		expBalance.setState("1");
		//来源
		expBalance.setApp("Excel批量导入");
		//系统来源
		expBalance.setSource("csp");
		//操作人id
		expBalance.setOperatorId(me.getId());
		//核销方id
		expBalance.setSupplierId(me.getCurrentPartner().getId());
		//申请人id
		expBalance.setApplyerId(me.getCurrentPartner().getOrganizationid());
	}
	// Saved before the loop below, which reads each balance's id to build the
	// balance-to-application link rows.
	baseDao.save(balances);
	
	//中间表 & 修改核销了的申请单
	List<ExpBalanceApply> balanceApplys = new ArrayList<>();
	List<ExpApply> allApplys = new ArrayList<>();
	for(ExpBalance expBalance : balances){
		List<ExpApply> applys  = expBalance.getApplys();
		if( Beans.isNotEmpty(applys) ){
			// Every attached application is moved to the balance state and linked to this balance.
			// The state changes are written in one update after the loop.
			for(ExpApply apply : applys){
				// 修改申请单状态
				apply.setState(Constant.ExpBaseStatus.balance.key);
				//添加中间表
				ExpBalanceApply balanceApply = new ExpBalanceApply(expBalance.getId(), apply.getId());
				balanceApplys.add(balanceApply);
			}
			allApplys.addAll(applys);
		}
		//修改已用额
		expService.updateUsedAmount(me.getCurrentPartner().getOrganizationid(),
				expBalance.getYear(),
				expBalance.getBudgetTargetType(), 
				expBalance.getBudgetTargetId(),
				expBalance.getExpensesItemCode(), 
				expBalance.getAmount(),
				true);
		
	}
	// The application updates are written before the link rows are saved.
	baseDao.update(allApplys);
	baseDao.save(balanceApplys);
	
}

	
	/**
	 * 费用申请导出
	 * @param list
	 * @param path
	 * @param name
	 * @param response
	 */
	public void expApplyExcels(List<ExpApply> list, String path, String name, HttpServletResponse response) {
		Row row;// 行
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		// Row 0 holds the 14 column titles, and each record goes on row i+1 in list order.
		row = sheet.createRow(0);
		String[] names = {"单据编号","申请方","申请人","申请时间","费用对象类型","费用对象","会计科目","费用项目","申请金额(元)","状态","年份","数据来源","品牌","备注"};
		for(int i=0;i<names.length;i++){
			row.createCell(i).setCellValue(names[i]);
		}
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i+1);
			ExpApply expApply=list.get(i);
			row.createCell(0).setCellValue(expApply.getNo());//单据编号
			row.createCell(1).setCellValue(expApply.getApplyerName());//申请方
			row.createCell(2).setCellValue(expApply.getOperatorName());//申请人
			row.createCell(3).setCellValue(DateUtils.formartDate(expApply.getOperateDt(), "yyyy-MM-dd"));//申请时间
			row.createCell(4).setCellValue(expApply.getBudgetTargetTypeName());//费用对象类型
			row.createCell(5).setCellValue(expApply.getBudgetTargetName());//费用对象
			row.createCell(6).setCellValue(expApply.getExpensesTypeName());//会计科目
			row.createCell(7).setCellValue(expApply.getExpensesItemName());//费用项目
			// Amount and year are written as text, not as numeric cells.
			row.createCell(8).setCellValue(expApply.getAmount().toString());//申请金额(元)
			row.createCell(9).setCellValue(expApply.getStateName());//状态
			row.createCell(10).setCellValue(expApply.getYear().toString());//年份
			row.createCell(11).setCellValue(expApply.getApp());//数据来源
			row.createCell(12).setCellValue(expApply.getBrandName());//品牌
			row.createCell(13).setCellValue(expApply.getRemark());//备注
		}
		FileOutputStream fout=null;
		try {
			// The workbook is written to a file named path, a backslash, then name, and that file
			// is passed to ExcelUtil.download. Any exception is only printed, so the caller gets
			// no signal.
			fout = new FileOutputStream(path+"\\"+name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path+"\\"+name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 费用核销导出
	 * @param list
	 * @param path
	 * @param name
	 * @param response
	 */
	public void expBalanceExcels(List<ExpBalance> list, String path, String name, HttpServletResponse response) {
		Row row;// 行
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet(name);
		row = sheet.createRow(0);
		String[] names = {"单据编号","核销单位","核销人","核销时间","费用对象类型","费用对象","会计科目","费用项目","核销金额(元)","状态","年份","数据来源","品牌","备注"};
		for(int i=0;i<names.length;i++){
			row.createCell(i).setCellValue(names[i]);
		}
		for (int i = 0; i < list.size(); i++) {
			row = sheet.createRow(i+1);
			ExpBalance expBalance=list.get(i);
			row.createCell(0).setCellValue(expBalance.getNo());//单据编号
			// The second column shows the supplier name, while the application export shows the
			// applyer name there.
			row.createCell(1).setCellValue(expBalance.getSupplierName());//核销单位
			row.createCell(2).setCellValue(expBalance.getOperatorName());//核销人
			row.createCell(3).setCellValue(DateUtils.formartDate(expBalance.getOperateDt(), "yyyy-MM-dd"));//核销时间
			row.createCell(4).setCellValue(expBalance.getBudgetTargetTypeName());//费用对象类型
			row.createCell(5).setCellValue(expBalance.getBudgetTargetName());//费用对象
			row.createCell(6).setCellValue(expBalance.getExpensesTypeName());//会计科目
			row.createCell(7).setCellValue(expBalance.getExpensesItemName());//费用项目
			row.createCell(8).setCellValue(expBalance.getAmount().toString());//核销金额(元)
			row.createCell(9).setCellValue(expBalance.getStateName());//状态
			row.createCell(10).setCellValue(expBalance.getYear().toString());//年份
			row.createCell(11).setCellValue(expBalance.getApp());//数据来源
			row.createCell(12).setCellValue(expBalance.getBrandName());//品牌
			row.createCell(13).setCellValue(expBalance.getRemark());//备注
		}
		FileOutputStream fout=null;
		try {
			fout = new FileOutputStream(path+"\\"+name);
			wb.write(fout);
			fout.close();
			ExcelUtil.download(path+"\\"+name, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/**
 * 导入费用申请修改历史记录
 * @param applys
 * @param me
 */
public void saveExpApplyUpdateRecord(List<ExpApply> applys, Employee me) {
	List<UpdateRecord> updateRecords = new ArrayList<>();
	for(ExpApply expApply : applys){
		UpdateRecord updateRecord = new UpdateRecord();
		// One record per apply, holding a JSON snapshot of the apply. It relies on each apply
		// already carrying an id, so it belongs after the applies are saved.
		updateRecord.fillInitData(me);
		updateRecord.setOperationCode("expApply");
		updateRecord.setDataMainId(expApply.getId());
		updateRecord.setOperationType("EXCELADD");
		updateRecord.setOperationData(JSON.toJSONString(expApply));
		updateRecords.add(updateRecord);
	}
	baseDao.save(updateRecords);
}

/**
 * 保存费用核销的修改历史记录
 * @param balances
 * @param me
 */
public void saveExpBalanceUpdateRecord(List<ExpBalance> balances, Employee me) {
	for(ExpBalance balance : balances){
			// Each balance's history record is written by expService with the EXCELADD type.
			expService.saveExpBalanceUpdateRecord(balance.getId(), "EXCELADD", me.getId(),me.getCurrentPartner().getOrganizationid(), null);
	}
		
	}

		public void exportOaFiledExcel(List<ExpBase> expBase, String path, String name, HttpServletResponse response) {
			Row row;// 行
			HSSFWorkbook wb = new HSSFWorkbook();
			HSSFSheet sheet = wb.createSheet(name);
			row = sheet.createRow(0);
			// Each form can add columns of its own, so the header is built from the keys present
			// across all rows.
			List<Map<String, String>> filedList = transformFieldsToMap(expBase);  // 行数据
			// 汇总所有行的字段名作为表头
			Set<String> set = new HashSet<>();
			for(Map<String, String> map :  filedList){
				set.addAll(map.keySet());
			}
			// 书写表头字段
			String[] header = set.toArray(new String[] {});
			for(int i=0;i<header.length;i++){
				row.createCell(i).setCellValue(header[i]);
			}
			// 添加数据
			for (int i = 0; i < filedList.size(); i++) {
				row = sheet.createRow(i+1);
				Map<String, String> rowData = filedList.get(i);
				for(int j=0; j < header.length; j++ ){
					row.createCell(j).setCellValue(rowData.get(header[j]));
				}
			}
			FileOutputStream fout=null;
			try {
				fout = new FileOutputStream(path+"\\"+name);
				wb.write(fout);
				fout.close();
				ExcelUtil.download(path+"\\"+name, response);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * 将费用单的扩展表单字段转换为行数据（集合Map封装）
		 * 含items表格的单据按items的每一行拆分为多行
		 * @param expBase
		 * @return
		 */
		public List<Map<String, String>> transformFieldsToMap(List<ExpBase> expBase) {
			List<Map<String, String>> filedList = new ArrayList<>();
			for(ExpBase exp : expBase){
				// Parses the stored form JSON as a list of field maps, each with name, type and
				// val.
				List<Map<String, Object>> fields = (List<Map<String, Object>>) JSON.toJavaObject(JSON.parseArray(exp.getExtenalFrom()), List.class);
				Map<String, String> result = new HashMap<>();
				for(Map<String, Object> f : fields){
					Object value = f.get("val");
					String type = f.get("type").toString();
					String name = f.get("name").toString();
					// Enumer values are maps, and only their values are kept, joined with commas.
					// Example: {"a":"Red","b":"Blue"} gives "Red,Blue", in the map's own order.
					if("Enumer".equals(type)){
						Map<String,String> val = (Map<String, String>) value;
						result.put(name, StringUtils.listToString(new ArrayList<>(val.values()), ","));
					}else if("List".equals(type)){
						// A List field is stored under the fixed key "items", not under its own
						// name, so a form is expected to have at most one table. A later List
						// field would replace the earlier one.
						result.put("items", Jsons.toJson(value));
					}else{
						result.put(name, value.toString());
					}
				}
				filedList.add(result);
			}
			
			// Second pass: forms without items pass through as one row, and forms with items
			// become one row per item.
			List<Map<String, String>> resultData = new ArrayList<>();
			for(Map<String, String> map: filedList){
				// Excel中流程的items表格 处理
				String itemJsonStr = map.get("items");
				if(StringUtils.isEmpty(itemJsonStr)){
					resultData.add(map);
				}else{
					// items 转为list
					List<Map<String, List<Map<String, Object>>>> items = Jsons.toBean(itemJsonStr, List.class);
					// 循环items
					for(Map<String, List<Map<String, Object>>> item : items){
						// Each item row starts as a copy of the form's fields, including the
						// "items" JSON, and then overlays the fields of that item's "line".
						// Example: a form with A=1 and two items gives two rows, both with A=1,
						// each with its own item values.
						Map<String, String> newData = new HashMap<>(map);
						List<Map<String, Object>> line = item.get("line");
						for(Map<String,Object> lineFiled : line){
							newData.put(lineFiled.get("name").toString(), lineFiled.get("val").toString());;
						}
						resultData.add(newData);
					}
				}
			}
			return resultData;
		}
	
	
}
