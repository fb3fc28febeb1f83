package com.garlalin.crm.targetx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.EmployeeMatchCustomer;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayOutputStream;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

/**
 * The import of the customers' sales people: a row a customer (name, number, then name and number
 * of the salesman, city, area and big area manager) under a header.
 */
public class TargetXControllerTest extends SignedInTest {

	/** Posts the rows as a workbook to url under the file field name, answering the import's result. */
	public static String upload(MockMvc mvc, MockHttpSession session, String url, String field, String year, String[]... rows) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		WritableWorkbook wb = Workbook.createWorkbook(out);
		WritableSheet sheet = wb.createSheet("s", 0);
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < rows[r].length; c++)
				sheet.addCell(new Label(c, r, rows[r][c]));
		wb.write();
		wb.close();
		return (String) mvc.perform(fileUpload(url).file(new MockMultipartFile(field, "t.xls", null, out.toByteArray()))
				.session(session).param("year", year)).andReturn().getModelAndView().getModel().get("rtn");
	}

	@Test
	public void importsTheSalesPeopleOfACustomer() throws Exception {
		String[] header = { "name", "no", "s", "sno", "c", "cno", "a", "ano", "b", "bno" };
		String rtn = upload(mvc, session, "/targetx/uploadEmployeeMatchCustomer.do", "target", "", header,
				new String[] { "Garlalin", "GL", "Sales TX", "TX-S1", "City TX", "TX-C1", "", "", "Big TX", "TX-B1" });
		assertTrue(rtn, rtn.contains("true:"));

		Page page = (Page) mvc.perform(get("/target/viewEmclist.do").session(session).param("customerId", "1-ORG")).andReturn()
				.getModelAndView().getModel().get("page");
		EmployeeMatchCustomer row = null;
		for (Object o : page.getList())
			if ("TX-S1".equals(((EmployeeMatchCustomer) o).getSalemanNo()))
				row = (EmployeeMatchCustomer) o;
		assertEquals("City TX", row.getCityManagerName());
		assertEquals("TX-B1", row.getBigAreaManagerNo());

		rtn = upload(mvc, session, "/targetx/uploadEmployeeMatchCustomer.do", "target", "", header,
				new String[] { "Garlalin", "NO-SUCH", "Sales TX2", "TX-S2", "", "", "", "", "", "" });
		assertTrue(rtn, rtn.contains("第1行"));
	}
}
