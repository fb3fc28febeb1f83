/*
 * Runs counter orders for a dealer who is seeded once and signed in before every test, while admin
 * steps use the base class's session. The seed inserts the partner, its user and role, the
 * customer link, an active contract, a product priced 5 and a storage. It then reloads the cache
 * so the controller sees them. Tests post orders as JSON or through the form, find them by their
 * unique remark, and follow their state: 0 for a draft, 2 once sent for approval, 3 once approved.
 */
package com.garlalin.crm.shoppeorder;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.StandInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.ShoppeOrder;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

/**
 * The orders of a dealer's shop counters through ShoppeOrderController, kept under the dealer's
 * contract with the organisation.
 */
public class ShoppeOrderControllerTest extends StandInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private Cache cache;

	/**
	 * The dealer's own session, which is separate from the admin session inherited from the base
	 * class.
	 */
	private MockHttpSession dealer;

	/**
	 * Runs before each test. The partner lookup skips the inserts once SO-D1 exists, so the rows
	 * are not inserted twice.
	 */
	@Before
	public void signInAsADealer() throws Exception {
		if (dao.get(com.garlalin.crm.view.Partner.class, "SO-D1") == null) {
			dao.executeSQL("INSERT INTO PARTNER (ROW_ID, NO, NAME, MASTER_OU_ID, PARENT_PARTNER_ID, CLIENT_APP_NO) VALUES ('SO-D1', 'SO-D1', 'Dealer', '1-ORG', '1-ORG', 'SO-D1')");
			dao.executeSQL("INSERT INTO CX_AWK_USER (ROW_ID, ACCOUNT, PASSWORD, NAME, ORG_ID, START_DT) "
					+ "VALUES ('SO-U1', 'SO-U1', '21232f297a57a5a743894a0e4a801fc3', 'Dealer person', '1-ORG', DATE '2000-01-01')");
			dao.executeSQL("INSERT INTO CX_AWK_ROLE_C (ROW_ID, ROLE_ID, USER_ID, START_DATE) VALUES ('SO-RC1', '1-ROLE', 'SO-U1', DATE '2000-01-01')");
			dao.executeSQL("INSERT INTO EMPLOYEE_PARTNER (ROW_ID, PERSON_ID, NO, NAME, TYPE, ORGANIZATIONID, ORGANIZATION, PAR_PARTNER_ID) "
					+ "VALUES ('SO-D1', 'SO-U1', 'SO-D1', 'Dealer', 'Partner', '1-ORG', 'Garlalin', '1-ORG')");
			dao.executeSQL("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, SUPPLIER_ID, SUPPLIER_NAME) VALUES ('SO-C1', 'SO-D1', 'Dealer', '1-ORG', 'Garlalin')");
			// The dealer's contract with 1-ORG, in state 1 and over a period that covers the
			// present, under which its orders are kept.
			dao.executeSQL("INSERT INTO CX_PACT_MAIN (ROW_ID, FIRST__PARTY, SECOND_PARTY, PACT_NO, PACT_STATE, START_DATE, END_DATE) "
					+ "VALUES ('SO-PM1', '1-ORG', 'SO-D1', 'SO-PM-1', '1', DATE '2020-01-01', DATE '2099-01-01')");
			dao.executeSQL("INSERT INTO PRODUCT (ROW_ID, NO, NAME, ORG_ID, PRICE, MIN_UNIT, STATUS, ORDER_PROD_TYPE) VALUES ('SO-P1', 'SO-P1', 'Tablets', '1-ORG', 5, 1, 'Active', 'PRODUCT')");
			dao.executeSQL("INSERT INTO STORAGE (ROW_ID, SUPPLIER_ID, STORAGE_CODE) VALUES ('SO-ST1', '1-ORG', 'SO-W1')");
			// The cache is loaded before these rows exist, so customers, partners and products are
			// reloaded for the controller to see the dealer and its product.
			cache.initCustomers();
			cache.initPartners();
			cache.initProduct();
		}
		dealer = signIn("so-u1");
	}

	@Test
	public void keepsADraftOrderThatOnlyARefusedOrderMayBeCancelled() throws Exception {
		// State 0 keeps the order as a draft of 3 units at price 5.
		mvc.perform(post("/shoppeOrder/apply.do").session(dealer).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"supplierId\":\"1-ORG\",\"remark\":\"SO-T1\",\"giftDiscountMoney\":0,\"state\":\"0\",\"shoppeOrderItems\":[{\"productId\":\"SO-P1\",\"quantity\":3,\"price\":5}]}"));
		ShoppeOrder order = dao.findFirstEntity("from ShoppeOrder where remark = ?", "SO-T1", ShoppeOrder.class);
		assertEquals("SO-D1", order.getApplyerId());
		assertEquals("0", order.getState());
		Page page = (Page) mvc.perform(get("/shoppeOrder/list.do").session(dealer)).andReturn().getModelAndView().getModel().get("orderApplys");
		assertEquals(order.getId(), ((ShoppeOrder) page.getList().get(0)).getId());
		// Cancelling a draft leaves it at state 0, because only a refused order may be cancelled,
		// while del removes the draft outright.
		mvc.perform(get("/shoppeOrder/cancel.do").session(dealer).param("id", order.getId()));
		assertEquals("0", ((ShoppeOrder) dao.get(ShoppeOrder.class, order.getId())).getState());
		mvc.perform(get("/shoppeOrder/del.do").session(dealer).param("id", order.getId()));
		assertNull(dao.get(ShoppeOrder.class, order.getId()));
	}

	@Test
	public void aDraftMadeOnTheScreenIsListedSubmittedAndApproved() throws Exception {
		mvc.perform(new BrowserForm(mvc, dealer, "/shoppeOrder/apply.do", 0).set("remark", "SO-T2")
				.set("shoppeOrderItems", "[{\"productId\":\"SO-P1\",\"no\":\"SO-P1\",\"quantity\":3,\"actQuantity\":3,\"price\":5}]").submit());
		ShoppeOrder order = dao.findFirstEntity("from ShoppeOrder where remark = ?", "SO-T2", ShoppeOrder.class);
		Page page = (Page) mvc.perform(get("/shoppeOrder/list.do").session(dealer)).andReturn().getModelAndView().getModel().get("orderApplys");
		assertEquals(order.getId(), ((ShoppeOrder) page.getList().get(0)).getId());
		mvc.perform(get("/shoppeOrder/view.do").session(dealer).param("id", order.getId())).andExpect(content().string(containsString("applyer Dealer ·")));
		// toApprove sends the existing draft for approval, which gives state 2.
		mvc.perform(new BrowserForm(mvc, dealer, "/shoppeOrder/apply.do?id=" + order.getId(), 0).set("toApprove", "true").submit());
		assertEquals("2", ((ShoppeOrder) dao.get(ShoppeOrder.class, order.getId())).getState());
		// Approval is made in the admin session, not the dealer's, and gives state 3.
		mvc.perform(new BrowserForm(mvc, session, "/shoppeOrder/approve.do?id=" + order.getId(), 0).submit());
		assertEquals("3", ((ShoppeOrder) dao.get(ShoppeOrder.class, order.getId())).getState());
	}

	@Test
	public void aDraftWithoutGiftDiscountMoneyIsKeptWithItsWholeMoneyRemaining() throws Exception {
		mvc.perform(post("/shoppeOrder/apply.do").session(dealer).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"supplierId\":\"1-ORG\",\"remark\":\"SO-T3\",\"state\":\"0\",\"shoppeOrderItems\":[{\"productId\":\"SO-P1\",\"quantity\":3,\"price\":5}]}"));
		ShoppeOrder order = dao.findFirstEntity("from ShoppeOrder where remark = ?", "SO-T3", ShoppeOrder.class);
		// With no gift discount sent, nothing is taken off, so the remaining money is the whole 3
		// × 5 = 15.
		assertEquals(Double.valueOf(15), order.getRemainMoney());
	}
}
