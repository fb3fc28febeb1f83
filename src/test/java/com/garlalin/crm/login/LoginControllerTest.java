/*
 * Signs in through the real web context by posting to /login.do on a fresh MockHttpSession. It
 * then reads who is signed in from that session through SessionUtils. MockMvc is rebuilt from the
 * application context before each test, so no request state carries over. The tests cover a good
 * sign-in, two rejected ones, the no-login address, and a screen opened without a session.
 */
package com.garlalin.crm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.garlalin.crm.view.Employee;
import com.garlalin.util.SessionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Sign-in through LoginController and LoginService on the seeded H2 database.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = { "classpath:application-context.xml", "classpath:mvc-context.xml" })
public class LoginControllerTest {

	@Autowired
	private WebApplicationContext context;

	private MockMvc mvc;

	@Before
	public void setUp() {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	@Test
	public void administratorSignsIn() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// userType names the organisation to sign in to. A good sign-in answers with a redirect to
		// index.do.
		mvc.perform(post("/login.do").session(session).param("account", "admin").param("password", "admin")
				.param("userType", "1-ORG")).andExpect(redirectedUrl("index.do"));
		Employee e = signedIn(session);
		// The employee in the session is the administrator, with the organisation as the current
		// partner.
		assertEquals("1-ADMIN", e.getId());
		assertEquals("1-ORG", e.getCurrentPartner().getId());
	}

	@Test
	public void wrongPasswordBringsTheLoginPageBack() throws Exception {
		assertRejected("admin", "wrong");
	}

	@Test
	public void emptyAccountBringsTheLoginPageBack() throws Exception {
		assertRejected("", "admin");
	}

	// A rejected sign-in shows the login page again with the error code on the account field and
	// stores nobody in the session.
	private void assertRejected(String account, String password) throws Exception {
		MockHttpSession session = new MockHttpSession();
		mvc.perform(post("/login.do").session(session).param("account", account).param("password", password)
				.param("userType", "1-ORG")).andExpect(view().name("login/newlogin.ftl"))
				.andExpect(model().attributeHasFieldErrorCode("user", "account", "user.account.error"));
		assertNull(signedIn(session));
	}

	// SessionUtils reads from a request, so the session is wrapped in a fresh mock request. The
	// result is null when nobody is signed in.
	private Employee signedIn(MockHttpSession session) {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setSession(session);
		return SessionUtils.getEmployee(request);
	}

	@Test
	public void theNoLoginAddressSignsNobodyInWithoutAPassword() throws Exception {
		MockHttpSession session = new MockHttpSession();
		// The response is not checked; the test only requires that the session stays without an
		// employee.
		mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get("/nologin.do").session(session).param("account", "admin"));
		assertNull(signedIn(session));
	}

	@Test
	public void aScreenWithoutASessionIsSentToTheLoginPage() throws Exception {
		// A session that never signed in is redirected to /relogin.do instead of being shown the
		// order screen.
		mvc.perform(get("/orderapply/applys.do").session(new MockHttpSession())).andExpect(redirectedUrl("/relogin.do"));
	}
}
