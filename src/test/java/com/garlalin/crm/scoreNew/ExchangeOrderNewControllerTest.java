package com.garlalin.crm.scoreNew;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.ExchangeOrder;
import com.garlalin.framework.util.Page;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The partner's exchange orders kept by the CSP: placed, listed from there, and cancelled while
 * no order application is bound to them.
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
		cache.initProduct();
		assertEquals(null, refusal(post("/exchangeOrderNew/edit.do").session(session).param("submitType", "submit")
				.contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"receiverName\":\"Wang\",\"details\":[{\"productId\":\"P-EN\",\"productNo\":\"PN-EN\",\"points\":10,\"quantity\":1}]}")));
		Page page = (Page) mvc.perform(get("/exchangeOrderNew/myOrders.do").session(session)).andReturn().getModelAndView().getModel()
				.get("page");
		assertEquals(1, page.getList().size());
		String no = ((ExchangeOrder) page.getList().get(0)).getNo();
		mvc.perform(post("/exchangeOrderNew/cancel.do").session(session).param("no", no));
		page = (Page) mvc.perform(get("/exchangeOrderNew/myOrders.do").session(session).param("orderStatus", "已取消")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(no, ((ExchangeOrder) page.getList().get(0)).getNo());
	}
}
