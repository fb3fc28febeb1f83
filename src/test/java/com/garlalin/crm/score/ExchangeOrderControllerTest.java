package com.garlalin.crm.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.framework.util.Page;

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

	@Autowired
	private DataSource dataSource;

	@Test
	public void anOrderOfPointsIsSentToTheEsb() throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO STORAGE (ROW_ID, SUPPLIER_ID, STORAGE_CODE) VALUES ('ST-EX', '1-ORG', 'S-EX')");
		assertEquals(null, refusal(post("/exchangeOrder/edit.do").session(session).param("submitType", "submit")
				.contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"receiverName\":\"Li\",\"details\":[{\"productId\":\"P-EX\",\"quantity\":1}]}")));
		List<Map<String, Object>> sent = standIn.received("/esb/dealerPointsRedeem");
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).toString(), sent.get(0).get("inxml").toString().contains("<ReceiverName>Li</ReceiverName>"));
	}

	@Test
	public void onlyADraftIsChangedOrDeleted() throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO EXCHANGE_ORDER (ROW_ID, NO, SUPPLIER_ID, SHOP_ID, STATE) VALUES"
				+ " ('EX-1', 'EX-1', '1-ORG', '1-ORG', 'Submitted'), ('EX-2', 'EX-2', '1-ORG', '1-ORG', 'Draft')");
		Page page = (Page) mvc.perform(get("/exchangeOrder/myOrders.do").session(session).param("no", "EX-")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(2, page.getList().size());
		assertEquals("3060", refusal(get("/exchangeOrder/del.do").session(session).accept(MediaType.APPLICATION_JSON).param("id", "EX-1")));
		assertEquals("3060", refusal(get("/exchangeOrder/edit.do").session(session).accept(MediaType.APPLICATION_JSON).param("id", "EX-1")));
		assertEquals(null, refusal(get("/exchangeOrder/del.do").session(session).accept(MediaType.APPLICATION_JSON).param("id", "EX-2")));
	}
}
