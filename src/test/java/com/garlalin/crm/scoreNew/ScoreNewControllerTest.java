/*
 * Checks ScoreNewController's points page against rows that standIn holds for the CSP, and its
 * approve and ship actions against an order inserted straight into EXCHANGE_ORDER.
 */
package com.garlalin.crm.scoreNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.StandInTest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The organisation's points as the CSP keeps them, beside its exchange orders there.
 */
public class ScoreNewControllerTest extends StandInTest {

	@Autowired
	private DataSource dataSource;

	@Test
	public void thePointsComeFromTheCsp() throws Exception {
		// One CSP row of 300 points for brand A.
		Map<String, Object> points = new HashMap<String, Object>();
		points.put("csn", "GL");
		points.put("brand", "A");
		points.put("points", 300);
		standIn.hold("/csp/business/details", Arrays.asList(points));
		Map<String, Object> model = mvc.perform(get("/scoreNew/myscore.do").session(session)).andReturn().getModelAndView().getModel();
		List<?> rows = (List<?>) model.get("memberPoints");
		// The rows reach the model as maps, with points still the Integer 300.
		assertEquals(300, ((Map<?, ?>) rows.get(0)).get("points"));
	}

	@Test
	public void onlyTheSupplierApprovesOrShipsAnOrder() throws Exception {
		// The order's supplier is 1-DLR and its shop 1-SHOP.
		new JdbcTemplate(dataSource).update("INSERT INTO EXCHANGE_ORDER (ROW_ID, NO, SHOP_ID, SUPPLIER_ID, REDEEM_TYPE, STATE) VALUES"
				+ " ('EXO-SN', 'EXSN01', '1-SHOP', '1-DLR', 'SendByPartner', 'Submitted')");
		// D002 is refused both approving and shipping with SecurityException.
		assertTrue(failure(post("/scoreNew/approveByScore.do").session(signIn("D002")).param("sos", "1").contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"EXO-SN\"}")) instanceof SecurityException);
		assertTrue(failure(post("/scoreNew/shipByScore.do").session(signIn("D002")).contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"EXO-SN\"}")) instanceof SecurityException);
		// D001 approves the same order with no exception, so the refusals above depend on who
		// asks, not on the order itself.
		assertEquals(null, failure(post("/scoreNew/approveByScore.do").session(signIn("D001")).param("sos", "1").contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"EXO-SN\"}")));
	}
}
