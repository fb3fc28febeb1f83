package com.garlalin.crm.expbalance;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.ExpBase;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The expense reports of ExReportController: applied and balanced amounts summed by expense item.
 */
public class ExReportControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	private void keep(ExpBase e, String item, double amount) {
		e.setYear(2034L);
		e.setBudgetTargetType("org");
		e.setBudgetTargetId("1-ORG");
		e.setExpensesTypeCode("MKT");
		e.setExpensesItemCode(item);
		e.setAmount(amount);
		dao.save(e);
	}

	@Test
	public void sumsTheYearsAppliedAndBalancedAmountsByItem() throws Exception {
		keep(new ExpApply(), "ADV", 100);
		keep(new ExpApply(), "ADV", 50);
		keep(new ExpBalance(), "ADV", 30);
		keep(new ExpBalance(), "PRO", 20);
		Page page = (Page) mvc.perform(get("/expbalance/subType.do").session(session).param("year", "2034")).andReturn()
				.getModelAndView().getModel().get("page");
		List<BudgetItem> items = page.getList();
		assertEquals(2, items.size());
		BudgetItem adv = "ADV".equals(items.get(0).getSubType()) ? items.get(0) : items.get(1);
		assertEquals(Double.valueOf(150), adv.getUsedAmount());
		assertEquals(Double.valueOf(30), adv.getUsingAmount());
		byte[] xls = mvc.perform(get("/expbalance/export.do").session(session).param("byType", "subType").param("year", "2034"))
				.andReturn().getResponse().getContentAsByteArray();
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		assertEquals(2, sheet.getLastRowNum());
	}
}
