/*
 * Drives the return controller through MockMvc requests on the inherited mvc and session, then
 * checks the outcome in model attributes, response bodies, or the database read through BaseDao
 * and raw JDBC. Amount changes and opening balances are saved, read back and deleted within one
 * test. Returns are created as the dealer through BrowserForm submissions and moved through the
 * approve and balance screens with the test's own session, with listedState reading each order's
 * state from a list page. Tests that change shared rows or cached parameters undo the change in
 * finally blocks, and the numbering test runs two threads against OrderNoService around an open
 * transaction.
 */
package com.garlalin.crm.orderrtn;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.StandInTest;
import com.garlalin.crm.common.OrderNoService;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.crm.entity.OrderRtnMountChange;
import com.garlalin.crm.entity.OrderRtnStart;
import com.garlalin.crm.entity.Parameter;
import com.garlalin.crm.jobImpl.DssReturnIfaceToCrmJob;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The dealer's returns, the return amount changes and the opening return balances kept through
 * RtnOrderApplyController, and the return quotas that EAS answers.
 */
public class RtnOrderApplyControllerTest extends StandInTest {

	/**
	 * Saves fixtures straight to the database and reads back what the controller stored.
	 */
	@Autowired
	private BaseDao dao;

	/**
	 * Gives raw JDBC access for the interface tables and partner addresses, which these tests set
	 * up or alter row by row.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * Fills the productNo filter with the type value the tests saved and returns the Page put in
	 * the model under orderApplys; each test uses its own type so its rows stay apart from other
	 * tests' rows.
	 */
	private Page amountChanges(String type) throws Exception {
		return (Page) mvc.perform(get("/rtnorderapply/amountChange.do").session(session).param("productNo", type))
				.andReturn().getModelAndView().getModel().get("orderApplys");
	}

	@Test
	public void keepsAmountChangesUnderThePartnersNumber() throws Exception {
		// The posted name is the partner id 1-ORG, not a display name.
		mvc.perform(post("/rtnorderapply/saveAmountChange.do").session(session).param("name", "1-ORG")
				.param("type", "AC-T1").param("val", "12.5"));
		List<?> found = amountChanges("AC-T1").getList();
		assertEquals(1, found.size());
		OrderRtnMountChange change = (OrderRtnMountChange) found.get(0);
		// The number and name checked here are the ones the controller resolved from the posted
		// partner id, not values sent in the request.
		assertEquals("GL", change.getNo());
		assertEquals("Garlalin", change.getName());
		// Deleting by the stored id must empty the list for this type again, which also lets the
		// test run repeatedly.
		mvc.perform(get("/rtnorderapply/deleteAmountChange.do").session(session).param("id", change.getId()));
		assertEquals(0, amountChanges("AC-T1").getList().size());
	}

	@Test
	public void refusesAnAmountThatIsNoNumber() throws Exception {
		// A non-numeric val must not be stored.
		mvc.perform(post("/rtnorderapply/saveAmountChange.do").session(session).param("name", "1-ORG")
				.param("type", "AC-T2").param("val", "much"));
		// A request with no val at all must not be stored either; the assertion below covers both
		// attempts at once.
		mvc.perform(post("/rtnorderapply/saveAmountChange.do").session(session).param("name", "1-ORG")
				.param("type", "AC-T2"));
		assertEquals(0, amountChanges("AC-T2").getList().size());
	}

	@Test
	public void theDealersReturnQuotaWorkbookDownloadsWhenEasHoldsNone() throws Exception {
		// Switches the session's current partner to 1-DLR first, so the export is built for that
		// dealer.
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		byte[] xls = mvc.perform(get("/rtnorderapply/listExcle.do").session(session)).andReturn().getResponse().getContentAsByteArray();
		// getLastRowNum is 0 when nothing lies below the first row, so the sheet downloads with no
		// quota rows.
		assertEquals(0, new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheet("退货额度报表").getLastRowNum());
	}

