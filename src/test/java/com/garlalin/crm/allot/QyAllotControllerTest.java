/*
 * Posts allotments as JSON to /allot/save.do and /allot/edit.do and checks the outcome through
 * list.do and through BaseDao queries. A request counts as refused when MockMvc resolved an
 * AppException for it. The tests cover keeping, editing and deleting an allotment under a unique
 * name, refusing a partner's product twice in one allotment, and a refused edit leaving untouched
 * the rows it was told to delete.
 */
package com.garlalin.crm.allot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.entity.QyAllot;
import com.garlalin.crm.entity.QyAllotRow;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Quantified allotments (a quota of a product for each partner) kept through QyAllotController.
 */
public class QyAllotControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Returns the MvcResult, not a checked status, so refused() can look at the resolved
	 * exception.
	 */
	private MvcResult save(String url, String json) throws Exception {
		return mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content(json)).andReturn();
	}

	/** The handler refuses the allotment: the business error that the JSON answer tells of. */
	private void refused(String url, String json) throws Exception {
		// Passes whatever HTTP status the error handling answers with, as long as the exception
		// MockMvc recorded is an AppException.
		assertTrue(save(url, json).getResolvedException() instanceof AppException);
	}

	/**
	 * Builds an applyer allotment starting 2026-01-01 from a name and rows already written as JSON
	 * objects; both are pasted in unescaped, so they must hold no quotes.
	 */
	private String allot(String name, String rows) {
		return "{\"allotName\":\"" + name + "\",\"allotType\":\"applyer\",\"startDate\":\"2026-01-01\","
				+ "\"cxQyAllotRowList\":[" + rows + "]}";
	}

	@Test
	public void keepsAnAllotmentWithItsQuotasUnderAUniqueName() throws Exception {
		save("/allot/save.do", allot("QA-T1", "{\"applyerId\":\"1-ORG\",\"productId\":\"QA-P1\",\"quotaNumber\":10}"));
		Page page = (Page) mvc.perform(get("/allot/list.do").session(session).param("allotName", "QA-T1")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
		QyAllot saved = (QyAllot) page.getList().get(0);
		// Only one row was saved for this allotment, so the first row found is it.
		QyAllotRow row = dao.findFirstEntity("from QyAllotRow where allotId = ?", saved.getId(), QyAllotRow.class);
		assertEquals(10.0, row.getQuotaNumber(), 0);

		// The same name QA-T1 with another product is refused, even though the rows differ.
		refused("/allot/save.do", allot("QA-T1", "{\"applyerId\":\"1-ORG\",\"productId\":\"QA-P2\",\"quotaNumber\":5}"));
		// The row's id is sent along, so the edit updates that row in place, raising its quota
		// from 10 to 20.
		save("/allot/edit.do", "{\"id\":\"" + saved.getId() + "\",\"allotName\":\"QA-T1\",\"allotType\":\"applyer\","
				+ "\"startDate\":\"2026-01-01\",\"cxQyAllotRowList\":[{\"id\":\"" + row.getId()
				+ "\",\"applyerId\":\"1-ORG\",\"productId\":\"QA-P1\",\"quotaNumber\":20}]}");
		assertEquals(20.0, ((QyAllotRow) dao.get(QyAllotRow.class, row.getId())).getQuotaNumber(), 0);
		mvc.perform(get("/allot/delete.do").session(session).param("id", saved.getId()));
		// The allotment can still be loaded after delete.do, and it now has an end date.
		assertNotNull(((QyAllot) dao.get(QyAllot.class, saved.getId())).getEndDate());
	}

	@Test
	public void refusesAPartnersProductTwiceInOneAllotment() throws Exception {
		String row = "{\"applyerId\":\"1-ORG\",\"productId\":\"QA-P3\",\"quotaNumber\":1}";
		refused("/allot/save.do", allot("QA-T2", row + "," + row));
		// Not even the allotment header is kept when one of its rows is refused.
		assertEquals(0, dao.findEntity("from QyAllot where allotName = ?", "QA-T2", QyAllot.class).size());
	}

	@Test
	public void aRefusedEditKeepsTheRowsItWouldDelete() throws Exception {
		save("/allot/save.do", allot("QA-T3", "{\"applyerId\":\"1-ORG\",\"productId\":\"QA-P4\",\"quotaNumber\":1}"));
		save("/allot/save.do", allot("QA-T4", "{\"applyerId\":\"1-ORG\",\"productId\":\"QA-P5\",\"quotaNumber\":1}"));
		QyAllot saved = dao.findFirstEntity("from QyAllot where allotName = ?", "QA-T3", QyAllot.class);
		QyAllotRow row = dao.findFirstEntity("from QyAllotRow where allotId = ?", saved.getId(), QyAllotRow.class);
		// The edit renames QA-T3 to QA-T4, a name taken just above, and lists QA-T3's only row in
		// delIds; the row still being found shows the refused edit deleted nothing.
		save("/allot/edit.do", "{\"id\":\"" + saved.getId() + "\",\"allotName\":\"QA-T4\",\"allotType\":\"applyer\","
				+ "\"startDate\":\"2026-01-01\",\"delIds\":\"" + row.getId() + "\",\"cxQyAllotRowList\":[]}");
		assertNotNull(dao.findFirstEntity("from QyAllotRow where id = ?", row.getId(), QyAllotRow.class));
	}
}
