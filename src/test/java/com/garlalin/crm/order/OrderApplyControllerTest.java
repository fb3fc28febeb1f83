/*
 * Drives OrderApplyController through MockMvc with two sessions: the dealer's person signed in
 * before each test, and the inherited session, which decides as the organisation. The setup seeds
 * the dealer OA-D1 with a person, a role, a contract, two products of which only OA-P1 is
 * allotted, and a storage, then reloads the caches. Orders are posted as JSON or through
 * BrowserForm and found again by their unique remark. The tests then follow the order state: '0'
 * on save, '2' when submitted, '2-0' when refused, '3' when approved, and '9' when cancelled.
 */
package com.garlalin.crm.order;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.StandInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.exception.AppException;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/**
 * A dealer's orders to the organisation through OrderApplyController: a dealer's person, signed in
 * for a dealer with a contract and an allotted product, keeps orders that the administrator reviews.
 */
public class OrderApplyControllerTest extends StandInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private Cache cache;

	/** The session of the dealer's person. */
	private MockHttpSession dealer;

	/**
	 * The inserts run only while partner OA-D1 is absent, so later tests reuse the rows instead of
	 * inserting them twice.
	 */
	@Before
	public void signInAsADealer() throws Exception {
		if (dao.get(com.garlalin.crm.view.Partner.class, "OA-D1") == null) {
			dao.executeSQL("INSERT INTO PARTNER (ROW_ID, NO, NAME, MASTER_OU_ID, PARENT_PARTNER_ID, CLIENT_APP_NO) VALUES ('OA-D1', 'OA-D1', 'Dealer', '1-ORG', '1-ORG', 'OA-D1')");
			// The password column holds a stored hash, and the start date lies in the past so the
			// account is already valid.
			dao.executeSQL("INSERT INTO CX_AWK_USER (ROW_ID, ACCOUNT, PASSWORD, NAME, ORG_ID, START_DT) "
					+ "VALUES ('OA-U1', 'OA-U1', '21232f297a57a5a743894a0e4a801fc3', 'Dealer person', '1-ORG', DATE '2000-01-01')");
			dao.executeSQL("INSERT INTO CX_AWK_ROLE_C (ROW_ID, ROLE_ID, USER_ID, START_DATE) VALUES ('OA-RC1', '1-ROLE', 'OA-U1', DATE '2000-01-01')");
			dao.executeSQL("INSERT INTO EMPLOYEE_PARTNER (ROW_ID, PERSON_ID, NO, NAME, TYPE, ORGANIZATIONID, ORGANIZATION, PAR_PARTNER_ID) "
					+ "VALUES ('OA-D1', 'OA-U1', 'OA-D1', 'Dealer', 'Partner', '1-ORG', 'Garlalin', '1-ORG')");
			dao.executeSQL("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, SUPPLIER_ID, SUPPLIER_NAME) VALUES ('OA-C1', 'OA-D1', 'Dealer', '1-ORG', 'Garlalin')");
			// A contract between the organisation and OA-D1 whose period covers the present, with
			// zero scales.
			dao.executeSQL("INSERT INTO CX_PACT_MAIN (ROW_ID, FIRST__PARTY, SECOND_PARTY, PACT_NO, PACT_STATE, START_DATE, END_DATE, FREE_SCALE_TYPE, FREE_SCALE, SCALE_TYPE, SCALE) "
					+ "VALUES ('OA-PM1', '1-ORG', 'OA-D1', 'OA-PM-1', '1', DATE '2020-01-01', DATE '2099-01-01', 'AMOUNT', 0, 'AMOUNT', 0)");
			dao.executeSQL("INSERT INTO PRODUCT (ROW_ID, NO, NAME, ORG_ID, PRICE, MIN_UNIT, STATUS, ORDER_PROD_TYPE) VALUES ('OA-P1', 'OA-P1', 'Tablets', '1-ORG', 10, 1, 'Active', 'PRODUCT')");
			dao.executeSQL("INSERT INTO PRODUCT (ROW_ID, NO, NAME, ORG_ID, PRICE, MIN_UNIT, STATUS, ORDER_PROD_TYPE) VALUES ('OA-P2', 'OA-P2', 'Powder', '1-ORG', 10, 1, 'Active', 'PRODUCT')");
			// Only OA-P1 is allotted to OA-D1. OA-P2 exists but is not allotted, which the refusal
			// test relies on.
			dao.executeSQL("INSERT INTO CX_DISTRIBU_REL (ROW_ID, PARTNER_ID, PRODUCT_ID, SUPPLIER_ID) VALUES ('OA-R1', 'OA-D1', 'OA-P1', '1-ORG')");
			dao.executeSQL("INSERT INTO STORAGE (ROW_ID, SUPPLIER_ID, STORAGE_CODE) VALUES ('OA-ST1', '1-ORG', 'OA-W1')");
			// The caches are reloaded after the inserts so that they hold the new customer,
			// partners and products.
			cache.initCustomers();
			cache.initPartners();
			cache.initProduct();
		}
		dealer = signIn("oa-u1");
	}

	/**
	 * Posts a JSON body as the given session and returns the result without expecting any status,
	 * so a test can inspect an exception itself.
	 */
	private MvcResult json(MockHttpSession as, String url, String json) throws Exception {
		return mvc.perform(post(url).session(as).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content(json)).andReturn();
	}

	/**
	 * Builds one order line of 2 at 10, that is 20 in all. more is put in right after the remark,
	 * so it must be empty or end with a comma, such as "\"toApprove\":true,". The remark is
	 * inserted raw and must not contain a quote.
	 */
	private MvcResult apply(String productId, String remark, String more) throws Exception {
		return json(dealer, "/orderapply/apply.do", "{\"applyerId\":\"OA-D1\",\"supplierId\":\"1-ORG\",\"remark\":\"" + remark + "\"," + more
				+ "\"quantity\":2,\"totalMoney\":20,\"activityProducts\":[],"
				+ "\"orderApplyItems\":[{\"productId\":\"" + productId + "\",\"quantity\":2,\"price\":10}]}");
	}

	/**
	 * Scans the page's rows for an order with the given id. It returns false for an empty page.
	 */
	private boolean containsId(Page page, String id) {
		for (Object o : page.getList()) {
			if (id.equals(((OrderApply) o).getId())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void keepsAndPrintsADraftOrderThatItsDealerMayDelete() throws Exception {
		apply("OA-P1", "OA-T1", "");
		OrderApply order = dao.findFirstEntity("from OrderApply where remark = ?", "OA-T1", OrderApply.class);
		assertEquals("OA-D1", order.getApplyerId());
		// The stored total is the posted 20, that is 2 × 10.
		assertEquals(20.0, order.getTotalMoney(), 0);
		Page page = (Page) mvc.perform(get("/orderapply/applys.do").session(dealer)).andReturn().getModelAndView().getModel()
				.get("orderApplys");
		assertTrue(containsId(page, order.getId()));
		assertEquals("Garlalin", mvc.perform(get("/orderapply/print.do").session(dealer).param("id", order.getId())).andReturn()
				.getModelAndView().getModel().get("orgName"));
		// Deleting through del.do as the dealer removes the draft from the table.
		mvc.perform(get("/orderapply/del.do").session(dealer).param("id", order.getId()));
		assertNull(dao.get(OrderApply.class, order.getId()));
	}

	@Test
	public void aSubmittedOrderThatTheOrganisationRefusesMayBeCancelled() throws Exception {
		apply("OA-P1", "OA-T3", "\"toApprove\":true,");
		OrderApply order = dao.findFirstEntity("from OrderApply where remark = ?", "OA-T3", OrderApply.class);
		// toApprove submits at once, so the order starts in state '2' rather than '0'.
		assertEquals("2", order.getState());
		// The inherited session refuses the order with pass false, which leaves state '2-0'. The
		// dealer may then cancel it, which gives '9'.
		json(session, "/orderapply/approve.do", "{\"id\":\"" + order.getId() + "\",\"no\":\"" + order.getNo()
				+ "\",\"applyerId\":\"OA-D1\",\"supplierId\":\"1-ORG\",\"nature\":\"1\",\"pass\":false,\"activitys\":[],\"activityProducts\":[],"
				+ "\"orderApplyItems\":[{\"productId\":\"OA-P1\",\"quantity\":2,\"price\":10}]}");
		assertEquals("2-0", ((OrderApply) dao.get(OrderApply.class, order.getId())).getState());
		mvc.perform(get("/orderapply/cancel.do").session(dealer).param("id", order.getId()));
		assertEquals("9", ((OrderApply) dao.get(OrderApply.class, order.getId())).getState());
	}

	@Test
	public void onlyTheSupplierOfAnOrderMayDecideOnIt() throws Exception {
		apply("OA-P1", "OA-T6", "\"toApprove\":true,");
		OrderApply order = dao.findFirstEntity("from OrderApply where remark = ?", "OA-T6", OrderApply.class);
		// The dealer is not the order's supplier, so its approval is refused with code '3005' and
		// the state stays '2'.
		assertEquals("3005", refusal(post("/orderapply/approve.do").session(dealer).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"id\":\"" + order.getId() + "\",\"no\":\"" + order.getNo()
				+ "\",\"applyerId\":\"OA-D1\",\"supplierId\":\"1-ORG\",\"nature\":\"1\",\"pass\":false,\"activitys\":[],\"activityProducts\":[],"
				+ "\"orderApplyItems\":[{\"productId\":\"OA-P1\",\"quantity\":2,\"price\":10}]}")));
		assertEquals("2", ((OrderApply) dao.get(OrderApply.class, order.getId())).getState());
	}

	@Test
	public void printsAnOrderWithAProductThatLeftTheCatalogue() throws Exception {
		apply("OA-P1", "OA-T7", "");
		OrderApply order = dao.findFirstEntity("from OrderApply where remark = ?", "OA-T7", OrderApply.class);
		// A line whose product is in no PRODUCT row, to show printing still works for it.
		dao.executeSQL("INSERT INTO CX_INDENT_LINE (ROW_ID, INDENT_APPLY_ID, PRODUCT_ID, QUANTITY, PRICE, IS_NEW) VALUES ('OA-L9', '" + order.getId() + "', 'OA-GONE', 1, 10, 0)");
		MvcResult r = mvc.perform(get("/orderapply/print.do").session(dealer).param("id", order.getId())).andReturn();
		// The exception text is the message, so a failure shows what print.do threw.
		assertNull(String.valueOf(r.getResolvedException()), r.getResolvedException());
		assertEquals("Garlalin", r.getModelAndView().getModel().get("orgName"));
	}

	@Test
	public void placesAnOrderThroughItsScreens() throws Exception {
		// The first form save keeps a draft in state '0'. Reopening it with toAudit submits it to
		// '2', and the inherited session's approval gives '3'.
		mvc.perform(new BrowserForm(mvc, dealer, "/orderapply/apply.do", 0).set("remark", "OA-T4").set("quantity", "2").set("totalMoney", "20")
				.set("orderApplyItems", "[{\"productId\":\"OA-P1\",\"quantity\":2,\"price\":10}]").submit());
		OrderApply order = dao.findFirstEntity("from OrderApply where remark = ?", "OA-T4", OrderApply.class);
		assertEquals("0", order.getState());
		mvc.perform(new BrowserForm(mvc, dealer, "/orderapply/apply.do?id=" + order.getId(), 0).set("toAudit", "true").submit());
		assertEquals("2", ((OrderApply) dao.get(OrderApply.class, order.getId())).getState());
		mvc.perform(new BrowserForm(mvc, session, "/orderapply/approve.do?id=" + order.getId(), 0).submit());
		assertEquals("3", ((OrderApply) dao.get(OrderApply.class, order.getId())).getState());
		MvcResult print = mvc.perform(get("/orderapply/print.do").session(dealer).param("id", order.getId())).andReturn();
		assertNotNull(print.getModelAndView().getModel().get("path"));
		// The printed row shows the product name, two empty cells, price 10, quantity 2 and amount
		// 20.
		assertThat(print.getResponse().getContentAsString(), containsString("<td>Tablets</td><td></td><td></td><td>10</td><td>2</td><td>20</td>"));
		// The order's view lists Administrator against state 3, the approval just made.
		assertThat(mvc.perform(get("/orderapply/view.do").session(dealer).param("id", order.getId())).andReturn().getResponse().getContentAsString(),
				containsString("<td>Administrator</td><td>3</td>"));
	}

	@Test
	public void theSubDealerOrdersFromItsDealerThroughItsScreens() throws Exception {
		// The sub-dealer D002 orders P-1 at 50, and its supplier is taken as its dealer 1-DLR, not
		// the organisation.
		MockHttpSession sub = signIn("D002");
		mvc.perform(new BrowserForm(mvc, sub, "/orderapply/apply.do", 0).set("remark", "OA-T5").set("quantity", "2").set("totalMoney", "100")
				.set("orderApplyItems", "[{\"productId\":\"P-1\",\"quantity\":2,\"price\":50}]").submit());
		OrderApply order = dao.findFirstEntity("from OrderApply where remark = ?", "OA-T5", OrderApply.class);
		assertEquals("1-DLR", order.getSupplierId());
		mvc.perform(new BrowserForm(mvc, sub, "/orderapply/apply.do?id=" + order.getId(), 0).set("toAudit", "true").submit());
		assertEquals("2", ((OrderApply) dao.get(OrderApply.class, order.getId())).getState());
		// D001, the dealer, finds the submitted order among its approvals and approves it to '3'.
		MockHttpSession d001 = signIn("D001");
		assertTrue(containsId((Page) mvc.perform(get("/orderapply/approves.do").session(d001)).andReturn().getModelAndView().getModel()
				.get("orderApplys"), order.getId()));
		mvc.perform(new BrowserForm(mvc, d001, "/orderapply/approve.do?id=" + order.getId(), 0).submit());
		assertEquals("3", ((OrderApply) dao.get(OrderApply.class, order.getId())).getState());
		assertThat(mvc.perform(get("/client/applys.do").session(d001)).andReturn().getResponse().getContentAsString(), containsString("S001"));
	}

	@Test
	public void thePriceListingShowsTheContractsOfTheCallersOwnPartner() throws Exception {
		// The listing must hold the sub-dealer's contract row for 10001 and no row of its dealer.
		String listing = mvc.perform(get("/orderapply/test1.do").session(signIn("D002"))).andReturn().getResponse().getContentAsString();
		assertThat(listing, containsString("<td>East Sub-dealer</td><td>10001</td>"));
		assertFalse(listing, listing.contains("<td>East Dealer</td>"));
	}

	@Test
	public void aPartnersCreditIsShownToItselfAndToItsSupplierOnly() throws Exception {
		// The inherited session may read 1-DLR's credit. D002 asking for the same credit fails
		// with a SecurityException.
		assertNull(failure(post("/orderapply/getCredit.do").session(session).param("applyerId", "1-DLR")));
		assertTrue(failure(post("/orderapply/getCredit.do").session(signIn("D002")).param("applyerId", "1-DLR")) instanceof SecurityException);
	}

	@Test
	public void refusesAProductThatIsNotAllottedToTheDealer() throws Exception {
		// An order for the unallotted OA-P2 fails with an AppException, and no order with its
		// remark is saved.
		assertTrue(apply("OA-P2", "OA-T2", "").getResolvedException() instanceof AppException);
		assertNull(dao.findFirstEntity("from OrderApply where remark = ?", "OA-T2", OrderApply.class));
	}

	@Test
	public void theSeededDealersOrderOpensForEditAndExport() throws Exception {
		// The current partner is switched to 1-DLR before its seeded order OA-1 is opened for
		// editing.
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		assertNull(mvc.perform(get("/orderapply/apply.do").session(session).param("id", "OA-1")).andReturn().getModelAndView().getModel()
				.get("exception"));
		// The export must return a non-empty body for the same order.
		assertTrue(mvc.perform(get("/orderapply/exportExcel.do").session(session).param("id", "OA-1")).andReturn().getResponse()
				.getContentAsByteArray().length > 0);
	}
}
