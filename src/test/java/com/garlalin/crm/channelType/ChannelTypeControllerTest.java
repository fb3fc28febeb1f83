/*
 * Adds channel CT-Retail through /channelType/add.do twice. The first add answers "status":"200",
 * the second is refused with code 5107, and a list filtered by the name shows one channel.
 */
package com.garlalin.crm.channelType;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Channels kept through ChannelTypeController, each name once.
 */
public class ChannelTypeControllerTest extends SignedInTest {

	/**
	 * Builds a new request on each call, so the same add can be sent twice; the start date is
	 * fixed.
	 */
	private MockHttpServletRequestBuilder add(String name) {
		return post("/channelType/add.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"name\":\"" + name + "\",\"startDt\":\"2020-01-01\"}");
	}

	@Test
	public void keepsEachChannelNameOnce() throws Exception {
		mvc.perform(add("CT-Retail")).andExpect(content().string(containsString("\"status\":\"200\"")));
		assertEquals("5107", refusal(add("CT-Retail")));
		Page page = (Page) mvc.perform(get("/channelType/list.do").session(session).param("name", "CT-Retail")).andReturn()
				.getModelAndView().getModel().get("page");
		// One channel listed shows the refused second add stored nothing.
		assertEquals(1, page.getList().size());
	}
}
