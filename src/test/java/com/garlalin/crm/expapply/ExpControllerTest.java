/*
 * Drives the expense endpoints with JSON and multipart requests and checks the outcomes in the
 * database through BaseDao. orgItem saves a budget with one MKT/ADV item of 1000 for org 1-ORG,
 * and apply posts an application that charges such an item. Tests then edit, discard, delete,
 * serialise or settle applications. They check the item's using and temp amounts, the application
 * state and its UpdateRecord rows. balance posts a settlement that lists applications by id and
 * number, and importRows uploads an xls workbook. The states seen are 1 for applied, 2 for settled
 * and 0 for discarded.
 */
package com.garlalin.crm.expapply;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Budget;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.crm.entity.ExpApply;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.framework.dao.BaseDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Expense applications through ExpController: each one charges the budget item of its year, target
 * and expense item, and leaves a record of every change.
 */
public class ExpControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * The budget is saved first so that its generated id can link the item; the item starts with
	 * nothing in use and nothing held.
	 */
	private BudgetItem orgItem(long year) {
		Budget b = new Budget();
		b.setPartnerId("1-ORG");
		b.setYear(year);
		dao.save(b);
		BudgetItem item = new BudgetItem();
		item.setBudgetId(b.getId());
		item.setPartnerId("1-ORG");
		item.setType("MKT");
		item.setSubType("ADV");
		item.setAmount(1000.0);
		item.setUsingAmount(0.0);
		item.setTempAmount(0.0);
		dao.save(item);
		return item;
	}

	/**
	 * Status 200 is asserted inside, so a refused application fails the calling test at once; the
	 * amount is written as a Java double, e.g. 300 becomes 300.0.
	 */
	private void apply(long year, String no, double amount) throws Exception {
		mvc.perform(post("/exp/apply.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"no\":\"" + no + "\",\"year\":" + year + ",\"budgetTargetType\":\"org\",\"expensesTypeCode\":\"MKT\","
						+ "\"expensesItemCode\":\"ADV\",\"amount\":" + amount + "}"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
	}

	@Test
	public void anApplicationChargesItsBudgetUntilItIsDeleted() throws Exception {
		BudgetItem item = orgItem(2031);
		apply(2031, "FY-T1", 300);
		ExpApply a = dao.findFirstEntity("from ExpApply where no = ?", "FY-T1", ExpApply.class);
		assertEquals("1", a.getState());
		// 300 applied against the item of 1000 shows as 300 in use.
		assertEquals(Double.valueOf(300), ((BudgetItem) dao.get(BudgetItem.class, item.getId())).getUsingAmount());
		List<UpdateRecord> records = dao.findEntity("from UpdateRecord where dataMainId = ?", a.getId(), UpdateRecord.class);
		// The first record of the new application is expected to be its ADD entry.
		assertEquals("ADD", records.get(0).getOperationType());
		mvc.perform(get("/exp/delApply.do").session(session).param("id", a.getId()));
		assertNull(dao.get(ExpApply.class, a.getId()));
		// Deleting both removes the row and returns the 300, so the amount in use goes back to 0.
		assertEquals(Double.valueOf(0), ((BudgetItem) dao.get(BudgetItem.class, item.getId())).getUsingAmount());
	}

	@Test
	public void anEditedApplicationChargesItsNewAmountUntilItIsDeleted() throws Exception {
		BudgetItem item = orgItem(2046);
		apply(2046, "FY-T8", 300);
		ExpApply a = dao.findFirstEntity("from ExpApply where no = ?", "FY-T8", ExpApply.class);
		mvc.perform(post("/exp/applyEdit.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"" + a.getId() + "\",\"year\":2046,\"budgetTargetType\":\"org\",\"expensesTypeCode\":\"MKT\","
						+ "\"expensesItemCode\":\"ADV\",\"amount\":500}"));
		// The edit replaces the charge instead of adding to it: 500 in use, not 300 plus 500.
		assertEquals(Double.valueOf(500), ((BudgetItem) dao.get(BudgetItem.class, item.getId())).getUsingAmount());
		mvc.perform(get("/exp/delApply.do").session(session).param("id", a.getId()));
		// Deleting the edited application must leave nothing held in the temp amount.
		assertEquals(Double.valueOf(0), ((BudgetItem) dao.get(BudgetItem.class, item.getId())).getTempAmount());
	}

	@Test
	public void aZeroAmountSavesNothingAndADiscardIsRecorded() throws Exception {
		orgItem(2032);
		// apply still expects status 200 for a zero amount, yet no row may be stored.
		apply(2032, "FY-T2", 0);
		assertNull(dao.findFirstEntity("from ExpApply where no = ?", "FY-T2", ExpApply.class));
		apply(2032, "FY-T3", 50);
		ExpApply a = dao.findFirstEntity("from ExpApply where no = ?", "FY-T3", ExpApply.class);
		// Discarding keeps the row, sets its state to 0 and writes exactly one DISCARD record.
		mvc.perform(get("/exp/crippledApply.do").session(session).param("id", a.getId()).param("remark", "gone"));
		assertEquals("0", ((ExpApply) dao.get(ExpApply.class, a.getId())).getState());
		assertEquals(1, dao.findEntity("from UpdateRecord where dataMainId = ? and operationType = 'DISCARD'", a.getId(),
				UpdateRecord.class).size());
	}

	@Test
	public void anApplicationReadBackFromItsSerialFormKeepsItsFields() throws Exception {
		orgItem(2044);
		apply(2044, "FY-T6", 60);
		// A Java serialisation round trip; the copy read back must keep its number and its amount
		// of 60.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(dao.findFirstEntity("from ExpApply where no = ?", "FY-T6", ExpApply.class));
		out.close();
		ExpApply a = (ExpApply) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("FY-T6", a.getNo());
		assertEquals(Double.valueOf(60), a.getAmount());
	}

	/**
	 * The year is fixed for every balance, and applys is raw JSON inserted as given, for example
	 * [] for none.
	 */
	private MockHttpServletRequestBuilder balance(String no, double amount, String applys) {
		return post("/exp/balance.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"no\":\"" + no + "\",\"year\":2039,\"budgetTargetType\":\"org\",\"expensesTypeCode\":\"MKT\","
						+ "\"expensesItemCode\":\"ADV\",\"amount\":" + amount + ",\"applys\":" + applys + "}");
	}

	@Test
	public void aBalanceSettlesItsApplicationsAndMustHaveAnAmount() throws Exception {
		// No budget item is built for this application, yet apply's own status check still
		// requires it to be accepted.
		apply(2039, "FY-T4", 80);
		ExpApply a = dao.findFirstEntity("from ExpApply where no = ?", "FY-T4", ExpApply.class);
		mvc.perform(balance("HX-T1", 60, "[{\"id\":\"" + a.getId() + "\",\"no\":\"FY-T4\"}]"));
		ExpBalance b = dao.findFirstEntity("from ExpBalance where no = ?", "HX-T1", ExpBalance.class);
		ExpApply settled = (ExpApply) dao.get(ExpApply.class, a.getId());
		assertEquals(b.getId(), settled.getBalanceId());
		assertEquals("2", settled.getState());
		// A zero amount with no applications is refused with 0010.
		assertEquals("0010", refusal(balance("HX-T2", 0, "[]")));
	}

	/**
	 * Row 0 holds a header, and each array becomes the next row, cell by cell in column order; the
	 * model's rtn value is returned.
	 */
	private String importRows(String[]... rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("brand");
		for (int r = 0; r < rows.length; r++) {
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < rows[r].length; c++)
				row.createCell(c).setCellValue(rows[r][c]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		wb.close();
		return (String) mvc.perform(fileUpload("/exp/expApplyIntoExcel.do").file(new MockMultipartFile("file", "a.xls", null,
				out.toByteArray())).session(session)).andReturn().getModelAndView().getModel().get("rtn");
	}

	@Test
	public void theBalancesOfAFormExportWithoutTheAreasBalanceThatHasNone() throws Exception {
		byte[] xls = mvc.perform(get("/exp/balanceOaFiledExcel.do").session(session)).andReturn().getResponse().getContentAsByteArray();
		// A last row index of 0 means the export holds no more than its first row.
		assertEquals(0, new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0).getLastRowNum());
	}

	@Test
	public void importsTheApplicationsOfASheetOnlyWhenEveryRowIsRight() throws Exception {
		// The type and item are given as sheet text and must be stored as code ADV with brand GL.
		String[] good = { "Garlalin", "2026-05-01", "2037", "组织", "Garlalin", "市场费用", "广告费", "120", "imported" };
		String rtn = importRows(good);
		assertTrue(rtn, rtn.contains("true:"));
		ExpApply a = dao.findFirstEntity("from ExpApply where year = 2037", ExpApply.class);
		assertEquals("GL", a.getBrand());
		assertEquals("ADV", a.getExpensesItemCode());
		String[] bad = { "Garlalin", "2026-05-01", "2038", "组织", "Garlalin", "市场费用", "unknown", "120", "" };
		// The bad row's unknown expense item makes the message name that column, and nothing is
		// stored for the bad row's year.
		assertTrue(importRows(good.clone(), bad).contains("费用项目"));
		assertEquals(0, dao.findEntity("from ExpApply where year = 2038", ExpApply.class).size());
	}

	@Test
	public void deletingABalanceReopensTheApplicationsItSettled() throws Exception {
		apply(2039, "FY-T5", 70);
		ExpApply a = dao.findFirstEntity("from ExpApply where no = ?", "FY-T5", ExpApply.class);
		mvc.perform(balance("HX-T3", 50, "[{\"id\":\"" + a.getId() + "\",\"no\":\"FY-T5\"}]"));
		ExpBalance b = dao.findFirstEntity("from ExpBalance where no = ?", "HX-T3", ExpBalance.class);
		// Deleting the balance clears the balance link on the application it settled and puts it
		// back to state 1.
		mvc.perform(get("/exp/delBalance.do").session(session).param("id", b.getId()));
		ExpApply reopened = (ExpApply) dao.get(ExpApply.class, a.getId());
		assertNull(reopened.getBalanceId());
		assertEquals("1", reopened.getState());
	}
}
