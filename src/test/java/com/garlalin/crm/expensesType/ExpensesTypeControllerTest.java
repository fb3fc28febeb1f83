/*
 * Adds expense type ET-T1 through ExpensesTypeController and expects a second add with the same
 * name to be refused with code "0010". It then finds exactly one entry of that name, stored as a
 * SiebelLov of type TCBJ_EXPENSE_TYPE.
 */
package com.garlalin.crm.expensesType;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.SiebelLov;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Expense types kept through ExpensesTypeController, each code once.
 */
public class ExpensesTypeControllerTest extends SignedInTest {

	/**
	 * Builds a JSON add request from a name and a val. The test sends two requests with the same
	 * name and different vals, so the name is what must stay unique.
	 */
	private MockHttpServletRequestBuilder add(String name, String val) {
		return post("/expensesType/add.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"name\":\"" + name + "\",\"val\":\"" + val + "\"}");
	}

	@Test
	public void keepsEachExpenseTypeCodeOnce() throws Exception {
		mvc.perform(add("ET-T1", "Travel")).andExpect(content().string(containsString("\"status\":\"200\"")));
		assertEquals("0010", refusal(add("ET-T1", "Again")));
		Page page = (Page) mvc.perform(get("/expensesType/list.do").session(session).param("name", "ET-T1")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
		assertEquals("TCBJ_EXPENSE_TYPE", ((SiebelLov) page.getList().get(0)).getType());
	}
}
