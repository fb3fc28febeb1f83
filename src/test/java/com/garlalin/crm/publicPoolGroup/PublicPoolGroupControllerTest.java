/*
 * Posts a public pool group with one partner to the add endpoint. It then finds the group by name
 * in the list and opens it by row id to check that the partner came back. The response is matched
 * as text containing "status":"200", not through a JSON path.
 */
package com.garlalin.crm.publicPoolGroup;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.PublicPoolGroup;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * Public pool groups through PublicPoolGroupController: a group of partners kept under a new code.
 */
public class PublicPoolGroupControllerTest extends SignedInTest {

	@Test
	public void keepsAGroupWithItsPartnersUnderANewCode() throws Exception {
		// partnerJson is itself a JSON array carried as a string, so its quotes are escaped once
		// for JSON and once for Java.
		mvc.perform(post("/publicPool/add.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"name\":\"PG1\",\"ratio\":10,\"partnerJson\":\"[{\\\"allotId\\\":\\\"1-ORG\\\",\\\"allotName\\\":\\\"G\\\",\\\"allotType\\\":\\\"partner\\\"}]\"}"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		Page page = (Page) mvc.perform(get("/publicPool/list.do").session(session).param("name", "PG1"))
				.andReturn().getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
		PublicPoolGroup g = (PublicPoolGroup) page.getList().get(0);
		// The code is generated on save; only its PPG prefix is fixed.
		assertEquals(true, g.getCode().startsWith("PPG"));
		PublicPoolGroup v = (PublicPoolGroup) mvc.perform(get("/publicPool/view.do").session(session).param("id", g.getRowId()))
				.andReturn().getModelAndView().getModel().get("publicPool");
		// The view, not the list row, carries the partner list.
		assertEquals("1-ORG", v.getPartnerList().get(0).getAllotId());
	}
}
