/*
 * Adds functions as JSON and reads the tree back from list.do, whose model holds the top-level
 * functions with their children. A parent id of 0 makes a top-level function. deleteFunctions
 * removes a function together with its child, while delete refuses one that has children with
 * 0010. Adding a code that is already used is refused with 5104.
 */
package com.garlalin.crm.function;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Function;

import java.util.List;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The function tree kept through FunctionController.
 */
public class FunctionControllerTest extends SignedInTest {

	/**
	 * Both the code and the name are set to code.
	 */
	private MockHttpServletRequestBuilder add(String code, String parentId) {
		return post("/function/add.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON)
				.content("{\"functionCode\":\"" + code + "\",\"functionName\":\"" + code + "\",\"parentId\":\"" + parentId + "\"}");
	}

	/**
	 * Finds a top-level function by code in a freshly fetched list, or returns null when none
	 * matches; children are not searched.
	 */
	@SuppressWarnings("unchecked")
	private Function root(String code) throws Exception {
		List<Function> roots = (List<Function>) mvc.perform(get("/function/list.do").session(session)).andReturn()
				.getModelAndView().getModel().get("function");
		for (Function f : roots) {
			if (code.equals(f.getFunctionCode())) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void keepsTheTreeOfFunctions() throws Exception {
		// Relies on a role function with children already being present.
		assertTrue(root("role").getChildList().size() > 0);
		mvc.perform(add("ft-module", "0")).andExpect(content().string(containsString("\"status\":\"200\"")));
		Function module = root("ft-module");
		mvc.perform(add("/ft-module/list.do", module.getId()));
		assertEquals("/ft-module/list.do", root("ft-module").getChildList().get(0).getFunctionCode());
		// deleteFunctions on the module's id must remove it together with the child just added.
		mvc.perform(get("/function/deleteFunctions.do").session(session).param("id", module.getId()));
		assertEquals(null, root("ft-module"));
	}

	@Test
	public void aFunctionWithChildrenIsNotDeletedAlone() throws Exception {
		mvc.perform(add("ft-parent", "0"));
		Function parent = root("ft-parent");
		mvc.perform(add("/ft-parent/list.do", parent.getId()));
		assertEquals("0010", refusal(get("/function/delete.do").session(session).param("id", parent.getId())));
		assertEquals(1, root("ft-parent").getChildList().size());
		// Removes the parent and its child so that ft-parent is not left behind.
		mvc.perform(get("/function/deleteFunctions.do").session(session).param("id", parent.getId()));
	}

	@Test
	public void aCodeIsKeptOnce() throws Exception {
		mvc.perform(add("ft-once", "0"));
		assertEquals("5104", refusal(add("ft-once", "0")));
	}
}
