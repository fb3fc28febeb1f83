/*
 * Lists, shows, passes and prints the seeded SFA order SFA-1, numbered SFA0001, through the
 * /sfaOrder endpoints and reads the stored SFAOrderApply back through BaseDao. The listed helper
 * counts the rows sfaOrderList.do shows for one number in one state. Passing the order therefore
 * shows up as a move from the state 0 list to the state 9 list.
 */
package com.garlalin.crm.order;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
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
 * SFAOrderApplyController: the seeded order SFA0001 waits to be passed.
 */
public class SFAOrderApplyControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Counts the rows in the returned page's list, filtered by order number and state.
	 */
	private int listed(String num, String state) throws Exception {
		return ((Page) mvc.perform(get("/sfaOrder/sfaOrderList.do").session(session).param("no", num).param("state", state))
				.andReturn().getModelAndView().getModel().get("page")).getList().size();
	}

	@Test
	public void passesTheSeededWaitingOrder() throws Exception {
		assertEquals(1, listed("SFA0001", "0"));
		// The detail view puts its item lines in the model as one string, which must name the
		// seeded product.
		assertThat((String) mvc.perform(get("/sfaOrder/viewDetail.do").session(session).param("id", "SFA-1")).andReturn().getModelAndView()
				.getModel().get("sfaOrderItem"), containsString("Vitamin C Tablets"));
		// Passing sets the order status to 9 and the interface status to 1, after which the order
		// is listed only under state 9.
		mvc.perform(post("/sfaOrder/approve.do").session(session).param("id", "SFA-1").param("type", "pass"));
		SFAOrderApply passed = (SFAOrderApply) dao.get(SFAOrderApply.class, "SFA-1");
		assertEquals("9", passed.getOrderStatus());
		assertEquals("1", passed.getOrderIfaceStatus());
		assertEquals(0, listed("SFA0001", "0"));
		assertEquals(1, listed("SFA0001", "9"));
	}

	@Test
	public void thePrintShowsTheOrdersLines() throws Exception {
		// The print renders each line's product name and product type in adjacent table cells.
		assertThat(mvc.perform(get("/sfaOrder/print.do").session(session).param("id", "SFA-1")).andReturn().getResponse().getContentAsString(),
				containsString("<td>Vitamin C Tablets</td><td>PRODUCT</td>"));
	}
}
