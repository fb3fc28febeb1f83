/*
 * Checks that findExpApplys.do, asked as JSON for applicant 1-DLR, returns only applications of
 * that applicant.
 */
package com.garlalin.crm.cache;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlalin.crm.SignedInTest;

import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * The lists that the forms' pickers read through EnumController.
 */
public class EnumControllerTest extends SignedInTest {

	@Test
	public void theExpenseApplicationsAreThoseOfTheApplicantAsked() throws Exception {
		String json = mvc.perform(get("/enum/findExpApplys.do").session(session).param("applyerId", "1-DLR")
				.accept(MediaType.APPLICATION_JSON)).andReturn().getResponse().getContentAsString();
		// An empty array passes, since the loop then asserts nothing.
		for (Object apply : JSON.parseArray(json)) {
			// The whole response serves as the failure message.
			assertEquals(json, "1-DLR", ((JSONObject) apply).getString("applyerId"));
		}
	}
}
