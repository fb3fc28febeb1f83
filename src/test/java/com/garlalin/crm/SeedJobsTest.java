package com.garlalin.crm;

import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The jobs on the seed alone: the administrator, acting for the seeded dealer, orders its two
 * allotted products priced by its contract and price adjustment, and the lists that join the
 * customers in his regions read the dealer, its contract, its shop's exchange orders, the people,
 * its gift rule and balances, the area's rebate, its order rule, ability figure and targets.
 */
public class SeedJobsTest extends StandInTest {

	/**
	 * A String model value comes back as it is. Any other value comes back as its fastjson text,
	 * so the checks below match JSON fragments such as "price":45.0.
	 */
	private String model(MockHttpServletRequestBuilder request, String name) throws Exception {
		Object value = mvc.perform(request.session(session)).andReturn().getModelAndView().getModel().get(name);
		return value instanceof String ? (String) value : JSON.toJSONString(value);
	}

	@Test
	public void theDealersProductsReachItsOrderForm() throws Exception {
		// The session now acts for dealer 1-DLR, and every later request in this test uses that
		// session.
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		String products = model(get("/orderapply/apply.do"), "products");
		// The price is matched as text, so it must appear as 45.0, not 45. Each product's id and
		// price are checked in one assertion.
		assertTrue(products, products.contains("\"id\":\"P-1\"") && products.contains("\"price\":45.0"));
		assertTrue(products, products.contains("\"id\":\"P-2\"") && products.contains("\"price\":100.0"));
		assertTrue(model(get("/score/shopApply.do"), "page").contains("EX0002"));
	}

	@Test
	public void theListsReadTheSeededRows() throws Exception {
		assertTrue(model(get("/client/applys.do"), "customerList").contains("D001"));
		assertTrue(model(get("/pactMain/list.do"), "page").contains("HT-D001"));
		assertTrue(model(get("/priceAdjust/list.do"), "page").contains("East Dealer prices"));
		// The employee list is read for organization 1-ORG only.
		assertTrue(model(get("/employee/list.do").param("orgId", "1-ORG"), "page").contains("ZHANGSAN"));
		assertTrue(model(get("/expensesType/list.do"), "page").contains("市场费用"));
	}

	@Test
	public void theGiftRuleAbilityAndTargetListsReadTheSeededRows() throws Exception {
		assertTrue(model(get("/gift/list.do"), "page").contains("GF-1"));
		assertTrue(model(get("/gift/remainderlist.do"), "page").contains("GB-1"));
		assertTrue(model(get("/fgift/remainderlist.do"), "page").contains("FB-1"));
		assertTrue(model(get("/gift/rebateareaList.do"), "page").contains("RA-1"));
		assertTrue(model(get("/intRule/list.do"), "page").contains("IR-1"));
		assertTrue(model(get("/abilitydata/list.do"), "page").contains("AD-1"));
		assertTrue(model(get("/target/personList.do"), "page").contains("E001"));
		// The target split is read for partner 1-DLR, under the model name splitList rather than
		// page.
		assertTrue(model(get("/targetsplit/edit.do").param("partnerId", "1-DLR"), "splitList").contains("TS-1"));
	}
}
