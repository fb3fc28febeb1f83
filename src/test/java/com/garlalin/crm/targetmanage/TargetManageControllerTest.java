/*
 * Saves budgets as JSON posts to the add and edit pages and counts them in the budget list
 * filtered by target. As the asserts expect, refusal answers null for an accepted save and 5120
 * when the same target and type are already held. Editing a budget with its own type passes,
 * moving it onto the other type clashes, and a deleted budget drops out of the list.
 */
package com.garlalin.crm.targetmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.TargetManage;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * The partners' target budgets: one a target and target type, deleted ones hidden.
 */
public class TargetManageControllerTest extends SignedInTest {

	/**
	 * Builds the JSON for a budget of manage type 0, state 1 and unit W. The id is included only
	 * for an edit.
	 */
	private RequestBuilder save(String url, String id, String target, String type) {
		return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{" + (id == null ? "" : "\"id\":\"" + id + "\",") + "\"manageType\":\"0\",\"state\":\"1\",\"managetTarget\":\""
						+ target + "\",\"targetType\":\"" + type + "\",\"unit\":\"W\"}");
	}

	private Page list(String target) throws Exception {
		return (Page) mvc.perform(get("/targetmanage/budgetList.do").session(session).param("managetTarget", target)).andReturn()
				.getModelAndView().getModel().get("page");
	}

	@Test
	public void keepsOneBudgetATargetAndType() throws Exception {
		assertNull(refusal(save("/targetmanage/budgetAdd.do", null, "TM-1", "SAL_TARGET")));
		assertNull(refusal(save("/targetmanage/budgetAdd.do", null, "TM-1", "COL_TARGET")));
		// TM-1 now holds both types, so a second SAL_TARGET clashes.
		assertEquals("5120", refusal(save("/targetmanage/budgetAdd.do", null, "TM-1", "SAL_TARGET")));
		assertEquals(2, list("TM-1").getList().size());

		TargetManage first = (TargetManage) list("TM-1").getList().get(0);
		// Picks the type the first listed budget lacks, whichever order the list comes in.
		String other = "SAL_TARGET".equals(first.getTargetType()) ? "COL_TARGET" : "SAL_TARGET";
		// Saving a budget under its own type does not clash with itself.
		assertNull(refusal(save("/targetmanage/budgetEdit.do", first.getId(), "TM-1", first.getTargetType())));
		assertEquals("5120", refusal(save("/targetmanage/budgetEdit.do", first.getId(), "TM-1", other)));

		mvc.perform(get("/targetmanage/del.do").session(session).param("id", first.getId()));
		// After the delete, one of the two budgets is listed, so deleted budgets are hidden.
		assertEquals(1, list("TM-1").getList().size());
	}
}
