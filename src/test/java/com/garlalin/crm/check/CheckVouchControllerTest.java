/*
 * Seeds PRODUCT and CX_INT_STANDING rows through JDBC and drives /check/check.do through its
 * submitType steps (save, first, second, close, ok). The results are read back through view.do's
 * "checkVouch" model or by summing stock. save returns the new check's id in the answer's data
 * field, and each later step sends that id back. Each test uses its own product and storage ids,
 * so seeded rows of one test never meet another's.
 */
package com.garlalin.crm.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.CheckVouch;
import com.garlalin.framework.util.Page;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * Stock checks of a storage: saved under a new number, then the storage's stock taken as the first
 * snapshot.
 */
public class CheckVouchControllerTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	/**
	 * Builds a JSON post to check.do; refusal() can take it as well as mvc.perform.
	 */
	private RequestBuilder check(String json) {
		return post("/check/check.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content(json);
	}

	@Test
	public void savesACheckAndTakesTheStockAsItsFirstSnapshot() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID) VALUES ('CV-P1', 'Tablets', 'CV1', '1-ORG')");
		jdbc.update("INSERT INTO CX_INT_STANDING (ROW_ID, ORG_ID, PRODUCT_ID, QUANTITY, STORAGE_ID) VALUES ('CV-T1', '1-ORG', 'CV-P1', 7, 'CV-S1')");
		String answer = mvc.perform(check("{\"storageId\":\"CV-S1\",\"submitType\":\"save\",\"checkVouchItems\":[{\"productId\":\"CV-P1\"}]}"))
				.andReturn().getResponse().getContentAsString();
		String id = JSON.parseObject(answer).getString("data");
		// The list filtered by product number CV1 finds the check just saved.
		Page page = (Page) mvc.perform(get("/check/list.do").session(session).param("productNo", "CV1")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
		// The "first" step takes the stock snapshot, after which the flag is "2" and the line's
		// first snapshot quantity equals the seeded 7.
		mvc.perform(check("{\"id\":\"" + id + "\",\"storageId\":\"CV-S1\",\"submitType\":\"first\",\"checkVouchItems\":[{\"productId\":\"CV-P1\"}]}"));
		CheckVouch kept = (CheckVouch) mvc.perform(get("/check/view.do").session(session).param("id", id)).andReturn()
				.getModelAndView().getModel().get("checkVouch");
		assertEquals("2", kept.getCheckvouchFlag());
		assertEquals(7, kept.getCheckVouchItems().get(0).getFirstSnapshootQuantity(), 0);
	}

	@Test
	public void aCheckReviewedAndClosedOnItsScreenKeepsBothSnapshots() throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID) VALUES ('CV-P3', 'Powder', 'CV3', '1-ORG')");
		// This test submits through BrowserForm instead of a raw JSON body, with the items given
		// as one JSON string field.
		String answer = mvc.perform(new BrowserForm(mvc, session, "/check/check.do", 0).set("storageId", "CV-S3").set("submitType", "save")
				.set("checkVouchItems", "[{\"productId\":\"CV-P3\"}]").submit()).andReturn().getResponse().getContentAsString();
		String id = JSON.parseObject(answer).getString("data");
		// The steps run in this order, and after close the flag is "9" with both snapshots, their
		// persons and a check number set.
		for (String step : new String[] { "first", "second", "close" }) {
			mvc.perform(new BrowserForm(mvc, session, "/check/check.do?id=" + id, 0).set("submitType", step).submit());
		}
		CheckVouch kept = (CheckVouch) mvc.perform(get("/check/view.do").session(session).param("id", id)).andReturn()
				.getModelAndView().getModel().get("checkVouch");
		assertEquals("9", kept.getCheckvouchFlag());
		assertNotNull(kept.getFirstSnapshoot());
		assertNotNull(kept.getFirstSnapshootPerson());
		assertNotNull(kept.getSecondSnapshoot());
		assertNotNull(kept.getSecondSnapshootPerson());
		assertNotNull(kept.getCheckvouchId());
	}

	@Test
	public void aCheckConfirmedTwiceMovesTheStockOnce() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID) VALUES ('CV-P4', 'Drops', 'CV4', '1-ORG')");
		jdbc.update("INSERT INTO CX_INT_STANDING (ROW_ID, ORG_ID, PRODUCT_ID, QUANTITY, STORAGE_ID) VALUES ('CV-T4', '1-ORG', 'CV-P4', 7, 'CV-S4')");
		String answer = mvc.perform(check("{\"storageId\":\"CV-S4\",\"submitType\":\"save\",\"checkVouchItems\":[{\"productId\":\"CV-P4\"}]}"))
				.andReturn().getResponse().getContentAsString();
		// The counted 10 against a stock of 7 gives the difference of 3 sent with the line.
		String ok = "{\"id\":\"" + JSON.parseObject(answer).getString("data") + "\",\"storageId\":\"CV-S4\",\"submitType\":\"ok\","
				+ "\"checkVouchItems\":[{\"productId\":\"CV-P4\",\"realityQuantity\":10,\"differenceQuantity\":3}]}";
		mvc.perform(check(ok));
		double once = jdbc.queryForObject("SELECT SUM(QUANTITY) FROM CX_INT_STANDING WHERE PRODUCT_ID = 'CV-P4'", Double.class);
		// After the first ok, the stock sum is no longer the seeded 7.
		assertEquals(false, once == 7);
		mvc.perform(check(ok));
		// A second ok with the same body leaves the sum where the first ok put it, so the stock
		// moves only once.
		assertEquals(once, jdbc.queryForObject("SELECT SUM(QUANTITY) FROM CX_INT_STANDING WHERE PRODUCT_ID = 'CV-P4'", Double.class), 0);
	}

	@Test
	public void aNewCheckNeedsAStorageAndItems() throws Exception {
		// With neither storage nor items, the answer is 9200, so the storage is checked before the
		// items; with a storage but no items, it is 9201.
		assertEquals("9200", refusal(check("{\"submitType\":\"save\",\"checkVouchItems\":[]}")));
		assertEquals("9201", refusal(check("{\"storageId\":\"CV-S2\",\"submitType\":\"save\",\"checkVouchItems\":[]}")));
	}
}
