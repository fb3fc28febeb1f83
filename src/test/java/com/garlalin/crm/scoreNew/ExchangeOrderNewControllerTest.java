/*
 * Places exchange orders through ExchangeOrderNewController and reads them back through its list,
 * edit and view pages, with standIn answering the inventory query and refusal or failure catching
 * a rejected request. The first test seeds its own storage and product and reloads the product
 * cache before ordering; the others order product P-1, number 10001, from the seeded data.
 * placedOrder is shared by the last two tests and returns the number of the first order on the
 * administrator's list, which the cancel, unbind and edit calls then use.
 */
package com.garlalin.crm.scoreNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.StandInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.framework.util.Page;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The partner's exchange orders kept by the CSP: placed, listed from there, and cancelled while
 * no order application is bound to them; the dealer's order of the seeded gifts, placed on the form,
 * is listed for the shops' applications and opened from the dealer's list.
 */
public class ExchangeOrderNewControllerTest extends StandInTest {

	@Autowired
	private DataSource dataSource;

	@Autowired
	private Cache cache;

	@Test
	public void anOrderIsPlacedListedAndCancelledAtTheCsp() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO STORAGE (ROW_ID, SUPPLIER_ID, STORAGE_CODE) VALUES ('ST-EN', '1-ORG', 'S-EN')");
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NO, EAS_NO, ORG_ID) VALUES ('P-EN', 'PN-EN', 'EAS-EN', '1-ORG')");
		// Runs after both inserts so that what the cache loads includes P-EN before the edit form
		// is posted.
		cache.initProduct();
		// refusal is null when the order is accepted; this post sends submitType submit, which
		// placedOrder leaves out.
		assertEquals(null, refusal(post("/exchangeOrderNew/edit.do").session(session).param("submitType", "submit")
				.contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"receiverName\":\"Wang\",\"details\":[{\"productId\":\"P-EN\",\"productNo\":\"PN-EN\",\"points\":10,\"quantity\":1}]}")));
		Page page = (Page) mvc.perform(get("/exchangeOrderNew/myOrders.do").session(session)).andReturn().getModelAndView().getModel()
				.get("page");
		assertEquals(1, page.getList().size());
		ExchangeOrder listed = (ExchangeOrder) page.getList().get(0);
		// One string checks the status name, the score 10.0 (10 points times quantity 1) and the
		// quantity 1.0 together.
		assertEquals("已提交 10.0 1.0", listed.getOrderStatusName() + " " + listed.getProductScore() + " " + listed.getProductQuantity());
		String no = listed.getNo();
		// The cancel is keyed by the order number taken from the list.
		mvc.perform(post("/exchangeOrderNew/cancel.do").session(session).param("no", no));
		// Filtering by the status "已取消" lists the cancelled order first.
		page = (Page) mvc.perform(get("/exchangeOrderNew/myOrders.do").session(session).param("orderStatus", "已取消")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(no, ((ExchangeOrder) page.getList().get(0)).getNo());
	}

	@Test
	public void theDealerOrdersASeededGiftOnTheFormAndTheShopApplicationsListIt() throws Exception {
		// One inventory row with 100 available for FNUMBER 01.10001 at organisation 1-ORG,
		// warehouse WH01.
		Map<String, Object> stock = new HashMap<String, Object>();
		stock.put("FNUMBER", "01.10001");
		stock.put("AVAILABILITYQTY", 100);
		stock.put("STORAGEORGUNITNUM", "1-ORG");
		stock.put("WAREHOUSENUM", "WH01");
		standIn.hold("/eas/queryAvailabilityInventory", Collections.singletonList(stock));
		// Switches the session's current partner to the dealer 1-DLR before the form is opened.
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		// The form's details model value is JSON text of the gift lines, and its first line must
		// carry product number 10001.
		JSONArray lines = JSON.parseArray((String) mvc.perform(get("/exchangeOrderNew/edit.do").session(session)).andReturn()
				.getModelAndView().getModel().get("details"));
		assertEquals("10001", lines.getJSONObject(0).getString("productNo"));
		// Only the first line, set to quantity 1, is submitted through BrowserForm.
		lines.getJSONObject(0).put("quantity", 1);
		assertEquals(null, refusal(new BrowserForm(mvc, session, "/exchangeOrderNew/edit.do", 1)
				.set("details", JSON.toJSONString(lines.subList(0, 1))).submit()));
		Page page = (Page) mvc.perform(get("/scoreNew/shopApply.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		String no = ((ExchangeOrder) page.getList().get(0)).getNo();
		// The list page must carry the approveByScore.do link for that order.
		assertTrue(mvc.perform(get("/scoreNew/shopApply.do").session(session)).andReturn().getResponse().getContentAsString()
				.contains("approveByScore.do?id=" + no));
		String details = (String) mvc.perform(get("/scoreNew/view.do").session(session).param("id", no)).andReturn().getModelAndView()
				.getModel().get("details");
		// link is given the dealer's list page and the view.do?id= text of this order; the page it
		// opens must hold the same order as exchangeOrder.
		assertEquals(no, ((ExchangeOrder) mvc.perform(get(link("/exchangeOrderNew/myOrders.do", "view.do?id=" + no)).session(session)).andReturn()
				.getModelAndView().getModel().get("exchangeOrder")).getNo());
		// The first line on the view page must show a totalScore of 100.0.
		assertEquals(100.0, JSON.parseArray(details).getJSONObject(0).getDoubleValue("totalScore"), 0);
	}

	/** Places an order on the edit form as the administrator and gives its number from his list. */
	private String placedOrder() throws Exception {
		// Posted without submitType, unlike the first test.
		assertEquals(null, refusal(post("/exchangeOrderNew/edit.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON)
				.content("{\"receiverName\":\"Wang\",\"details\":[{\"productId\":\"P-1\",\"productNo\":\"10001\",\"points\":10,\"quantity\":1}]}")));
		return ((ExchangeOrder) ((Page) mvc.perform(get("/exchangeOrderNew/myOrders.do").session(session)).andReturn().getModelAndView()
				.getModel().get("page")).getList().get(0)).getNo();
	}

	@Test
	public void anotherPartnerNeitherCancelsNorUnbindsAnOrder() throws Exception {
		String no = placedOrder();
		// D002 gets SecurityException for cancel and for unbind, each call with its own signed-in
		// session.
		assertTrue(failure(post("/exchangeOrderNew/cancel.do").session(signIn("D002")).param("no", no)) instanceof SecurityException);
		assertTrue(failure(post("/exchangeOrderNew/unBind.do").session(signIn("D002")).param("no", no)) instanceof SecurityException);
	}

	@Test
	public void aPlacedOrderOpensOnTheEditForm() throws Exception {
		String no = placedOrder();
		// Opening edit.do with the order number as id gives that order back in the exchangeOrder
		// model entry.
		assertEquals(no, ((ExchangeOrder) mvc.perform(get("/exchangeOrderNew/edit.do").session(session).param("id", no)).andReturn()
				.getModelAndView().getModel().get("exchangeOrder")).getNo());
	}
}
