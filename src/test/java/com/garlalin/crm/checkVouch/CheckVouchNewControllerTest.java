/*
 * Inserts a product and a storage with code W1, reloads the storages in Cache, and posts a check
 * with number GL05-1 to /checkVouch/apply.do. It then reads the check back through view.do by that
 * number and expects the local storage id, product id and counted quantity. The storage row is
 * deleted and the cache reloaded in finally, so later tests neither see the row nor keep a cache
 * that still holds it.
 */
package com.garlalin.crm.checkVouch;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.CheckVouch;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Stock checks kept in the EAS inventory: a check sent there is read back with its lines.
 */
public class CheckVouchNewControllerTest extends StandInTest {

	@Autowired
	private DataSource dataSource;

	@Test
	public void aCheckSentToEasIsReadBackWithItsLines() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID) VALUES ('CVN-P1', 'Tablets', 'CVN1', '1-ORG')");
		jdbc.update("INSERT INTO STORAGE (ROW_ID, NAME, STORAGE_CODE) VALUES ('CVN-S1', 'Main', 'W1')");
		// The reload puts the new storage into Cache before the request, since it was inserted
		// straight through JDBC.
		context.getBean(Cache.class).initStorages();
		try {
			// checkVouchDate is sent as epoch milliseconds.
			mvc.perform(post("/checkVouch/apply.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
					.content("{\"checkvouchId\":\"GL05-1\",\"storageId\":\"CVN-S1\",\"checkVouchDate\":1767225600000,"
							+ "\"checkVouchItems\":[{\"productId\":\"CVN-P1\",\"realityQuantity\":12}]}"));
			CheckVouch kept = (CheckVouch) mvc.perform(get("/checkVouch/view.do").session(session).param("checkvouchId", "GL05-1"))
					.andReturn().getModelAndView().getModel().get("checkVouch");
			assertEquals("CVN-S1", kept.getStorageId());
			assertEquals("CVN-P1", kept.getCheckVouchItems().get(0).getProductId());
			// The counted 12 comes back on the line unchanged.
			assertEquals(12, kept.getCheckVouchItems().get(0).getRealityQuantity(), 0);
		} finally {
			jdbc.update("DELETE FROM STORAGE WHERE ROW_ID = 'CVN-S1'");
			context.getBean(Cache.class).initStorages();
		}
	}
}
