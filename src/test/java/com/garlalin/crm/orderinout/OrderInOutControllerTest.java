/*
 * Runs the order in/out screens against the data seeded for StandInTest. One test reads shipped
 * bills and expects an empty page. One inserts a shipment with one line and checks the printed
 * quantity, price and amount. One signs in as the sub-dealer D002 and then as the dealer D001:
 * D002 sees its order D00201, and D001 opens and submits the send form of IO-1. The shipment's
 * state and stock row IS-1 change after that submit.
 */
package com.garlalin.crm.orderinout;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.StandInTest;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The organisation's shipped bills, read from EAS, a shipment's print, and the dealer's delivery to
 * its sub-dealer: the seeded order of D002, passed by D001, whose note D001 sends.
 */
public class OrderInOutControllerTest extends StandInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Built in the setter from the injected DataSource and used to read state and stock directly,
	 * bypassing the controllers.
	 */
	private JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	@Test
	public void noShippedBillsInEasShowAnEmptyPage() throws Exception {
		Page page = (Page) mvc.perform(get("/orderinout/sends.do").session(session).param("state", "sended")).andReturn()
				.getModelAndView().getModel().get("page");
		// The total count and the rows on the page are both zero.
		assertEquals(0, page.getCount());
		assertEquals(0, page.getList().size());
	}

	@Test
	public void printsAShipmentsLinesWithTheirQuantitiesAndAmounts() throws Exception {
		// One line of 3 at 12.5 is inserted for product P-1. The print shows P-1 as 10001 in two
		// columns, then the product name and batch B1, and gives the amount 3 × 12.5 = 37.5.
		dao.executeSQL("INSERT INTO ORDER_IN_OUT (ROW_ID, NO, STATE) VALUES ('IO-T1', 'CKD-T1', '1')");
		dao.executeSQL("INSERT INTO ORDER_IN_OUT_ITEM (ROW_ID, ORDER_IN_OUT_ID, PRODUCT_ID, QUANTITY, SALE_PRICE, BATCH_NUM) VALUES ('IOI-T1', 'IO-T1', 'P-1', 3, 12.5, 'B1')");
		assertThat(mvc.perform(get("/orderinout/print.do").session(session).param("id", "IO-T1")).andReturn().getResponse().getContentAsString(),
				containsString("<td>10001</td><td>10001</td><td>Vitamin C Tablets</td><td>B1</td><td>3</td><td>12.5</td><td>37.5</td>"));
	}

	@Test
	public void theDealerSendsTheSubDealersPassedOrder() throws Exception {
		assertThat(mvc.perform(get("/orderapply/applys.do").session(signIn("D002"))).andReturn().getResponse().getContentAsString(),
				containsString("D00201"));
		// BrowserForm loads the send form of IO-1 as D001, and the repositoryId already filled
		// into that form must be ST-DLR.
		BrowserForm send = new BrowserForm(mvc, signIn("D001"), "/orderinout/send.do?id=IO-1", 0);
		assertEquals("ST-DLR", send.value("repositoryId"));
		// The stock of IS-1 is read before the submit. Afterwards IO-1 is in state 2 and IS-1 is 2
		// lower, so 10 would become 8.
		double held = jdbc.queryForObject("SELECT QUANTITY FROM CX_INT_STANDING WHERE ROW_ID = 'IS-1'", Double.class);
		mvc.perform(send.submit());
		assertEquals("2", jdbc.queryForObject("SELECT STATE FROM ORDER_IN_OUT WHERE ROW_ID = 'IO-1'", String.class));
		assertEquals(held - 2, jdbc.queryForObject("SELECT QUANTITY FROM CX_INT_STANDING WHERE ROW_ID = 'IS-1'", Double.class), 0);
	}
}
