package com.garlalin.crm.orderinout;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.StandInTest;
import com.garlalin.framework.util.Page;

import org.junit.Test;

/**
 * The organisation's shipped bills, read from EAS.
 */
public class OrderInOutControllerTest extends StandInTest {

	@Test
	public void noShippedBillsInEasShowAnEmptyPage() throws Exception {
		Page page = (Page) mvc.perform(get("/orderinout/sends.do").session(session).param("state", "sended")).andReturn()
				.getModelAndView().getModel().get("page");
		assertEquals(0, page.getCount());
		assertEquals(0, page.getList().size());
	}
}
