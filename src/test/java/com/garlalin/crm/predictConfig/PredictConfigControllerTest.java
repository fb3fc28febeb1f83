/*
 * Drives the forecast-configuration endpoints with the mvc and session inherited from
 * SignedInTest. The static add posts a JSON form, then finds the new row again through the list
 * screen filtered by its name, so each test needs a name no other row uses. stateAfter calls a
 * state-changing URL and reads the state back from the view screen. The first test runs publish
 * after add and cancel after publish, and checks the state sequence 1, 2, 3.
 */
package com.garlalin.crm.predictConfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.mock.web.MockHttpSession;

/**
 * Forecast configurations: kept ready under a new number, then published or stopped.
 */
public class PredictConfigControllerTest extends SignedInTest {

	/** Adds a configuration of the type through the add form and answers it as listed. */
	public static PredictConfig add(MockMvc mvc, MockHttpSession session, String name, String type) throws Exception {
		// Name and type are pasted into the JSON unescaped, so they must hold no double quote;
		// rollMonth is the only field sent as a number.
		mvc.perform(post("/predictConfig/add.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"configName\":\"" + name + "\",\"predictType\":\"" + type + "\",\"allowAdjust\":\"1\",\"rollMonth\":3,"
						+ "\"startDate\":\"2031-01-01\",\"endDate\":\"2031-01-31\",\"predictDate\":\"2031-02-01\",\"productJson\":\"[]\","
						+ "\"partnerJson\":\"[]\"}")).andExpect(jsonPath("$.status").value("200"));
		// The list screen answers a view model rather than JSON, and its 'page' entry holds the
		// matches for the name filter.
		Page page = (Page) mvc.perform(get("/predictConfig/list.do").session(session).param("configName", name)).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(1, page.getList().size());
		// The configuration is returned as the list stores it, so its state and generated id are
		// those the server assigned.
		return (PredictConfig) page.getList().get(0);
	}

	private String stateAfter(String url, String id) throws Exception {
		// The response of the state-changing call is not checked, only the state read back from
		// the view afterwards.
		mvc.perform(get(url).session(session).param("id", id));
		return ((PredictConfig) mvc.perform(get("/predictConfig/view.do").session(session).param("id", id)).andReturn()
				.getModelAndView().getModel().get("predictConfig")).getState();
	}

	@Test
	public void keepsPublishesAndStopsAConfiguration() throws Exception {
		PredictConfig a = add(mvc, session, "PC-A", "A");
		assertEquals("1", a.getState());
		assertEquals(3.0, a.getRollMonth(), 0);
		assertEquals("2", stateAfter("/predictConfig/publish.do", a.getId()));
		assertEquals("3", stateAfter("/predictConfig/cancel.do", a.getId()));
	}

	@Test
	public void aConfigurationOfTypeBHasNoForecastDate() throws Exception {
		// The same form as for type A is posted, with predictDate and rollMonth of 3.
		PredictConfig b = add(mvc, session, "PC-B", "B");
		// For type B both come back null, while type A keeps rollMonth as 3.0.
		assertNull(b.getPredictDate());
		assertNull(b.getRollMonth());
	}
}
