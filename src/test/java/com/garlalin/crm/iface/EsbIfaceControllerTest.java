/*
 * Saves an order numbered ESB-T1 in state "3", then reports state "5" and state "9" for it through
 * updateOrderApplyState.do. It checks each answer and the state finally stored.
 */
package com.garlalin.crm.iface;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.framework.dao.BaseDao;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The state of an order that the calling platform reports through EsbIfaceController.
 */
public class EsbIfaceControllerTest extends SignedInTest {

	@Autowired
	private BaseDao baseDao;

	private void report(String state, String expected) throws Exception {
		mvc.perform(post("/esbIface/updateOrderApplyState.do").session(session)
				.param("jsonStr", "{\"orderApplyNo\":\"ESB-T1\",\"state\":\"" + state + "\"}"))
				.andExpect(content().string(containsString(expected)));
	}

	@Test
	public void takesTheReportedStateOfAnOrder() throws Exception {
		OrderApply order = new OrderApply();
		order.setNo("ESB-T1");
		order.setState("3");
		baseDao.save(order);
		report("5", "\"status\":\"200\"");
		// State "9" is answered with status -1, and the reload below shows that the order keeps
		// "5".
		report("9", "\"status\":\"-1\"");
		// The DAO is cleared before get so that the check reads the stored state, not the saved
		// instance.
		baseDao.clear();
		assertEquals("5", baseDao.get(OrderApply.class, order.getId()).getState());
	}
}
