/*
 * Drives the special-rule pages through the signed-in MockMvc session and checks both what the
 * pages answer and the stored ProductPartnerRule. One test seeds a product and a customer through
 * JDBC, finds the product by number, lists the customers not yet allowed, allows the product for
 * customer SR-1 and then withdraws it, reading the rule back after each step. The other test
 * expects exactly one customer numbered D001 when the not-allowed listing of product P-1 is
 * filtered by number.
 */
package com.garlalin.crm.specialRule;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.ProductPartnerRule;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Products that only chosen customers may order: allowed for some customers of the areas, and
 * withdrawn again.
 */
public class SpecialRuleControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private DataSource dataSource;

	/**
	 * Reads the rule pairing customer SR-1 with product P-SR. Both values sit in the HQL, so no
	 * parameters are passed, and the result is cast to ProductPartnerRule.
	 */
	private ProductPartnerRule rule() {
		return (ProductPartnerRule) dao.findFirstEntity("from ProductPartnerRule where partnerId = 'SR-1' and productId = 'P-SR'", new Object[0],
				ProductPartnerRule.class);
	}

	@Test
	public void aProductIsAllowedForChosenCustomersAndWithdrawn() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// The rows go in through plain JDBC so they exist before the first request. The product
		// belongs to 1-ORG, the same organisation the customer's SUPPLIER_ID names.
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NO, NAME, ORG_ID) VALUES ('P-SR', 'PN-SR', 'Special', '1-ORG')");
		jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, SUPPLIER_ID, AREA_CODE, BIG_AREA_CODE, STARTDATE)"
				+ " VALUES ('CU-SR-1', 'SR-1', 'Customer SR-1', '1-ORG', 'RG-2', 'RG-1', DATE '2000-01-01')");
		// findProduct.do filters the products by number, and only the new PN-SR matches.
		Page products = (Page) mvc.perform(get("/specialRule/findProduct.do").session(session).param("no", "PN-SR")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(1, products.getList().size());
		// With trueorflase set to false the answer is rendered HTML. In it the false option is
		// selected and SR-1 is listed, since it has no rule yet.
		String without = mvc.perform(post("/specialRule/allotPartners.do").session(session).param("id", "P-SR").param("trueorflase", "false"))
				.andReturn().getResponse().getContentAsString();
		assertThat(without, containsString("<option value=\"false\" selected>"));
		assertThat(without, containsString("Customer SR-1"));
		// Allowing answers the body "true" and creates a rule whose invalid date is still empty.
		mvc.perform(post("/specialRule/allotProduct.do").session(session).param("id", "SR-1").param("prodno", "P-SR"))
				.andExpect(content().string("true"));
		assertNull(rule().getInvalidDt());
		// Without trueorflase the listing for the product holds one customer after the allowing.
		Page customers = (Page) mvc.perform(get("/specialRule/allotPartners.do").session(session).param("id", "P-SR")).andReturn()
				.getModelAndView().getModel().get("partners");
		assertEquals(1, customers.getList().size());
		// Withdrawing keeps the rule row but stamps its invalid date, so rule() still finds it.
		mvc.perform(post("/specialRule/abateProduct.do").session(session).param("id", "SR-1").param("prodno", "P-SR"))
				.andExpect(content().string("true"));
		assertNotNull(rule().getInvalidDt());
	}

	@Test
	public void theCustomersOfASingleCodeAreListedAlone() throws Exception {
		Page customers = (Page) mvc.perform(get("/specialRule/allotPartners.do").session(session).param("id", "P-1").param("trueorflase", "false")
				.param("no", "D001")).andReturn().getModelAndView().getModel().get("partners");
		assertEquals(1, customers.getList().size());
	}
}
