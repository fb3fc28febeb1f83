package com.garlalin.crm.productionPlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.ProductionPlan;
import com.garlalin.crm.predictConfig.PredictConfigControllerTest;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * Production plans: made from forecast configurations, edited, approved into production, deleted.
 */
public class ProductionPlanControllerTest extends SignedInTest {

	private void send(String url, String json) throws Exception {
		mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content(json)).andExpect(jsonPath("$.status").value("200"));
	}

	private ProductionPlan plan(String name) throws Exception {
		for (Object p : ((Page) mvc.perform(get("/productionPlan/list.do").session(session).param("rowsize", "1000")).andReturn()
				.getModelAndView().getModel().get("page")).getList()) {
			if (name.equals(((ProductionPlan) p).getPlanName())) {
				return (ProductionPlan) mvc.perform(get("/productionPlan/view.do").session(session).param("id", ((ProductionPlan) p).getId()))
						.andReturn().getModelAndView().getModel().get("productionPlan");
			}
		}
		return null;
	}

	private String item(int quantity) {
		return "[{\"productId\":\"PP-P1\",\"productNo\":\"PP1\",\"productName\":\"Tablets\",\"productionPlanQuantity\":" + quantity + "}]";
	}

	@Test
	public void keepsEditsAndDeletesAPlan() throws Exception {
		send("/productionPlan/apply.do", "{\"planName\":\"PP-A\",\"planType\":\"A\",\"state\":\"1\",\"items\":" + item(10) + "}");
		ProductionPlan kept = plan("PP-A");
		assertTrue(kept.getPlanNo().startsWith("SCJH"));
		send("/productionPlan/edit.do", "{\"id\":\"" + kept.getId() + "\",\"planName\":\"PP-A\",\"state\":\"1\",\"items\":" + item(12) + "}");
		kept = plan("PP-A");
		assertEquals(1, kept.getItems().size());
		assertEquals(12, kept.getItems().get(0).getProductionPlanQuantity().intValue());
		mvc.perform(get("/productionPlan/del.do").session(session).param("id", kept.getId()));
		assertEquals(null, plan("PP-A"));
	}

	@Test
	public void approvingAPlanPutsItsConfigurationIntoProduction() throws Exception {
		PredictConfig config = PredictConfigControllerTest.add(mvc, session, "PP-CFG", "A");
		send("/productionPlan/apply.do", "{\"planName\":\"PP-B\",\"planType\":\"A\",\"configId\":\"" + config.getId()
				+ "\",\"state\":\"1\",\"items\":" + item(5) + "}");
		send("/productionPlan/approve.do", "{\"id\":\"" + plan("PP-B").getId() + "\",\"state\":\"2\",\"items\":" + item(5) + "}");
		PredictConfig after = (PredictConfig) mvc.perform(get("/predictConfig/view.do").session(session).param("id", config.getId()))
				.andReturn().getModelAndView().getModel().get("predictConfig");
		assertEquals("2", plan("PP-B").getState());
		assertEquals("5", after.getState());
	}
}
