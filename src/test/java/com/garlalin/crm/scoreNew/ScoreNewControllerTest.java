package com.garlalin.crm.scoreNew;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.StandInTest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The organisation's points as the CSP keeps them, beside its exchange orders there.
 */
public class ScoreNewControllerTest extends StandInTest {

	@Test
	public void thePointsComeFromTheCsp() throws Exception {
		Map<String, Object> points = new HashMap<String, Object>();
		points.put("csn", "GL");
		points.put("brand", "A");
		points.put("points", 300);
		standIn.hold("/csp/business/details", Arrays.asList(points));
		Map<String, Object> model = mvc.perform(get("/scoreNew/myscore.do").session(session)).andReturn().getModelAndView().getModel();
		List<?> rows = (List<?>) model.get("memberPoints");
		// The expected 300 is boxed as an Integer. A Long or Double from the page would not be
		// equal.
		assertEquals(300, ((Map<?, ?>) rows.get(0)).get("points"));
	}
}
