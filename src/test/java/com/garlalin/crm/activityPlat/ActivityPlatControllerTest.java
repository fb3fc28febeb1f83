/*
 * Posts an error list to excelRtn.do with its type, parses the answered bytes as a workbook and
 * checks the rows of its first sheet.
 */
package com.garlalin.crm.activityPlat;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;

/**
 * The errors that a check of an activity answers, exported as a workbook.
 */
public class ActivityPlatControllerTest extends SignedInTest {

	@Test
	public void exportsTheProductsOfTheErrors() throws Exception {
		// Entries are split at the commas, and each one into shop and product at the full-width
		// colon; a header row plus two entries gives three rows.
		Sheet sheet = export("product", "Shop A：P-1,Shop B：P-2");
		assertEquals(3, sheet.getPhysicalNumberOfRows());
		assertEquals("Shop B", sheet.getRow(2).getCell(0).getStringCellValue());
		assertEquals("P-2", sheet.getRow(2).getCell(1).getStringCellValue());
	}

	@Test
	public void exportsTheOrdersOfTheErrors() throws Exception {
		// Order entries are plain numbers, one per row, with GL-2 in the third row.
		Sheet sheet = export("order", "GL-1,GL-2");
		assertEquals("GL-2", sheet.getRow(2).getCell(0).getStringCellValue());
	}

	private Sheet export(String type, String rtns) throws Exception {
		byte[] body = mvc.perform(post("/activityPlat/excelRtn.do").session(session).param("type", type).param("rtns", rtns))
				.andReturn().getResponse().getContentAsByteArray();
		// WorkbookFactory reads either workbook format, so the test does not depend on which one
		// the export writes.
		Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(body));
		return wb.getSheetAt(0);
	}
}
