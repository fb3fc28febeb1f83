/*
 * Exercises ScoreController with rows inserted straight into EXCHANGE_ORDER and EXCHANGE_DETAIL
 * through JDBC, and with standIn, whose hold and received calls set what an ESB path answers and
 * read the requests it got. order() seeds an order whose one line holds 2 of product P-1 at 10
 * points; the listing, approval and export tests then read it by its number. The last test calls
 * ScoreService directly to check that the summing of lines happens in the result only.
 */
package com.garlalin.crm.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.crm.view.MemberPointsNew;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The organisation's points: its balance from the ESB, and the exchange orders of its shops,
 * approved or declined through the ESB and listed product by product.
 */
public class ScoreControllerTest extends StandInTest {

	@Autowired
	private DataSource dataSource;

	/**
	 * Seeds an order with ROW_ID and NO both equal to id, supplier 1-ORG, shop SHOP-1 and state
	 * Submitted, and one detail row "D-" + id with quantity 2, points 10 and ROW_POINTS 20.
	 */
	private void order(String id) {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO EXCHANGE_ORDER (ROW_ID, NO, SUPPLIER_ID, SHOP_ID, REDEEM_TYPE, STATE, CREATE_DT)"
				+ " VALUES (?, ?, '1-ORG', 'SHOP-1', 'SendByPartner', 'Submitted', CURRENT_TIMESTAMP)", id, id);
		jdbc.update("INSERT INTO EXCHANGE_DETAIL (ROW_ID, ORDER_ID, PRODUCT_ID, PRODUCT_NO, QUANTITY, POINTS, TRANSACTION_SUB_TYPE_CODE, ROW_POINTS)"
				+ " VALUES (?, ?, 'P-1', 'PN-1', 2, 10, 'GPRODUCT', 20)", "D-" + id, id);
	}

	/**
	 * Gives the inxml value of the last request received at /esb/updateDealerExchangeOrder; with
	 * none received, get(-1) throws IndexOutOfBoundsException.
	 */
	private String sent() {
		List<Map<String, Object>> sent = standIn.received("/esb/updateDealerExchangeOrder");
		return sent.get(sent.size() - 1).get("inxml").toString();
	}

	@Test
	public void theShopsOrdersAreApprovedThroughTheEsb() throws Exception {
		order("SC-1");
		Page page = (Page) mvc.perform(get("/score/shopApply.do").session(session).param("no", "SC-1")).andReturn().getModelAndView()
				.getModel().get("page");
		// 20 is quantity 2 times 10 points, the same as the stored ROW_POINTS.
		assertEquals(Double.valueOf(20), ((ExchangeOrder) page.getList().get(0)).getProductScore());
		// Approving with sos 1 must send an update to the ESB that carries the order's number as
		// its serial number.
		mvc.perform(post("/score/approveByScore.do").session(session).param("sos", "1").contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"SC-1\"}"));
		// sent() is also the failure message, so a failing run prints the whole XML that was sent.
		assertTrue(sent(), sent().contains("<SerialNumber>SC-1</SerialNumber>"));
	}

	@Test
	public void aDealerNeitherApprovesNorShipsAnOrderOfTheOrganisation() throws Exception {
		order("SC-9");
		// failure gives the exception the request raised; both actions by the dealer D001 on the
		// organisation's order must raise SecurityException.
		assertTrue(failure(post("/score/approveByScore.do").session(signIn("D001")).param("sos", "1").contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"SC-9\"}")) instanceof SecurityException);
		assertTrue(failure(post("/score/shipByScore.do").session(signIn("D001")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"SC-9\"}")) instanceof SecurityException);
	}

	@Test
	public void theBalanceComesFromTheEsb() throws Exception {
		// One member row as the ESB answers it, with 120 points for brand A.
		Map<String, Object> member = new HashMap<String, Object>();
		member.put("mobilephone", "GL");
		member.put("A_BRAND_PT", "120");
		member.put("BRANDA_NAME", "A");
		standIn.hold("/esb/queryMemberForYTSY", Arrays.asList(member));
		MemberPointsNew points = (MemberPointsNew) mvc.perform(get("/score/myscore.do").session(session)).andReturn().getModelAndView()
				.getModel().get("memberPointsNew");
		// getPointA carries the A_BRAND_PT value unchanged as text.
		assertEquals("120", points.getPointA());
	}

	@Test
	public void theHistoryListsAndExportsEachProductExchanged() throws Exception {
		order("SC-2");
		Page page = (Page) mvc.perform(get("/score/detailed.do").session(session).param("no", "SC-2")).andReturn().getModelAndView()
				.getModel().get("page");
		// The one detail line of SC-2 gives one listed row.
		assertEquals(1, page.getList().size());
		byte[] xls = mvc.perform(get("/score/detailedExcel.do").session(session).param("no", "SC-2")).andReturn().getResponse()
				.getContentAsByteArray();
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		// getLastRowNum is zero-based, so 1 means two rows: the one product line and one row
		// before it.
		assertEquals(1, sheet.getLastRowNum());
	}

	@Test
	public void theSummedExchangeLinesOfAnApplicationLeaveTheStoredLinesAsTheyAre() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// Two lines of the same product P-SUM in orders SO-1 and SO-2, with quantities 2 and 3.
		jdbc.update("INSERT INTO EXCHANGE_DETAIL (ROW_ID, ORDER_ID, ORDER_NO, PRODUCT_ID, QUANTITY, POINTS) VALUES ('SD-1', 'SO-1', 'SO-1', 'P-SUM', 2, 10)");
		jdbc.update("INSERT INTO EXCHANGE_DETAIL (ROW_ID, ORDER_ID, ORDER_NO, PRODUCT_ID, QUANTITY, POINTS) VALUES ('SD-2', 'SO-2', 'SO-2', 'P-SUM', 3, 10)");
		List<com.garlalin.crm.view.ExchangeDetail> details = context.getBean(ScoreService.class)
				.getDetailsQuantityByOrderIds(new com.garlalin.crm.entity.OrderApply(), new String[] { "SO-1", "SO-2" });
		// The service gives one line for the product with 2 + 3 = 5.
		assertEquals(5.0, details.get(0).getQuantity(), 0);
		// The stored quantities still total 5; had the first row been set to the summed 5, this
		// sum would be 8.
		assertEquals(5, jdbc.queryForObject("SELECT SUM(QUANTITY) FROM EXCHANGE_DETAIL WHERE PRODUCT_ID = 'P-SUM'", Integer.class).intValue());
	}
}
