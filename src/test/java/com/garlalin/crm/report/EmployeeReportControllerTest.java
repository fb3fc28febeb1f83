/*
 * Seeds three partner contacts straight into the database, then checks that the contact list
 * filters them and that the Excel export holds the matching person. Rows are inserted with
 * JdbcTemplate, not through the application, so the list and export read them as stored. The list
 * searches with "ER ", a prefix shared by all three names, and expects two, so a rule other than
 * the name keeps one seeded row out. The export searches with a single full name and reads that
 * one person's cells from the workbook.
 */
package com.garlalin.crm.report;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.view.PartnerContact;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The people of the organisation's partners, on the screen and in a workbook.
 */
public class EmployeeReportControllerTest extends SignedInTest {

	/**
	 * Built once Spring injects the DataSource, and used only to seed rows before the requests.
	 */
	private JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listsAndExportsThePeopleFound() throws Exception {
		jdbc.update("INSERT INTO PARTNER_CONTACT (ROW_ID, PARTNER_ID, CONTACT_NAME, PERSON_TYPE, P_ORG_ID, MOBILE) VALUES ('ER-1', '1-ORG', 'ER Alice', '1', '1-ORG', '139')");
		jdbc.update("INSERT INTO PARTNER_CONTACT (ROW_ID, PARTNER_ID, CONTACT_NAME, PERSON_TYPE, P_ORG_ID) VALUES ('ER-2', '1-ORG', 'ER Bob', '1', '1-ORG')");
		jdbc.update("INSERT INTO PARTNER_CONTACT (ROW_ID, PARTNER_ID, CONTACT_NAME, P_ORG_ID) VALUES ('ER-3', '1-ORG', 'ER Carol', '1-ORG')");
		// The model's "page" entry is a Page whose raw list is cast to contacts, which is why the
		// method suppresses unchecked warnings.
		List<PartnerContact> rows = ((Page) mvc.perform(get("/report/employeelist.do").session(session).param("contactName", "ER "))
				.andReturn().getModelAndView().getModel().get("page")).getList();
		assertEquals(2, rows.size());
		byte[] xls = mvc.perform(get("/report/exportExcel.do").session(session).param("contactName", "ER Alice")).andReturn().getResponse()
				.getContentAsByteArray();
		// Rows are zero-based with a header in row 0, so getLastRowNum of 1 means exactly one data
		// row. Column 1 holds the name and column 9 the mobile.
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		assertEquals(1, sheet.getLastRowNum());
		assertEquals("ER Alice", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("139", sheet.getRow(1).getCell(9).getStringCellValue());
	}
}
