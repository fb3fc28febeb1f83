/*
 * Saves expiry warnings through the warning pages, then checks them in the WARNING table, in the
 * own-warnings list, and in the summary that the job service builds. Saving for chosen customers
 * stores one row each. Saving twice for the own organisation keeps two warnings, and only the
 * 90-day one matches its filter and is deleted. After the dealer is chosen and updateWarSummary
 * runs, a summary link leads to a page with two arguments.
 */
package com.garlalin.crm.warning;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Warning;
import com.garlalin.crm.jobImpl.WarningJobService;
import com.garlalin.framework.util.Page;

import java.net.URI;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Expiry warnings: one a chosen customer, at a number of days before the goods expire.
 */
public class WarningControllerTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	@Autowired
	private WarningJobService warningJobService;

	@Test
	public void keepsAWarningForEachChosenCustomer() throws Exception {
		// Two values of one id parameter choose two customers, and each gets a 30-day warning.
		mvc.perform(post("/warning/save.do").session(session).param("id", "WN-C1", "WN-C2").param("expireDate", "30"));
		List<String> days = new JdbcTemplate(dataSource).queryForList(
				"SELECT EXPIRE_DATE FROM WARNING WHERE CUSTOMER_ID IN ('WN-C1', 'WN-C2') AND IS_USE = 'Y'", String.class);
		assertEquals(2, days.size());
		// EXPIRE_DATE reads back as the day count followed by its unit text.
		assertEquals("30天", days.get(0));
	}

	@Test
	public void keepsAndDeletesTheOwnWarnings() throws Exception {
		mvc.perform(post("/warning/mySave.do").session(session).param("id", "1-ORG").param("expireDate", "30"));
		// A second own warning at 90 days; the list filter below picks only this one.
		mvc.perform(post("/warning/mySave.do").session(session).param("id", "1-ORG").param("expireDate", "90"));
		Page page = (Page) mvc.perform(get("/warning/myList.do").session(session).param("expireDate", "90")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
		// Delete is a GET with the warning's id. Afterwards the 90-day filter finds nothing.
		mvc.perform(get("/warning/del.do").session(session).param("id", ((Warning) page.getList().get(0)).getId()));
		page = (Page) mvc.perform(get("/warning/myList.do").session(session).param("expireDate", "90")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(0, page.getList().size());
	}

	@Test
	public void aCountOfTheSummaryOpensItsBarcodes() throws Exception {
		// changePartner.do is called with 1-DLR before the warning is saved for that id.
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		mvc.perform(post("/warning/mySave.do").session(session).param("id", "1-DLR").param("expireDate", "30"));
		// Runs the summary job at once, so the collect list has counts to follow.
		warningJobService.updateWarSummary();
		// The URL comes from link, given the collect list and the detail target for product 10001,
		// batch B-15. The opened page's args list must have two entries.
		List<?> args = (List<?>) mvc.perform(get(URI.create(link("/warning/collectList.do", "detail.do?productNo=10001&batchNo=B-15&"))).session(session))
				.andReturn().getModelAndView().getModel().get("args");
		assertEquals(2, args.size());
	}
}
