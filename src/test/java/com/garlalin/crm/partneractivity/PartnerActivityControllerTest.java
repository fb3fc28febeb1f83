/*
 * Imports opening values through upload() and reads them back through list(). upload() builds an
 * .xls whose row 0 is a header and whose rows 1 onward each hold one array of partner number,
 * activity and value. list() loads partner GL's list page and keeps only the rows of one activity.
 * A refused import's reply names rows by one-based sheet row, so data row i, written at index i +
 * 1, appears under key "i + 2".
 */
package com.garlalin.crm.partneractivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The opening values of the partners' activities, imported from a workbook (partner number,
 * activity, opening value) and kept by hand.
 */
public class PartnerActivityControllerTest extends SignedInTest {

	@Test
	public void importsAndKeepsOpeningValues() throws Exception {
		// Both rows are valid, so the whole reply must be exactly {"status":"200"}.
		assertEquals("{\"status\":\"200\"}", upload(new String[] { "GL", "PA-1", "100" }, new String[] { "GL", "PA-2", "50" }));
		List<Map<String, Object>> rows = list("PA-1");
		assertEquals(1, rows.size());
		// The row's id comes from the list map; the new opening value 70 is read back through a
		// Number cast, so any numeric type the page returns passes.
		mvc.perform(post("/partnerActivity/updateInitValue.do").session(session).param("id", (String) rows.get(0).get("id"))
				.param("initValue", "70"));
		assertEquals(70, ((Number) list("PA-1").get(0).get("initValue")).intValue());
	}

	@Test
	public void aRowWithAnEmptyOrUnknownFieldStopsTheImport() throws Exception {
		// Each row is bad in one field: an empty value, the unknown partner NONE, and the
		// non-numeric value "x". Written at sheet indices 1 to 3, they must be reported under keys
		// "2", "3" and "4", and nothing may be kept for PA-5.
		String rtn = upload(new String[] { "GL", "PA-3", "" }, new String[] { "NONE", "PA-4", "1" }, new String[] { "GL", "PA-5", "x" });
		assertTrue(rtn, rtn.contains("\"2\":") && rtn.contains("\"3\":") && rtn.contains("\"4\":"));
		assertEquals(0, list("PA-5").size());
	}

	/**
	 * Every cell, numbers included, is written as a string, so "100" reaches the controller as a
	 * text cell. Row 0 carries only the single header cell "partnerId".
	 */
	private String upload(String[]... rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("partnerId");
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i + 1);
			for (int j = 0; j < rows[i].length; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		// The Accept header asks for JSON, and the reply is read from the model attribute "rtn".
		return (String) mvc.perform(fileUpload("/partnerActivity/upload.do").file(new MockMultipartFile("file", "a.xls", null, out.toByteArray()))
				.header("Accept", "application/json").session(session)).andReturn().getModelAndView().getModel().get("rtn");
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String activityId) throws Exception {
		// removeIf filters the page's own list in place. Calling equals on activityId means a row
		// with a null activity is dropped without an exception.
		List<Map<String, Object>> rows = ((Page) mvc.perform(get("/partnerActivity/list.do").session(session).param("applyerId", "GL"))
				.andReturn().getModelAndView().getModel().get("partnerActivitys")).getList();
		// Rows whose activity differs from the one asked for are removed, so the list holds only
		// that activity's rows.
		rows.removeIf(r -> !activityId.equals(r.get("activityId")));
		return rows;
	}
}
