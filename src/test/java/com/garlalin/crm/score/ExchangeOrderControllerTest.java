package com.garlalin.crm.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.StandInTest;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.framework.util.Page;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The partner's own exchange orders: sent to the ESB as points redeemed, and changed or deleted
 * only while they are drafts.
 */
public class ExchangeOrderControllerTest extends StandInTest {

	/**
	 * Used only to seed order rows with a JdbcTemplate.
	 */
	@Autowired
	private DataSource dataSource;

	@Test
	public void anOrderOfPointsPlacedOnTheFormIsSentToTheEsbAsShippedByThePartner() throws Exception {
		Map<String, Object> stock = JSON.parseObject("{\"FNUMBER\":\"01.10001\",\"AVAILABILITYQTY\":100,\"STORAGEORGUNITNUM\":\"1-ORG\",\"WAREHOUSENUM\":\"WH01\"}");
		standIn.hold("/eas/queryAvailabilityInventory", Collections.singletonList(stock));
		// Switches the session to act for partner 1-DLR before the order form is opened.
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		// "details" is a JSON text of the lines offered. Only the first line gets quantity 1, and
		// only that line is sent back.
		JSONArray lines = JSON.parseArray((String) mvc.perform(get("/exchangeOrder/edit.do").session(session)).andReturn()
				.getModelAndView().getModel().get("details"));
		lines.getJSONObject(0).put("quantity", 1);
		// A null refusal means the form was accepted.
		assertEquals(null, refusal(new BrowserForm(mvc, session, "/exchangeOrder/edit.do", 1).set("receiverName", "Li")
				.set("details", JSON.toJSONString(lines.subList(0, 1))).submit()));
		List<Map<String, Object>> sent = standIn.received("/esb/dealerPointsRedeem");
		assertEquals(1, sent.size());
		// The "inxml" parameter of the single recorded call carries the order as XML.
		String xml = sent.get(0).get("inxml").toString();
		assertTrue(xml, xml.contains("<RedeemType>经销商发货</RedeemType><ReceiverName>Li</ReceiverName>"));
		assertTrue(xml, xml.contains("<Quantity>1"));
	}

	@Test
	public void onlyADraftIsChangedOrDeleted() throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO EXCHANGE_ORDER (ROW_ID, NO, SUPPLIER_ID, SHOP_ID, STATE) VALUES"
				+ " ('EX-1', 'EX-1', '1-ORG', '1-ORG', 'Submitted'), ('EX-2', 'EX-2', '1-ORG', '1-ORG', 'Draft')");
		Page page = (Page) mvc.perform(get("/exchangeOrder/myOrders.do").session(session).param("no", "EX-")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(2, page.getList().size());
		// Both delete and edit of the submitted order are refused with 3060, while deleting the
		// draft passes.
		assertEquals("3060", refusal(get("/exchangeOrder/del.do").session(session).accept(MediaType.APPLICATION_JSON).param("id", "EX-1")));
		assertEquals("3060", refusal(get("/exchangeOrder/edit.do").session(session).accept(MediaType.APPLICATION_JSON).param("id", "EX-1")));
		assertEquals(null, refusal(get("/exchangeOrder/del.do").session(session).accept(MediaType.APPLICATION_JSON).param("id", "EX-2")));
	}
}
