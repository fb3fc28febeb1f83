/*
 * Seeds a stock row of quantity 10 through JDBC, posts an adjustment with one row of quantity 3 to
 * batch.do, and audits it by the id the JSON answer returns. listed() reads the adjustment's state
 * through the applys.do list filtered by its number, so the test sees the state go from "0" to "1"
 * and the stock go from 10 to 7.
 */
package com.garlalin.crm.adjuststorage;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.AdjustStock;
import com.garlalin.framework.util.Page;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stock adjustments: kept with their rows, then audited, which takes each row's quantity out of the
 * storage's stock.
 */
public class AdjustStorageControllerTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	/**
	 * Returns the first row of the applys.do page filtered by adjustment number; it throws if no
	 * row matches.
	 */
	private AdjustStock listed(String number) throws Exception {
		Page page = (Page) mvc.perform(get("/adjuststorage/applys.do").session(session).param("adjustNumber", number)).andReturn()
				.getModelAndView().getModel().get("page");
		return (AdjustStock) page.getList().get(0);
	}

	@Test
	public void auditingAnAdjustmentTakesItsQuantityOutOfTheStock() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// Product AS-P1 in storage AS-S1 matches the adjustment row posted below, so the audit
		// works on this stock row.
		jdbc.update("INSERT INTO CX_INT_STANDING (ROW_ID, ORG_ID, PRODUCT_ID, QUANTITY, STORAGE_ID) VALUES ('AS-T1', '1-ORG', 'AS-P1', 10, 'AS-S1')");
		String answer = mvc.perform(post("/adjuststorage/batch.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"adjustNumber\":\"AS-N1\",\"adjustType\":\"1\",\"adjustStockDetailss\":"
						+ "[{\"productId\":\"AS-P1\",\"storageId\":\"AS-S1\",\"adjustQuantity\":3}]}"))
				.andReturn().getResponse().getContentAsString();
		// The id of the new adjustment comes back in the answer's data field and is what audit.do
		// needs.
		String id = JSON.parseObject(answer).getString("data");
		assertEquals("0", listed("AS-N1").getState());
		mvc.perform(post("/adjuststorage/audit.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"id\":\"" + id + "\"}"));
		assertEquals("1", listed("AS-N1").getState());
		// 10 in stock minus the adjusted 3 leaves 7.
		assertEquals(7, jdbc.queryForObject("SELECT QUANTITY FROM CX_INT_STANDING WHERE ROW_ID = 'AS-T1'", Integer.class).intValue());
	}
}
