/*
 * Drives the rebate screens under /intrebatemg through MockMvc as the signed-in user and reads the
 * stored IntRebatemg rows back through BaseDao. The first test seeds a customer with SQL and adds
 * a rebate of 100. It finds the rebate through list.do and posts holds against it, of which only
 * one that fits is kept. It then checks that edit refuses an amount below what is held and that
 * delete stamps an end date rather than removing the row. The second test checks how list.do
 * totals a GIFT and a FULL rebate of one applyer.
 */
package com.garlalin.crm.intrebatemg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Rebates of a customer: an amount granted, of which orders and manual entries hold a part.
 */
public class IntRebatemgControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Used only to seed the CUSTOMER row that the first test's rebate points at through its
	 * applyerId.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * Posts one hold of money in the given state against rebate id and asserts that the body is
	 * exactly answer, so each call both acts and checks.
	 */
	private void hold(String id, String state, int money, String answer) throws Exception {
		mvc.perform(post("/intrebatemg/viewHistoryadd.do").session(session).param("rebateId", id).param("state", state)
				.param("withheldMoney", String.valueOf(money))).andExpect(content().string(answer));
	}

	@Test
	public void aRebateIsKeptAndItsHeldMoneyStaysWithinItsAmount() throws Exception {
		// The rebate is added for applyer RB-1, so a CUSTOMER row with that APPLYER_ID is inserted
		// first, under an id used by no other test.
		new JdbcTemplate(dataSource).update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, SUPPLIER_ID, AREA_CODE, BIG_AREA_CODE)"
				+ " VALUES ('CU-RB-1', 'RB-1', 'Customer RB-1', '1-ORG', 'RG-2', 'RG-1')");
		mvc.perform(post("/intrebatemg/add.do").session(session).contentType(MediaType.APPLICATION_JSON).content("{\"applyerId\":\"RB-1\","
				+ "\"rebateNo\":\"RB-N1\",\"producttype\":\"PRODUCT\",\"rebateMoney\":100,\"withheldMoney\":0,\"startDate\":\"2020-01-01\"}"));
		// Filtering by RB-1 leaves only this test's rebate, which is why the page holds one row
		// and sum_product equals its rebateMoney of 100.
		Map<String, Object> model = mvc.perform(get("/intrebatemg/list.do").session(session).param("applyerId", "RB-1")).andReturn()
				.getModelAndView().getModel();
		List<?> rows = ((Page) model.get("page")).getList();
		assertEquals(1, rows.size());
		assertEquals(100.0, ((Number) model.get("sum_product")).doubleValue(), 0);
		String id = ((IntRebatemg) rows.get(0)).getId();
		for (String url : new String[] { "look", "edit", "viewHistoryadd" }) {
			mvc.perform(get("/intrebatemg/" + url + ".do").session(session).param("id", id)).andExpect(status().isOk());
		}

		// Trace: 30 in state 3 fits within 100 and is kept. 50 in state 4 is answered
		// overrangingsub. 80 in state 3 is answered overranging, since 30 + 80 = 110 exceeds 100.
		// The stored withheldMoney therefore stays 30, and the history lists one entry.
		hold(id, "3", 30, "true");
		hold(id, "4", 50, "overrangingsub");
		hold(id, "3", 80, "overranging");
		assertEquals(Double.valueOf(30), ((IntRebatemg) dao.get(IntRebatemg.class, id)).getWithheldMoney());
		assertEquals(1, ((List<?>) mvc.perform(get("/intrebatemg/viewHistory.do").session(session).param("id", id)).andReturn()
				.getModelAndView().getModel().get("list")).size());

		// The body asks for an amount of 20 while 30 is held, and the edit is expected to be
		// refused with code 1401.
		assertEquals("1401", refusal(post("/intrebatemg/edit.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"id\":\"" + id + "\",\"applyerId\":\"RB-1\",\"rebateMoney\":20,\"withheldMoney\":30}")));
		// delete.do is sent as a GET and keeps the row; the proof that it ran is the end date it
		// sets.
		mvc.perform(get("/intrebatemg/delete.do").session(session).param("id", id));
		assertNotNull(((IntRebatemg) dao.get(IntRebatemg.class, id)).getEndDate());
	}

	@Test
	public void wholeOrderRebatesAreNotCountedAsGifts() throws Exception {
		// Both rebates are 100 for applyer RB-2, so a sum_gift of 100 shows that only one of the
		// two types is counted in it, and zp_sum is 1.
		for (String type : new String[] { "GIFT", "FULL" }) {
			mvc.perform(post("/intrebatemg/add.do").session(session).contentType(MediaType.APPLICATION_JSON).content("{\"applyerId\":\"RB-2\","
					+ "\"rebateNo\":\"RB-" + type + "\",\"producttype\":\"" + type + "\",\"rebateMoney\":100,\"withheldMoney\":0,\"startDate\":\"2020-01-01\"}"));
		}
		Map<String, Object> model = mvc.perform(get("/intrebatemg/list.do").session(session).param("applyerId", "RB-2")).andReturn()
				.getModelAndView().getModel();
		assertEquals(100.0, ((Number) model.get("sum_gift")).doubleValue(), 0);
		assertEquals(1, model.get("zp_sum"));
	}
}
