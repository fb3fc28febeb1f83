/*
 * Drives the contract endpoints through MockMvc with the signed-in session from the base test,
 * then reads the database through the autowired BaseDao to check what the controller kept. save()
 * wraps contract()'s field list in a JSON post, so each test varies only the number, applicant and
 * period. After an add, a test finds its contract by number, because the add responses checked
 * here carry only a status. Every test uses its own contract numbers and its own applicant, so one
 * test's rows never meet another's in the overlap check.
 */
package com.garlalin.crm.pactMain;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.PactMain;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Contracts through PactMainController: one number per partner, no overlapping periods for a
 * customer, and a record of every change; the seeded contract holds what its edit forms require.
 */
public class PactMainControllerTest extends SignedInTest {

	/**
	 * Reads entities straight from the database, bypassing the controller, so each assertion sees
	 * what was actually stored.
	 */
	@Autowired
	private BaseDao dao;

	/**
	 * The body is contract()'s fields inside braces and nothing more, so a request that needs an
	 * extra field such as an id has to write its own body, as the edit below does.
	 */
	private MockHttpServletRequestBuilder save(String url, String no, String applyer, String start, String end) {
		return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{" + contract(no, applyer, start, end) + "}");
	}

	/**
	 * Returns fields without the enclosing braces. Only the number, applicant and period vary; the
	 * name is built from the number, so "PT1" gives "N PT1", and the supplier, sign date, bank,
	 * rates and quotas are fixed.
	 */
	private String contract(String no, String applyer, String start, String end) {
		return "\"pactNo\":\"" + no + "\",\"pactName\":\"N " + no + "\",\"supplierId\":\"1-ORG\",\"applyerId\":\""
				+ applyer + "\",\"signDate\":\"2026-01-01\",\"bankName\":\"BK\",\"brandDevRate\":1,\"foundationRate\":1,"
				+ "\"creditQuota\":100,\"overtopMoneyQuota\":1,\"returnsFreeQuota\":1,\"salesTarget\":1000,\"settleRate\":0.9,"
				+ "\"startDate\":\"" + start + "\",\"endDate\":\"" + end + "\"";
	}

