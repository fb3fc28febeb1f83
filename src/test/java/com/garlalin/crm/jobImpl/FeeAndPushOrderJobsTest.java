/*
 * Seeds rows straight into the tables with JdbcTemplate, runs a job, and asserts on the tables
 * that job writes. The OA fee job is given expense requests of state '0' and leaves each at '1' or
 * '9', adding a balance row for the accepted ones. The OA balance job turns an application from
 * EKP_BUGET_HX into a CX_EXP_APPLY_CUSTOM row. The push order job is not injected: it is found
 * among the scheduler's cron tasks by method name and run from there.
 */
package com.garlalin.crm.jobImpl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.garlalin.crm.SignedInTest;

import java.util.Calendar;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;
import org.springframework.scheduling.support.ScheduledMethodRunnable;

/**
 * The OA fee and written-off balance jobs and the push order job, run as the scheduler runs them:
 * on a thread that serves no request.
 */
public class FeeAndPushOrderJobsTest extends SignedInTest {

	@Autowired
	private OAFeeJob oaFeeJob;

	@Autowired
	private OAExpBalanceJob oaExpBalanceJob;

	private JdbcTemplate jdbc;

	/**
	 * Setter injection builds the JdbcTemplate once for each test instance, before any test method
	 * uses it.
	 */
	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	@Test
	public void theOaFeeJobKeepsEachRequestsOutcomeAndTakesItOnce() {
		// OF-1 asks for 300 and OF-2 for 0, so one request should be accepted and one refused in
		// the same run.
		jdbc.update("INSERT INTO EXPENSES_ORDER (ROW_ID, APPLYER_NAME, APPLY_DT, TARGET_TYPE, TARGET_ID, EXPENSES_ITEM_CODE, AMOUNT, SOURCE_SYSTEM, "
				+ "SOURCE_ID, STATE) VALUES ('OF-1', 'ZHANGSAN', SYSDATE, 'area', 'RG-2', 'OA-01', 300, 'OA', 'OA-F1', '0'), "
				+ "('OF-2', 'LISI', SYSDATE, 'area', 'RG-2', 'OA-01', 0, 'OA', 'OA-F2', '0')");
		oaFeeJob.run();
		// The second run must neither change the outcomes of the first nor take OF-1 again.
		oaFeeJob.run();
		// NVL turns a missing remark into the text 'null', so each row becomes one comparable
		// string. For example, OF-1 gives "OF-1 1 null", and OF-2 gives state 9 with the stored
		// refusal message.
		assertEquals(asList("OF-1 1 null", "OF-2 9 核销金额必须大于0"), jdbc.queryForList(
				"SELECT ROW_ID || ' ' || STATE || ' ' || NVL(STATE_REMARK, 'null') FROM EXPENSES_ORDER WHERE ROW_ID LIKE 'OF-%' ORDER BY 1", String.class));
		// A single balance row shows that the zero request produced none and the second run added
		// no copy of OF-1.
		assertEquals(asList("OF-1"), jdbc.queryForList("SELECT ID FROM CX_EXP_BALANCE_CUSTOM WHERE ID LIKE 'OF-%'", String.class));
	}

	@Test
	public void aFeeRequestWithNoApplyDateFailsAloneAndTheOthersAreTaken() {
		// OD-1 has no APPLY_DT and OD-2 does. Both are otherwise valid requests of 100.
		jdbc.update("INSERT INTO EXPENSES_ORDER (ROW_ID, APPLYER_NAME, APPLY_DT, TARGET_TYPE, TARGET_ID, EXPENSES_ITEM_CODE, AMOUNT, SOURCE_SYSTEM, "
				+ "SOURCE_ID, STATE) VALUES ('OD-1', 'ZHANGSAN', NULL, 'area', 'RG-2', 'OA-01', 100, 'OA', 'OA-D1', '0'), "
				+ "('OD-2', 'ZHANGSAN', SYSDATE, 'area', 'RG-2', 'OA-01', 100, 'OA', 'OA-D2', '0')");
		oaFeeJob.run();
		// OD-1 fails with state 9 while OD-2 still reaches 1, so one bad request does not stop the
		// run.
		assertEquals(asList("OD-1 9", "OD-2 1"), jdbc.queryForList(
				"SELECT ROW_ID || ' ' || STATE FROM EXPENSES_ORDER WHERE ROW_ID LIKE 'OD-%' ORDER BY 1", String.class));
	}

