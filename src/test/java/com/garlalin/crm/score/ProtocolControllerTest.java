/*
 * Sets the partner's agreement flag in the database, then checks that the list page shows it and
 * that the edit page accepts a new type. The list reports the stored flag as "type". Edit reports
 * success as "rs" and echoes the type it was given.
 */
package com.garlalin.crm.score;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;

import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The partner's agreement to the points programme: shown from its record and sent to Siebel.
 */
public class ProtocolControllerTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	@Test
	public void theAgreementIsShownAndSent() throws Exception {
		// With the flag at N, the list must report N, and edit then moves it to Y.
		new JdbcTemplate(dataSource).update("UPDATE PARTNER SET PARTNER_SHIP_FLAG = 'N' WHERE ROW_ID = '1-ORG'");
		assertEquals("N", mvc.perform(get("/protocol/list.do").session(session)).andReturn().getModelAndView().getModel().get("type"));
		// rs is TRUE when the change succeeded, and type is the value that was asked for.
		Map<String, Object> model = mvc.perform(get("/protocol/edit.do").session(session).param("type", "Y")).andReturn().getModelAndView()
				.getModel();
		assertEquals(Boolean.TRUE, model.get("rs"));
		assertEquals("Y", model.get("type"));
	}
}
