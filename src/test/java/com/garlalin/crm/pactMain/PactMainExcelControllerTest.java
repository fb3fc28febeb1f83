/*
 * Checks the contract workbook in both directions through MockMvc with the signed-in session. The
 * export test parses the returned bytes with Apache POI, while the import test writes its .xls
 * with JXL and uploads it as a multipart file named "file".
 */
package com.garlalin.crm.pactMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableWorkbook;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The contract workbook of PactMainExcelController: the export of the contracts asked for, and the
 * import that checks every row before it keeps any.
 */
public class PactMainExcelControllerTest extends SignedInTest {

	@Test
	public void exportsTheContractsAskedForAsAWorkbook() throws Exception {
		// The pactNo filter "none" matches no contract, so the first sheet is expected to hold
		// only row 0 and getLastRowNum() returns 0.
		byte[] xls = mvc.perform(get("/pactMain/contractListExcel.do").session(session).param("pactNo", "none"))
				.andReturn().getResponse().getContentAsByteArray();
		assertEquals(0, new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0).getLastRowNum());
	}

	@Test
	public void aContractOfAnUnknownCustomerIsNotImported() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook wb = Workbook.createWorkbook(out);
		// Seven sheets are created, but only the first gets a contract row, written at row index
		// 2, which is the third row.
		for (int s = 0; s < 7; s++)
			wb.createSheet("s" + s, s);
		// The third value is the customer, and "NOBODY" matches none, so the row must be refused.
		String[] row = { "PX1", "Imported", "NOBODY", "2026-01-01", "2026-01-01", "2026-12-31" };
		for (int c = 0; c < row.length; c++)
			wb.getSheet(0).addCell(new Label(c, 2, row[c]));
		wb.write();
		wb.close();
		// The upload's answer comes back in the model attribute "rtn"; the presence of "message"
		// in it marks the refusal, and rtn is passed to assertTrue so a failure shows the whole
		// reply.
		String rtn = (String) mvc.perform(fileUpload("/pactMain/intoExcel.do").file(new MockMultipartFile("file", "p.xls", null,
				out.toByteArray())).session(session)).andReturn().getModelAndView().getModel().get("rtn");
		assertTrue(rtn, rtn.contains("message"));
	}
}
