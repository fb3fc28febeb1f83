/*
 * Keeps a parameter and its items through the parameter endpoints with the signed-in session: a
 * parameter is saved by type, a second save with the same type is refused, an item is attached and
 * read back as JSON, and changing the flag takes the parameter out of its type's list. list()
 * reads the Page the list page puts in the model, filtered by type.
 */
package com.garlalin.crm.parameter;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Parameter;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * Parameters and their items kept through ParameterController, each parameter type once.
 */
public class ParameterControllerTest extends SignedInTest {

	/**
	 * Returns the "page" model attribute of the list page for one type; the caller reads its rows
	 * with getList().
	 */
	private Page list(String type) throws Exception {
		return (Page) mvc.perform(get("/parameter/list.do").session(session).param("type", type)).andReturn().getModelAndView()
				.getModel().get("page");
	}

	@Test
	public void keepsParametersAndTheirItems() throws Exception {
		// The first save of type PM-COLOR answers with status 200; a second save of the same type
		// answers with status -1, so each type can be saved only once.
		mvc.perform(post("/parameter/save.do").session(session).param("type", "PM-COLOR").param("comments", "Colours").param("flag", "1"))
				.andExpect(model().attribute("rtn", containsString("\"status\":\"200\"")));
		mvc.perform(post("/parameter/save.do").session(session).param("type", "PM-COLOR").param("flag", "1"))
				.andExpect(model().attribute("rtn", containsString("\"status\":\"-1\"")));
		// The first listed row is the parameter just saved, since no other row of this type
		// exists.
		Parameter p = (Parameter) list("PM-COLOR").getList().get(0);
		// Posts the parent's id, an empty delIds and one item whose parentId points back at the
		// parent. The response is not checked; the GET below confirms the item by its value "R".
		mvc.perform(post("/parameter/itemParams.do").session(session).contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + p.getId()
				+ "\",\"delIds\":\"\",\"params\":[{\"val\":\"R\",\"comments\":\"Red\",\"flag\":\"1\",\"parentId\":\"" + p.getId() + "\"}]}"));
		mvc.perform(get("/parameter/itemParams.do").session(session).accept(MediaType.APPLICATION_JSON).param("id", p.getId())
				.param("pageno", "1")).andExpect(content().string(containsString("\"val\":\"R\"")));
		// After the flag changes, the list for the type is empty.
		mvc.perform(get("/parameter/updateFlag.do").session(session).param("id", p.getId()));
		assertEquals(0, list("PM-COLOR").getList().size());
	}
}
