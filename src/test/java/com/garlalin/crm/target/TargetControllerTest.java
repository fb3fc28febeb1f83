/*
 * Saves and deletes targets through TargetController's JSON batch form, reads them back by
 * customer through BaseDao, and calls TargetService directly for the area id of a person's target.
 * The seller-customer view lists a target only after TargetSplitControllerTest.save has split it
 * to a seller.
 */
package com.garlalin.crm.target;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.EmployeeMatchCustomer;
import com.garlalin.crm.entity.Target;
import com.garlalin.crm.targetsplit.TargetSplitControllerTest;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * Customer targets kept through the batch form, and read back through a seller's split.
 */
public class TargetControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private TargetService targetService;

	/**
	 * Every target stored for the customer id, whatever its type or year.
	 */
	private List<Target> targets(String customer) {
		return dao.findEntity("from Target where objectId = ?", new Object[] { customer }, Target.class);
	}

	/**
	 * Posts one batch: delIds lists the ids to delete, and a non-null customer adds one sales
	 * target for 2031 with 10 and 20 in the first two months. A null customer sends an empty
	 * targetList, so the call only deletes. The JSON status must be "200".
	 */
	private void edit(String delIds, String customer) throws Exception {
		mvc.perform(post("/target/editTarget.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"delIds\":\"" + delIds + "\",\"targetList\":[" + (customer == null ? "" : "{\"objectId\":\"" + customer
						+ "\",\"objectType\":\"客户\",\"type\":\"SAL_TARGET\",\"year\":2031,\"m1\":10,\"m2\":20}") + "]}"))
				.andExpect(jsonPath("$.status").value("200"));
	}

	@Test
	public void keepsAndDeletesACustomersTarget() throws Exception {
		edit("", "TC-C1");
		List<Target> saved = targets("TC-C1");
		assertEquals(1, saved.size());
		// The partner comes from the signed-in session, since the form sends none.
		assertEquals("1-ORG", saved.get(0).getPartnerId());

		// Splits TC-C1 to the seller TC-P, so the seller-customer view has a row for 2031.
		mvc.perform(TargetSplitControllerTest.save(session, "TC-P", "TC-C1"));
		mvc.perform(get("/targetview/sellerCustomer_data.do").session(session).accept(MediaType.APPLICATION_JSON).param("year", "2031")
				.param("rowsize", "10")).andExpect(jsonPath("$.list[0].objectId").value("TC-C1"));

		// Deleting by the saved id with an empty list removes the target.
		edit(saved.get(0).getId(), null);
		assertEquals(0, targets("TC-C1").size());
	}

	@Test
	public void theDealersSalesmanIsItsSeededPersonOfLevelOne() throws Exception {
		Page page = (Page) mvc.perform(get("/target/viewEmclist.do").session(session).param("customerId", "1-DLR")).andReturn().getModelAndView()
				.getModel().get("page");
		// The first row's salesman name is the seeded 张三.
		assertEquals("张三", ((EmployeeMatchCustomer) page.getList().get(0)).getSalemanName());
	}

	@Test
	public void aPersonsTargetFallsInTheAreaOfTheCustomerHeManages() {
		Target t = new Target();
		t.setObjectType("人员");
		t.setObjectId("1-ZS");
		t.setPartnerId("1-ORG");
		t.setYear(2031L);
		t.setType("SAL_TARGET");
		t.setBrand("GL");
		// The expected id joins partner 1-ORG, year 2031 and type SAL_TARGET with dashes, then
		// RG-2 with no dash, then "-GL" from the brand.
		assertEquals("1-ORG-2031-SAL_TARGETRG-2-GL", targetService.getAreaId(t));
	}
}
