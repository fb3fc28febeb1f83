package com.garlalin.crm.orderinout;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.StandInTest;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The organisation's shipped bills, read from EAS, and a shipment's print.
 */
public class OrderInOutControllerTest extends StandInTest {

	@Autowired
	private BaseDao dao;

	@Test
	public void noShippedBillsInEasShowAnEmptyPage() throws Exception {
		Page page = (Page) mvc.perform(get("/orderinout/sends.do").session(session).param("state", "sended")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(0, page.getCount());
		assertEquals(0, page.getList().size());
	}

	@Test
	public void printsAShipmentsLinesWithTheirQuantitiesAndAmounts() throws Exception {
		dao.executeSQL("INSERT INTO ORDER_IN_OUT (ROW_ID, NO, STATE) VALUES ('IO-T1', 'CKD-T1', '1')");
		dao.executeSQL("INSERT INTO ORDER_IN_OUT_ITEM (ROW_ID, ORDER_IN_OUT_ID, PRODUCT_ID, QUANTITY, SALE_PRICE, BATCH_NUM) VALUES ('IOI-T1', 'IO-T1', 'P-1', 3, 12.5, 'B1')");
		assertThat(mvc.perform(get("/orderinout/print.do").session(session).param("id", "IO-T1")).andReturn().getResponse().getContentAsString(),
				containsString("<td>10001</td><td>10001</td><td>Vitamin C Tablets</td><td>B1</td><td>3</td><td>12.5</td><td>37.5</td>"));
	}
}
