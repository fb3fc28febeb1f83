package com.garlalin.crm.employee;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A person's password changed through PersonnelController: the old password and the repeated new
 * one must match.
 */
public class PersonnelControllerTest extends SignedInTest {

	private MockHttpServletRequestBuilder change(String old, String password, String repeat) {
		return post("/employee/upPassword.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"id\":\"1-ADMIN\",\"contactId\":\"" + old + "\",\"password\":\""
						+ password + "\",\"repeatPwd\":\"" + repeat + "\"}");
	}

	@Test
	public void changesThePasswordWhenTheOldOneAndTheRepeatMatch() throws Exception {
		assertEquals("0010", refusal(change("wrong", "admin", "admin")));
		assertEquals("0010", refusal(change("admin", "admin", "other")));
		mvc.perform(change("admin", "admin", "admin")).andExpect(content().string(containsString("\"status\":\"200\"")));
	}
}
