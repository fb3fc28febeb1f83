/*
 * Calls the program's jobs and services that reach outside systems and checks their effect on the
 * database or on the rows that standIn answered with. Tests seed their own rows with JdbcTemplate
 * and remove them in finally blocks, reloading Cache where it holds those tables, so the fixed ids
 * can be inserted again. Covered are a training review sent over SOAP, activities read from and
 * ended on the activity platform, shipped states read from /eas, the barcode on an order print,
 * and shop and partner records sent out.
 */
package com.garlalin.crm.outside;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.hamcrest.CoreMatchers;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.OrderActivityInfo;
import com.garlalin.crm.entity.TrainApply;
import com.garlalin.crm.jobImpl.ActivityStateJobService;
import com.garlalin.crm.jobImpl.OrderOutStateJobService;
import com.garlalin.crm.jobImpl.PartnerJobService;
import com.garlalin.crm.order.ActivityPlatformHelper;
import com.garlalin.crm.shop.ShopService;
import com.garlalin.crm.trainapply.ApplyService;
import com.garlalin.crm.view.Employee;

/**
 * Jobs that reach the outside systems, run through the program's own clients against the
 * stand-in (stubs/standin), started on a free port with the settings pointed at it.
 */
public class OutsideSystemsTest extends StandInTest {

	@Autowired
	private OrderOutStateJobService orderOutStateJob;

	@Autowired
	private ShopService shopService;

	@Autowired
	private ActivityStateJobService activityStateJob;

	@Autowired
	private PartnerJobService partnerJob;

