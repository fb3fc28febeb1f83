/*
 * Checks add.do of OaDepartmentController, which pairs an OA department with an expense item. The
 * pair is refused with code 0010 while no channel type names the department. It is accepted once a
 * channel type with that department exists. It is refused with 0010 again when the same pair is
 * posted a second time. A second test calls OaDepartmentService directly for the department chain
 * that starts at OAD-2.
 */
package com.garlalin.crm.oaDepartment;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * OA departments matched with expense items through OaDepartmentController: only a department that
 * a channel or region of the program belongs to, and each pair once.
 */
public class OaDepartmentControllerTest extends SignedInTest {

	private MockHttpServletRequestBuilder json(String url, String body) {
		return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).content(body);
	}

	@Test
	public void matchesADepartmentOfTheProgramWithAnExpenseItemOnce() throws Exception {
		// The same one-pair body is posted three times; only the middle post, made after a channel
		// type with department OAD-2 is added, returns status 200.
		String item = "[{\"oaDepartmentId\":\"OAD-2\",\"expenseItemCode\":\"TRAVEL\",\"propel\":\"1\"}]";
		assertEquals("0010", refusal(json("/oaDepartment/add.do", item)));
		mvc.perform(json("/channelType/add.do", "{\"name\":\"OD-Channel\",\"department\":\"OAD-2\",\"startDt\":\"2020-01-01\"}"));
		mvc.perform(json("/oaDepartment/add.do", item)).andExpect(content().string(containsString("\"status\":\"200\"")));
		assertEquals("0010", refusal(json("/oaDepartment/add.do", item)));
	}

	@org.springframework.beans.factory.annotation.Autowired
	private OaDepartmentService oaDepartmentService;

	@Test
	public void theDepartmentChainStartsAtTheGivenDepartment() throws Exception {
		// Asking for OAD-2 returns a list of one entry, and that entry is OAD-2 itself.
		assertEquals(1, oaDepartmentService.queryPartnerOaDepartment("OAD-2").size());
		assertEquals("OAD-2", oaDepartmentService.queryPartnerOaDepartment("OAD-2").get(0).getId());
	}
}