	@Test
	public void theWrittenOffOaApplicationIsKeptWrittenOff() {
		jdbc.update("INSERT INTO EKP_BUGET_HX (FD_ID, FD_AMOUNT, FD_BUGET_ID, FD_DATE, FD_DEPARTMENT_ID, FD_STATE, ORGID) "
				+ "VALUES ('OB-1', 200, 'OA-01', SYSDATE, 'OAD-1', '1', '1-ORG')");
		oaExpBalanceJob.run();
		// The application is expected with state '2', which this test takes as written off.
		assertEquals(asList("2"), jdbc.queryForList("SELECT STATE FROM CX_EXP_APPLY_CUSTOM WHERE BUSINESS_ID = 'OB-1'", String.class));
	}

	@Test
	public void theScheduledPushOrderJobOrdersTheDealersStockMinimums() throws Exception {
		// due today; the dealer's stock is left out, so each allotted product is ordered up to its minimum
		jdbc.update("INSERT INTO ORDER_PUSH_ITEM (ROW_ID, APPLYER_ID, SUPPLIER_ID, SCHEDULE, USE_APPLYER_STOCK, USE_SUPPLIER_STOCK, CREATE_DT) "
				+ "VALUES ('PSH-1', '1-DLR', '1-ORG', ?, 'Y', 'N', SYSDATE)", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
		// Walks the cron tasks of every registrar and runs only the one whose scheduled method is
		// grapPushOrders. The cast holds for tasks registered from annotated methods.
		for (ScheduledTaskRegistrar registrar : context.getBeansOfType(ScheduledTaskRegistrar.class).values()) {
			for (CronTask task : registrar.getCronTaskList()) {
				if (((ScheduledMethodRunnable) task.getRunnable()).getMethod().getName().equals("grapPushOrders")) {
					Thread scheduler = new Thread(task.getRunnable());
					scheduler.start();
					// join blocks until the job has finished, so the queries below see every row
					// it wrote.
					scheduler.join();
				}
			}
		}
		// Both lists are sorted by their text and compared element by element. Each product with a
		// positive minimum must appear as one order line of that minimum rounded down, for example
		// a minimum of 12.6 expects "P-x 12".
		assertEquals(jdbc.queryForList("SELECT PRODUCT_CODE_ID || ' ' || CAST(FLOOR(STOCK_MIN) AS INT) FROM CX_DL_DISTRIBU "
				+ "WHERE DEALER_ID = '1-DLR' AND STOCK_MIN > 0 ORDER BY 1", String.class), jdbc.queryForList("SELECT l.PRODUCT_ID || ' ' || "
				+ "CAST(l.QUANTITY AS INT) FROM CX_INDENT_APPLY a JOIN CX_INDENT_LINE l ON l.INDENT_APPLY_ID = a.ROW_ID "
				+ "WHERE a.DEALER_ID = '1-DLR' AND a.SOURCE = '自动补货' AND a.INDENT_FLAG = '0' ORDER BY 1", String.class));
		// Lines go first, because their subquery finds them through the applications that the next
		// statement deletes.
		jdbc.update("DELETE FROM CX_INDENT_LINE WHERE INDENT_APPLY_ID IN (SELECT ROW_ID FROM CX_INDENT_APPLY WHERE SOURCE = '自动补货')");
		jdbc.update("DELETE FROM CX_INDENT_APPLY WHERE SOURCE = '自动补货'");
		jdbc.update("DELETE FROM ORDER_PUSH_ITEM WHERE ROW_ID = 'PSH-1'");
	}

	@Test
	public void anOaBalanceOfAnUnmappedDepartmentIsKeptUnderItsMappedParent() {
		// The department id has no mapping of its own. Its parent is the one that maps to a budget
		// target.
		jdbc.update("INSERT INTO EKP_BUGET_HX (FD_ID, FD_AMOUNT, FD_BUGET_ID, FD_DATE, FD_DEPARTMENT_ID, FD_STATE, ORGID) "
				+ "VALUES ('OB-2', 100, 'OA-01', SYSDATE, '13AFCB3F8509A3673838B8942D5B2AE8', '1', '1-ORG')");
		oaExpBalanceJob.run();
		// The balance is booked under RG-1, the target of the parent department.
		assertEquals(asList("RG-1"), jdbc.queryForList("SELECT BUDGET_TARGET_ID FROM CX_EXP_APPLY_CUSTOM WHERE BUSINESS_ID = 'OB-2'", String.class));
	}
}