	@Test
	public void editsAnOpeningBalanceKeepingItsOrganisation() throws Exception {
		// The row is saved directly with its organisation set, because the edit form posted below
		// carries no organisation fields.
		OrderRtnStart start = new OrderRtnStart();
		start.setId("RS-T1");
		start.setYear("2025");
		start.setCno("C1");
		start.setOrgname("Org");
		start.setOrgid("1-ORG");
		start.setCreated(new Date());
		dao.save(start);
		// Posts a changed year, a client name and a balance; the assertions then check those were
		// applied and that orgname kept the saved value.
		mvc.perform(post("/rtnorderapply/editOrderRtnStart.do").session(session).param("id", "RS-T1")
				.param("year", "2026").param("cno", "C1").param("cname", "Client").param("balance", "80"));
		OrderRtnStart kept = (OrderRtnStart) dao.get(OrderRtnStart.class, "RS-T1");
		assertEquals("2026", kept.getYear());
		assertEquals("80", kept.getBalance());
		assertEquals("Org", kept.getOrgname());
		// Deleting by id must leave nothing for the dao to load.
		mvc.perform(get("/rtnorderapply/deleteOrderRtnStart.do").session(session).param("id", "RS-T1"));
		assertNull(dao.get(OrderRtnStart.class, "RS-T1"));
	}

	/**
	 * Scans only the first page of the orderApplys list as the given session and returns the state
	 * of the order with this id, or null when that page does not hold it.
	 */
	private String listedState(MockHttpSession as, String url, String id) throws Exception {
		Page page = (Page) mvc.perform(get(url).session(as)).andReturn().getModelAndView().getModel().get("orderApplys");
		for (Object o : page.getList()) {
			if (id.equals(((OrderApply) o).getId())) {
				return ((OrderApply) o).getState();
			}
		}
		return null;
	}

