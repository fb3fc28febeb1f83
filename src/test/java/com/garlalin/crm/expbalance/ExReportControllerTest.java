/*
 * Saves applications and balances directly through BaseDao with keep, then reads the expense
 * report endpoints for one year. The subType page merges both kinds into one BudgetItem per
 * expense item. The applied sum becomes the used amount and the balanced sum the using amount, and
 * paging is applied after that merge. Balances are also imported from a jxl workbook whose first
 * row is left empty, and they are stored only if every row is valid.
 */
package com.garlalin.crm.expbalance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.ExpBase;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The expense reports of ExReportController: applied and balanced amounts summed by expense item,
 * and balances imported from a workbook (customer no, name, expense item, amount under a header).
 */
public class ExReportControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Fills the fields shared by ExpApply and ExpBalance, always for org target 1-ORG and type
	 * MKT, then saves the record.
	 */
	private void keep(ExpBase e, long year, String item, double amount) {
		e.setYear(year);
		e.setBudgetTargetType("org");
		e.setBudgetTargetId("1-ORG");
		e.setExpensesTypeCode("MKT");
		e.setExpensesItemCode(item);
		e.setAmount(amount);
		dao.save(e);
	}

	@Test
	public void sumsTheYearsAppliedAndBalancedAmountsByItem() throws Exception {
		keep(new ExpApply(), 2034, "ADV", 100);
		keep(new ExpApply(), 2034, "ADV", 50);
		keep(new ExpBalance(), 2034, "ADV", 30);
		keep(new ExpBalance(), 2034, "PRO", 20);
		Page page = (Page) mvc.perform(get("/expbalance/subType.do").session(session).param("year", "2034")).andReturn()
				.getModelAndView().getModel().get("page");
		List<BudgetItem> items = page.getList();
		assertEquals(2, items.size());
		// Row order is not fixed, so ADV is picked by its sub type: 100 plus 50 applied gives 150
		// used, and the single 30 balance gives 30 in use.
		BudgetItem adv = "ADV".equals(items.get(0).getSubType()) ? items.get(0) : items.get(1);
		assertEquals(Double.valueOf(150), adv.getUsedAmount());
		assertEquals(Double.valueOf(30), adv.getUsingAmount());
		byte[] xls = mvc.perform(get("/expbalance/export.do").session(session).param("byType", "subType").param("year", "2034"))
				.andReturn().getResponse().getContentAsByteArray();
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		// A last row index of 2 means three rows: one above the two items ADV and PRO.
		assertEquals(2, sheet.getLastRowNum());
	}

	@Test
	public void pagesTheItemsOnceAppliedAndBalancedAmountsAreMerged() throws Exception {
		for (int i = 0; i < 10; i++)
			keep(new ExpApply(), 2047, "A" + i, 10);
		keep(new ExpBalance(), 2047, "B", 5);
		Page page = (Page) mvc.perform(get("/expbalance/subType.do").session(session).param("year", "2047")).andReturn()
				.getModelAndView().getModel().get("page");
		// Ten applied items A0 to A9 plus the balanced B make 11 merged rows, and the page shows
		// 10 of them.
		assertEquals(10, page.getList().size());
		assertEquals(11, page.getCount());
	}

	/**
	 * Writes the first four values of each array into row r+1, so row 0 stays empty; the model's
	 * rtn value is returned.
	 */
	private String importRows(long year, String[]... rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook wb = Workbook.createWorkbook(out);
		wb.createSheet("balances", 0);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 4; c++)
				wb.getSheet(0).addCell(new Label(c, r + 1, rows[r][c]));
		wb.write();
		wb.close();
		return (String) mvc.perform(fileUpload("/expbalance/excel.do").file(new MockMultipartFile("file", "b.xls", null,
				out.toByteArray())).session(session).param("year", String.valueOf(year))).andReturn().getModelAndView()
				.getModel().get("rtn");
	}

	@Test
	public void importsTheBalancesOfASheetOnlyWhenEveryRowIsRight() throws Exception {
		assertTrue(importRows(2035, new String[] { "GL", "", "ADV", "40" }).contains("true:"));
		List<ExpBalance> kept = dao.findEntity("from ExpBalance where year = 2035", ExpBalance.class);
		assertEquals(1, kept.size());
		// The stored balance's applyer is 1-ORG, although the sheet gave GL as the customer
		// number.
		assertEquals("1-ORG", kept.get(0).getApplyerId());
		// The second row has an unknown customer, an unknown item and a non-numeric amount; the
		// message names the customer code column, and the valid first row of that year is not kept
		// either.
		assertTrue(importRows(2036, new String[] { "GL", "", "ADV", "5" }, new String[] { "NOBODY", "", "XX", "x" })
				.contains("助记码"));
		assertEquals(0, dao.findEntity("from ExpBalance where year = 2036", ExpBalance.class).size());
	}
}
