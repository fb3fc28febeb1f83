/*
 * Seeds gift and free balance rows for applyer 1-ORG and reads the 'con' model entry of the
 * discount report. Its gift and free lists hold one entry per gift type. Each test filters its
 * list to its own gift type, since the applyer may hold other types, then checks the summed
 * figures.
 */
package com.garlalin.crm.report;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.FreeBalance;
import com.garlalin.crm.entity.GiftBalance;

import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The balances of gifts that the current partner holds, summed per gift type.
 */
public class DiscountControllerTest extends SignedInTest {

	/**
	 * Built in the autowired setter, so every test method can use it.
	 */
	private JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		jdbc = new JdbcTemplate(dataSource);
	}

	@Test
	public void giftBalancesAreSummedPerType() throws Exception {
		jdbc.update("INSERT INTO CX_GIFTBALANCE (ROW_ID, APPLYER_ID, GIFT_TYPE, ALL_COUNT, USE_COUNT) VALUES ('DC-1', '1-ORG', 'DC-T', 10, 2)");
		jdbc.update("INSERT INTO CX_GIFTBALANCE (ROW_ID, APPLYER_ID, GIFT_TYPE, ALL_COUNT, USE_COUNT) VALUES ('DC-2', '1-ORG', 'DC-T', 5, 1)");
		DiscountCondition con = (DiscountCondition) mvc.perform(get("/report/discount.do").session(session)).andReturn().getModelAndView()
				.getModel().get("con");
		List<GiftBalance> gifts = con.getGift();
		// removeIf changes the list taken from the model in place, so that list must be mutable.
		gifts.removeIf(g -> !"DC-T".equals(g.getGiftType()));
		// 10 + 5 = 15 allotted and 2 + 1 = 3 used across the two DC-T rows.
		assertEquals(15, gifts.get(0).getAllCount(), 0);
		assertEquals(3, gifts.get(0).getUseCount(), 0);
	}

	@Test
	public void freeBalancesAreSummedPerType() throws Exception {
		jdbc.update("INSERT INTO CX_FREE_BALANCE (ROW_ID, APPLYER_ID, GIFT_TYPE, INIT_COUNT, EXTEND_COUNT, USE_COUNT, INIT_AMOUNT, EXTEND_AMOUNT, USE_AMOUNT) "
				+ "VALUES ('DC-3', '1-ORG', 'DC-F', 10, 0, 2, 100, 0, 20)");
		jdbc.update("INSERT INTO CX_FREE_BALANCE (ROW_ID, APPLYER_ID, GIFT_TYPE, INIT_COUNT, EXTEND_COUNT, USE_COUNT, INIT_AMOUNT, EXTEND_AMOUNT, USE_AMOUNT) "
				+ "VALUES ('DC-4', '1-ORG', 'DC-F', 5, 0, 1, 50, 0, 10)");
		DiscountCondition con = (DiscountCondition) mvc.perform(get("/report/discount.do").session(session)).andReturn().getModelAndView()
				.getModel().get("con");
		List<FreeBalance> frees = con.getFree();
		frees.removeIf(f -> !"DC-F".equals(f.getGiftType()));
		// The two DC-F rows must make a single entry.
		assertEquals(1, frees.size());
		// 100 + 50 = 150; the counts and extension amounts are not checked.
		assertEquals(150, frees.get(0).getInitAmount(), 0);
	}
}
