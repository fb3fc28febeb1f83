/*
 * Reviews a forecast configuration's adjustment through the adjust endpoints. audit() posts a
 * configuration id and an opinion as form parameters, and state() reads the configuration's state
 * from the view page's model. An unknown opinion is refused and leaves the state unchanged, and
 * the two known opinions each set their own state.
 */
package com.garlalin.crm.predictAdjust;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.predictConfig.PredictConfigControllerTest;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * The review of a forecast's adjustment: passed or not passed, nothing else.
 */
public class PredictAdjustControllerTest extends SignedInTest {

	private RequestBuilder audit(String id, String opinion) {
		// The opinion goes as a plain request parameter, not as JSON; the accept header asks for a
		// JSON reply.
		return post("/predictAdjust/audit.do").session(session).accept(MediaType.APPLICATION_JSON).param("configId", id)
				.param("auditOpinion", opinion);
	}

	private String state(String id) throws Exception {
		return ((PredictConfig) mvc.perform(get("/predictAdjust/view.do").session(session).param("configId", id)).andReturn()
				.getModelAndView().getModel().get("predictConfig")).getState();
	}

	@Test
	public void reviewsTheAdjustmentOfAForecast() throws Exception {
		String id = PredictConfigControllerTest.add(mvc, session, "PA-1", "A").getId();
		// The opinion "maybe" is refused with code "0010", and the state stays "1".
		assertEquals("0010", refusal(audit(id, "maybe")));
		assertEquals("1", state(id));
		// "approveNoPass" sets state "7". "approvePass" on the same configuration then sets state
		// "6", so a not-passed adjustment can still be passed.
		mvc.perform(audit(id, "approveNoPass")).andExpect(jsonPath("$.status").value("200"));
		assertEquals("7", state(id));
		mvc.perform(audit(id, "approvePass")).andExpect(jsonPath("$.status").value("200"));
		assertEquals("6", state(id));
	}
}
