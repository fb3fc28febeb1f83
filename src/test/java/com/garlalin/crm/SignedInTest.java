package com.garlalin.crm;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.garlalin.crm.exception.BaseException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Base of the screen tests: the program's web context on the seeded H2 database, and a session
 * in which the administrator has signed in through /login.do. Every test class shares the one
 * context, so each test makes the records it reads.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration(locations = { "classpath:application-context.xml", "classpath:mvc-context.xml" })
public abstract class SignedInTest {

	@Autowired
	protected WebApplicationContext context;

	protected MockMvc mvc;

	protected MockHttpSession session;

	@Before
	public void signIn() throws Exception {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		session = new MockHttpSession();
		mvc.perform(post("/login.do").session(session).param("account", "admin").param("password", "admin")
				.param("userType", "1-ORG")).andExpect(redirectedUrl("index.do"));
	}

	/** A session in which the person with the given account has signed in. */
	protected MockHttpSession signIn(String account) throws Exception {
		MockHttpSession s = new MockHttpSession();
		mvc.perform(post("/login.do").session(s).param("account", account).param("password", "admin").param("userType", "1-ORG"));
		return s;
	}

	/**
	 * Performs the request and gives the code of the business error that the handler refuses it
	 * with (MyExceptionResolver writes it to a JSON caller and resolves it), or null when it is
	 * not refused.
	 */
	protected String refusal(RequestBuilder request) throws Exception {
		Exception e = failure(request);
		return e instanceof BaseException ? ((BaseException) e).getCode() : null;
	}

	/** Performs the request and gives the exception that its handler failed with, or null. */
	protected Exception failure(RequestBuilder request) throws Exception {
		return mvc.perform(request).andReturn().getResolvedException();
	}

	/** The address in the page at url that starts with start, as a browser follows it from the page's folder. */
	protected String link(String url, String start) throws Exception {
		Matcher m = Pattern.compile(Pattern.quote(start) + "[^\"']*").matcher(
				mvc.perform(get(url).session(session)).andReturn().getResponse().getContentAsString());
		assertEquals(true, m.find());
		String page = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
		return page.substring(0, page.lastIndexOf('/') + 1) + m.group();
	}
}