	@Test
	public void keepsAContractAndItsChanges() throws Exception {
		// Adds a contract for applicant C-1 covering one calendar year; a body containing
		// "status":"200" counts as success.
		mvc.perform(save("/pactMain/add.do?so=save", "PT1", "C-1", "2026-01-01", "2026-12-31")).andExpect(content().string(containsString("\"status\":\"200\"")));
		PactMain p = dao.findFirstEntity("from PactMain where pactNo = ?", "PT1", PactMain.class);
		// A freshly added contract is expected to be in pact state "1".
		assertEquals("1", p.getPactState());
		// The look page must put the contract into the model as "master".
		mvc.perform(get("/pactMain/look.do").session(session).param("id", p.getId())).andExpect(model().attributeExists("master"));
		// The edit body repeats every field along with the id, renames the contract and moves the
		// end date to mid-year, so a plain field change and a period change both go through
		// edit.do.
		mvc.perform(post("/pactMain/edit.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"" + p.getId() + "\",\"pactNo\":\"PT1\",\"pactName\":\"Renamed\",\"supplierId\":\"1-ORG\","
						+ "\"applyerId\":\"C-1\",\"signDate\":\"2026-01-01\",\"bankName\":\"BK\",\"brandDevRate\":1,"
						+ "\"foundationRate\":1,\"creditQuota\":100,\"overtopMoneyQuota\":1,\"returnsFreeQuota\":1,\"salesTarget\":1000,"
						+ "\"settleRate\":0.9,\"startDate\":\"2026-01-01\",\"endDate\":\"2026-06-30\"}"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		assertEquals("Renamed", ((PactMain) dao.get(PactMain.class, p.getId())).getPactName());
		// Two change records keyed by the contract's id are expected, one after the add and one
		// after the single edit.
		assertEquals(2, dao.findEntity("from UpdateRecord where dataMainId = ?", p.getId(), UpdateRecord.class).size());
		// The delete response is not checked; only the contract's absence afterwards is.
		mvc.perform(get("/pactMain/delete.do").session(session).param("id", p.getId()));
		assertNull(dao.get(PactMain.class, p.getId()));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aContractWithTargetsAndExpensesIsSubmittedAndVoidedWithItsChangesListed() throws Exception {
		// Adds without checking the response; the lookup on the next line would fail if nothing
		// was saved.
		mvc.perform(save("/pactMain/add.do", "PT6", "C-6", "2026-01-01", "2026-12-31"));
		PactMain p = dao.findFirstEntity("from PactMain where pactNo = ?", "PT6", PactMain.class);
		StringBuilder targets = new StringBuilder(), expenses = new StringBuilder();
		// Builds six target rows, T1 to T6, each with month1 to month12 valued 101 to 112, and six
		// expense rows, E1 to E6. The i > 1 test puts a comma before every row but the first, so
		// that wrapping each string in brackets gives a JSON array.
		for (int i = 1; i <= 6; i++) {
			targets.append(i > 1 ? "," : "").append("{\"year\":2026,\"targetType\":\"T").append(i).append("\",\"unit\":\"万元\",\"target\":\"销售\"");
			for (int m = 1; m <= 12; m++) {
				targets.append(",\"month").append(m).append("\":").append(100 + m);
			}
			targets.append("}");
			expenses.append(i > 1 ? "," : "").append("{\"year\":2026,\"expenseType\":\"MKT\",\"expenseCode\":\"E").append(i)
					.append("\",\"money\":1000,\"lastYearMoney\":800,\"planDate\":\"2026-03-01\",\"planShape\":\"广告投放\"}");
		}
		String edit = "/pactMain/edit.do?id=" + p.getId();
		// The targets go in as the pactMbo field of one form on the edit page and the expenses as
		// pactExpense of another, and each submit must answer with status 200.
		mvc.perform(new BrowserForm(mvc, session, edit, 1).set("pactMbo", "[" + targets + "]").submit())
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		mvc.perform(new BrowserForm(mvc, session, edit, 5).set("pactExpense", "[" + expenses + "]").submit())
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		// Swapping edit.do for look.do opens the read-only page for the same id; finding T6 and E6
		// there shows that the last row of each list was kept.
		String look = mvc.perform(get(edit.replace("edit.do", "look.do")).session(session)).andReturn().getResponse().getContentAsString();
		assertTrue(look.contains("\"targetType\":\"T6\"") && look.contains("\"expenseCode\":\"E6\""));
		mvc.perform(get("/pactMain/submit.do").session(session).param("id", p.getId())).andExpect(content().string(containsString("\"status\":\"200\"")));
		// The del request with status "9" is expected to leave the contract in pact state "9"
		// rather than removing it.
		mvc.perform(get("/pactMain/del.do").session(session).param("status", "9").param("id", p.getId()));
		assertEquals("9", ((PactMain) dao.get(PactMain.class, p.getId())).getPactState());
		// The change list is read from the updateRecords model attribute. Five records are
		// expected after the add, the two form submits, the submit and the status change. The
		// first record's operation data must exceed 4000 characters, which the twelve target and
		// expense rows make possible.
		List<UpdateRecord> records = (List<UpdateRecord>) mvc.perform(get("/pactMain/updateRecordList.do").session(session).param("id", p.getId()))
				.andReturn().getModelAndView().getModel().get("updateRecords");
		assertEquals(5, records.size());
		assertTrue(records.get(0).getOperationData().length() > 4000);
	}

	@Test
	public void aTakenNumberOrAnOverlappingOrBackwardPeriodIsRefused() throws Exception {
		// The first contract for C-2 spans one calendar year, so each later add is measured
		// against it.
		mvc.perform(save("/pactMain/add.do", "PT2", "C-2", "2026-01-01", "2026-12-31")).andExpect(content().string(containsString("\"status\":\"200\"")));
		// The number is reused for a later, non-overlapping period, so only the taken number can
		// cause the refusal.
		assertEquals("1101", refusal(save("/pactMain/add.do", "PT2", "C-2", "2027-01-01", "2027-12-31")));
		// The number is new, but the period starts inside C-2's existing year and runs past it, so
		// the refusal comes from the overlap.
		assertEquals("1102", refusal(save("/pactMain/add.do", "PT4", "C-2", "2026-06-01", "2027-06-30")));
		// A body carrying only the number is answered with 400 Bad Request rather than with a
		// refusal code.
		mvc.perform(post("/pactMain/add.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"pactNo\":\"PT9\"}"))
				.andExpect(status().isBadRequest());
		// The end date comes before the start; the last assertion checks that nothing was stored
		// under PT3.
		assertEquals("1103", refusal(save("/pactMain/add.do", "PT3", "C-2", "2028-12-01", "2028-01-31")));
		assertNull(dao.findFirstEntity("from PactMain where pactNo = ?", "PT3", PactMain.class));
	}

	@Test
	public void aContractMadeOnTheScreenKeepsItsBalances() throws Exception {
		// The seven rate and quota fields the form requires are each set to "1" before the fields
		// under test are set.
		BrowserForm form = new BrowserForm(mvc, session, "/pactMain/add.do", 1);
		for (String f : new String[] { "brandDevRate", "foundationRate", "creditQuota", "overtopMoneyQuota", "returnsFreeQuota", "salesTarget", "settleRate" }) {
			form.set(f, "1");
		}
		// A scale of 10 and a free scale of type QUANTITY are given, but no scale type; the saved
		// contract still has scale type "AMOUNT".
		mvc.perform(form.set("pactNo", "PT5").set("pactName", "N PT5").set("applyerId", "C-5").set("signDate", "2026-01-01").set("bankName", "BK")
				.set("scale", "10").set("freeScaleType", "QUANTITY").set("freeScale", "5").submit());
		PactMain p = dao.findFirstEntity("from PactMain where pactNo = ?", "PT5", PactMain.class);
		assertEquals("AMOUNT", p.getScaleType());
		assertEquals(Double.valueOf(10), p.getScale());
		assertEquals("QUANTITY", p.getFreeScaleType());
		// Only freeScale changes, to 6; the free scale type must stay QUANTITY through the edit.
		mvc.perform(new BrowserForm(mvc, session, "/pactMain/edit.do?id=" + p.getId(), 0).set("freeScale", "6").submit());
		p = (PactMain) dao.get(PactMain.class, p.getId());
		assertEquals("QUANTITY", p.getFreeScaleType());
		assertEquals(Double.valueOf(6), p.getFreeScale());
	}

	@Test
	public void theSeededContractsTargetsAreTakenFromItsScreen() throws Exception {
		// No field is set, so the form goes out with the values the page shows for PM-1, and the
		// save must still succeed.
		mvc.perform(new BrowserForm(mvc, session, "/pactMain/edit.do?id=PM-1", 1).submit())
				.andExpect(content().string(containsString("\"status\":\"200\"")));
	}
}
