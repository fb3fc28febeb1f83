package com.garlalin.crm.expSummaryReport;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.ExpBase;
import com.garlalin.framework.util.Page;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The expense details of a budget target: applications and write-offs in one list, told apart by
 * the one-letter literal that each branch of the union selects, which the program reads as a
 * Character, as Oracle's CHAR(1) comes.
 */
public class ExpDetailTypeTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	@Test
	public void tellsApplicationsFromWriteOffs() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// One application and one write-off under the same budget target T-DT, so the detail list
		// must hold a row from each branch of the union.
		jdbc.update("INSERT INTO CX_EXP_APPLY_CUSTOM (ID, NO, BUDGET_TARGET_ID, AMOUNT, YEAR) VALUES ('DT-A', 'A-DT', 'T-DT', 10, 2020)");
		jdbc.update("INSERT INTO CX_EXP_BALANCE_CUSTOM (ID, NO, BUDGET_TARGET_ID, AMOUNT, YEAR) VALUES ('DT-B', 'B-DT', 'T-DT', 4, 2020)");
		Page page = (Page) mvc.perform(get("/expSummaryReport/viewDetail.do").session(session).param("budgetTargetId", "T-DT"))
				.andReturn().getModelAndView().getModel().get("page");
		// Only the two rows of T-DT come back, one per branch.
		assertEquals(2, page.getList().size());
		for (Object o : page.getList()) {
			ExpBase e = (ExpBase) o;
			// The remark tells the rows apart: the application, numbered A-DT, takes one label and
			// the write-off the other.
			assertEquals("A-DT".equals(e.getNo()) ? "费用申请" : "费用核销", e.getRemark());
		}
	}
}
