/*
 * Seeds two products, one customer and one distribution link, then checks that the product list
 * and its Excel export for a partner show only the products linked to that partner. The partner
 * PR-P1 is linked to PR-X1 alone, so the second product is the control that must stay out. Both
 * requests filter by applyId, and both the model row and the sheet cell are checked by product
 * number.
 */
package com.garlalin.crm.report;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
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
 * The products that the organisation has given its customers, on the screen and in a workbook.
 */
public class ProductReportControllerTest extends SignedInTest {

	/**
	 * Set from the injected DataSource and used only for the seeding inserts.
	 */
	private JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void listsAndExportsTheProductsGivenToACustomer() throws Exception {
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID) VALUES ('PR-X1', 'Tablets', 'PR-NO1', '1-ORG')");
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID) VALUES ('PR-X2', 'Powder', 'PR-NO2', '1-ORG')");
		jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, APPLYER_CODE, SUPPLIER_ID) VALUES ('PR-C1', 'PR-P1', 'Shop', 'PR1', '1-ORG')");
		// The only row that ties partner PR-P1 to a product, so it decides that exactly Tablets is
		// listed.
		jdbc.update("INSERT INTO CX_DISTRIBU_REL (ROW_ID, SUPPLIER_ID, PARTNER_ID, PRODUCT_ID, IS_DISAPLY) VALUES ('PR-D1', '1-ORG', 'PR-P1', 'PR-X1', 'Y')");
		// The "products" model entry is a Page; its raw list is cast to ProductVo under the
		// suppressed unchecked warning.
		List<ProductVo> rows = ((Page) mvc.perform(get("/report/productList.do").session(session).param("applyId", "PR-P1")).andReturn()
				.getModelAndView().getModel().get("products")).getList();
		assertEquals(1, rows.size());
		assertEquals("PR-NO1", rows.get(0).getProdNo());
		byte[] xls = mvc.perform(get("/report/exportProdExcel.do").session(session).param("applyId", "PR-P1")).andReturn().getResponse()
				.getContentAsByteArray();
		// Row 0 is the header, so a last row number of 1 means one product. Column 2 carries its
		// number.
		HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		assertEquals(1, sheet.getLastRowNum());
		assertEquals("PR-NO1", sheet.getRow(1).getCell(2).getStringCellValue());
	}
}
