/*
 * Drives GiftController and the gift return job against customers seeded by SQL in area RG-2 of
 * big area RG-1, with supplier 1-ORG. The tests keep a gift rule through add, list, edit, view and
 * delete, and open a gift balance once per customer and supplier, then move it with a manual
 * entry. They check which violation rebates are refused before and after a contract exists, and
 * read the gift products offered on the row form. Finally they run GiftRtnOrderJob over seeded
 * orders and issue bills, checking both the balance it lowers and the log line it writes for an
 * order outside its contract.
 */
package com.garlalin.crm.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Gift;
import com.garlalin.crm.entity.GiftBalance;
import com.garlalin.crm.entity.GiftHis;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.jobImpl.GiftRtnOrderJob;
import com.garlalin.crm.view.Employee;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Gift rules of the customers of the administrator's areas, and the gift balances that orders
 * and manual entries draw on.
 */
public class GiftControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private DataSource dataSource;

	/**
	 * Seeds a CUSTOMER row whose applyer is the given id, with supplier 1-ORG in area RG-2 of big
	 * area RG-1.
	 */
	private void customer(String id) {
		new JdbcTemplate(dataSource).update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, SUPPLIER_ID, AREA_CODE, BIG_AREA_CODE)"
				+ " VALUES (?, ?, ?, '1-ORG', 'RG-2', 'RG-1')", "CU-" + id, id, "Customer " + id);
	}

	/**
	 * Sends a GET with one parameter and returns the model's "page" entry, which is how the list
	 * views hand back their rows.
	 */
	private Page page(String url, String param, String value) throws Exception {
		return (Page) mvc.perform(get(url).session(session).param(param, value)).andReturn().getModelAndView().getModel().get("page");
	}

	@Test
	public void aGiftRuleIsKeptForACustomerOfTheArea() throws Exception {
		customer("GC-1");
		mvc.perform(post("/gift/add.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.content("{\"clientId\":\"GC-1\",\"giftId\":\"P-G\",\"inspectProduct\":\"P-1\",\"startDate\":\"2020-01-01\"}"))
				.andExpect(content().string(org.hamcrest.CoreMatchers.containsString("200")));
		Page page = page("/gift/list.do", "clientId", "GC-1");
		assertEquals(1, page.getList().size());
		Gift gift = (Gift) page.getList().get(0);
		// The request names no organisation; the saved rule carries 1-ORG, the supplier seeded for
		// the customer.
		assertEquals("1-ORG", gift.getOrganizationId());
		mvc.perform(post("/gift/edit.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"" + gift.getId() + "\",\"clientId\":\"GC-1\",\"giftId\":\"P-H\",\"startDate\":\"2020-01-01\"}"));
		assertEquals("P-H", ((Gift) dao.get(Gift.class, gift.getId())).getGiftId());
		mvc.perform(get("/gift/view.do").session(session).param("id", gift.getId())).andExpect(status().isOk());
		mvc.perform(get("/gift/edit.do").session(session).param("id", gift.getId())).andExpect(status().isOk());
		mvc.perform(get("/gift/delete.do").session(session).param("id", gift.getId()));
		assertNull(dao.get(Gift.class, gift.getId()));
	}

	@Test
	public void aCustomerHasOneBalanceAndEachUseIsAddedToIt() throws Exception {
		customer("GC-2");
		mvc.perform(post("/gift/remainderadd.do").session(session).param("applyerId", "GC-2").param("allCount", "10"))
				.andExpect(content().string("true"));
		// A second opening for the same customer and supplier is answered "repeat", and the first
		// balance keeps its count of 10, as the total of 12 below shows.
		mvc.perform(post("/gift/remainderadd.do").session(session).param("applyerId", "GC-2").param("allCount", "5"))
				.andExpect(content().string("repeat"));
		// Each row of remainderlist.do is an Object array whose first element is the balance.
		GiftBalance balance = (GiftBalance) ((Object[]) page("/gift/remainderlist.do", "clientId", "GC-2").getList().get(0))[0];
		mvc.perform(post("/gift/serialAdd.do").session(session).param("giftBalanceId", balance.getId()).param("orderNo", "GO-1")
				.param("useCount", "3").param("orderGetCount", "2"));
		balance = (GiftBalance) dao.get(GiftBalance.class, balance.getId());
		// Starting from a count of 10, the entry's useCount of 3 becomes the used count and its
		// orderGetCount of 2 is added to the total, giving 12.
		assertEquals(Double.valueOf(3), balance.getUseCount());
		assertEquals(Double.valueOf(12), balance.getAllCount());
		assertEquals(1, page("/gift/seriallist.do", "id", balance.getId()).getList().size());
		for (String url : new String[] { "/gift/remainderview.do?id=", "/gift/remainderedit.do?id=", "/gift/serialAdd.do?balanceId=" }) {
			mvc.perform(get(url + balance.getId()).session(session)).andExpect(status().isOk());
		}
	}

	@Test
	public void aViolationNeedsARebateAndAContract() throws Exception {
		customer("GC-3");
		// Without a contract, a violation is refused whether or not a rebate is given.
		assertEquals("0010", refusal(violation("GC-3", null)));
		assertEquals("0010", refusal(violation("GC-3", "5")));
		new JdbcTemplate(dataSource).update("INSERT INTO CX_PACT_MAIN (ROW_ID, FIRST__PARTY, SECOND_PARTY, PACT_STATE, SCALE, START_DATE, END_DATE)"
				+ " VALUES ('PM-GC-3', '1-ORG', 'GC-3', '1', 10, DATE '2000-01-01', DATE '2099-12-31')");
		// Even with the contract of scale 10 in place, a negative rebate is refused.
		assertEquals("0010", refusal(violation("GC-3", "-20")));
		assertNull(refusal(violation("GC-3", "5")));
		assertEquals(1, page("/gift/remainderViolation.do", "applyerId", "GC-3").getList().size());
		assertEquals("0010", refusal(violation("GC-3", "6")));
	}

	private org.springframework.test.web.servlet.RequestBuilder violation(String applyer, String rebate) {
		return post("/gift/addRemainderViolation.do").session(session).accept(MediaType.APPLICATION_JSON).param("applyerId", applyer)
				.param("rebate", rebate).param("state", "Y").param("startDate", "2020-01-01");
	}

	@Test
	public void theRowFormOffersTheOrganisationsGifts() throws Exception {
		List<?> gifts = (List<?>) mvc.perform(get("/gift/rowadd.do").session(session)).andReturn().getModelAndView().getModel().get("products");
		// The first product offered is expected to be the seeded gift numbered 20001.
		assertEquals("20001", ((Product) gifts.get(0)).getNo());
	}

	@Autowired
	private GiftRtnOrderJob giftRtnOrderJob;

	@Test
	public void theGiftReturnJobLowersTheCustomersBalanceByTheIssueBillOfItsOrder() throws Exception {
		// Balance GB-1 and order OA-1 are seeded data; the count is read before the job runs so
		// that the drop can be measured.
		double before = ((GiftBalance) dao.get(GiftBalance.class, "GB-1")).getAllCount();
		giftRtnOrderJob.run((Employee) dao.get(Employee.class, "1-ADMIN"));
		// the issue bill of the dealer's order of 450, at the 5% of its contract
		GiftHis his = dao.findFirstEntity("from GiftHis where orderNo = ?", ((OrderApply) dao.get(OrderApply.class, "OA-1")).getNo(), GiftHis.class);
		// 450 at 5% gives a used count of 22.5, and the balance's total falls by the same 22.5.
		assertEquals(22.5, his.getUseCount(), 0.001);
		assertEquals(before - 22.5, ((GiftBalance) dao.get(GiftBalance.class, "GB-1")).getAllCount(), 0.001);
	}

	@Test
	public void aCustomerMayHaveABalanceWithEachSupplier() throws Exception {
		customer("GC-4");
		// A balance of the same applyer with another supplier, 1-DLR, is saved first. Because the
		// controller still answers "true", the one-balance rule applies per applyer and supplier.
		GiftBalance other = new GiftBalance();
		other.setApplyerId("GC-4");
		other.setSupplierId("1-DLR");
		other.setAllCount(1.0);
		dao.save(other);
		mvc.perform(post("/gift/remainderadd.do").session(session).param("applyerId", "GC-4").param("allCount", "10"))
				.andExpect(content().string("true"));
	}

	@Test
	public void theGiftReturnJobGoesOnPastAnOrderWithoutAContract() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// the dealer's order of 60 days ago, before its contract began, and its issue bill; the
		// seeded order's issue bill is set aside meanwhile
		jdbc.update("INSERT INTO CX_INDENT_APPLY (ROW_ID, INDENT_NUMBER, INDENT_DATE, DEALER_ID, SUPPLIER_ID, INDENT_FLAG)"
				+ " VALUES ('OA-NC', 'T-NC-1', TRUNC(SYSDATE) - 60, '1-DLR', '1-ORG', '4')");
		jdbc.update("INSERT INTO V_SCP_SALEISSUEBILL_T (CRM_ORDER_NUMBER, ORG_ID, BIZTYPENAME, TOTALAMOUNT, TOTALQTY, CREATED_DATE)"
				+ " VALUES ('T-NC-1', '010801', '普通销售', 100, 2, TRUNC(SYSDATE))");
		jdbc.update("UPDATE V_SCP_SALEISSUEBILL_T SET ORG_ID = 'T-AWAY' WHERE EAS_ORDER_NUMBER = 'XS0001'");
		try {
			giftRtnOrderJob.run((Employee) dao.get(Employee.class, "1-ADMIN"));
			// The job is expected to have logged one entry in state 1 whose remark names the order
			// with its dealer in brackets, T-NC-1(1-DLR).
			assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM JOB_LOG WHERE JOB_TYPE = 'giftRtnOrder'"
					+ " AND STATE = 1 AND REMARK LIKE '%T-NC-1(1-DLR)%'", Integer.class));
		} finally {
			// The finally block restores the seeded bill and removes the added rows even when the
			// assertion fails, since another test in this class reads the same seeded order.
			jdbc.update("UPDATE V_SCP_SALEISSUEBILL_T SET ORG_ID = '010801' WHERE EAS_ORDER_NUMBER = 'XS0001'");
			jdbc.update("DELETE FROM V_SCP_SALEISSUEBILL_T WHERE CRM_ORDER_NUMBER = 'T-NC-1'");
			jdbc.update("DELETE FROM CX_INDENT_APPLY WHERE ROW_ID = 'OA-NC'");
		}
	}
}
