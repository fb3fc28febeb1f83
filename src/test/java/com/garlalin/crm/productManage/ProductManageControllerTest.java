/*
 * Checks the product screens of the signed-in organisation. It covers the list filtered by product
 * name, the Excel export of the same filter parsed back with Apache POI's HSSF classes, and the
 * HTML of the add form.
 */
package com.garlalin.crm.productManage;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The organisation's products: searched, and written to a workbook as searched.
 */
public class ProductManageControllerTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	@Test
	public void exportsTheProductsSearchedFor() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, EAS_NO, ORG_ID, CREATE_DT) VALUES ('PM-X1', 'PM Tablets', 'PM-NO1', 'PM-E1', '1-ORG', DATE '2030-02-01')");
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, EAS_NO, ORG_ID, CREATE_DT) VALUES ('PM-X2', 'PM Powder', 'PM-NO2', 'PM-E2', '1-ORG', DATE '2030-01-01')");
		// 'PM Tab' matches only PM Tablets, while the export below uses 'PM ', which matches both
		// seeded products.
		Page page = (Page) mvc.perform(get("/productManage/list.do").session(session).param("prodname", "PM Tab")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
		byte[] xls = mvc.perform(get("/productManage/exportExcel.do").session(session).param("prodname", "PM ")).andReturn()
				.getResponse().getContentAsByteArray();
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		// getLastRowNum is zero-based, so 2 means rows 0 to 2: one row ahead of the two products.
		assertEquals(2, sheet.getLastRowNum());
		// PM-E1 must sit in row 1 and the third column, so the assertion depends on the export's
		// row order and column layout.
		assertEquals("PM-E1", sheet.getRow(1).getCell(2).getStringCellValue());
	}

	@Test
	public void theProductFormPostsTheCodesThatItsNamesComeFrom() throws Exception {
		String form = mvc.perform(get("/productManage/add.do").session(session)).andReturn().getResponse().getContentAsString();
		// Each code field must appear as an input named by the code itself.
		for (String code : new String[] { "brand", "type", "subType", "unitCode", "useType", "status" }) {
			assertThat(form, containsString("<input name=\"" + code + "\""));
		}
		// No text may end in Name followed by a quote, so the form carries none of the matching
		// name fields beside the codes.
		assertThat(form, not(containsString("Name\"")));
	}
}
