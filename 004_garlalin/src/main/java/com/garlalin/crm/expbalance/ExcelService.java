/*
 * Imports expense balance rows from an uploaded spreadsheet. Each row is checked against the
 * partner cache and the expense type dictionary, then turned into an ExpBalance stamped with the
 * year and the importing employee's organization. The batch is saved only when no row produced an
 * error message.
 */
package com.garlalin.crm.expbalance;

import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.view.DictionaryItem;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Partner;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("excelService")
public class ExcelService {
	
	@Autowired
	BaseDao baseDao ;

	public List<String> saveExcel(Long year, Employee emp, List<List<Object>> datas) {
		List<String> messages = new ArrayList<String>();
		List<ExpBalance> list = new ArrayList<ExpBalance>();
		ExpBalance balance = null ;
		// Keyed by dictionary item name, so column 2 must hold the type's name, not its value.
		Map<String, String> expenseTypeMap = getItenMap("TCBJ_PACT_EXPENSE_TYPE");
		for (int i = 0; i < datas.size(); i++) {
			balance = new ExpBalance();
			List<Object> row = datas.get(i);
			Partner partner = Cache.getPartnerByNo((String)row.get(0));
			if(partner ==null ){
				// i is the zero-based index into datas, so the first row is reported as row 0.
				messages.add("第"+ i +"行数据客户助记码不正确，没有找到该客户");
			}else{
				balance.setApplyerId(partner.getId());
			}
			String type = (String)row.get(2);
			if(StringUtils.isEmpty(type)){
				messages.add("第"+ i +"行会计科目不能为空");
			}else if (expenseTypeMap.get(type) == null) {
				messages.add("第"+ i +"行会计科目非法的数据");
			}else{
				balance.setExpensesItemCode(type);
			}
			try {
				// A null cell, a non-numeric string or a non-String cell all throw here and end in
				// the format message.
				Double amount = Double.valueOf((String)row.get(3));
				if (amount == null) {
					messages.add("第"+ i +"行金额不能为空");
				}else{
					balance.setAmount(amount);
				}
			} catch (Exception e) {
				messages.add("第"+ i +"行数据金额数据格式有错误");
			}
			balance.setYear(year);
			balance.setSupplierId(emp.getCurrentPartner().getOrganizationid());
			balance.setOperatorId(emp.getId());
			balance.setOperatorName(emp.getName());
			balance.setState("0");
			balance.setOperateDt(new Date());
			balance.setBudgetTargetType("org");
			balance.setBudgetTargetId(emp.getCurrentPartner().getOrganizationid());
			balance.setSource("crm");
			balance.setBusinessId("1");
			// Rows with errors are still collected, but the list is never saved while any message
			// exists.
			list.add(balance);
		}
		// One bad row blocks saving every row.
		if(messages.size()==0){
			baseDao.save(list);
		}
		return messages;
	}
	
	private Map<String, String> getItenMap(String type) {
		List<DictionaryItem> items =  Cache.getItems(type);
		Map<String,String> map = new HashMap<String, String>();
		for (DictionaryItem dictionaryItem : items) {
			// When a name repeats, the last item's value wins.
			map.put(dictionaryItem.getName(), dictionaryItem.getVal());
		}
		return map ;
	}

}
