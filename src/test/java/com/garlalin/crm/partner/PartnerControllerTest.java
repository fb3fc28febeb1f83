package com.garlalin.crm.partner;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.exception.AppException;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Partner applications through PartnerController: a draft kept, listed and audited.
 */
public class PartnerControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	private ResultActions postJson(String url, String json) throws Exception {
		return mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content(json));
	}

	private PartnerRecord apply(String no, String state) throws Exception {
		postJson("/partner/apply.do", "{\"no\":\"" + no + "\",\"name\":\"N" + no + "\",\"clientAppNo\":\"C" + no
				+ "\",\"parentPartnerId\":\"1-ORG\",\"bigAreaCode\":\"RG-1\",\"applyState\":\"" + state
				+ "\",\"addresses\":[],\"contacts\":[]}")
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		return dao.findFirstEntity("from PartnerRecord where name = ?", "N" + no, PartnerRecord.class);
	}

	@Test
	public void keepsADraftApplicationInTheApplicantsList() throws Exception {
		PartnerRecord p = apply("PT1", "0");
		assertEquals("0", p.getApplyState());
		Page page = (Page) mvc.perform(get("/partner/applys.do").session(session).param("type", "person").param("name", "NPT1"))
				.andReturn().getModelAndView().getModel().get("partners");
		assertEquals(1, page.getList().size());
	}

	@Test
	public void anAuditOfTheReadersRegionWithAnUnknownStateRefusesTheApplication() throws Exception {
		PartnerRecord p = apply("PT2", "1");
		Page page = (Page) mvc.perform(get("/partner/audits.do").session(session).param("auditType", "dealing").param("no", "PT2"))
				.andReturn().getModelAndView().getModel().get("audits");
		assertEquals(1, page.getList().size());
		postJson("/partner/audit.do", "{\"id\":\"" + p.getId() + "\",\"applyState\":\"7\",\"opinion\":\"no\"}")
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		assertEquals("3", ((PartnerRecord) dao.get(PartnerRecord.class, p.getId())).getApplyState());
	}

	@Test
	public void theAuditListNeedsAKnownAuditType() throws Exception {
		AppException e = (AppException) mvc.perform(get("/partner/audits.do").session(session).param("auditType", "all"))
				.andReturn().getModelAndView().getModel().get("exception");
		assertEquals("2003", e.getCode());
	}
}
