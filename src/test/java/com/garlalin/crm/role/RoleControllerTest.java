/*
 * Drives roles through their JSON endpoints and a role's functions through form posts, all in the
 * signed-in session. The role helper creates a role and looks it up again by name, so every test
 * starts from a role it owns. One test creates, renames, adds and deletes roles. Another gives a
 * role to a person and expects its deletion to be refused. A third grants functions and reads them
 * back as a map.
 */
package com.garlalin.crm.role;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.RoleUse;
import com.garlalin.framework.util.Page;

import java.util.Map;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Roles kept through RoleController, and their functions through RoleByFunction.
 */
public class RoleControllerTest extends SignedInTest {

	/**
	 * Sends the body as JSON and asks for JSON back, so the controller replies with a status body
	 * rather than a page.
	 */
	private MockHttpServletRequestBuilder json(String url, String body) {
		return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).content(body);
	}

	/**
	 * Adds a role, requires a 200 status in the reply, then lists by that name and insists on
	 * exactly one match. Each test therefore needs a name that no other role matches.
	 */
	private RoleUse role(String name) throws Exception {
		mvc.perform(json("/role/add.do", "{\"roleName\":\"" + name + "\",\"showId\":\"9\"}"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		Page page = (Page) mvc.perform(get("/role/list.do").session(session).param("name", name)).andReturn()
				.getModelAndView().getModel().get("role");
		assertEquals(1, page.getList().size());
		return (RoleUse) page.getList().get(0);
	}

	@Test
	public void keepsRoles() throws Exception {
		// The add body names no organisation, yet the role belongs to 1-ORG, which is the
		// signed-in user's organisation.
		RoleUse r = role("RT-Keep");
		assertEquals("1-ORG", r.getOrganizationId());
		mvc.perform(json("/role/update.do", "{\"id\":\"" + r.getId() + "\",\"roleName\":\"RT-Kept\",\"organizationId\":\"1-ORG\",\"showId\":\"9\"}"));
		// RT-Kept-2 begins with RT-Kept, so it is the one role the final search by RT-Kept still
		// finds after the renamed role is deleted.
		role("RT-Kept-2");
		mvc.perform(json("/role/delete.do", "{\"id\":\"" + r.getId() + "\"}")).andExpect(content().string(containsString("\"status\":\"200\"")));
		Page page = (Page) mvc.perform(get("/role/list.do").session(session).param("name", "RT-Kept")).andReturn()
				.getModelAndView().getModel().get("role");
		assertEquals(1, page.getList().size());
	}

	@Test
	public void aRoleThatPeopleHoldIsNotDeleted() throws Exception {
		RoleUse r = role("RT-Held");
		// ruId lists the role ids separated by commas, so the admin keeps 1-ROLE and also takes
		// the new role.
		mvc.perform(json("/employee/saveRole.do", "{\"id\":\"1-ADMIN\",\"orgId\":\"1-ORG\",\"ruId\":\"1-ROLE," + r.getId() + "\"}"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		// refusal gives the code of the failed request. While a person holds the role, the delete
		// fails with 1501.
		assertEquals("1501", refusal(json("/role/delete.do", "{\"id\":\"" + r.getId() + "\"}")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void givesARoleTheChosenFunctions() throws Exception {
		RoleUse r = role("RT-Rights");
		// roleData1[1] has a range but no functionId. Only the two entries with ids become
		// functions, which is why the map that is read back has two keys.
		mvc.perform(post("/impower/add.do").session(session).param("roleId", r.getId())
				.param("roleData1[0].functionId", "M-role").param("roleData1[0].range", "3")
				.param("roleData1[1].range", "3").param("roleData2[0].functionId", "F-275").param("roleData2[0].range", "2"));
		Map<String, ?> held = (Map<String, ?>) mvc.perform(get("/impower/list.do").session(session).param("id", r.getId()))
				.andReturn().getModelAndView().getModel().get("roleFMap");
		assertEquals(2, held.size());
		assertTrue(held.containsKey("F-275"));
	}
}
