/*
 * Builds a scored year by hand and checks the report. Two abilities weighted 60 and 40 are saved
 * for 2051, and each gets the same two score bands. Ability values for AR-P1 are inserted straight
 * into CX_ABILITY_DATA through JDBC. A CUSTOMER row ties AR-P1 to 1-ORG, and only then is
 * report_data.do asked for the year's JSON rows.
 */
package com.garlalin.crm.abilityreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Ability;
import com.garlalin.framework.util.Page;

import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The scores of the customers: each ability's value scored by its rules, weighted by its rate.
 */
public class AbilityReportControllerTest extends SignedInTest {

	/**
	 * Built from the DataSource that Spring injects through the setter below before the tests run.
	 */
	private JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void scoresTheCustomersOfAYear() throws Exception {
		json("/ability/add.do", "{\"year\":2051,\"delIds\":\"\",\"abilityList\":[{\"prototype\":\"SALES\",\"rate\":60,\"use\":\"Y\"},"
				+ "{\"prototype\":\"SHOPS\",\"rate\":40,\"use\":\"Y\"}]}");
		List<Ability> abilities = ((Page) mvc.perform(get("/ability/list.do").session(session).param("year", "2051")).andReturn()
				.getModelAndView().getModel().get("abilitys")).getList();
		for (Ability a : abilities) {
			// Values from 0 to 100 score 50 and values from 100 to 1000 score 100.
			json("/ability/rule.do", "{\"id\":\"" + a.getId() + "\",\"delIds\":\"\",\"abilityRules\":[{\"fromValue\":0,\"toValue\":100,\"score\":50,\"use\":\"Y\"},"
					+ "{\"fromValue\":100,\"toValue\":1000,\"score\":100,\"use\":\"Y\"}]}");
			// SALES gets 500 and SHOPS gets 20, so the two abilities land in different bands.
			jdbc.update("INSERT INTO CX_ABILITY_DATA (ROW_ID, PARTNER_ID, APPLYER_ID, ABILITY_ID, YEAR, VALUE) VALUES (?, '1-ORG', 'AR-P1', ?, 2051, ?)",
					"AR-" + a.getId(), a.getId(), "SALES".equals(a.getPrototype()) ? 500 : 20);
		}
		jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_CODE, SUPPLIER_ID) VALUES ('AR-C1', 'AR-P1', 'AR1', '1-ORG')");
		String body = mvc.perform(post("/abilityreport/report_data.do").session(session).accept(MediaType.APPLICATION_JSON).param("year", "2051")
				.param("rowsize", "20")).andReturn().getResponse().getContentAsString();
		JSONObject row = JSON.parseObject(body).getJSONArray("list").getJSONObject(0);
		assertEquals("AR-P1", row.getString("applyerId"));
		// SALES at 500 scores 100, weighted by 60 that gives 60. SHOPS at 20 scores 50, weighted
		// by 40 that gives 20. Together they make 80.
		assertEquals(80, row.getDoubleValue("totalScore"), 0.001);
		// The values follow the order of the abilities, which the test does not fix, so either
		// order is accepted.
		assertTrue(row.getString("values"), row.getString("values").matches("500,20|20,500"));
	}

	/**
	 * Posts JSON without checking the answer, so a failed save shows only in the later assertions.
	 */
	private void json(String url, String json) throws Exception {
		mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).content(json));
	}
}
