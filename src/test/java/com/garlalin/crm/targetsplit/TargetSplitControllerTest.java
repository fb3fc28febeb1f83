/*
 * Posts one year's target share as JSON and reads the saved split back from the edit page, where
 * the view receives the split list as a JSON string. The save helper is public and static, so a
 * caller can post a share with its own session. A second share for the same customer, user and
 * type is refused with 0010.
 */
package com.garlalin.crm.targetsplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * The split of a customer's yearly target among the sales people, one share a person and type.
 */
public class TargetSplitControllerTest extends SignedInTest {

	/** Saves a share of the customer's target for the user. */
	public static RequestBuilder save(MockHttpSession session, String customer, String user) {
		// One SAL_TARGET share for the user in 2031 under 1-ORG, with 40 in the first month and 60
		// in the twelfth.
		return post("/targetsplit/edit.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"partnerId\":\"" + customer + "\",\"orgId\":\"1-ORG\",\"year\":\"2031\","
						+ "\"splitList\":[{\"type\":\"SAL_TARGET\",\"userId\":\"" + user + "\",\"m1\":40,\"m12\":60}]}");
	}

	@Test
	public void keepsOneShareAPersonAndType() throws Exception {
		assertNull(refusal(save(session, "TS-C1", "TS-U1")));
		// The edit page needs the partner and returnYear to find the 2031 split.
		String splits = (String) mvc.perform(get("/targetsplit/edit.do").session(session).param("partnerId", "TS-C1")
				.param("returnYear", "2031")).andReturn().getModelAndView().getModel().get("splitList");
		assertTrue(splits, splits.contains("\"userId\":\"TS-U1\""));
		// Saving the same share again clashes with the one already kept.
		assertEquals("0010", refusal(save(session, "TS-C1", "TS-U1")));
	}
}
