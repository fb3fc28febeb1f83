/*
 * Checks the expense summary views of ExpSummaryReportController against summary rows that the
 * tests save or that the summary job builds. One test saves three rows for one customer and
 * expects viewExpensesItem.do to group them by expense item, and to narrow to a single item when
 * one is asked for. The other tests run ExpSummaryReportJob over the seeded budget, read the
 * summary of each level, and open an item's detail from the item list. Every view hands its rows
 * back through the model entry "page".
 */
package com.garlalin.crm.expSummaryReport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.ExpSummaryReport;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The expense summary of a customer through ExpSummaryReportController: the summary rows of each
 * expense item added up.
 */
public class ExpSummaryReportControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	private void keep(String item, double budget, double occupy) {
		ExpSummaryReport r = new ExpSummaryReport();
		r.setCustomerId("C-SUM");
		r.setExpensesTypeCode("MKT");
		r.setExpensesItemCode(item);
		r.setBudgetAmount(budget);
		r.setOccupyAmount(occupy);
		dao.save(r);
	}

	@Test
	public void addsUpACustomersSummaryByExpenseItem() throws Exception {
		// Two ADV rows and one PRO row should give two groups in the unfiltered list below.
		keep("ADV", 100, 10);
		keep("ADV", 50, 5);
		keep("PRO", 70, 0);
		Page page = (Page) mvc.perform(get("/expSummaryReport/viewExpensesItem.do").session(session).param("customerId", "C-SUM"))
				.andReturn().getModelAndView().getModel().get("page");
		assertEquals(2, page.getList().size());
		for (Object o : page.getList()) {
			ExpSummaryReport r = (ExpSummaryReport) o;
			// ADV has two rows of 100 and 50, so its summed budget is 150; PRO has one row of 70.
			assertEquals("ADV".equals(r.getExpensesItemCode()) ? 150 : 70, r.getBudgetAmount(), 0.001);
		}
		page = (Page) mvc.perform(get("/expSummaryReport/viewExpensesItem.do").session(session).param("customerId", "C-SUM")
				.param("expensesItemCode", "PRO")).andReturn().getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
	}

	@Autowired
	private ExpSummaryReportJob job;

	@Test
	public void theJobSummarisesTheSeededBudgetForTheCustomerViews() throws Exception {
		job.updateExpSummaryReport();
		// After the job has run, the seeded row ESR-3 is expected to be gone.
		assertNull(dao.get(ExpSummaryReport.class, "ESR-3"));
		Page page = (Page) mvc.perform(get("/expSummaryReport/viewSummaryReport.do").session(session).param("customerId", "1-DLR")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(5000, ((ExpSummaryReport) page.getList().get(0)).getBudgetAmount(), 0.001);
		page = (Page) mvc.perform(get("/expSummaryReport/viewExpensesItem.do").session(session).param("customerId", "1-DLR")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals("ADV", ((ExpSummaryReport) page.getList().get(0)).getExpensesItemCode());
	}

	@Test
	public void eachLevelsSummaryShowsTheTargetsUnderTheAdministratorsChannel() throws Exception {
		for (String[] level : new String[][] { { "channel", "CH-1" }, { "bigarea", "RG-1" }, { "area", "RG-2" }, { "customer", "1-DLR" } }) {
			Page page = (Page) mvc.perform(get("/expSummaryReport/" + level[0] + ".do").session(session)).andReturn().getModelAndView()
					.getModel().get("page");
			// The level name is the assertion message, so a failure shows which of channel,
			// bigarea, area or customer returned the wrong budget target.
			assertEquals(level[0], level[1], ((ExpSummaryReport) page.getList().get(0)).getBudgetTargetId());
		}
	}

	@Test
	public void anItemsDetailOpensForItsCustomerTypeAndItem() throws Exception {
		String detail = link("/expSummaryReport/viewExpensesItem.do?customerId=1-DLR", "viewExpensesItemDetail.do?");
		ExpSummaryReport r = (ExpSummaryReport) mvc.perform(get(detail).session(session)).andReturn().getModelAndView().getModel()
				.get("summaryReport");
		assertEquals("1-DLR MKT ADV", r.getCustomerId() + " " + r.getExpensesTypeCode() + " " + r.getExpensesItemCode());
	}
}
