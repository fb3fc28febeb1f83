package com.garlalin.crm.post;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Position;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Posts kept through PostController: each level numbers its posts after the parent's number.
 */
public class PostControllerTest extends SignedInTest {

	private MockHttpServletRequestBuilder add(String name, String parentId) {
		return post("/post/add.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"postName\":\"" + name + "\",\"startDate\":\"2020-01-01\",\"parentId\":\""
						+ parentId + "\",\"shop\":[],\"partner\":[]}");
	}

	private Position find(String name) throws Exception {
		Page page = (Page) mvc.perform(get("/post/list.do").session(session).param("postName", name)).andReturn()
				.getModelAndView().getModel().get("page");
		return (Position) page.getList().get(0);
	}

	@Test
	public void numbersThePostsOfEachLevel() throws Exception {
		mvc.perform(add("PT-Top", "0")).andExpect(content().string(containsString("\"status\":\"200\"")));
		Position top = find("PT-Top");
		mvc.perform(add("PT-Child-1", top.getId()));
		mvc.perform(add("PT-Child-2", top.getId()));
		assertEquals(top.getNo() + "01", find("PT-Child-1").getNo());
		assertEquals(top.getNo() + "02", find("PT-Child-2").getNo());
		assertEquals("3101", refusal(add("PT-Top", "0")));
	}
}