	@Test
	public void aReturnIsSavedSubmittedAndApprovedFromItsScreens() throws Exception {
		// The dealer D001 creates and submits the return; the test's own session approves it.
		MockHttpSession dealer = signIn("D001");
		// Takes the price the apply screen offers for P-1 from the products JSON, so the posted
		// item matches it; price stays null if P-1 is not offered.
		String products = (String) mvc.perform(get("/rtnorderapply/apply.do").session(dealer)).andReturn().getModelAndView().getModel().get("products");
		Object price = null;
		for (Object p : JSON.parseArray(products)) {
			if ("P-1".equals(((JSONObject) p).getString("id"))) {
				price = ((JSONObject) p).get("price");
			}
		}
		// The remark is unique so the stored order can be found again, and the item list goes as a
		// JSON string with quantity 2.
		mvc.perform(new BrowserForm(mvc, dealer, "/rtnorderapply/apply.do", 0).set("remark", "RT-T1")
				.set("orderApplyItems", "[{\"productId\":\"P-1\",\"quantity\":2,\"price\":" + price + ",\"batchNum\":\"B1\"}]").submit());
		OrderApply order = dao.findFirstEntity("from OrderApply where remark = ?", "RT-T1", OrderApply.class);
		// A return that is saved but not submitted shows state 0 on the dealer's list.
		assertEquals("0", listedState(dealer, "/rtnorderapply/applys.do", order.getId()));
		// Reopening the same order with toApprove set submits it, after which it shows state 2 on
		// the approver's list.
		mvc.perform(new BrowserForm(mvc, dealer, "/rtnorderapply/apply.do?id=" + order.getId(), 0).set("toApprove", "true").submit());
		assertEquals("2", listedState(session, "/rtnorderapply/approves.do", order.getId()));
		// Submitting the approve form unchanged takes the order to state 7 and keeps the item's
		// quantity of 2 on the order.
		mvc.perform(new BrowserForm(mvc, session, "/rtnorderapply/approve.do?id=" + order.getId(), 0).submit());
		assertEquals("7", listedState(session, "/rtnorderapply/approves.do?state=all", order.getId()));
		assertEquals(2.0, ((OrderApply) dao.get(OrderApply.class, order.getId())).getQuantity(), 0);
		// The view must hold a history row with the cells asserted here, ending in today's date as
		// yyyy-MM-dd.
		assertThat(mvc.perform(get("/rtnorderapply/view.do").session(dealer).param("id", order.getId())).andReturn().getResponse()
				.getContentAsString(), containsString("<td>Administrator</td><td>3</td><td>RT-T1</td><td>" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
	}

	@Test
	public void aReturnIsViewedByItsDealerAndItsSupplierOnly() throws Exception {
		// The dealer who made the return and the test session must both open it without failure,
		// while D002 must get a SecurityException.
		MockHttpSession dealer = signIn("D001");
		mvc.perform(new BrowserForm(mvc, dealer, "/rtnorderapply/apply.do", 0).set("remark", "RT-V1")
				.set("orderApplyItems", "[{\"productId\":\"P-1\",\"quantity\":2,\"price\":45,\"batchNum\":\"B1\"}]").submit());
		String id = dao.findFirstEntity("from OrderApply where remark = ?", "RT-V1", OrderApply.class).getId();
		assertNull(failure(get("/rtnorderapply/view.do").session(dealer).param("id", id)));
		assertNull(failure(get("/rtnorderapply/view.do").session(session).param("id", id)));
		assertTrue(failure(get("/rtnorderapply/view.do").session(signIn("D002")).param("id", id)) instanceof SecurityException);
	}

	@Test
	public void withTheReturnParameterSetAReturnIsPassedOrDeclinedOnTheBalanceScreen() throws Exception {
		// Creates the Rtn_Order_Apply parameter with one item, value Y for organisation 1-ORG; the
		// cache refresh lets the controller see it.
		mvc.perform(post("/parameter/save.do").session(session).param("type", "Rtn_Order_Apply").param("comments", "RT").param("flag", "1"));
		String pid = dao.findFirstEntity("from Parameter where type = ?", "Rtn_Order_Apply", Parameter.class).getId();
		mvc.perform(post("/parameter/itemParams.do").session(session).contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + pid
				+ "\",\"delIds\":\"\",\"params\":[{\"val\":\"Y\",\"description\":\"1-ORG\",\"flag\":\"1\",\"parentId\":\"" + pid + "\"}]}"));
		mvc.perform(post("/refreshCache/refresh.do").session(session).accept(MediaType.APPLICATION_JSON));
		try {
			MockHttpSession dealer = signIn("D001");
			// Two returns of 2 units at 45 are each submitted and approved, and with the parameter
			// set approval stops at state 10 instead of 7.
			String[] ids = new String[2];
			for (int i = 0; i < 2; i++) {
				mvc.perform(new BrowserForm(mvc, dealer, "/rtnorderapply/apply.do", 0).set("remark", "RT-B" + i).set("toApprove", "true")
						.set("orderApplyItems", "[{\"productId\":\"P-1\",\"quantity\":2,\"price\":45,\"batchNum\":\"B1\"}]").submit());
				ids[i] = dao.findFirstEntity("from OrderApply where remark = ?", "RT-B" + i, OrderApply.class).getId();
				mvc.perform(new BrowserForm(mvc, session, "/rtnorderapply/approve.do?id=" + ids[i], 0).submit());
				assertEquals("10", listedState(session, "/rtnorderapply/approves.do?state=all", ids[i]));
			}
			BrowserForm balance = new BrowserForm(mvc, session, "/rtnorderapply/balanceApprove.do?id=" + ids[0], 0);
			// The balance screen prefills inAmount with 90, the quantity 2 times the price 45.
			assertEquals("90", balance.value("inAmount"));
			// Submitting the balance form unchanged passes the first return to state 7 and stores
			// the amount 90 on it.
			mvc.perform(balance.submit());
			assertEquals("7", listedState(session, "/rtnorderapply/approves.do?state=all", ids[0]));
			assertEquals("90", ((OrderApply) dao.get(OrderApply.class, ids[0])).getInAmount());
			// Posting pass=false declines the second return, leaving it in state 8.
			mvc.perform(new BrowserForm(mvc, session, "/rtnorderapply/balanceApprove.do?id=" + ids[1], 0).set("pass", "false").submit());
			assertEquals("8", listedState(session, "/rtnorderapply/approves.do?state=all", ids[1]));
		} finally {
			// Deleting the parameter and refreshing the cache runs even after a failed assertion,
			// so other tests again see approval go straight to state 7.
			mvc.perform(get("/parameter/delete.do").session(session).param("id", pid));
			mvc.perform(post("/refreshCache/refresh.do").session(session).accept(MediaType.APPLICATION_JSON));
		}
	}

	@Test
	public void aReturnNumberTakenInAnOpenSaveIsNotGivenToASecondReturn() throws Exception {
		final OrderNoService numbers = context.getBean(OrderNoService.class);
		// An initial call outside any transaction, so the two calls below are not the first ones
		// for this prefix.
		numbers.maxNo("RT-N", OrderNoService.ORDER_RTN);
		// A one-element array lets the anonymous thread hand its number back to the test.
		final String[] second = new String[1];
		Thread other = new Thread() {
			public void run() {
				second[0] = numbers.maxNo("RT-N", OrderNoService.ORDER_RTN);
			}
		};
		// the first number is taken in a save that is still open while the second is asked for
		String first = new TransactionTemplate(context.getBean(PlatformTransactionManager.class)).execute(status -> {
			// This number is taken inside the transaction, which stays open until the lambda
			// returns.
			String no = numbers.maxNo("RT-N", OrderNoService.ORDER_RTN);
			other.start();
			try {
				// The wait is capped at 500 ms, so a second call that blocks until this
				// transaction ends cannot hang the test; the transaction commits after the wait
				// either way.
				other.join(500);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return no;
		});
		// Waiting without a limit after the commit makes sure second[0] is set before the
		// comparison.
		other.join();
		// The numbers must differ whether the second call ran during the open transaction or after
		// its commit.
		assertNotEquals(first, second[0]);
	}

	@Test
	public void aScannedReturnIsKeptForAnAccountWithNoActiveShipToAddress() throws Exception {
		JdbcTemplate db = new JdbcTemplate(dataSource);
		// Seeds one header and one line for scan order SO-RT with customer D001, both flags '0',
		// and a line quantity of 2.
		db.update("INSERT INTO CX_SALE_ORDER_HEADER_IFACE (ROW_ID, SOURCE_SYSTEM, TARGET_SYSTEM, TYPE, ORG_ID, MASTER_OU_ID, SCAN_ORDER_ID, "
				+ "SCAN_ORDER_NUMBER, CUSTOMER_NUMBER, CRM_IFACE_FLAG, ORDER_IFACE_FLAG) VALUES ('SOH-RT', 'DSS', 'CRM', '退货', '1-ORG', '1-ORG', 'SO-RT', "
				+ "'TH-RT', 'D001', '0', '0')");
		db.update("INSERT INTO CX_SALE_ORDER_LINE_IFACE (SCAN_ORDER_LINE_ID, SCAN_ORDER_ID, ITEM_NUMBER, ITEM_UOM, ORDER_QUANTITY, BATCH_NUM, MASTER_OU_ID) "
				+ "VALUES ('SOL-RT', 'SO-RT', '10001', 'BOX', '2', 'B-30', '1-ORG')");
		// Ends the dealer's address PAD-DLR as of yesterday, so the account has no active ship-to
		// address while the job runs.
		db.update("UPDATE PARTNER_ADDRESS SET END_DT = SYSDATE - 1 WHERE ROW_ID = 'PAD-DLR'");
		try {
			// Runs the interface job for this scan order alone.
			context.getBean(DssReturnIfaceToCrmJob.class).runByScanOrderId("SO-RT");
		} finally {
			// Reopens the address even if the job throws, so later tests find it active.
			db.update("UPDATE PARTNER_ADDRESS SET END_DT = NULL WHERE ROW_ID = 'PAD-DLR'");
		}
		// The job stored the return under the scan order number, carrying the line's quantity of
		// 2.
		OrderApply order = dao.findFirstEntity("from OrderApply where scanOrderNumber = ?", "TH-RT", OrderApply.class);
		assertEquals(2.0, order.getQuantity(), 0);
		// the return leaves the lists of today's orders as they were
		db.update("DELETE FROM CX_INDENT_LINE WHERE INDENT_APPLY_ID = ?", order.getId());
		db.update("DELETE FROM CX_INDENT_APPLY WHERE ROW_ID = ?", order.getId());
	}
}
