/*
 * Works across two databases: the main one through jdbc and the warehouse one through wms,
 * selected by bean name. Each test writes warehouse view rows and CRM rows, loads the caches the
 * job needs, and runs the job. It runs the job either directly or by finding its cron task in the
 * scheduler, then reads the CRM tables. One test also reads the safety stock listing through
 * MockMvc with the inherited session. The seed comes from the class comment.
 */
package com.garlalin.crm.jobImpl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.framework.util.Page;

import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/**
 * The jobs that read the warehouse database, on its seed (wms-data.sql: the dealer D001, the
 * products 10001 and 10002), run as the scheduler runs them.
 */
public class WarehouseJobsTest extends SignedInTest {

	@Autowired
	private Cache cache;

	@Autowired
	private SafetyStockJob safetyStockJob;

	@Autowired
	private InitRepositoryJobOld initRepositoryJobOld;

	private JdbcTemplate jdbc;

	private JdbcTemplate wms;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	/**
	 * Injected by bean name so this template reaches the warehouse database rather than the main
	 * one.
	 */
	@Resource(name = "wmsDataSource")
	public void setWmsDataSource(DataSource dataSource) {
		wms = new JdbcTemplate(dataSource);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void safetyStockFromTheShipmentsOfTheLast90Days() throws Exception {
		// The caches are loaded before the job, which runs straight after them with no other
		// setup.
		cache.init2();
		cache.initProduct();
		cache.initParameter();
		safetyStockJob.run();
		// 179 of 10001 shipped in the last 90 days: (179 + 1) / 90 a day
		assertEquals(asList(2.0), jdbc.queryForList(
				"SELECT DISTINCT STOCK_AVG FROM CX_DL_DISTRIBU WHERE DEALER_ID = '1-DLR' AND PRODUCT_CODE_ID = 'P-1'", Double.class));
		// Lists dealer 1-DLR's safety stock for product P-2 through the controller and reads the
		// page from the model.
		Page page = (Page) mvc.perform(post("/safetystocokpartner/list.do").session(session).param("partnerId", "1-DLR")
				.param("productId", "P-2")).andReturn().getModelAndView().getModel().get("page");
		// The first row of the page must carry a summed quantity of 61.
		assertEquals(61.0, ((Map<String, Object>) page.getList().get(0)).get("sumQua"));
	}

	@Test
	public void warningSummaryOfTheBarcodesNearTheirExpiry() {
		// Found by method name among every registrar's cron tasks and run synchronously on the
		// test thread.
		for (ScheduledTaskRegistrar registrar : context.getBeansOfType(ScheduledTaskRegistrar.class).values()) {
			for (CronTask task : registrar.getCronTaskList()) {
				if (((ScheduledMethodRunnable) task.getRunnable()).getMethod().getName().equals("updateWarSummary")) {
					task.getRunnable().run();
				}
			}
		}
		// Each batch is counted in its own warning window and not in a narrower one. B-30 has 1 in
		// window 30 and 0 in window 15, and B-60 has 1 in window 60 and 0 in window 30.
		assertEquals(2.0, total("B-15", "15"), 0);
		assertEquals(0.0, total("B-30", "15"), 0);
		assertEquals(1.0, total("B-30", "30"), 0);
		assertEquals(0.0, total("B-60", "30"), 0);
		assertEquals(1.0, total("B-60", "60"), 0);
	}

	@Test
	public void repositoryStockOfThePartnersByTheirShortClientNumber() {
		// IR-1 sits under IR-ORG with client number 'IR.IR01'. The part after the dot, 'IR01', is
		// what the view rows carry as CLIENT_NO.
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, MASTER_OU_ID) VALUES ('IR-ORG', 'IR', '1-ORG')");
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, CLIENT_APP_NO, PARENT_PARTNER_ID, MASTER_OU_ID) VALUES ('IR-1', 'IR1', 'IR.IR01', 'IR-ORG', '1-ORG')");
		// Products whose NO equals the view's ITEMCODE, so each view row can be matched to a
		// product.
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NO, ORG_ID) VALUES ('IR-P1', 'IR-10001', '1-ORG'), ('IR-P2', 'IR-10002', '1-ORG')");
		wms.update("INSERT INTO V_TRACKPARTNERREPOSITORY (ZID, REPOSITORY, ITEMCODE, QUANTITY, CLIENT_NO) VALUES "
				+ "('IR01', 'IR01-1', 'IR-10001', 5, 'IR01'), ('IR01', 'IR01-1', 'IR-10002', 7, 'IR01')");
		// Loaded after the inserts so the cache holds the new partners and products.
		cache.init2();
		cache.initProduct();
		initRepositoryJobOld.run("IR-ORG");
		// The quantities 5 and 7 land under IR-1, the partner found through its short client
		// number.
		assertEquals(asList("IR-P1 5", "IR-P2 7"), jdbc.queryForList(
				"SELECT PRODUCT_ID || ' ' || QUANTITY FROM CX_INT_STANDING WHERE ORG_ID = 'IR-1' ORDER BY 1", String.class));
	}

	@Test
	public void repositoryStockOfAnOrganisationWithoutViewRowsLeavesTheStoragesAlone() {
		// IR-ORG2 has a child partner but no rows in the warehouse view.
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, MASTER_OU_ID) VALUES ('IR-ORG2', 'IR2', '1-ORG')");
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, CLIENT_APP_NO, PARENT_PARTNER_ID, MASTER_OU_ID) VALUES ('IR-3', 'IR3', 'IR.IR03', 'IR-ORG2', '1-ORG')");
		cache.init2();
		initRepositoryJobOld.run("IR-ORG2");
		// The seeded storage ST-DLR must still be there after a run that found nothing to import.
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM STORAGE WHERE ROW_ID = 'ST-DLR'", Integer.class));
	}

	@Test
	public void aSecondRunReplacesTheStockOfThePartnersAndKeepsTheirStorage() {
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, MASTER_OU_ID) VALUES ('IR-ORG4', 'IR4', '1-ORG')");
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, CLIENT_APP_NO, PARENT_PARTNER_ID, MASTER_OU_ID) VALUES ('IR-5', 'IR5', 'IR.IR05', 'IR-ORG4', '1-ORG')");
		// An existing storage for IR-5, flagged IS_ACQUIESCE = 'Y', that the job is expected to
		// reuse.
		jdbc.update("INSERT INTO STORAGE (ROW_ID, SUPPLIER_ID, IS_ACQUIESCE) VALUES ('IR-ST5', 'IR-5', 'Y')");
		wms.update("INSERT INTO V_TRACKPARTNERREPOSITORY (ZID, REPOSITORY, ITEMCODE, QUANTITY, CLIENT_NO) VALUES ('IR05', 'IR05-1', '10001', 4, 'IR05')");
		cache.init2();
		cache.initProduct();
		initRepositoryJobOld.run("IR-ORG4");
		// The second run over the same view row must replace the stock and not add to it.
		initRepositoryJobOld.run("IR-ORG4");
		// One row of 4 on IR-ST5: not 8, not two rows, and no new storage.
		assertEquals(asList("IR-ST5 4"), jdbc.queryForList("SELECT STORAGE_ID || ' ' || QUANTITY FROM CX_INT_STANDING WHERE ORG_ID = 'IR-5'", String.class));
	}

	/**
	 * queryForObject throws when no row or more than one row matches. A total of 0.0 therefore
	 * means the row exists with a zero total.
	 */
	private double total(String batch, String days) {
		return jdbc.queryForObject("SELECT SUMMARY_TOTAL FROM WAR_SUMMARY WHERE OUT_CLIENT_NO = 'D001' AND BATCH_NO = ? AND WARNING_DATE = ?",
				Double.class, batch, days);
	}

	@Autowired
	private DssService dssService;

	/**
	 * Runs one update over two scans of ten minutes ago and checks which of them became stock
	 * adjustments.
	 */
	@Test
	public void aScanOfAnUnhandledTypeLeavesTheOtherScansOfTheRun() throws Exception {
		// DS-1's client number 'DS.DS01' matches the ZID 'DS01' of the scans below.
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, CLIENT_APP_NO, MASTER_OU_ID) VALUES ('DS-1', 'DS1', 'DS.DS01', '1-ORG')");
		// a scan of type 2001 and a sale scan, each with a line, of ten minutes ago
		wms.update("INSERT INTO V_TRACKPARTNERSHIPMENT (ROW_ID, BILL_ID, ZID, BILL_NO, BILL_TYPE, BILL_DATE, SCAN_DATE) VALUES "
				+ "('DS-H1', 'DS-B1', 'DS01', 'DS-N1', '2001', SYSDATETIME(), DATEADD(MINUTE, -10, SYSDATETIME())), "
				+ "('DS-H2', 'DS-B2', 'DS01', 'DS-N2', '1001', SYSDATETIME(), DATEADD(MINUTE, -10, SYSDATETIME()))");
		// Each line points to its head through BILL_ID and PARENT_ROW_ID and carries the head's
		// bill type.
		wms.update("INSERT INTO V_TRACKPARTNERSHIPMENT_LINE (ROW_ID, BILL_ID, ITEMCODE, BATCH, REPOSITORY, QUANTITY, BILL_TYPE, PARENT_ROW_ID) VALUES "
				+ "('DS-L1', 'DS-B1', '10001', 'B1', 'DS01-1', 3, '2001', 'DS-H1'), ('DS-L2', 'DS-B2', '10001', 'B1', 'DS01-1', 2, '1001', 'DS-H2')");
		dssService.update();
		// Only DS-N2 is adjusted: the 2001 scan is passed over and does not stop the sale scan of
		// the same run.
		assertEquals(asList("DS-N2"), jdbc.queryForList("SELECT ADJUST_NUMBER FROM ADJUST_STOCK WHERE PARTNER_ID = 'DS-1'", String.class));
	}
}
