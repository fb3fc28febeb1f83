package com.garlalin.crm.targetover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * The split of a customer's completed values among the sales people, one share a person and type;
 * a share is deleted by its id.
 */
public class TargeteOverControllerTest extends SignedInTest {

	/**
	 * With a null user the share list goes out empty, so the call only deletes the ids in delIds.
	 */
	private RequestBuilder save(String delIds, String user) {
		return post("/targetover/edit.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"partnerId\":\"TO-C1\",\"orgId\":\"1-ORG\",\"year\":\"2031\",\"delIds\":\"" + delIds + "\",\"overList\":["
						+ (user == null ? "" : "{\"type\":\"SAL_TARGET\",\"userId\":\"" + user + "\",\"m1\":50}") + "]}");
	}

	private String shares() throws Exception {
		return (String) mvc.perform(get("/targetover/edit.do").session(session).param("partnerId", "TO-C1").param("returnYear", "2031"))
				.andReturn().getModelAndView().getModel().get("overList");
	}

	@Test
	public void keepsOneShareAPersonAndType() throws Exception {
		assertNull(refusal(save("", "TO-U1")));
		assertTrue(shares(), shares().contains("\"userId\":\"TO-U1\""));
		// A second share for the same person and type is refused with 0010.
		assertEquals("0010", refusal(save("", "TO-U1")));

		// The greedy match keeps the last id in the JSON; there is only one share here, so this is
		// its id.
		String id = shares().replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
		assertNull(refusal(save(id, null)));
		// Once the only share is deleted, the list serialises as an empty JSON array.
		assertEquals("[]", shares());
	}
}
