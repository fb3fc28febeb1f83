/*
 * Imports order limit workbooks through IntRuleControlController and checks what they leave
 * behind. Each test builds an .xls in memory with a header row and one customer row, then uploads
 * it with a control content, a locus and, for the monthly sheet, a year. The result text is read
 * from the model entry "rtn", and saved rules are read through list.do and look.do or straight
 * from the database. An unknown customer code must be reported and must save no limit.
 */
package com.garlalin.crm.intRuleControl;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.IntRuleControl;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Monthly order limits of the customers, imported from a workbook: one row a customer, with the
 * limits of the twelve months and the dates of the rule.
 */
public class IntRuleControlControllerTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	@Autowired
	private Cache cache;

	/**
	 * Writes row 1 with the customer code, the twelve monthly limits in cells 1 to 12, the start
	 * date in cell 13 and an empty cell 14, then uploads it to upload.do. Month m gets m times
	 * 100, so March gets 300.
	 */
	private String upload(String code) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// Row 0 is a header line, and the data starts at row 1.
		sheet.createRow(0).createCell(0).setCellValue("customer");
		Row row = sheet.createRow(1);
		row.createCell(0).setCellValue(code);
		for (int m = 1; m <= 12; m++) {
			row.createCell(m).setCellValue(String.valueOf(m * 100));
		}
		row.createCell(13).setCellValue("2020-01-01");
		row.createCell(14).setCellValue("");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return mvc.perform(fileUpload("/intRuleControl/upload.do").file(new MockMultipartFile("file", "limits.xls", null, out.toByteArray()))
				.session(session).param("controlContent", "MON_AMT_HIGH").param("locusOfControl", "ORDER").param("year", "2020"))
				.andReturn().getModelAndView().getModel().get("rtn").toString();
	}

	@Test
	public void anImportedRowGivesTheCustomerARuleAndItsMonthlyLimits() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, NAME, MASTER_OU_ID) VALUES ('IRC-1', 'IRC-1', 'Customer IRC-1', '1-ORG')");
		jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_CODE, APPLYER_NAME, SUPPLIER_ID, AREA_CODE, BIG_AREA_CODE)"
				+ " VALUES ('CU-IRC-1', 'IRC-1', 'IRC-1', 'Customer IRC-1', '1-ORG', 'RG-2', 'RG-1')");
		// The partner and customer caches are initialised again after the SQL inserts, ahead of
		// the upload that looks the customer up.
		cache.initPartners();
		cache.initCustomers();
		// A successful import answers with text containing "true:".
		assertThat(upload("IRC-1"), containsString("true:"));
		Page page = (Page) mvc.perform(get("/intRuleControl/list.do").session(session).param("applyerId", "IRC-1")).andReturn()
				.getModelAndView().getModel().get("page");
		IntRule rule = (IntRule) page.getList().get(0);
		assertEquals("ORDER", rule.getLocusOfControl());
		@SuppressWarnings("unchecked")
		List<IntRuleControl> controls = (List<IntRuleControl>) mvc.perform(get("/intRuleControl/look.do").session(session)
				.param("id", rule.getId())).andReturn().getModelAndView().getModel().get("list");
		// M3 is the March cell, written as 3 × 100.
		assertEquals("300", controls.get(0).getM3());
	}

	@Test
	public void anImportedAmountRuleOfACustomerOfTheOrganisationIsSaved() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, NAME, MASTER_OU_ID) VALUES ('IRC-2', 'IRC-2', 'Customer IRC-2', '1-ORG')");
		jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_CODE, APPLYER_NAME, SUPPLIER_ID, AREA_CODE, BIG_AREA_CODE)"
				+ " VALUES ('CU-IRC-2', 'IRC-2', 'IRC-2', 'Customer IRC-2', '1-ORG', 'RG-2', 'RG-1')");
		cache.initPartners();
		cache.initCustomers();
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("customer");
		Row row = sheet.createRow(1);
		// In order, the cells hold the customer code, the rule's start and end dates, the amount,
		// a type text, a start date and an empty cell.
		String[] cells = { "IRC-2", "2020-01-01", "2020-12-31", "500", "\u4ea7\u54c1", "2020-01-01", "" };
		for (int i = 0; i < cells.length; i++) {
			row.createCell(i).setCellValue(cells[i]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		String rtn = mvc.perform(fileUpload("/intRuleControl/upload2.do").file(new MockMultipartFile("file", "amounts.xls", null, out.toByteArray()))
				.session(session).param("controlContent", "MON_AMT_HIGH").param("locusOfControl", "ORDER"))
				.andReturn().getModelAndView().getModel().get("rtn").toString();
		assertThat(rtn, containsString("true:"));
		// The rule's start date, end date and amount are stored joined by commas in
		// CONTROLLING_VALUE.
		assertEquals("2020-01-01,2020-12-31,500", jdbc.queryForObject(
				"SELECT CONTROLLING_VALUE FROM CX_INT_RULE WHERE DEALER_ID = 'IRC-2'", String.class));
	}

	@Test
	public void anUnknownCustomerIsReportedAndNothingIsSaved() throws Exception {
		// The unknown code IRC-NONE is expected to come back as a report on the data row.
		assertThat(upload("IRC-NONE"), containsString("第1行"));
		// No limit row is written for the unknown customer.
		assertEquals(Integer.valueOf(0), new JdbcTemplate(dataSource).queryForObject(
				"SELECT COUNT(*) FROM INT_RULE_CONTROL WHERE CUSTOMER_ID = 'IRC-NONE'", Integer.class));
	}
}