	private JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	@Test
	public void trainApplySubmitsReviewToOa() throws Exception {
		// ApplyService is created with new rather than injected, yet it still submits a review.
		// The first review standIn's SOAP side recorded carries the template id and form values
		// holding the apply's id and city.
		TrainApply apply = new TrainApply();
		apply.setId("TA-1");
		apply.setCity("Hangzhou");
		new ApplyService().addTrainApply(apply);
		Map<String, String> review = standIn.getSoap().getReviews().values().iterator().next();
		assertEquals("13bdb8811f57a534347ce9647b6984cf", review.get("fdTemplateId"));
		assertTrue(review.get("formValues"), review.get("formValues").contains("\"business_id\":\"TA-1\""));
		assertTrue(review.get("formValues").contains("\"fd_pxsq_city\":\"Hangzhou\""));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void partnerActivitiesComeFromPlatform() throws Exception {
		// Three activities differ only where changed below: ACT-1 runs to 2099 for partners
		// 1-PARTNER and 1-OTHER, ACT-2 ended in 2020, and ACT-3 names only 1-OTHER. For 1-PARTNER
		// just ACT-1 comes back, and its products become productIds.
		Map<String, Object> running = row("code", "ACT-1", "name", "Spring sale", "description", "10% off", "status", "1",
				"beginDate", "2020-01-01 00:00:00", "endDate", "2099-12-31 00:00:00", "lastUpdateDate", "2020-01-01 00:00:00",
				"partner", "1-PARTNER,1-OTHER", "products", Arrays.asList("P-1"));
		// A copy, so that changing code and endDate leaves the running map untouched.
		Map<String, Object> ended = new HashMap<String, Object>(running);
		ended.put("code", "ACT-2");
		ended.put("endDate", "2020-02-01 00:00:00");
		Map<String, Object> elsewhere = new HashMap<String, Object>(running);
		elsewhere.put("code", "ACT-3");
		elsewhere.put("partner", "1-OTHER");
		standIn.hold("/act/ActivityApi/queryActivityInfo", Arrays.asList(running, ended, elsewhere));

		Map<String, Object> result = ActivityPlatformHelper.getActivityFromPlatform("1-PARTNER");
		List<OrderActivityInfo> infos = (List<OrderActivityInfo>) result.get("activityInfo");
		assertEquals(1, infos.size());
		assertEquals("ACT-1", infos.get(0).getActivityId());
		assertEquals(Arrays.asList("P-1"), result.get("productIds"));
	}

	@Test
	public void endedActivitiesAreDisabledOnThePlatform() throws Exception {
		// Both start in status 1, and the assertions read these same held maps, so the job's
		// update must reach them. ACT-2 ended in 2020 and becomes 2, while ACT-1 stays 1.
		Map<String, Object> running = row("code", "ACT-1", "status", "1", "organization", "GL", "endDate", "2099-12-31 00:00:00");
		Map<String, Object> ended = row("code", "ACT-2", "status", "1", "organization", "GL", "endDate", "2020-02-01 00:00:00");
		standIn.hold("/act/ActivityApi/queryActivityInfo", Arrays.asList(running, ended));

		activityStateJob.runActivity();
		assertEquals("1", running.get("status"));
		assertEquals("2", ended.get("status"));
	}

	@Test
	public void shippedOrdersReadFromEasBecomeSended() throws Exception {
		// Maps org T-ORG to EAS-1 and seeds GL-T1 in flag 4 and GL-T2 in flag 3.
		jdbc.update("insert into CX_CRM_EAS_ORGID_RELATION (ROW_ID, CRM_ORG_ID, EAS_ORG_ID) values ('T-REL', 'T-ORG', 'EAS-1')");
		jdbc.update("insert into CX_INDENT_APPLY (ROW_ID, INDENT_NUMBER, INDENT_FLAG) values ('T-O1', 'GL-T1', '4')");
		jdbc.update("insert into CX_INDENT_APPLY (ROW_ID, INDENT_NUMBER, INDENT_FLAG) values ('T-O2', 'GL-T2', '3')");
		try {
			// GL-T1 carries the shipped status under EAS-1 and moves from flag 4 to 5. GL-T2
			// carries the other status and keeps 3. GL-T3 belongs to EAS-2 and has no order row.
			// The job returns 1, matching the one order changed.
			standIn.hold("/eas/querySaleIssueBill", Arrays.<Map<String, Object>>asList(
					row("CRM_ORDER_NUMBER", "GL-T1", "DELIVERED_STATUS", "已发出", "ORG_ID", "EAS-1"),
					row("CRM_ORDER_NUMBER", "GL-T2", "DELIVERED_STATUS", "未发出", "ORG_ID", "EAS-1"),
					row("CRM_ORDER_NUMBER", "GL-T3", "DELIVERED_STATUS", "已发出", "ORG_ID", "EAS-2")));

			assertEquals(1, orderOutStateJob.updateOrderStateJob("T-ORG", new HashMap<String, Object>()));
			assertEquals("5", jdbc.queryForObject("select INDENT_FLAG from CX_INDENT_APPLY where ROW_ID = 'T-O1'", String.class));
			assertEquals("3", jdbc.queryForObject("select INDENT_FLAG from CX_INDENT_APPLY where ROW_ID = 'T-O2'", String.class));
		} finally {
			jdbc.update("delete from CX_INDENT_APPLY where ROW_ID in ('T-O1', 'T-O2')");
			jdbc.update("delete from CX_CRM_EAS_ORGID_RELATION where ROW_ID = 'T-REL'");
		}
	}

	@Test
	public void orderPrintShowsItsBarcode() throws Exception {
		// Order number GL.20260001 gives the barcode path onecode/20260001.png, the part after the
		// dot. A contract and a customer between 1-ORG and itself are seeded too, and
		// initCustomers reloads the cache so the new CUSTOMER row is seen.
		jdbc.update("insert into CX_INDENT_APPLY (ROW_ID, INDENT_NUMBER, INDENT_FLAG, DEALER_ID, SUPPLIER_ID) values ('T-P1', 'GL.20260001', '4', '1-ORG', '1-ORG')");
		jdbc.update("insert into CX_PACT_MAIN (ROW_ID, FIRST__PARTY, SECOND_PARTY, START_DATE, END_DATE, PACT_STATE) values ('T-C1', '1-ORG', '1-ORG', DATE '2020-01-01', DATE '2099-01-01', '1')");
		jdbc.update("insert into CUSTOMER (ROW_ID, APPLYER_ID, SUPPLIER_ID) values ('T-CU1', '1-ORG', '1-ORG')");
		try {
			context.getBean(Cache.class).initCustomers();
			mvc.perform(get("/orderapply/print.do").param("id", "T-P1").session(session))
					.andExpect(model().attribute("path", "onecode/20260001.png"))
					.andExpect(content().string(CoreMatchers.containsString("<img src=\"/onecode/20260001.png\"")));
		} finally {
			jdbc.update("delete from CX_INDENT_APPLY where ROW_ID = 'T-P1'");
			jdbc.update("delete from CX_PACT_MAIN where ROW_ID = 'T-C1'");
			jdbc.update("delete from CUSTOMER where ROW_ID = 'T-CU1'");
			// Reloaded after the delete so the removed customer does not stay in the cache for
			// later tests.
			context.getBean(Cache.class).initCustomers();
		}
	}

	@Test
	public void approvedShopIsSyncedToSiebel() throws Exception {
		jdbc.update("insert into SHOP (ROW_ID, SHOP_NAME, APPROVE_STATE) values ('T-S1', 'Shop & Co', '1')");
		try {
			Employee me = new Employee();
			me.setId("1-ADMIN");
			// Approving shop T-S1 to state 2 sends it out. The id stored back starts with 1-, and
			// exactly one STORAGE row is created for that id.
			shopService.saveAudit("T-S1", "2", me, "ok", "insert");
			Map<String, Object> shop = jdbc.queryForMap("select APPROVE_STATE, SIEBEL_SHOP_ID from SHOP where ROW_ID = 'T-S1'");
			assertEquals("2", shop.get("APPROVE_STATE"));
			assertTrue(String.valueOf(shop.get("SIEBEL_SHOP_ID")), String.valueOf(shop.get("SIEBEL_SHOP_ID")).startsWith("1-"));
			assertEquals(1, jdbc.queryForObject("select count(*) from STORAGE where SUPPLIER_ID = ?", Integer.class, shop.get("SIEBEL_SHOP_ID")).intValue());
		} finally {
			// STORAGE is cleared before SHOP because its subquery reads SIEBEL_SHOP_ID from the
			// shop row. initStorages then reloads the cache.
			jdbc.update("delete from STORAGE where SUPPLIER_ID in (select SIEBEL_SHOP_ID from SHOP where ROW_ID = 'T-S1')");
			jdbc.update("delete from SHOP where ROW_ID = 'T-S1'");
			context.getBean(Cache.class).initStorages();
		}
	}

	@Test
	public void dssPartnerRecordsAreSyncedToSiebel() throws Exception {
		// A partner record with conflict DSS, state 1 and type 1 is moved to state 2 by the
		// partner job.
		jdbc.update("insert into PARTNER_RECORD (ROW_ID, NAME, CONFLICT_ID, APPLY_STATE, APPLY_TYPE) values ('T-PR1', 'Dealer & Co', 'DSS', '1', '1')");
		try {
			partnerJob.updatepartnerJob();
			assertEquals("2", jdbc.queryForObject("select APPLY_STATE from PARTNER_RECORD where ROW_ID = 'T-PR1'", String.class));
		} finally {
			jdbc.update("delete from PARTNER_RECORD where ROW_ID = 'T-PR1'");
		}
	}

	/**
	 * Builds a map from alternating keys and values, so row("a", 1, "b", 2) gives {a=1, b=2}. An
	 * odd count throws ArrayIndexOutOfBoundsException on the last key, and a key that is not a
	 * String throws ClassCastException.
	 */
	private static Map<String, Object> row(Object... pairs) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}

