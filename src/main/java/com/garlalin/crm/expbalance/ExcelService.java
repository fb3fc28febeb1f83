/*
 * Validates spreadsheet rows for an expense import and turns them into ExpBalance records.
 * saveExcel reads the customer number from column 0, the expense type from column 2 and the amount
 * from column 3. It checks these against the partner cache and the TCBJ_PACT_EXPENSE_TYPE
 * dictionary, then stamps each record with the year and the importing employee's organization.
 * Records are saved in one batch only when no row produced a message, so a single bad row blocks
 * the whole file.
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
	BaseDao baseDao;

	/**
	 * 导入费用的SERVICE方法。
	 */
	public List<String> saveExcel(Long year, Employee emp, List<List<Object>> datas) {
		List<String> messages = new ArrayList<String>();
		List<ExpBalance> list = new ArrayList<ExpBalance>();
		ExpBalance balance = null;
		// Built once before the loop; column 2 must match a dictionary item name, and that name
		// itself is what gets stored.
		Map<String, String> expenseTypeMap = this.getItenMap("TCBJ_PACT_EXPENSE_TYPE");
		for (int i = 0; i < datas.size(); i++) {
			balance = new ExpBalance();
			List<Object> row = datas.get(i);
			// Column 0 is cast to String before the lookup, so a non-String cell throws here and
			// aborts the whole import.
			Partner partner = Cache.getPartnerByNo((String) row.get(0));

			// 客户助记码
			if (partner == null) {
				// Row numbers in messages are the loop index i, which counts from 0 over datas.
				messages.add("第" + i + "行数据客户助记码不正确，没有找到该客户");
			} else {
				balance.setApplyerId(partner.getId());
			}
			String type = (String) row.get(2);
			if (StringUtils.isEmpty(type)) {
				messages.add("第" + i + "行费用类型不能为空");
			} else if (expenseTypeMap.get(type) == null) {
				messages.add("第" + i + "行费用类型非法的数据");
			} else {
				balance.setExpensesItemCode(type);
			}
			// 获取金额
			try {
				// A missing or non-numeric cell ends in the catch: "12.5" gives 12.5, while "abc"
				// or null produces the format message.
				Double amount = Double.valueOf((String) row.get(3));
				if (amount == null) {
					messages.add("第" + i + "行金额不能为空");
				} else {
					balance.setAmount(amount);
				}
			} catch (Exception e) {
				messages.add("第" + i + "行数据金额数据格式有错误");
			}
			// These fields are set even on rows with errors, but such rows are never saved because
			// the batch save below is skipped.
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
			list.add(balance);
		}
		if (messages.size() == 0) {
			this.baseDao.save(list);
		}
		return messages;
	}

	/**
	 * Maps each dictionary item's name to its value; a later item with a duplicate name replaces
	 * the earlier one.
	 */
	private Map<String, String> getItenMap(String type) {
		List<DictionaryItem> items = Cache.getItems(type);
		Map<String, String> map = new HashMap<String, String>();
		for (DictionaryItem dictionaryItem : items) {
			map.put(dictionaryItem.getName(), dictionaryItem.getVal());
		}
		return map;
	}
}
