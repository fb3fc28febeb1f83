/*
 * Reads an uploaded contract workbook with jxl, checks every cell, builds contract entities from
 * the rows, and persists finished contracts together with their child rows. readSheetByExcel reads
 * sheet 0 into PactMain objects. Sheets 1 to 5 then become PactMbo, PactResourc, PactChannel,
 * PactActivit and PactExpense lists, which are stored on the PactMainExcel argument. Error texts
 * collect in a list of AdjustStockUtil, and reading stops after the first sheet that produced any.
 * Code cells are checked against cached dictionaries and replaced by the matching dictionary
 * names. save writes each contract first and then its child lists, so each child can take the
 * contract's id.
 */
package com.garlalin.crm.pactMain;

import com.garlalin.crm.adjuststock.AdjustStockUtil;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.client.ClientService;
import com.garlalin.crm.entity.PactActivit;
import com.garlalin.crm.entity.PactBrand;
import com.garlalin.crm.entity.PactChannel;
import com.garlalin.crm.entity.PactExpense;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.PactMbo;
import com.garlalin.crm.entity.PactResourc;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.Beans;
import com.garlalin.util.Constant;
import com.garlalin.util.DateUtils;
import com.garlalin.util.StringUtils;
import com.garlalin.util.ValidataUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registered as the Spring bean "excelHandleService". The three autowired fields are its only
 * instance state; everything an import builds lives in locals and in the PactMainExcel argument.
 */
@Service(value="excelHandleService")
public class ExcelHandleService {
	/**
	 * Used by save to persist entities, and by readSheetByExcel for the duplicate contract-number
	 * query.
	 */
	@Autowired
	BaseDao baseDao;
	/**
	 * Supplies the customers whose codes column 3 of the main sheet may contain, through initMap.
	 */
	@Autowired
	ClientService clientService;
	/**
	 * Provides the dictionary item lists, fetched by keys such as TCBJ_CHECK_TYPE, that turn typed
	 * codes into stored values.
	 */
	@Autowired
	Cache cache;
	/**
	 * validateDate checks dates with this pattern and DateUtils.formDate converts them with it, so
	 * any date that passes the check is converted with the same layout.
	 */
	private static final String FORMDATE = "yyyy-MM-dd";
	
	/**
	 * Saves each contract before touching its children, because every child copies
	 * pactMain.getId() as its link and reads it only after the parent's save call. Each child
	 * getter must return a non-null list, since a for-each over null throws NullPointerException.
	 */
	public void save(List<PactMain> pactMains){
		for (PactMain pactMain : pactMains) {
			baseDao.save(pactMain);
			for (PactActivit pactActivit : pactMain.getPactActivit()) {
				// Activities, channels, expenses, resources and brands all link back through
				// setPactId.
				pactActivit.setPactId(pactMain.getId());
				baseDao.save(pactActivit);
			}
			for (PactChannel pactChannel : pactMain.getPactChannel()) {
				pactChannel.setPactId(pactMain.getId());
				baseDao.save(pactChannel);
			}
			for (PactExpense pactExpense : pactMain.getPactExpense()) {
				pactExpense.setPactId(pactMain.getId());
				baseDao.save(pactExpense);
			}
			for (PactMbo pactMbo : pactMain.getPactMbo()) {
				// PactMbo is the one child type that links through setPactMainId instead of
				// setPactId.
				pactMbo.setPactMainId(pactMain.getId());
				baseDao.save(pactMbo);
			}
			for (PactResourc pactResourc : pactMain.getPactResourc()) {
				pactResourc.setPactId(pactMain.getId());
				baseDao.save(pactResourc);
			}
			for (PactBrand pactBrand : pactMain.getPactBrand()) {
				pactBrand.setPactId(pactMain.getId());
				baseDao.save(pactBrand);
			}
		}
	}
	