	@Test
	public void aShippedOrderOfAnotherStateKeepsItWhenNoOrderIsApproved() throws Exception {
		jdbc.update("insert into CX_CRM_EAS_ORGID_RELATION (ROW_ID, CRM_ORG_ID, EAS_ORG_ID) values ('T-REL', 'T-ORG', 'EAS-1')");
		jdbc.update("insert into CX_INDENT_APPLY (ROW_ID, INDENT_NUMBER, INDENT_FLAG) values ('T-O6', 'GL-T6', '6')");
		// no order is approved meanwhile
		jdbc.update("update CX_INDENT_APPLY set INDENT_FLAG = 'T' || INDENT_FLAG where INDENT_FLAG in ('3', '4')");
		// Every order in flag 3 or 4 now reads T3 or T4, so none is waiting. GL-T6 is reported
		// shipped under EAS-1, yet its flag 6 must stay.
		try {
			standIn.hold("/eas/querySaleIssueBill", Arrays.<Map<String, Object>>asList(
					row("CRM_ORDER_NUMBER", "GL-T6", "DELIVERED_STATUS", "已发出", "ORG_ID", "EAS-1")));

			orderOutStateJob.updateOrderStateJob("T-ORG", new HashMap<String, Object>());
			assertEquals("6", jdbc.queryForObject("select INDENT_FLAG from CX_INDENT_APPLY where ROW_ID = 'T-O6'", String.class));
		} finally {
			// Drops the first character to turn T3 and T4 back into 3 and 4; being in finally, it
			// restores the seeded flags even when the assertion fails.
			jdbc.update("update CX_INDENT_APPLY set INDENT_FLAG = substr(INDENT_FLAG, 2) where INDENT_FLAG in ('T3', 'T4')");
			jdbc.update("delete from CX_INDENT_APPLY where ROW_ID = 'T-O6'");
			jdbc.update("delete from CX_CRM_EAS_ORGID_RELATION where ROW_ID = 'T-REL'");
		}
	}
}
