/*
 * Creates budgets of year 2030 for partner 1-ORG through /budget/apply.do?type=1, each test under
 * its own brand so the rule against a second budget of the same year and brand never fires across
 * tests. JSON answers are checked for "status":"200", and state and items are read back through
 * BaseDao. The tests cover items and audit, refusal of a duplicate budget, a channel amount above
 * its org amount, and an audit state other than pass.
 */
package com.garlalin.crm.budget;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Budget;
import com.garlalin.crm.entity.BudgetItem;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Budgets through BudgetController: a budget of a year and brand, its items per level, and its audit.
 */
public class BudgetControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Builds the JSON post without running it, so refusal() can take the same request.
	 */
	private MockHttpServletRequestBuilder json(String url, String json) {
		return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content(json);
	}

	private ResultActions postJson(String url, String json) throws Exception {
		return mvc.perform(json(url, json));
	}

	/**
	 * Asserts the apply answered 200, then finds the budget by brand, which each test keeps
	 * unique.
	 */
	private Budget apply(String brand) throws Exception {
		postJson("/budget/apply.do?type=1", "{\"partnerId\":\"1-ORG\",\"target\":\"0\",\"year\":\"2030\",\"brand\":\"" + brand
				+ "\"}").andExpect(content().string(containsString("\"status\":\"200\"")));
		return dao.findFirstEntity("from Budget where brand = ?", brand, Budget.class);
	}

	@Test
	public void keepsABudgetWithItsItemsAndAudit() throws Exception {
		Budget b = apply("BK1");
		Page page = (Page) mvc.perform(get("/budget/list.do").session(session).param("year", "2030"))
				.andReturn().getModelAndView().getModel().get("budgets");
		// Matches by id because other tests' budgets of 2030 may be on the same page.
		assertEquals(1, page.getList().stream().filter(x -> ((Budget) x).getId().equals(b.getId())).count());
		// The org item sets 1000 for MKT/ADV, and the channel item below asks for 600 of it for
		// channel C1, which fits under the org amount.
		postJson("/budget/orgEdit.do", "{\"id\":\"" + b.getId() + "\",\"list\":[{\"type\":\"MKT\",\"subType\":\"ADV\",\"amount\":1000}]}")
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		postJson("/budget/channelEdit.do", "{\"id\":\"" + b.getId()
				+ "\",\"list\":[{\"type\":\"MKT\",\"subType\":\"ADV\",\"channelId\":\"C1\",\"amount\":600}]}")
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		List<BudgetItem> items = dao.findEntity("from BudgetItem where budgetId = ?", b.getId(), BudgetItem.class);
		// One org item and one channel item, so two rows.
		assertEquals(2, items.size());
		// A new item's used amount is 0.0, not null.
		assertEquals(Double.valueOf(0.0), items.get(0).getUsedAmount());
		// State "2" is stored as sent.
		mvc.perform(post("/budget/audit.do").session(session).param("id", b.getId()).param("state", "2"));
		assertEquals("2", ((Budget) dao.get(Budget.class, b.getId())).getState());
	}

	@Test
	public void aSecondBudgetOfTheSameYearAndBrandIsRefused() throws Exception {
		apply("BK2");
		// Same year 2030 and brand BK2 a second time is refused with code 9230.
		assertEquals("9230", refusal(json("/budget/apply.do?type=1", "{\"partnerId\":\"1-ORG\",\"year\":\"2030\",\"brand\":\"BK2\"}")));
	}

	@Test
	public void aChannelAboveItsOrgAmountIsRefused() throws Exception {
		Budget b = apply("BK3");
		postJson("/budget/orgEdit.do", "{\"id\":\"" + b.getId() + "\",\"list\":[{\"type\":\"MKT\",\"subType\":\"ADV\",\"amount\":100}]}");
		// The org amount is 100, so a channel asking 600 is refused with 0010.
		assertEquals("0010", refusal(json("/budget/channelEdit.do", "{\"id\":\"" + b.getId()
				+ "\",\"list\":[{\"type\":\"MKT\",\"subType\":\"ADV\",\"channelId\":\"C1\",\"amount\":600}]}")));
		// Only the org item remains, so the refused channel item was not stored.
		assertEquals(1, dao.findEntity("from BudgetItem where budgetId = ?", b.getId(), BudgetItem.class).size());
	}

	@Test
	public void anAuditOtherThanPassIsNotPassed() throws Exception {
		Budget b = apply("BK4");
		// State "7" is not a pass, and the budget is stored with state "3".
		mvc.perform(post("/budget/audit.do").session(session).param("id", b.getId()).param("state", "7"));
		assertEquals("3", ((Budget) dao.get(Budget.class, b.getId())).getState());
		// The budget's view still opens after the audit.
		mvc.perform(get("/budget/view.do").session(session).param("id", b.getId())).andExpect(model().attributeExists("budget"));
	}
}
