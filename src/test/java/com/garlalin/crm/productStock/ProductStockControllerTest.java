package com.garlalin.crm.productStock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.StandInTest;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.framework.dao.BaseDao;

import java.time.LocalDate;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The product stock screens: the orders that hold a product, the recent orders to check back, and
 * the orders that the warehouse's scanning system (DSS) hands to CRM through the order interface:
 * the seeded return order, refused for a customer number that CRM does not know, is given the
 * dealer's number and kept as the dealer's return order.
 */
public class ProductStockControllerTest extends StandInTest {

	@Autowired
	private DataSource dataSource;

	@Autowired
	private BaseDao dao;

	/** An applied order of 4 of the seeded product P-1, placed today. */
	@Before
	public void anAppliedOrder() {
		// This runs before every test; the count check keeps PS-A1 and its line from being
		// inserted twice.
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		if (jdbc.queryForObject("SELECT COUNT(*) FROM CX_INDENT_APPLY WHERE ROW_ID = 'PS-A1'", Integer.class) == 0) {
			// Dated CURRENT_DATE, so the screens are expected to print today's date in the form
			// LocalDate.toString gives.
			jdbc.update("INSERT INTO CX_INDENT_APPLY (ROW_ID, INDENT_NUMBER, INDENT_DATE, INDENT_FLAG, NATURE, DEALER_ID, COLLECT_NUMBER) "
					+ "VALUES ('PS-A1', 'PS0001', CURRENT_DATE, '3', '1', '1-DLR', 4)");
			jdbc.update("INSERT INTO CX_INDENT_LINE (ROW_ID, INDENT_APPLY_ID, PRODUCT_ID, ACT_QUANTITY) VALUES ('PS-L1', 'PS-A1', 'P-1', 4)");
		}
	}

	private String page(String url) throws Exception {
		return mvc.perform(get(url).session(session)).andReturn().getResponse().getContentAsString();
	}

	@Test
	public void theStockViewListsTheOrdersHoldingTheProduct() throws Exception {
		String page = page("/productStock/forwordProductStock.do?productId=P-1");
		// The row shows order number, date and the quantity 4 of the single line.
		assertTrue(page, page.contains("<td>PS0001</td><td>" + LocalDate.now() + "</td><td>4</td>"));
	}

	@Test
	public void theOrdersToCheckShowTheirNumbersAndQuantities() throws Exception {
		String page = page("/productStock/JOBhandle.do");
		assertTrue(page, page.contains("<td>PS0001</td><td>" + LocalDate.now() + "</td><td>4</td>"));
	}

	@Test
	public void aRefusedReturnOrderIsGivenItsCustomerAndKeptForTheDealer() throws Exception {
		// Asked directly with customer number D001 and scan order SO-1, the repair opens
		// productStock/add.ftl.
		assertEquals("productStock/add.ftl", mvc.perform(get("/productStock/repairCustomer.do").session(session).param("customerNumber", "D001")
				.param("scanOrderId", "SO-1")).andReturn().getModelAndView().getViewName());
		// The list's repair link carries the refused number D01; its form is then submitted with
		// D001.
		String repair = link("/productStock/list.do", "repairCustomer.do?customerNumber=D01&scanOrderId=SO-1");
		mvc.perform(new BrowserForm(mvc, session, repair, 0).set("newCustomerNo", "D001").submit());
		// The kept order is found by scan order number TH0001 and belongs to dealer 1-DLR in CNY.
		OrderApply order = dao.findFirstEntity("from OrderApply where scanOrderNumber = ?", "TH0001", OrderApply.class);
		assertEquals("1-DLR", order.getApplyerId());
		assertEquals("CNY", order.getCurrencyCode());
		assertEquals("赵六", order.getOrderContacts());
	}

	@Test
	public void theInterfaceOrdersLinesShowTheirSalePrices() throws Exception {
		// Line SOL-1 shows product 10001, unit BOX, quantities 2 and 2, and the sale price 45.
		String page = page("/productStock/delOutProductList.do?scanOrderId=SO-1&scanOrderNumber=TH0001");
		assertTrue(page, page.contains("<td>SOL-1</td><td>10001</td><td>BOX</td><td>2</td><td>2</td><td>45</td>"));
	}
}
