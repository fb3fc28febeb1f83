/*
 * Walks a questionnaire from application through approval, publishing, filling in and counting.
 * Between steps it checks state with BaseDao queries by name. apply builds an unsent JSON
 * application with toApprove set, so the same request can be performed or passed to refusal.
 * States seen: 1 after applying, 3 after a rejected audit, 9 after a published questionnaire is
 * deleted. Each test uses its own names because lookups go by name and a taken name is refused.
 */
package com.garlalin.crm.questionnaire;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Questionnaire;
import com.garlalin.crm.entity.QuestionnaireDetail;
import com.garlalin.crm.questionnaire.vo.CountVo;
import com.garlalin.crm.questionnaire.vo.QuestionnaireVo;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Questionnaires through QuestionnaireController: written, approved, published, filled in and
 * counted.
 */
public class QuestionnaireControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	private MockHttpServletRequestBuilder apply(String name, String details) {
		// details is pasted in raw, so it must be a JSON array, and psqName must hold no quote.
		return post("/questionnaire/apply.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"psqName\":\"" + name + "\",\"psqTypeCode\":\"1\","
						+ "\"toApprove\":true,\"questionnaireDetails\":" + details + "}");
	}

	@Test
	public void aPublishedQuestionnaireIsFilledInCountedAndHidden() throws Exception {
		mvc.perform(apply("QN-1", "[{\"sortId\":\"1\",\"psqContent\":\"Q?\",\"resultA\":\"yes\",\"resultB\":\"no\"}]"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		Questionnaire q = dao.findFirstEntity("from Questionnaire where psqName = ?", "QN-1", Questionnaire.class);
		assertEquals("1", q.getState());
		// Approves with type Y, then publishes to the CRM system; neither response is checked, and
		// the myPsqs list below shows the result.
		mvc.perform(get("/questionnaire/auditPSQ.do").session(session).param("psqId", q.getId()).param("type", "Y"));
		mvc.perform(post("/questionnaire/addPushSys.do").session(session).param("psqId", q.getId()).param("systemFlag", "CRM"));
		Page mine = (Page) mvc.perform(get("/questionnaire/myPsqs.do").session(session)).andReturn().getModelAndView()
				.getModel().get("page");
		// The list may hold other questionnaires, so only entries with this psqId are counted, and
		// exactly one is expected.
		assertEquals(1, mine.getList().stream().filter(v -> q.getId().equals(((QuestionnaireVo) v).getPsqId())).count());
		QuestionnaireDetail d = dao.findFirstEntity("from QuestionnaireDetail where questionnaireId = ?", q.getId(),
				QuestionnaireDetail.class);
		// The answer is bound through indexed form parameters to the question's detail id; the
		// count below shows 'B.' counted as a B answer: 0 A, 1 B.
		mvc.perform(post("/questionnaire/fillPsq.do").session(session).param("psqId", q.getId())
				.param("questionnaireResultDetails[0].psqResultId", d.getId())
				.param("questionnaireResultDetails[0].result", "B."));
		List<?> count = (List<?>) mvc.perform(post("/questionnaire/count.do").session(session).param("psqId", q.getId())
				.param("belongsId", "1-ORG")).andReturn().getModelAndView().getModel().get("countResult");
		CountVo c = (CountVo) count.get(0);
		assertEquals(0, c.getResultA().intValue());
		assertEquals(1, c.getResultB().intValue());
		// deleted from the list, a published questionnaire is only hidden: its questions and answers stay
		mvc.perform(get(link("/questionnaire/applys.do?psqName=QN-1", "del.do?")).session(session));
		assertEquals("9", dao.findFirstEntity("from Questionnaire where psqName = ?", "QN-1", Questionnaire.class).getState());
		// Counting again after deletion must still give one B answer.
		count = (List<?>) mvc.perform(post("/questionnaire/count.do").session(session).param("psqId", q.getId())
				.param("belongsId", "1-ORG")).andReturn().getModelAndView().getModel().get("countResult");
		assertEquals(1, ((CountVo) count.get(0)).getResultB().intValue());
	}

	@Test
	public void aTakenNameOrAQuestionWithoutContentIsRefused() throws Exception {
		mvc.perform(apply("QN-2", "[]")).andExpect(content().string(containsString("\"status\":\"200\"")));
		// QN-2 is already taken, so the second application is refused with 4001.
		assertEquals("4001", refusal(apply("QN-2", "[]")));
		// A question with a sort id but no content is refused with 4003.
		assertEquals("4003", refusal(apply("QN-3", "[{\"sortId\":\"1\"}]")));
		// Type N rejects the application, moving it from state 1 to 3.
		mvc.perform(get("/questionnaire/auditPSQ.do").session(session).param("psqId",
				dao.findFirstEntity("from Questionnaire where psqName = ?", "QN-2", Questionnaire.class).getId()).param("type", "N"));
		assertEquals("3", dao.findFirstEntity("from Questionnaire where psqName = ?", "QN-2", Questionnaire.class).getState());
	}
}
