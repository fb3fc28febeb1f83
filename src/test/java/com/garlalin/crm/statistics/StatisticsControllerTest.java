/*
 * Inserts shipment rows into V_TRACKALLSHIPMENT through the warehouse data source and stock
 * movements through the main one, then reads them back through StatisticsController's query pages.
 * Both JdbcTemplates are built by setter injection before any test runs: jdbc from the autowired
 * DataSource, wms from the bean named wmsDataSource. logistics() is the shared query by batch and
 * barcode, and the last test checks which partners a dealer session may query.
 */
package com.garlalin.crm.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.IndentBusinessControl;
import com.garlalin.framework.util.Page;
import com.garlalin.util.Constant;

import java.util.List;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;

/**
 * The shipment trace, read from the warehouse database that the settings name, and the stock
 * movements of a partner.
 */
public class StatisticsControllerTest extends SignedInTest {

	private JdbcTemplate jdbc;

	private JdbcTemplate wms;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	@Resource(name = "wmsDataSource")
	public void setWmsDataSource(DataSource dataSource) {
		wms = new JdbcTemplate(dataSource);
	}

	@Test
	public void logisticsTraceABatchAndABarcode() throws Exception {
		wms.update("INSERT INTO V_TRACKALLSHIPMENT (CBARCODE, BATCH, ITEMCODE, ZID) VALUES ('ST-C1', 'ST-B1', 'I1', 'Z1')");
		wms.update("INSERT INTO V_TRACKALLSHIPMENT (CBARCODE, BATCH, ITEMCODE, ZID) VALUES ('ST-C2', 'ST-B1', 'I1', 'Z1')");
		// An empty code leaves only the batch condition, which matches both barcodes.
		assertEquals(2, logistics("ST-B1", "").getCount());
		// Adding the barcode narrows the batch to one row.
		Page page = logistics("ST-B1", "ST-C2");
		assertEquals(1, page.getCount());
		// Each listed row is an Object[] whose first element is the barcode.
		assertEquals("ST-C2", ((Object[]) page.getList().get(0))[0]);
	}

	@Test
	public void logisticsSecondPageStartsAfterTheFirst() throws Exception {
		// i <= DEFAULT_ROWS inserts DEFAULT_ROWS + 1 rows; with N rows to a page, page 1 holds N
		// and page 2 the single row left over.
		for (int i = 0; i <= Constant.DEFAULT_ROWS; i++) {
			wms.update("INSERT INTO V_TRACKALLSHIPMENT (CBARCODE, BATCH) VALUES (?, 'ST-B4')", "ST-P" + i);
		}
		Page page = (Page) mvc.perform(get("/statistics/queryLogistics.do").session(session).param("batch", "ST-B4").param("pageno", "2"))
				.andReturn().getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
	}

	@Test
	public void logisticsWithoutConditionIsEmpty() throws Exception {
		wms.update("INSERT INTO V_TRACKALLSHIPMENT (CBARCODE, BATCH) VALUES ('ST-C3', 'ST-B3')");
		// The row exists, yet with neither batch nor barcode the query gives nothing rather than
		// every row.
		assertEquals(0, logistics("", "").getCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void inoutListsTheMovementsOfAProduct() throws Exception {
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, UNIT_CODE) VALUES ('ST-P1', 'Tablets', 'ST-NO1', 'BOX')");
		jdbc.update("INSERT INTO INDENT_BUSINESS_CONTROL (ROW_ID, ORGANIZATION_ID, PRODUCT_ID, BUSINESS_TYPE, RECEIPTS_ID, BUSINESS_QUANTITY, CREATED) "
				+ "VALUES ('ST-I1', '1-ORG', 'ST-P1', 'IN', 'GL-ORDER-7', 5, CURRENT_TIMESTAMP)");
		Page page = (Page) mvc.perform(get("/statistics/queryInout.do").session(session).param("orderId", "ORDER-7"))
				.andReturn().getModelAndView().getModel().get("page");
		List<IndentBusinessControl> rows = page.getList();
		assertEquals(1, rows.size());
		// Product number and unit come from the PRODUCT row that PRODUCT_ID points to.
		assertEquals("ST-NO1", rows.get(0).getProductNo());
		assertEquals("BOX", rows.get(0).getProductUnit());
	}

	@Test
	public void aDealerQueriesItsOwnAndItsShopsStockOnly() throws Exception {
		MockHttpSession dealer = signIn("D001");
		// failure is null when the request raised nothing; the dealer D001 may query 1-SHOP with
		// md=true.
		assertNull(failure(get("/statistics/queryStorage.do").session(dealer).param("partnerId", "1-SHOP").param("md", "true")));
		// The organisation 1-ORG is refused to the dealer on each of the three stock queries.
		assertTrue(failure(get("/statistics/queryStorage.do").session(dealer).param("partnerId", "1-ORG").param("md", "true")) instanceof SecurityException);
		assertTrue(failure(get("/statistics/queryStorageNew.do").session(dealer).param("partnerId", "1-ORG")) instanceof SecurityException);
		assertTrue(failure(get("/statistics/queryInout.do").session(dealer).param("partnerId", "1-ORG")) instanceof SecurityException);
	}

	/**
	 * Always sends both conditions, empty when not given, and returns the page model entry.
	 */
	private Page logistics(String batch, String code) throws Exception {
		return (Page) mvc.perform(get("/statistics/queryLogistics.do").session(session).param("batch", batch).param("code", code))
				.andReturn().getModelAndView().getModel().get("page");
	}
}