	public void setResult(List<AdjustStockUtil> megs,PactMain pactMain,String message,String rs){
		
	}
	/**
	 * Normalises a date cell to dash separators. Null becomes "", the text is trimmed, and every
	 * "/" becomes "-", so a yyyy/MM/dd cell reaches validateDate as yyyy-MM-dd. Other separators
	 * are left unchanged.
	 */
	public String changDate(Object object){
		String data = "";
		if(object != null)
			data = String.valueOf(object).trim();
		data = data.replace("/", "-");
		return data;
	}
	/**
	 * 判断excel导入的合同数据是否合法
	 * @param filePath 文件绝对路径
	 * @param em 用户信息
	 * @param pactMainExcel 合同信息
	 * @return 不合法信息列表，为空表示合法
	 */
	public List<AdjustStockUtil> readSheetByExcel(String filePath,Employee em,PactMainExcel pactMainExcel)
	{
		// Messages pile up while a sheet is read. The method returns as soon as a finished sheet
		// has left any, so a later sheet is only read when every earlier one passed.
		List<AdjustStockUtil> megs = new ArrayList<AdjustStockUtil>();
		// Declared outside the try so that the finally block can close the workbook on every path,
		// including the early returns after each sheet.
		Workbook rwb = null;
		// try-with-resources closes the file stream on each exit, whether by return or by
		// exception.
		try (InputStream is = new FileInputStream(filePath)) {
			   // Sheets are then fetched by fixed index 0 to 5, so the uploaded file must keep
			   // that sheet order.
			   rwb = Workbook.getWorkbook(is);
			   Sheet st=rwb.getSheet(0);
			   // Every row loop in this method starts at index 2, the third row, so rows 0 and 1
			   // of a sheet are never read.
			   int myR=st.getRows();
			    
			    // Shared by all field checks on all sheets. Each check overwrites message, and
			    // result is cleared wherever a new error text starts.
			    String message = null;
			    String result = null;
			    
			    // Maps dictionary value, the code typed in the sheet, to dictionary name, the
			    // value that gets stored. If two items share a value, the last one's name wins.
			    // Columns 20 and 22 are both checked against this map.
			    List<DictionaryItem> items = cache.getItems("TCBJ_CHECK_TYPE");
				Map<String,String> itemsMap = new HashMap<String,String>();
				for (DictionaryItem dictionaryItem : items) {
					itemsMap.put(dictionaryItem.getVal(), dictionaryItem.getName());
				}
			   // Filled by initMap with customer code to applyer id for the current partner and
			   // employee.
			   Map<String,String> cusMap = new HashMap<String,String>();
			   initMap(cusMap, em.getCurrentPartner().getId(), em.getId());
			   
			    PactMain pactMain = null;
			    // Starts true, so a sheet with no data rows (getRows of 2 or less) ends with the
			    // "合同主体为空" message. Each row sets it to false first and may set it back to true,
			    // so after the loop it holds the outcome of the last row reached.
			    boolean allEmp = true;//合同约定表
			    List<PactMain> pactMains = new ArrayList<PactMain>();
				 // 合同 约定从第3行开始
			    for(int j = 2;j<myR;j++){
			    	allEmp = false;
			    	// A fresh PactMain for each row. It is added to the list at the end of the row
			    	// even when some checks failed, with those fields left unset. Throughout this
			    	// method, a null result from ValidataUtils counts as a pass and any other
			    	// value is the error text.
			    	pactMain = new PactMain();
			    	
			    	//判断合同编号
			    	message = ValidataUtils.validataString(st.getCell(0,j).getContents());
			    	// An empty contract number leads to changEmp, which looks at columns 1 to 29.
			    	// If any of them holds a value, the row is flagged and checked further; if all
			    	// are blank, the row is skipped silently.
			    	if(st.getCell(0,j).getContents().equals("") || st.getCell(0,j).getContents() == null){
			    		//如果是空的 先判断是否都是空的 是就继续 否就提交
			    		if(changEmp(st,j,30)){
			    			allEmp =true;
			    			// Shows the 1-based row number, so index j=2 appears as 第3行.
			    			megs.add(new AdjustStockUtil("第"+(j+1)+"行(合同编号:"+message+")"));
			    		}else{
			    			continue;
			    		}
			    	}
			    	// result is cleared and rebuilt, so the stored text is just the field label
			    	// plus the validator's message. Field messages on this sheet carry no row
			    	// number, unlike those on the later sheets.
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 合同编号 ："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		// The number is trimmed through validatastr before both the lookup and
			    		// storage, so " P01 " and "P01" count as the same contract.
			    		String pactNo = validatastr(st.getCell(0,j).getContents());
			    		// Only contracts already in the database are matched here. Two rows of
			    		// this sheet with the same number are not compared with each other.
			    		PactMain p = baseDao.findFirstEntity("from PactMain  where pactNo=? and supplierId=?",
								new Object[] {pactNo
									,em.getCurrentPartner().getOrganizationid()},PactMain.class);
			    		
			    		if(p == null){
				    		pactMain.setPactNo(pactNo);
				    		// Every newly imported contract starts with state "0".
				    		pactMain.setPactState("0");//设定状态码
				    		pactMain.setSupplierId(em.getCurrentPartner().getId());
			    		}else{
			    			// An existing number adds an error and leaves pactNo, state and
			    			// supplier unset on this row's contract.
			    			result = (result == null ?"":result)+" 合同编号已经存在 ";
				    		megs.add(new AdjustStockUtil(result));
			    		}
			    	}
				    		
				   //验证合同名称
				    message = ValidataUtils.validataString(st.getCell(1,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 合同名称 ："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		// Setters get the validatastr form, so surrounding spaces are dropped and
			    		// a cell reading "null" in any letter case is stored as "".
			    		pactMain.setPactName(validatastr(st.getCell(1,j).getContents()));
			    	}
					
				   //乙方助记码
				    message = ValidataUtils.validataMap(st.getCell(3,j).getContents(),cusMap);
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 乙方助记码 ："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		// The trimmed code is the lookup key, so the stored applyer id is the id
			    		// initMap mapped to that code, not the code itself.
			    		pactMain.setApplyerId(cusMap.get(validatastr(st.getCell(3,j).getContents())));
			    	}
				    	 
					//合作模式  只能为A，B
				    message =st.getCell(5,j).getContents();
					// getContents gives the cell text as shown, so an empty cell is ""; only "A",
					// "B" or an empty value pass, and the match is case-sensitive.
					if(!(StringUtils.isEmpty(message) || "A".equals(message) || "B".equals(message))){
						result = "合同主体:第"+(j+1)+"行( 合作模式 : 只能填写大写的A,B或者为空)";
						megs.add(new AdjustStockUtil(result));
					}else{
						pactMain.setCopModel(validatastr(st.getCell(5,j).getContents()));
					}
					//合同签署日期
					 String signDate = changDate(st.getCell(6,j).getContents());//日期转换
					 // A blank cell and an unparseable cell each give their own message from
					 // validateDate. Only text that passes is converted, with the same FORMDATE
					 // pattern.
					 message = validateDate(signDate);
				    	if(message != null){
				    		result = null;
				    		result = (result == null ?"":result)+" 合同签署日期 ："+message;
				    		megs.add(new AdjustStockUtil(result));
				    	}else{
				    		pactMain.setSignDate(DateUtils.formDate(signDate, FORMDATE));
				    	}
					
					//品牌发展基金额度比例(%)   不能为空 ==》数字类 
					message = ValidataUtils.validataDouble(st.getCell(7,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 品牌发展基金额度比例(%) ："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		// Double.valueOf runs only after validataDouble returned null. If it still
			    		// meets text it cannot parse, the NumberFormatException reaches the catch
			    		// at the end and becomes the single "系统异常" message.
			    		pactMain.setBrandDevRate(Double.valueOf(validatastr(st.getCell(7,j).getContents())));
			    	}
				    
				    //推广基金额度比例(%)  不能为空 ==》数字类
					message = ValidataUtils.validataDouble(st.getCell(8,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 推广基金额度比例(%) ："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setFoundationRate(Double.valueOf(validatastr(st.getCell(8,j).getContents())));
			    	}
				    
				    //银行名称 不能为空
					message = ValidataUtils.validataString(st.getCell(9,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 银行名称 ："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setBankName(validatastr(st.getCell(9,j).getContents())); 
			    	}
					    
				    //账号 不能为空
				    message = ValidataUtils.validataString(st.getCell(10,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 账号 ："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setAccount(validatastr(st.getCell(10,j).getContents())); 
			    	}
				    
				    //销售目标(万元)  不能为空 ==》数字类
				    message = ValidataUtils.validataDouble(st.getCell(11,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 销售目标(万元) ："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setSalesTarget(Double.valueOf(validatastr(st.getCell(11,j).getContents())));
			    	}
				    
				    //结算价扣率(%)  不能为空 ==》数字类
			    	message = ValidataUtils.validataDouble(st.getCell(12,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 结算价扣率(%)："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setSettleRate(Double.valueOf(validatastr(st.getCell(12,j).getContents())));
			    	}
				    
				    //销售区域
				    pactMain.setSalesArea(validatastr(st.getCell(13,j).getContents()));
				    
				    //销售渠道 只能为A，B
					message =st.getCell(14,j).getContents();
					// Same rule as column 5: only "A", "B" or an empty cell, matched
					// case-sensitively, with a message that names the row.
					if(!(StringUtils.isEmpty(message) || "A".equals(message) || "B".equals(message))){
						result = "合同主体:第"+(j+1)+"行( 销售渠道: 只能填写大写的A,B或者为空)";
						megs.add(new AdjustStockUtil(result));
					}else{
						pactMain.setSalesChannel(validatastr(st.getCell(14,j).getContents()));
					}
				    
				    //合同生效开始日期
					 String startDate = changDate(st.getCell(15,j).getContents());//日期转换
					 message = validateDate(startDate);
				    	if(message != null){
				    		result = null;
				    		result = (result == null ?"":result)+" 合同生效开始日期："+message;
				    		megs.add(new AdjustStockUtil(result));
				    	}else{
				    		pactMain.setStartDate(DateUtils.formDate(startDate, FORMDATE));
				    	}
					
					//合同结束开始日期
					String endDate = changDate(st.getCell(16,j).getContents());//日期转换
					 message = validateDate(endDate);
				    	if(message != null){
				    		result = null;
				    		result = (result == null ?"":result)+" 合同结束开始日期："+message;
				    		megs.add(new AdjustStockUtil(result));
				    	}else{
				    		pactMain.setEndDate(DateUtils.formDate(endDate, FORMDATE));
				    	}
					
					//退换货免费额度比例(%) 只能为数字
					message = ValidataUtils.validataDouble(st.getCell(17,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 退换货免费额度比例(%)："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		// Columns 17 to 19 follow the same rule as the other rates: a number is
			    		// required and is stored as Double.
			    		pactMain.setReturnsFreeQuota(Double.valueOf(validatastr(st.getCell(17,j).getContents())));
			    	}
					
					//超出部分金额比例(%)
					message = ValidataUtils.validataDouble(st.getCell(18,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 超出部分金额比例(%)："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setOvertopMoneyQuota(Double.valueOf(validatastr(st.getCell(18,j).getContents())));
			    	}
					
					//信用额度(万元)   数字类 不能为空
					message = ValidataUtils.validataDouble(st.getCell(19,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 信用额度(万元)："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setCreditQuota(Double.valueOf(validatastr(st.getCell(19,j).getContents())));
			    	}
					
					//可购产品与赠品比例类型
					message = ValidataUtils.validataMap(st.getCell(20,j).getContents(),itemsMap);
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 可购产品与赠品比例类型："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		// Stores the dictionary name for the typed value. Column 22 below uses the
			    		// same itemsMap.
			    		pactMain.setScaleType(itemsMap.get(validatastr(st.getCell(20,j).getContents())));
			    	}
					
					//可购产品与赠品比例(%)  只能为数字 不能为空
					message = ValidataUtils.validataDouble(st.getCell(21,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 可购产品与赠品比例(%)："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setScale(Double.valueOf(validatastr(st.getCell(21,j).getContents())));
			    	}	
					
					//免费产品与赠品比例类型
					message = ValidataUtils.validataMap(st.getCell(22,j).getContents(),itemsMap);
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 免费产品与赠品比例类型："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setFreeScaleType(itemsMap.get(validatastr(st.getCell(22,j).getContents())));
			    	}
					
					//免费产品与赠品金额类型
					message = ValidataUtils.validataString(st.getCell(23,j).getContents());
					// A cell that fails validataString gives the "不能为空" message. Otherwise the
					// raw, untrimmed cell text must equal the value field of some FreeMoneyType
					// constant.
					if (message == null){
						Constant.FreeMoneyType freeMoneyType = null;
						for(Constant.FreeMoneyType ft : Constant.FreeMoneyType.values()){
							// Each non-matching constant resets freeMoneyType to null, so after
							// the loop it is non-null only if the break was taken. The first match
							// in declaration order wins.
							freeMoneyType = ft.value.equals(st.getCell(23,j).getContents()) ? ft : null;
							if(freeMoneyType != null)
								break;
						}
						if(freeMoneyType == null){
							megs.add(new AdjustStockUtil("合同主体:第"+(j+1)+"行免费产品与赠品金额类型不正确"));
						}else{
							// Stores the enum constant's name(), not the value text typed in the
							// sheet.
							pactMain.setFreeMoneyType(freeMoneyType.name());
						}
					}else{
						megs.add(new AdjustStockUtil("合同主体:第"+(j+1)+"行免费产品与赠品金额类型不能为空"));
					}
					
					//免费可购产品与赠品比例(%)
					message = ValidataUtils.validataDouble(st.getCell(24,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 免费可购产品与赠品比例(%)："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setFreeScale(Double.valueOf(validatastr(st.getCell(24,j).getContents())));
			    	}
					
					//违约金第一次(元)
					message = ValidataUtils.validataDoubleOrNull(st.getCell(25,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 违约金第一次(元)："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		// Once the check passes, a blank cell is stored as 0.0, because
			    		// validatastr gives "" and that is swapped for "0". A cell reading "1500"
			    		// stores 1500.0.
			    		pactMain.setPenaltyMoney1(Double.valueOf(validatastr(st.getCell(25,j).getContents()).equals("") ?"0":validatastr(st.getCell(25,j).getContents())));
			    	}
					
					//违约金第二次(元)
					message = ValidataUtils.validataDoubleOrNull(st.getCell(26,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 违约金第二次(元)："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		// The second, third and fourth penalty columns repeat the same
			    		// blank-to-zero rule.
			    		pactMain.setPenaltyMoney2(Double.valueOf(validatastr(st.getCell(26,j).getContents()).equals("") ?"0":validatastr(st.getCell(26,j).getContents())));
			    	}
					
					//违约金第三次(元)
					message = ValidataUtils.validataDoubleOrNull(st.getCell(27,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 违约金第三次(元)："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setPenaltyMoney3(Double.valueOf(validatastr(st.getCell(27,j).getContents()).equals("") ?"0":validatastr(st.getCell(27,j).getContents())));
			    	}
					
					//违约金第四次(元)
					message = ValidataUtils.validataDoubleOrNull(st.getCell(28,j).getContents());
			    	if(message != null){
			    		result = null;
			    		result = (result == null ?"":result)+" 违约金第四次(元)："+message;
			    		megs.add(new AdjustStockUtil(result));
			    	}else{
			    		pactMain.setPenaltyMoney4(Double.valueOf(validatastr(st.getCell(28,j).getContents()).equals("") ?"0":validatastr(st.getCell(28,j).getContents())));
			    	}
					
					//业务支持
					pactMain.setSalesSupport(validatastr(st.getCell(29,j).getContents()));
					
					//客户类型 只能为A,B,C或者为空
					message =st.getCell(30,j).getContents();
					// This column allows three letters, A, B or C, with the same
					// empty-or-uppercase rule as column 5.
					if(!(StringUtils.isEmpty(message) || "A".equals(message) || "B".equals(message) || "C".equals(message))){
						result = "合同主体："+"第"+(j+1)+"行"+"( 客户类型: 只能填写大写的A,B,C或者为空)";
						megs.add(new AdjustStockUtil(result));
					}else{
						pactMain.setCusType(validatastr(st.getCell(30,j).getContents()));
					}
					
					//多品牌扣率
					message =st.getCell(31,j).getContents();
					// Multi-brand rates are split on the full-width comma "，". Each piece must be
					// a name, a full-width colon "：", then a rate. For example, "X：12.5，Y：10"
					// gives two PactBrand entries with rates 12.5 and 10 when X and Y are brand
					// dictionary values.
					if(Beans.isNotEmpty(message)){
						String[] messages = message.split("，");
						List<PactBrand> pactBrand = new ArrayList<>();
						for(String temp:messages){
							PactBrand pb = new PactBrand();
							String brand = "";
							// A piece without a full-width colon makes indexOf return -1 and
							// substring throw. A non-numeric rate makes Double.valueOf throw.
							// Either one ends the whole read with the generic "系统异常" message.
							String brandName = temp.substring(0,temp.indexOf("："));
							Double settleRate = Double.valueOf(temp.substring(temp.indexOf("：")+1));
							// The brand dictionary is fetched again for every piece. The scan has
							// no break, so if several items share a value, the last one's name is
							// used.
							List<DictionaryItem> dicitems = cache.getItems("TCBJ_PRODUCT_BRAND");
							for(DictionaryItem item : dicitems)
							{
								if(brandName.equals(item.getVal())){
									brand=item.getName();
								};
							}
							// An unknown brand name adds an error, but the empty PactBrand is
							// still added to the list below.
							if(!StringUtils.isEmpty(brand) && settleRate!=null){
								pb.setBrand(brand);
								pb.setSettleRate(settleRate);
							}else{
								megs.add(new AdjustStockUtil("合同主体："+"第"+(j+1)+"行"+"(多品牌扣率请按照规范填写！)"));
							}
							pactBrand.add(pb);
							// The same list object is set again on each pass, so after the loop
							// the contract holds every piece.
							pactMain.setPactBrand(pactBrand);
						}
					}
					
			    	//加入添加用户的信息
			    	pactMain.fillInitData(em);
			    	
			    	//加入list
			    	pactMains.add(pactMain);
			   }
			   //添加进合同表
			   pactMainExcel.setPactMain(pactMains);
			   // The contract list was already stored on pactMainExcel just above. The caller
			   // therefore sees the parsed contracts even when errors are returned.
			   if(allEmp){
				   megs.add(new AdjustStockUtil("合同主体为空!请按要求填写后再提交"));
			   }
			   // Early return: sheets 1 to 5 are read only when the main sheet produced no
			   // messages at all.
			   if(megs.size()>0){
				   return megs;
			   }
			   //合同目标
			   Sheet st1=rwb.getSheet(1);
			    // Target sheet. Unlike sheet 0, all of a row's field errors are joined into one
			    // message, prefixed with the sheet name and row number. Columns 1 and 4 are not
			    // read.
			    int myR1=st1.getRows();
			    //合同目标类型数据字典
			    List<DictionaryItem> targetTypes = cache.getItems("TCBJ_PACT_TARGET_TYPE");
			    // Column 2 is checked against the target types and column 3 against the target
			    // sub-types. Both store the dictionary name.
			    Map<String,String> targetTypeMap = new HashMap<String,String>();
			    for (DictionaryItem targetType : targetTypes) {
			    	targetTypeMap.put(targetType.getVal(), targetType.getName());
				}
			    //合同目标数据字典
			    List<DictionaryItem> targetSubTypes = cache.getItems("TCBJ_PACT_TARGET_SUB_TYPE");
			    Map<String,String> targetSubTypeMap = new HashMap<String,String>();
			    for (DictionaryItem targetSubType : targetSubTypes) {
			    	targetSubTypeMap.put(targetSubType.getVal(), targetSubType.getName());
				}
			    PactMbo pactMbo = null;
			    List<PactMbo> pactMbos = new ArrayList<PactMbo>();
			    for(int j = 2;j<myR1;j++){
			    	pactMbo = new PactMbo();
			    	// Cleared for each row, so an error-free row leaves it null, and that is how
			    	// the check at the end decides whether to report. For example, a bad year and
			    	// a bad January at index j=4 give one message, "目标,第5行: 年份：… 1月：…".
			    	result = null;
			    	if(st1.getCell(0,j).getContents().equals("") || st1.getCell(0,j).getContents() == null){
						continue;
					}
			    	
				    //合同编号
				    message = ValidataUtils.validataString(st1.getCell(0,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 合同编号："+message;
			    	}else{
			    		// Child rows keep only the contract number as text. This method sets no
			    		// pactId on them; save copies that id in later.
			    		pactMbo.setPactNo(validatastr(st1.getCell(0,j).getContents()));
			    	}
					
					//目标类型
				    message = ValidataUtils.validataMap(st1.getCell(2,j).getContents(),targetTypeMap);
			    	if(message != null){
			    		result = (result == null ?"":result)+" 目标类型："+message;
			    	}else{
			    		pactMbo.setTargetType(targetTypeMap.get(validatastr(st1.getCell(2,j).getContents())));
			    	}
					
					//目标
				    message = ValidataUtils.validataMap(st1.getCell(3,j).getContents(),targetSubTypeMap);
			    	if(message != null){
			    		result = (result == null ?"":result)+" 目标："+message;
			    	}else{
			    		pactMbo.setTarget(targetSubTypeMap.get(validatastr(st1.getCell(3,j).getContents())));
			    	}
				    
				    //年份
				    message = ValidataUtils.validataDouble(st1.getCell(5,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 年份："+message;
			    	}else{
			    		// Long.valueOf needs whole-number text. Text with a decimal point, such as
			    		// "5.0", throws NumberFormatException, which the outer catch reports as
			    		// "系统异常".
			    		pactMbo.setYear(Long.valueOf(validatastr(st1.getCell(5,j).getContents())));
			    	}
				    
					
					//1月
					message = ValidataUtils.validataDouble(st1.getCell(6,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 1月："+message;
			    	}else{
			    		// Columns 6 to 17 hold months 1 to 12. Each is a required number stored as
			    		// Double.
			    		pactMbo.setMonth1(Double.valueOf(validatastr(st1.getCell(6,j).getContents())));
			    	}
					
					//2月
					message = ValidataUtils.validataDouble(st1.getCell(7,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 2月："+message;
			    	}else{
			    		pactMbo.setMonth2(Double.valueOf(validatastr(st1.getCell(7,j).getContents())));
			    	}
					
					//3月
					message = ValidataUtils.validataDouble(st1.getCell(8,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 3月："+message;
			    	}else{
			    		pactMbo.setMonth3(Double.valueOf(validatastr(st1.getCell(8,j).getContents())));
			    	}
					
					//4月
					message = ValidataUtils.validataDouble(st1.getCell(9,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 4月："+message;
			    	}else{
			    		pactMbo.setMonth4(Double.valueOf(validatastr(st1.getCell(9,j).getContents())));
			    	}
					
					//5月
					message = ValidataUtils.validataDouble(st1.getCell(10,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 5月："+message;
			    	}else{
			    		pactMbo.setMonth5(Double.valueOf(validatastr(st1.getCell(10,j).getContents())));
			    	}
					
					//6月
					message = ValidataUtils.validataDouble(st1.getCell(11,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 6月："+message;
			    	}else{
			    		pactMbo.setMonth6(Double.valueOf(validatastr(st1.getCell(11,j).getContents())));
			    	}
					
					//7月
					message = ValidataUtils.validataDouble(st1.getCell(12,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 7月："+message;
			    	}else{
			    		pactMbo.setMonth7(Double.valueOf(validatastr(st1.getCell(12,j).getContents())));
			    	}
					
					//8月
					message = ValidataUtils.validataDouble(st1.getCell(13,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 8月："+message;
			    	}else{
			    		pactMbo.setMonth8(Double.valueOf(validatastr(st1.getCell(13,j).getContents())));
			    	}
					
					//9月
					message = ValidataUtils.validataDouble(st1.getCell(14,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 9月："+message;
			    	}else{
			    		pactMbo.setMonth9(Double.valueOf(validatastr(st1.getCell(14,j).getContents())));
			    	}
					
					//10月
					message = ValidataUtils.validataDouble(st1.getCell(15,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 10月："+message;
			    	}else{
			    		pactMbo.setMonth10(Double.valueOf(validatastr(st1.getCell(15,j).getContents())));
			    	}
					
					//11月
					message = ValidataUtils.validataDouble(st1.getCell(16,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 11月："+message;
			    	}else{
			    		pactMbo.setMonth11(Double.valueOf(validatastr(st1.getCell(16,j).getContents())));
			    	}
					
					//12月
					message = ValidataUtils.validataDouble(st1.getCell(17,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 12月："+message;
			    	}else{
			    		pactMbo.setMonth12(Double.valueOf(validatastr(st1.getCell(17,j).getContents())));
			    	}
					
			    	//信息判断
			    	if(result != null){
			    		megs.add(new AdjustStockUtil("目标,第"+(j+1)+"行:"+result));
			    	}
			    	// Every row that reached this point gets the current employee through
			    	// fillInitData, whether or not it had errors.
			    	pactMbo.fillInitData(em);
			    	pactMbos.add(pactMbo);
			    }
			    //加入合同目标
			    pactMainExcel.setPactMbo(pactMbos);
			    
			    // Resources, budget channels, activities and expenses are read only when the
			    // target sheet also passed.
			    if(megs.size()>0){
				   return megs;
			   }
			    //投入资源
			    Sheet st2 = rwb.getSheet(2);
			   // Resource sheet. It uses the same row pattern as targets, with column 1 unread and
			   // the year in column 4.
			   int myR2=st2.getRows();
			   //投入资源类型数据字典
			    List<DictionaryItem> sourceTypes = cache.getItems("TCBJ_PACT_SOURCE_TYPE");
			    Map<String,String> sourceTypeMap = new HashMap<String,String>();
			    for (DictionaryItem sourceType : sourceTypes) {
			    	sourceTypeMap.put(sourceType.getVal(), sourceType.getName());
				}
			    //投入资源数据字典
			    List<DictionaryItem> sourceSubTypes = cache.getItems("TCBJ_PACT_SOURCE_SUB_TYPE");
			    Map<String,String> sourceSubTypeMap = new HashMap<String,String>();
			    for (DictionaryItem sourceSubType : sourceSubTypes) {
			    	sourceSubTypeMap.put(sourceSubType.getVal(), sourceSubType.getName());
				}
			    PactResourc pactResourc = null;
			    List<PactResourc> pactResourcs = new ArrayList<PactResourc>();
			    for(int j = 2;j<myR2;j++){
			    	pactResourc = new PactResourc();
			    	result = null;
			    	if(st2.getCell(0,j).getContents().equals("") || st2.getCell(0,j).getContents() == null){
						continue;
					}
			    	//合同编号
					message = ValidataUtils.validataString(st2.getCell(0,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 合同编号："+message;
			    	}else{
			    		pactResourc.setPactNo(validatastr(st2.getCell(0,j).getContents()));
			    	}
					
						//资源类型
					message = ValidataUtils.validataMap(st2.getCell(2,j).getContents(),sourceTypeMap);
			    	if(message != null){
			    		result = (result == null ?"":result)+" 资源类型："+message;
			    	}else{
			    		pactResourc.setResourceType(sourceTypeMap.get(validatastr(st2.getCell(2,j).getContents())));
			    	}
					
						//资源
					message = ValidataUtils.validataMap(st2.getCell(3,j).getContents(),sourceSubTypeMap);
			    	if(message != null){
			    		result = (result == null ?"":result)+" 资源："+message;
			    	}else{
			    		pactResourc.setResources(sourceSubTypeMap.get(validatastr(st2.getCell(3,j).getContents())));
			    	}
					
						//年份
					message = ValidataUtils.validataDouble(st2.getCell(4,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 年份："+message;
			    	}else{
			    		pactResourc.setYear(Long.valueOf(validatastr(st2.getCell(4,j).getContents())));
			    	}
					
						//值
					message = ValidataUtils.validataDouble(st2.getCell(5,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 值："+message;
			    	}else{
			    		// The quantity goes through Long.valueOf, so a value with a fractional
			    		// part throws and ends the read with "系统异常".
			    		pactResourc.setQuantity(Long.valueOf(validatastr(st2.getCell(5,j).getContents())));
			    	}
					
					//信息判断
			    	if(result != null){
			    		megs.add(new AdjustStockUtil("投入资源,第"+(j+1)+"行:"+result));
			    	}
			    	pactResourc.fillInitData(em);
			    	pactResourcs.add(pactResourc);
			    }
			    //加入合同投入资源
			    pactMainExcel.setPactResourc(pactResourcs);
			   
			    if(megs.size()>0){
				   return megs;
			    }
			   //预算费用
			    Sheet st3 = rwb.getSheet(3);
			   // This sheet fills PactChannel. expenseTypeMap, built just below, is also used for
			   // sheet 5, so it must exist before that sheet is read.
			   int myR3=st3.getRows();
			   //费用类型数据字典
			    List<DictionaryItem> expenseTypes = cache.getItems("TCBJ_PACT_EXPENSE_TYPE");
			    Map<String,String> expenseTypeMap = new HashMap<String,String>();
			    for (DictionaryItem expenseType : expenseTypes) {
			    	expenseTypeMap.put(expenseType.getVal(), expenseType.getName());
				}
			  //系数类型数据字典
			    List<DictionaryItem> coeficientTypes = cache.getItems("TCBJ_COEFFICIENT_TYPE");
			    // Column 4 of this sheet is checked against the coefficient types.
			    Map<String,String> coeficientTypeMap = new HashMap<String,String>();
			    for (DictionaryItem coeficientType : coeficientTypes) {
			    	coeficientTypeMap.put(coeficientType.getVal(), coeficientType.getName());
				}
			    PactChannel pactChannel  = null;
			    List<PactChannel> pactChannels = new ArrayList<PactChannel>();
			    for(int j = 2;j<myR3;j++){
			    	pactChannel = new PactChannel();
			    	result = null;
			    	if(st3.getCell(0,j).getContents().equals("") || st3.getCell(0,j).getContents() == null){
						continue;
					}
			    	//合同编号
					message = ValidataUtils.validataString(st3.getCell(0,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 合同编号："+message;
			    	}else{
			    		pactChannel.setPactNo(validatastr(st3.getCell(0,j).getContents()));
			    	}
					
					//费用类型
					message = ValidataUtils.validataMap(st3.getCell(2,j).getContents(),expenseTypeMap);
			    	if(message != null){
			    		result = (result == null ?"":result)+" 费用类型："+message;
			    	}else{
			    		pactChannel.setExpenseType(expenseTypeMap.get(validatastr(st3.getCell(2,j).getContents())));
			    	}
					
					//年份
					message = ValidataUtils.validataDouble(st3.getCell(3,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 年份："+message;
			    	}else{
			    		pactChannel.setYear(Long.valueOf(validatastr(st3.getCell(3,j).getContents())));
			    	}
					
					//类型
					message = ValidataUtils.validataMap(st3.getCell(4,j).getContents(),coeficientTypeMap);
			    	if(message != null){
			    		result = (result == null ?"":result)+" 类型："+message;
			    	}else{
			    		pactChannel.setType(coeficientTypeMap.get(validatastr(st3.getCell(4,j).getContents())));
			    	}
					
					//值
					message = ValidataUtils.validataDouble(st3.getCell(5,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 值："+message;
			    	}else{
			    		// After passing the numeric check, the value is kept as trimmed text
			    		// rather than converted to a number.
			    		pactChannel.setWorth(validatastr(st3.getCell(5,j).getContents()));
			    	}
					
					//信息判断
			    	if(result != null){
			    		megs.add(new AdjustStockUtil("预算费用,第"+(j+1)+"行:"+result));
			    	}
			    	pactChannel.fillInitData(em);
			    	pactChannels.add(pactChannel);
			    }
			    //加入合同预算费用
			    pactMainExcel.setPactChannel(pactChannels);
			    if(megs.size()>0){
				   return megs;
			   }
			   //活动投入
			    Sheet st4 = rwb.getSheet(4);
			   // Activity sheet. It uses the same row pattern, with the year in column 4 and
			   // months 1 to 12 in columns 5 to 16.
			   int myR4=st4.getRows();
			   //活动类型数据字典
			    List<DictionaryItem> activeTypes = cache.getItems("TCBJ_PACT_ACTIVE_TYPE");
			    Map<String,String> activeTypeMap = new HashMap<String,String>();
			    for (DictionaryItem activeType : activeTypes) {
			    	activeTypeMap.put(activeType.getVal(), activeType.getName());
				}
			  //活动数据字典
			    List<DictionaryItem> activeSubTypes = cache.getItems("TCBJ_PACT_ACTIVE_SUB_TYPE");
			    Map<String,String> activeSubTypeMap = new HashMap<String,String>();
			    for (DictionaryItem activeSubType : activeSubTypes) {
			    	activeSubTypeMap.put(activeSubType.getVal(), activeSubType.getName());
				}
			    PactActivit pactActivit = null;
			    List<PactActivit> pactActivits = new ArrayList<PactActivit>();
			    for(int j = 2;j<myR4;j++){
			    	pactActivit = new PactActivit();
			    	result = null;
			    	if(st4.getCell(0,j).getContents().equals("") || st4.getCell(0,j).getContents() == null){
						continue;
					}
			    	
			    	//合同编号
					message = ValidataUtils.validataString(st4.getCell(0,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 合同编号："+message;
			    	}else{
			    		pactActivit.setPactNo(validatastr(st4.getCell(0,j).getContents()));
			    	}
					
					//活动类型
					message = ValidataUtils.validataMap(st4.getCell(2,j).getContents(),activeTypeMap);
			    	if(message != null){
			    		result = (result == null ?"":result)+" 活动类型："+message;
			    	}else{
			    		pactActivit.setActivityType(activeTypeMap.get(validatastr(st4.getCell(2,j).getContents())));
			    	}
					
					//活动
					message = ValidataUtils.validataMap(st4.getCell(3,j).getContents(),activeSubTypeMap);
			    	if(message != null){
			    		result = (result == null ?"":result)+" 活动："+message;
			    	}else{
			    		pactActivit.setActivity(activeSubTypeMap.get(validatastr(st4.getCell(3,j).getContents())));
			    	}
					
					//年份
					message = ValidataUtils.validataDouble(st4.getCell(4,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 年份："+message;
			    	}else{
			    		pactActivit.setYear(Long.valueOf(validatastr(st4.getCell(4,j).getContents())));
			    	}
					
					//1月
					message = ValidataUtils.validataDouble(st4.getCell(5,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 1月："+message;
			    	}else{
			    		pactActivit.setMonth1(Double.valueOf(validatastr(st4.getCell(5,j).getContents())));
			    	}
					
					//2月
					message = ValidataUtils.validataDouble(st4.getCell(6,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 2月："+message;
			    	}else{
			    		pactActivit.setMonth2(Double.valueOf(validatastr(st4.getCell(6,j).getContents())));
			    	}
					
					//3月
					message = ValidataUtils.validataDouble(st4.getCell(7,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 3月："+message;
			    	}else{
			    		pactActivit.setMonth3(Double.valueOf(validatastr(st4.getCell(7,j).getContents())));
			    	}
					
					//4月
					message = ValidataUtils.validataDouble(st4.getCell(8,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 4月："+message;
			    	}else{
			    		pactActivit.setMonth4(Double.valueOf(validatastr(st4.getCell(8,j).getContents())));
			    	}
					
					//5月
					message = ValidataUtils.validataDouble(st4.getCell(9,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 5月："+message;
			    	}else{
			    		pactActivit.setMonth5(Double.valueOf(validatastr(st4.getCell(9,j).getContents())));
			    	}
					
					//6月
					message = ValidataUtils.validataDouble(st4.getCell(10,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 6月："+message;
			    	}else{
			    		pactActivit.setMonth6(Double.valueOf(validatastr(st4.getCell(10,j).getContents())));
			    	}
					
					//7月
					message = ValidataUtils.validataDouble(st4.getCell(11,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 7月："+message;
			    	}else{
			    		pactActivit.setMonth7(Double.valueOf(validatastr(st4.getCell(11,j).getContents())));
			    	}
					
					//8月
					message = ValidataUtils.validataDouble(st4.getCell(12,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 8月："+message;
			    	}else{
			    		pactActivit.setMonth8(Double.valueOf(validatastr(st4.getCell(12,j).getContents())));
			    	}
					
					//9月
					message = ValidataUtils.validataDouble(st4.getCell(13,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 9月："+message;
			    	}else{
			    		pactActivit.setMonth9(Double.valueOf(validatastr(st4.getCell(13,j).getContents())));
			    	}
					
					//10月
					message = ValidataUtils.validataDouble(st4.getCell(14,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 10月："+message;
			    	}else{
			    		pactActivit.setMonth10(Double.valueOf(validatastr(st4.getCell(14,j).getContents())));
			    	}
					
					//11月
					message = ValidataUtils.validataDouble(st4.getCell(15,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 11月："+message;
			    	}else{
			    		pactActivit.setMonth11(Double.valueOf(validatastr(st4.getCell(15,j).getContents())));
			    	}
					
					//12月
					message = ValidataUtils.validataDouble(st4.getCell(16,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 12月："+message;
			    	}else{
			    		pactActivit.setMonth12(Double.valueOf(validatastr(st4.getCell(16,j).getContents())));
			    	}
					
					//信息判断
			    	if(result != null){
			    		megs.add(new AdjustStockUtil("活动投入,第"+(j+1)+"行:"+result));
			    	}
			    	pactActivit.fillInitData(em);
			    	pactActivits.add(pactActivit);
			    
			    }
			    //加入合同活动投入
			    pactMainExcel.setPactActivit(pactActivits);
			    //判断是否有错误
			    if(megs.size()>0){
				   return megs;
			    }
			   
			    
			   //预算费用及分摊比例
			    Sheet st5 = rwb.getSheet(5);
			   // Expense sheet. No early return follows it; its messages reach the caller through
			   // the final return.
			   int myR5=st5.getRows();
			   //计划投入形式类型数据字典
			    List<DictionaryItem> planShapes = cache.getItems("TCBJ_PACT_PLAN_SHAPE");
			    Map<String,String> planShapeMap = new HashMap<String,String>();
			    for (DictionaryItem planShape : planShapes) {
			    	planShapeMap.put(planShape.getVal(), planShape.getName());
				}
			   PactExpense pactExpense = null;
			   List<PactExpense> pactExpenses = new ArrayList<PactExpense>();
			    for(int j = 2;j<myR5;j++){
			    	result = null;
			    	pactExpense = new PactExpense();
			    	if(st5.getCell(0,j).getContents().equals("") || st5.getCell(0,j).getContents() == null){
						continue;
					}
			    	
			    	//合同编号
					message = ValidataUtils.validataString(st5.getCell(0,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 合同编号："+message;
			    	}else{
			    		pactExpense.setPactNo(validatastr(st5.getCell(0,j).getContents()));
			    	}
					
					//费用类型
					message = ValidataUtils.validataMap(st5.getCell(2,j).getContents(),expenseTypeMap);
			    	if(message != null){
			    		result = (result == null ?"":result)+" 费用类型："+message;
			    	}else{
			    		pactExpense.setExpenseType(expenseTypeMap.get(validatastr(st5.getCell(2,j).getContents())));
			    	}
				    
				    //年份
				    message = ValidataUtils.validataDouble(st5.getCell(3,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 年份："+message;
			    	}else{
			    		// The year is stored as Double here, while the other sheets store it with
			    		// Long.valueOf.
			    		pactExpense.setYear(Double.valueOf(validatastr(st5.getCell(3,j).getContents())));
			    	}
					
					//金额（万）
					message = ValidataUtils.validataDouble(st5.getCell(4,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 金额（万）："+message;
			    	}else{
			    		pactExpense.setMoney(Double.valueOf(validatastr(st5.getCell(4,j).getContents())));
			    	}
					
					//计划投入形式
					message = ValidataUtils.validataMap(st5.getCell(5,j).getContents(),planShapeMap);
			    	if(message != null){
			    		result = (result == null ?"":result)+" 计划投入形式："+message;
			    	}else{
			    		pactExpense.setPlanShape(planShapeMap.get(validatastr(st5.getCell(5,j).getContents())));
			    	}
				    
					
					//计划投入时间
					 String planDate = changDate(st5.getCell(6,j).getContents());//日期转换
					 // Uses the same slash-to-dash normalisation and date check as the main
					 // sheet's dates.
					 message = validateDate(planDate);
				    	if(message != null){
				    		result = (result == null ?"":result)+" 计划投入时间："+message;
				    	}else{
				    		pactExpense.setPlanDate(DateUtils.formDate(planDate, FORMDATE));
				    	}
					
					//上一年金额（万）
					message = ValidataUtils.validataDouble(st5.getCell(7,j).getContents());
			    	if(message != null){
			    		result = (result == null ?"":result)+" 上一年金额（万）："+message;
			    	}else{
			    		pactExpense.setLastYearMoney(Double.valueOf(validatastr(st5.getCell(7,j).getContents())));
			    	}
					
					//信息判断
			    	if(result != null){
			    		megs.add(new AdjustStockUtil("费用投入预支算及分担比例,第"+(j+1)+"行:"+result));
			    	}
			    	
			    	// Used and occupied amounts start at zero for every imported expense.
			    	pactExpense.setEmployMoney(0.0);
			    	pactExpense.setOccupyMoney(0.0);
			    	pactExpense.fillInitData(em);
			    	pactExpenses.add(pactExpense);
			    }
			    //预支算
			    pactMainExcel.setPactExpense(pactExpenses);
			   
			   //结束
		  }catch (Exception e) { 
			   // Any exception, such as a missing file or a failed number conversion, is printed
			   // and reduced to one "系统异常" message. That message is appended to whatever messages
			   // were already collected.
			   e.printStackTrace();
			    megs.add(new AdjustStockUtil("系统异常"));
		  }finally{
			   // Still null when getWorkbook threw, so there is nothing to close.
			   if(rwb != null)
				   rwb.close();
		  }
		// Reached after the last sheet or after an exception. An empty list here means every sheet
		// passed and pactMainExcel holds all six lists.
		return megs;
	}
	//是否可以转换成日期
	private String validateDate(Object object) {
		// Returns null on success and an error text otherwise, the same convention as the
		// ValidataUtils checks used above. Null or blank input fails before any parsing.
		if(object == null || "".equals(String.valueOf(object).trim()))
			return "数据不能为空。";
		// A new formatter for each call, so no SimpleDateFormat, a class that is not thread-safe,
		// is shared between concurrent calls on this bean.
		SimpleDateFormat sdf = new SimpleDateFormat(FORMDATE);
		try{
			// SimpleDateFormat is lenient by default, and parse(String) needs only a valid leading
			// part. So "yyyy-M-d" without zero padding passes, and trailing text after a date is
			// ignored.
			sdf.parse(String.valueOf(object).trim());
		}catch (Exception e) {
			return "数据格式不正确。";
		}
		return null;
	}
	
	/**
	 * Normalises cell text. Null, blank, or exactly "null" in any letter case becomes ""; anything
	 * else is trimmed. For example, " abc " gives "abc" and "NuLL" gives "".
	 */
	private String validatastr(String str){
		if (str == null || "".equals(str.trim()) || "NULL".equals(str.toUpperCase()))
			str ="";
		return str.trim();
	}
	
	/**
	 * Fills the caller's map in place with applyer code to applyer id, from
	 * clientService.findRegionApplys for the given partner and user. A repeated code keeps the
	 * last customer's id.
	 */
	private void initMap(Map<String,String> cusMap,String partnerId,String userId){
		List<Customer> list = clientService.findRegionApplys(partnerId, userId);
		for (Customer customer : list) {
			cusMap.put(customer.getApplyerCode(), customer.getApplyerId());
		}
	}
	

	/**
	 * Returns true as soon as one of columns 1 to t−1 of row j passes validataString, meaning the
	 * row holds data apart from column 0. Returns false when all of those columns fail. With t=30,
	 * columns 30 and 31 are not looked at.
	 */
	public Boolean changEmp(Sheet st,int j,int t){
		for(int i=1;i<t;i++){
			if(ValidataUtils.validataString(st.getCell(i,j).getContents()) == null){
				return true;
			}
		}
		return false;
	}
}
