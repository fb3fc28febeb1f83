/*
 * Adds regions under a channel through the region endpoints and reads them back by channel. add
 * builds the request unsent, so it can go to perform or to refusal. treeId names the channel,
 * which the list takes as orgId and the stored region reports as its channel code. The two tests
 * use different channels, RG-CHANNEL and RG-CHANNEL2, so each list holds only its own region.
 */
package com.garlalin.crm.region;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Region;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Regions kept under a channel through RegionController, each name and code once.
 */
public class RegionControllerTest extends SignedInTest {

	private MockHttpServletRequestBuilder add(String name, String code, String treeId) {
		return post("/region/add.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"regionName\":\"" + name + "\",\"regionCode\":\"" + code
						+ "\",\"startDate\":\"2020-01-01\",\"treeId\":\"" + treeId + "\"}");
	}

	@Test
	public void keepsRegionsOfAChannelWithUniqueNamesAndCodes() throws Exception {
		mvc.perform(add("RG-North", "GLRG1", "RG-CHANNEL")).andExpect(content().string(containsString("\"status\":\"200\"")));
		// A taken name with a new code is refused with 2101.
		assertEquals("2101", refusal(add("RG-North", "GLRG2", "RG-CHANNEL")));
		// A new name with a taken code is refused with 2102; the count of 1 below shows that
		// neither refusal added a row.
		assertEquals("2102", refusal(add("RG-South", "GLRG1", "RG-CHANNEL")));
		Page page = (Page) mvc.perform(get("/region/list.do").session(session).param("orgId", "RG-CHANNEL")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
		assertEquals("RG-CHANNEL", ((Region) page.getList().get(0)).getChannelCode());
	}

	@Test
	public void theLookOfARegionShowsIt() throws Exception {
		// The response is not checked; the list below must still find the region.
		mvc.perform(add("RG-Look", "GLRG9", "RG-CHANNEL2"));
		Region r = (Region) ((Page) mvc.perform(get("/region/list.do").session(session).param("orgId", "RG-CHANNEL2")).andReturn()
				.getModelAndView().getModel().get("page")).getList().get(0);
		// The look page must render the region's name in a table cell.
		mvc.perform(get("/region/look.do").session(session).param("id", r.getId())).andExpect(content().string(containsString("<td>RG-Look</td>")));
	}
}
