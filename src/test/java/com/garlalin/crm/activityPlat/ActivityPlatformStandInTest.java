package com.garlalin.crm.activityPlat;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.util.esb.ActivityCache;
import com.garlalin.framework.util.Page;
import com.garlalin.util.StringUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hamcrest.CoreMatchers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The activity platform keeps what /activityPlat sends it, and answers the dictionary refresh.
 */
public class ActivityPlatformStandInTest extends StandInTest {

	private Object service;

	private Object url;

	/** The service reads the platform's address once, when the shared context starts. */
	@Before
	public void pointServiceAtStandIn() {
		// The service is unwrapped from any Spring proxy so the reflective reads and writes reach
		// the field the service's own code uses, not a field on a proxy.
		service = AopTestUtils.getUltimateTargetObject(context.getBean(ActivityPlatService.class));
		url = ReflectionTestUtils.getField(service, "URL");
		ReflectionTestUtils.setField(service, "URL", StringUtils.getActicity());
	}

	@After
	public void pointServiceBack() {
		// Restoring the saved address keeps the swap from leaking into later tests that share the
		// same context.
		ReflectionTestUtils.setField(service, "URL", url);
	}

	@SuppressWarnings("unchecked")
	private List<Activity> list() throws Exception {
		// Returns the rows of the "page" model attribute of list.do; the cast of that list to
		// List<Activity> is unchecked, hence the suppression.
		return ((Page) mvc.perform(get("/activityPlat/list.do").session(session)).andReturn().getModelAndView().getModel().get("page")).getList();
	}

	@Test
	public void anActivityIsAddedEditedAndDeleted() throws Exception {
		// Empty code and status ask for a new activity; the assertions below expect it first in
		// the list with status "0".
		mvc.perform(post("/activityPlat/addAct.do").session(session).param("code", "").param("status", "").param("endDate", "2099-01-31")
				.param("partnerJson", "[{\"level\":\"4\",\"regionId\":\"\"}]")
				.param("ruleJson", "[{\"ruleInfo\":{\"droolsRuleCode\":\"RULE002\",\"ruleCondition\":[],\"rulePrivilege\":[]}}]"));
		Activity added = list().get(0);
		assertEquals("0", added.getStatus());
		Activity viewed = (Activity) mvc.perform(get("/activityPlat/editAct.do").session(session).param("code", added.getCode()))
				.andReturn().getModelAndView().getModel().get("act");
		assertEquals("[{\"level\":\"4\",\"regionId\":\"\"}]", viewed.getPartnerJson());
		// The partner and rule JSON just read are sent back unchanged, so the end date is the only
		// change, from 2099-01-31 to 2099-02-28.
		mvc.perform(post("/activityPlat/editAct.do").session(session).param("code", added.getCode()).param("status", "0")
				.param("endDate", "2099-02-28").param("partnerJson", viewed.getPartnerJson()).param("ruleJson", viewed.getRuleJson()));
		// One row still listed shows the edit updated the activity in place rather than adding a
		// second one.
		assertEquals(1, list().size());
		// getEndDate is a date object, so it is formatted as yyyy-MM-dd before it is compared.
		assertEquals("2099-02-28", new java.text.SimpleDateFormat("yyyy-MM-dd").format(list().get(0).getEndDate()));
		mvc.perform(get("/activityPlat/delete.do").session(session).param("code", added.getCode()));
		assertEquals(0, list().size());
	}

	@Test
	public void theDictionaryIsRefreshedFromThePlatform() throws Exception {
		Map<String, Object> unit = new HashMap<String, Object>();
		unit.put("type", "UNIT");
		unit.put("name", "1");
		unit.put("val", "箱");
		unit.put("activeFlg", "Y");
		// The held answer is a list of one map whose type UNIT and name "1" are the lookup key and
		// whose val is the text expected back.
		standIn.hold("/act/ActivityApi/getCache", Collections.singletonList(unit));
		mvc.perform(post("/refreshCache/dicRefresh.do").session(session).accept(MediaType.APPLICATION_JSON))
				.andExpect(content().string(CoreMatchers.containsString("\"status\":\"200\"")));
		// Reading the val by type and name shows the refresh loaded the platform's rows into
		// ActivityCache.
		assertEquals("箱", ActivityCache.getItemName("UNIT", "1"));
	}
}
