/*
 * Exercises the adjustStockNew screens with MockMvc in the session that StandInTest provides.
 * batch.do receives an adjustment as JSON. view.do and audit.do put the kept AdjustStock in the
 * model, applys.do lists adjustments with links by number, and posting audit.do applies the lines
 * to the CX_INT_STANDING stock. Each test uses its own product ids and adjustment number, TZ-1 to
 * TZ-4, so their records don't meet in the shared database. The last test reads the requests that
 * standIn recorded for the EAS saleOffset path.
 */
package com.garlalin.crm.adjustStockNew;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.entity.AdjustStock;
import com.garlalin.crm.entity.AdjustStockDetails;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stock adjustments kept in the EAS inventory: an adjustment sent there is read back with its lines.
 */
public class AdjustStockNewControllerTest extends StandInTest {

	@Autowired
	private DataSource dataSource;

	@Test
	public void anAdjustmentSentToEasIsReadBackWithItsLines() throws Exception {
		// The product must exist before the adjustment line refers to it.
		new JdbcTemplate(dataSource).update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID) VALUES ('ASN-P1', 'Tablets', 'ASN1', '1-ORG')");
		mvc.perform(post("/adjustStockNew/batch.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"adjustNumber\":\"TZ-1\",\"remark\":\"found\",\"adjustStockDetailss\":"
						+ "[{\"productId\":\"ASN-P1\",\"storageId\":\"ASN-S1\",\"stockType\":\"5\",\"adjustQuantity\":3}]}"));
		// view.do finds the adjustment by its number, not by a row id.
		AdjustStock kept = (AdjustStock) mvc.perform(get("/adjustStockNew/view.do").session(session).param("adjustNumber", "TZ-1"))
				.andReturn().getModelAndView().getModel().get("adjustStock");
		assertEquals("found", kept.getRemark());
		AdjustStockDetails line = kept.getAdjustStockDetailss().get(0);
		assertEquals("ASN-P1", line.getProductId());
		assertEquals("5", line.getStockType());
		// A delta of 0 demands exactly the quantity 3.
		assertEquals(3, line.getAdjustQuantity(), 0);
	}

	@Test
	public void theListLinksTheAuditOfAnAdjustmentByItsNumber() throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID) VALUES ('ASN-P2', 'Powder', 'ASN2', '1-ORG')");
		mvc.perform(post("/adjustStockNew/batch.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"adjustNumber\":\"TZ-2\",\"remark\":\"lost\",\"adjustStockDetailss\":[{\"productId\":\"ASN-P2\",\"stockType\":\"9\",\"adjustQuantity\":1}]}"));
		// The list filtered to TZ-2 must link its audit page with the number as the id.
		String list = mvc.perform(get("/adjustStockNew/applys.do").session(session).param("adjustNumber", "TZ-2")).andReturn().getResponse()
				.getContentAsString();
		assertThat(list, containsString("<a href=\"audit.do?id=TZ-2\">"));
		// Following that link shows the adjustment saved with the remark "lost".
		AdjustStock shown = (AdjustStock) mvc.perform(get("/adjustStockNew/audit.do").session(session).param("id", "TZ-2")).andReturn()
				.getModelAndView().getModel().get("adjustStock");
		assertEquals("lost", shown.getRemark());
	}

	@Test
	public void theAuditPageAppliesTheLinesKeptUnderTheAdjustmentsNumberToTheStock() throws Exception {
		JdbcTemplate db = new JdbcTemplate(dataSource);
		db.update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID) VALUES ('ASN-P3', 'Drops', 'ASN3', '1-ORG')");
		// Stock of 10 for product ASN-P3 in storage ASN-S3.
		db.update("INSERT INTO CX_INT_STANDING (ROW_ID, ORG_ID, PRODUCT_ID, QUANTITY, STORAGE_ID) VALUES ('ASN-IS3', '1-ORG', 'ASN-P3', 10, 'ASN-S3')");
		// the upload of the list page keeps the adjustment and its lines under its number
		db.update("INSERT INTO ADJUST_STOCK (ROW_ID, ADJUST_NUMBER, PARTNER_ID, STATE) VALUES ('TZ-3', 'TZ-3', '1-ORG', '0')");
		db.update("INSERT INTO ADJUST_STOCK_DETAILS (ROW_ID, ADJUST_STOCK_ID, PRODUCT_ID, STORAGE_ID, ADJUST_QUANTITY) VALUES ('ASN-D3', 'TZ-3', 'ASN-P3', 'ASN-S3', 2)");
		// The batch post repeats the number TZ-3 with a line of quantity 2 for the same product
		// and storage.
		mvc.perform(post("/adjustStockNew/batch.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"adjustNumber\":\"TZ-3\",\"adjustStockDetailss\":[{\"productId\":\"ASN-P3\",\"storageId\":\"ASN-S3\",\"stockType\":\"9\",\"adjustQuantity\":2}]}"));
		String page = mvc.perform(get("/adjustStockNew/audit.do").session(session).param("id", "TZ-3")).andReturn().getResponse().getContentAsString();
		// The audit page's form posts JSON to audit.do with the id already filled in.
		assertThat(page, containsString("action=\"audit.do\" onsubmit=\"return postJson(this)\">\n<p>id <input name=\"id\" value=\"TZ-3\">"));
		mvc.perform(post("/adjustStockNew/audit.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"TZ-3\",\"adjustNumber\":\"TZ-3\"}"));
		// Auditing takes the line's 2 from the stock of 10, which leaves 8.
		assertEquals(8, db.queryForObject("SELECT QUANTITY FROM CX_INT_STANDING WHERE ROW_ID = 'ASN-IS3'", Double.class), 0);
		// STATE moves from "0" to "1" once the adjustment is audited.
		assertEquals("1", db.queryForObject("SELECT STATE FROM ADJUST_STOCK WHERE ROW_ID = 'TZ-3'", String.class));
	}

	@Test
	public void anAdjustmentIsSentWithTheTimeOfItsSave() throws Exception {
		// Product P-1 is not inserted here; only what is sent to EAS is checked.
		mvc.perform(post("/adjustStockNew/batch.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"adjustNumber\":\"TZ-4\",\"adjustStockDetailss\":[{\"productId\":\"P-1\",\"stockType\":\"5\",\"adjustQuantity\":1}]}"));
		List<Map<String, Object>> sent = standIn.received("/eas/inventoryApi/saleOffset");
		// The newest recorded request; its inventoryTime is parsed as yyyy-MM-dd HH:mm:ss.
		long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse((String) sent.get(sent.size() - 1).get("inventoryTime")).getTime();
		// The time must lie within 60000 ms, one minute, of the test's clock.
		assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);
	}
}
