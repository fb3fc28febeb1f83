/*
 * Adds system functions as JSON posts and reads them back from the root and child lists, which the
 * views receive under "function". One test builds a root with one child, updates the root's state
 * to 0 with involve set, and expects the child's state to follow. The other adds the same URL
 * twice with the GET type and expects refusal code 0010.
 */
package com.garlalin.crm.systemFunction;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.SystemFunction;

import java.util.List;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * System functions kept through SystemFunctionController, each URL and request type once.
 */
public class SystemFunctionControllerTest extends SignedInTest {

	/**
	 * Builds the add request for a GET function in state 1. When parentId is null it is left out
	 * of the JSON, and the function is then found in the root list.
	 */
	private MockHttpServletRequestBuilder add(String name, String url, String parentId) {
		return post("/systemFunction/add.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"functionName\":\"" + name + "\",\"functionInvoking\":\"" + url
						+ "\",\"futureType\":\"GET\",\"futureState\":\"1\"" + (parentId == null ? "" : ",\"parentId\":\"" + parentId + "\"") + "}");
	}

	@SuppressWarnings("unchecked")
	private List<SystemFunction> list(String url, String param, String value) throws Exception {
		// The unchecked cast relies on the model entry "function" being a list of SystemFunction.
		return (List<SystemFunction>) mvc.perform(get(url).session(session).param(param, value)).andReturn().getModelAndView()
				.getModel().get("function");
	}

	@Test
	public void keepsFunctionsAndPassesTheStateToTheChildren() throws Exception {
		mvc.perform(add("SF-Root", "/sf/root.do", null)).andExpect(content().string(containsString("\"status\":\"200\"")));
		SystemFunction root = list("/systemFunction/rootList.do", "name", "SF-Root").get(0);
		mvc.perform(add("SF-Child", "/sf/child.do", root.getRowId()));
		// The update is sent as form parameters rather than JSON. involve=true is set along with
		// the new state 0, which the children are expected to take.
		mvc.perform(post("/systemFunction/update.do").session(session).param("rowId", root.getRowId()).param("functionName", "SF-Root")
				.param("functionInvoking", "/sf/root.do").param("futureType", "GET").param("futureState", "0").param("involve", "true"));
		// SF-Child was added with state 1 and must now read 0.
		assertEquals("0", list("/systemFunction/childList.do", "parentId", root.getRowId()).get(0).getFutureState());
	}

	@Test
	public void aUrlAndRequestTypeAreKeptOnce() throws Exception {
		mvc.perform(add("SF-Once", "/sf/once.do", null));
		// The second add differs only in its name, so the URL and GET type repeat and 0010 comes
		// back.
		assertEquals("0010", refusal(add("SF-Twice", "/sf/once.do", null)));
	}
}
