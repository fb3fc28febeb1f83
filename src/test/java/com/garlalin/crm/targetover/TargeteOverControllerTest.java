/*
 * Drives the targetover edit and delete endpoints through MockMvc, once with the administrator's
 * session and once with a dealer's, and reads the results back from the overList model entry of
 * the edit page for 2031. Both save overloads build the JSON edit body for organisation 1-ORG and
 * year 2031, with a delIds string and at most one share in overList, and shares returns the listed
 * shares as one JSON string. Each test uses its own customer id, TO-C1 to TO-C3, so that the
 * shares of one test never appear in another test's list.
 */
package com.garlalin.crm.targetover;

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
 * The split of a customer's completed values among the sales people, one share a person and type;
 * a share is deleted by its id.
 */
public class TargeteOverControllerTest extends SignedInTest {

	private RequestBuilder save(String delIds, String user) {
		// A null user sends an empty overList, so the request only deletes the ids in delIds. Any
		// other user adds one SAL_TARGET share for that user, with m1 set to 50.
		return save(session, "TO-C1", delIds, user == null ? "" : "{\"type\":\"SAL_TARGET\",\"userId\":\"" + user + "\",\"m1\":50}");
	}

	private RequestBuilder save(MockHttpSession as, String partner, String delIds, String share) {
		return post("/targetover/edit.do").session(as).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"partnerId\":\"" + partner + "\",\"orgId\":\"1-ORG\",\"year\":\"2031\",\"delIds\":\"" + delIds
						+ "\",\"overList\":[" + share + "]}");
	}

	private String shares() throws Exception {
		return shares("TO-C1");
	}

	/** The organisation's shares of the customer in 2031, as the administrator's edit page lists them. */
	private String shares(String partner) throws Exception {
		return (String) mvc.perform(get("/targetover/edit.do").session(session).param("partnerId", partner).param("returnYear", "2031"))
				.andReturn().getModelAndView().getModel().get("overList");
	}

	@Test
	public void keepsOneShareAPersonAndType() throws Exception {
		assertNull(refusal(save("", "TO-U1")));
		assertTrue(shares(), shares().contains("\"userId\":\"TO-U1\""));
		// A second save for the same user and type is expected to be refused with code 0010 rather
		// than to add a second share.
		assertEquals("0010", refusal(save("", "TO-U1")));

		// The greedy leading .* makes the regex keep the last id in the string, which is the only
		// one when a single share is listed. If no id is present, the whole string comes back
		// unchanged.
		String id = shares().replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
		assertNull(refusal(save(id, null)));
		assertEquals("[]", shares());
	}

	@Test
	public void theDealerDeletesNoShareOfTheOrganisation() throws Exception {
		assertNull(refusal(save(session, "TO-C2", "", "{\"type\":\"SAL_TARGET\",\"userId\":\"TO-U2\",\"m1\":50}")));
		String id = shares("TO-C2").replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
		MockHttpSession dealer = signIn("D001");
		// Both paths, the direct del.do and an edit that names the id in delIds, must raise
		// SecurityException, and the share must still be listed afterwards.
		assertTrue(failure(get("/targetover/del.do").session(dealer).param("id", id)) instanceof SecurityException);
		assertTrue(failure(save(dealer, "TO-C2", id, "")) instanceof SecurityException);
		assertTrue(shares("TO-C2").contains(id));
	}

	@Test
	public void theDealerNeitherOverwritesNorAddsSharesOfTheOrganisation() throws Exception {
		assertNull(refusal(save(session, "TO-C3", "", "{\"type\":\"SAL_TARGET\",\"userId\":\"TO-U3\",\"m1\":50}")));
		String id = shares("TO-C3").replaceAll(".*\"id\":\"([^\"]+)\".*", "$1");
		MockHttpSession dealer = signIn("D001");
		assertTrue(failure(save(dealer, "TO-C3", "", "{\"id\":\"" + id + "\",\"type\":\"SAL_TARGET\",\"userId\":\"TO-U3\",\"m1\":99}")) instanceof SecurityException);
		// The dealer's new share is not refused, yet the organisation's list must afterwards show
		// neither the new user TO-U4 nor the m1 of 99. The kept value is written as 50.0 in the
		// listing.
		assertNull(refusal(save(dealer, "TO-C3", "", "{\"type\":\"SAL_TARGET\",\"userId\":\"TO-U4\",\"m1\":50}")));
		String kept = shares("TO-C3");
		assertTrue(kept, kept.contains("\"m1\":50.0") && !kept.contains("TO-U4"));
	}
}
