package com.garlalin.crm.productStock;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.framework.dao.BaseDao;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The orders that the warehouse's scanning system (DSS) hands to CRM through the order interface:
 * the seeded return order, refused for a customer number that CRM does not know, is given the
 * dealer's number and kept as the dealer's return order.
 */
public class ProductStockControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Test
	public void aRefusedReturnOrderIsGivenItsCustomerAndKeptForTheDealer() throws Exception {
		assertEquals("productStock/add.ftl", mvc.perform(get("/productStock/repairCustomer.do").session(session).param("customerNumber", "D001")
				.param("scanOrderId", "SO-1")).andReturn().getModelAndView().getViewName());
		String repair = link("/productStock/list.do", "repairCustomer.do?customerNumber=D01&scanOrderId=SO-1");
		mvc.perform(new BrowserForm(mvc, session, repair, 0).set("newCustomerNo", "D001").submit());
		OrderApply order = dao.findFirstEntity("from OrderApply where scanOrderNumber = ?", "TH0001", OrderApply.class);
		assertEquals("1-DLR", order.getApplyerId());
		assertEquals("CNY", order.getCurrencyCode());
		assertEquals("赵六", order.getOrderContacts());
	}
}
