package com.garlalin.crm.order;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.SFAOrderApply;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The orders that the sales force app sends, listed by state and passed or refused through
 * SFAOrderApplyController.
 */
public class SFAOrderApplyControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	private SFAOrderApply order(String num) {
		SFAOrderApply o = new SFAOrderApply();
		o.setSfaOrderNum(num);
		o.setOrderStatus("0");
		dao.save(o);
		return o;
	}

	private int listed(String num, String state) throws Exception {
		return ((Page) mvc.perform(get("/sfaOrder/sfaOrderList.do").session(session).param("no", num).param("state", state))
				.andReturn().getModelAndView().getModel().get("page")).getList().size();
	}

	@Test
	public void passesAWaitingOrder() throws Exception {
		SFAOrderApply o = order("SFA-T1");
		assertEquals(1, listed("SFA-T1", "0"));
		mvc.perform(post("/sfaOrder/approve.do").session(session).param("id", o.getId()).param("type", "pass"));
		SFAOrderApply passed = (SFAOrderApply) dao.get(SFAOrderApply.class, o.getId());
		assertEquals("9", passed.getOrderStatus());
		assertEquals("1", passed.getOrderIfaceStatus());
		assertEquals(0, listed("SFA-T1", "0"));
		assertEquals(1, listed("SFA-T1", "9"));
	}
}
