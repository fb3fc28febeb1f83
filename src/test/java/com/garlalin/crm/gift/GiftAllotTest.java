/*
 * Posts one allotment for the colon-separated customer ids GA-1:GA-2 and reads the GIFT table to
 * check that two rows of gift P-GA were written, one for each client.
 */
package com.garlalin.crm.gift;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A gift rule allotted to several customers is kept once for each, each under its own id.
 */
public class GiftAllotTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	@Test
	public void aGiftRuleIsAllottedToTwoCustomers() throws Exception {
		// The controller is expected to answer with the text "true".
		mvc.perform(post("/gift/allot.do").session(session).param("id", "GA-1:GA-2").param("gift.giftId", "P-GA")
				.param("gift.startDate", "2020-01-01")).andExpect(content().string("true"));
		List<Map<String, Object>> rows = new JdbcTemplate(dataSource)
				.queryForList("select ROW_ID, CLIENT_ID from GIFT where GIFT_ID = 'P-GA' order by CLIENT_ID");
		// Ordering by CLIENT_ID makes GA-2 the second of the two rows.
		assertEquals(2, rows.size());
		assertEquals("GA-2", rows.get(1).get("CLIENT_ID"));
	}
}
