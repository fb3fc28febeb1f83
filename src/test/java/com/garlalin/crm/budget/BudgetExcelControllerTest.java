/*
 * Builds an .xls workbook in memory with jxl, made of a header row and data rows, uploads it to
 * /budget/orgExcel.do with excel=1 and a budgetId, and returns the "rtn" message from the model.
 * Budgets are saved straight through BaseDao, and the tests check one good import, an upload with
 * no file, and sheets that are refused whole.
 */
package com.garlalin.crm.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Budget;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.framework.dao.BaseDao;

import java.io.ByteArrayOutputStream;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The budget item import: a sheet of rows (no, expense type, expense item, amount) under a header.
 */
public class BudgetExcelControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Each row needs four cells, in the order no, type, item, amount; data row r is written to
	 * sheet row r + 1, below the header.
	 */
	private String importOrgRows(String budgetId, String[]... rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook wb = Workbook.createWorkbook(out);
		WritableSheet sheet = wb.createSheet("org", 0);
		String[] header = { "no", "type", "item", "amount" };
		for (int c = 0; c < 4; c++)
			sheet.addCell(new Label(c, 0, header[c]));
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 4; c++)
				sheet.addCell(new Label(c, r + 1, rows[r][c]));
		wb.write();
		// The workbook bytes in out are complete only after write and close, so the upload reads
		// them after both.
		wb.close();
		return (String) mvc.perform(fileUpload("/budget/orgExcel.do").file(new MockMultipartFile("file", "org.xls", null,
				out.toByteArray())).session(session).param("excel", "1").param("budgetId", budgetId)).andReturn()
				.getModelAndView().getModel().get("rtn");
	}

	/**
	 * Saves a minimal budget in state "0" directly, without apply.do's checks, and returns its
	 * generated id.
	 */
	private String newBudget(String brand) {
		Budget b = new Budget();
		b.setPartnerId("1-ORG");
		b.setBrand(brand);
		b.setState("0");
		dao.save(b);
		return b.getId();
	}

	@Test
	public void importsTheOrgItemsOfABudget() throws Exception {
		String id = newBudget("XL1");
		String rtn = importOrgRows(id, new String[] { "1", "市场费用", "广告费", "800" },
				new String[] { "2", "市场费用", "促销费", "200" });
		// A good import answers with "true:" followed by the budget id.
		assertTrue(rtn, rtn.contains("true:" + id));
		// Ordering by amount puts the 200 row first and the 800 row second.
		List<BudgetItem> items = dao.findEntity("from BudgetItem where budgetId = ? order by amount", id, BudgetItem.class);
		assertEquals(2, items.size());
		// The 200 row's expense item is stored with subType PRO.
		assertEquals("PRO", items.get(0).getSubType());
		assertEquals(Double.valueOf(800), items.get(1).getAmount());
	}

	@Test
	public void anUploadWithoutAFileGetsTheNoDataMessage() throws Exception {
		// The request has no file part at all, and the answer is the no-data message.
		String rtn = (String) mvc.perform(fileUpload("/budget/orgExcel.do").session(session).param("excel", "1")
				.param("budgetId", newBudget("XL3"))).andReturn().getModelAndView().getModel().get("rtn");
		assertTrue(rtn, rtn.contains("该文件没有数据"));
	}

	@Test
	public void aSheetWithAnUnknownTypeOrADuplicateRowSavesNothing() throws Exception {
		String id = newBudget("XL2");
		// The unknown type is in the first data row, which is sheet row 2 below the header, and
		// the message names that row.
		assertTrue(importOrgRows(id, new String[] { "1", "nothing", "广告费", "800" }).contains("第2行"));
		// Two rows with the same type and item are refused as duplicates, even with different
		// amounts.
		assertTrue(importOrgRows(id, new String[] { "1", "市场费用", "广告费", "1" },
				new String[] { "2", "市场费用", "广告费", "2" }).contains("重复"));
		// Neither refused sheet kept any item, not even from its other rows.
		assertEquals(0, dao.findEntity("from BudgetItem where budgetId = ?", id, BudgetItem.class).size());
	}
}
