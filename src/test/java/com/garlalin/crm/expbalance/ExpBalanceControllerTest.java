/*
 * Takes one expense balance through ExpBalanceController: it is added as JSON for year 2033, found
 * by year in list.do, edited to a new amount and deleted. Each step is read back through the list
 * page or the DAO.
 */
package com.garlalin.crm.expbalance;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.ExpBalance;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * Expense balances kept by their operator through ExpBalanceController.
 */
public class ExpBalanceControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Test
	public void keepsTheOperatorsBalances() throws Exception {
		mvc.perform(post("/expbalance/add.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.content("{\"operatorId\":\"1-ADMIN\",\"year\":2033,\"supplierId\":\"1-ORG\",\"expensesItemCode\":\"ADV\",\"amount\":70}"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		// The count of one holds only while no other balance of year 2033 exists.
		Page page = (Page) mvc.perform(get("/expbalance/list.do").session(session).param("year", "2033")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
		ExpBalance b = (ExpBalance) page.getList().get(0);
		assertEquals("0", b.getState());
		// The request gives supplierId 1-ORG and no budget target, and the stored balance gets
		// type "org" with 1-ORG as its id.
		assertEquals("org", b.getBudgetTargetType());
		assertEquals("1-ORG", b.getBudgetTargetId());
		// The edit body carries the id instead of operatorId and raises the amount from 70 to 90.
		mvc.perform(post("/expbalance/edit.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"" + b.getId() + "\",\"year\":2033,\"supplierId\":\"1-ORG\",\"expensesItemCode\":\"ADV\",\"amount\":90}"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		assertEquals(Double.valueOf(90), ((ExpBalance) dao.get(ExpBalance.class, b.getId())).getAmount());
		mvc.perform(get("/expbalance/del.do").session(session).param("id", b.getId()));
		assertNull(dao.get(ExpBalance.class, b.getId()));
	}
}
