/*
 * Saves a price adjustment with one detail row through the JSON save endpoint. It checks the
 * result directly in the PRICE_ADJUST and PR_ADJDETAIL tables, with a JdbcTemplate built on the
 * injected data source. A second save under the same name must be refused with code 3105, read
 * through the inherited refusal helper. Deleting by the stored ROW_ID must remove both the header
 * and its detail rows.
 */
package com.garlalin.crm.priceAdjust;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garlalin.crm.SignedInTest;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * Price adjustments: kept under a name unique within the supplier, with their detail rows, and
 * deleted with them.
 */
public class PriceAdjustControllerTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	/**
	 * Returns the request unsent, so the same body can go once to perform and once to refusal.
	 */
	private RequestBuilder save(String name) {
		return post("/priceAdjust/save.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"adjustmentName\":\"" + name + "\",\"prAdjdetailList\":[{\"applyerId\":\"1-DLR\",\"productId\":\"PA-P1\","
						+ "\"numberFrom\":1,\"numberTo\":10,\"price\":9.5,\"adjustType\":\"1\",\"coefficientType\":\"1\",\"startDate\":\"2031-01-01\"}]}");
	}

	@Test
	public void keepsAnAdjustmentWithItsRowsUnderAUniqueName() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		mvc.perform(save("PA-ONE")).andExpect(jsonPath("$.status").value("200"));
		assertEquals("3105", refusal(save("PA-ONE")));
		// The id is read back by name; queryForObject fails on more than one row, so this relies
		// on the second save having been refused.
		String id = jdbc.queryForObject("SELECT ROW_ID FROM PRICE_ADJUST WHERE ADJUSTMENT_NAME = 'PA-ONE'", String.class);
		// One detail row was sent, so exactly one must be stored under the header's id.
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM PR_ADJDETAIL WHERE ADJUSTMENT_ID = ?", Integer.class, id).intValue());
		// The delete's response is not checked; the two counts after it show that header and rows
		// went together.
		mvc.perform(get("/priceAdjust/del.do").session(session).param("id", id));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM PRICE_ADJUST WHERE ROW_ID = ?", Integer.class, id).intValue());
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM PR_ADJDETAIL WHERE ADJUSTMENT_ID = ?", Integer.class, id).intValue());
	}
}
