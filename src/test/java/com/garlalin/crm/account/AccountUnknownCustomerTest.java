package com.garlalin.crm.account;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.view.EasCustAmountV;
import com.garlalin.framework.util.Page;

import java.time.Year;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * An EAS balance of a customer number that no customer of the program has is listed without one.
 */
public class AccountUnknownCustomerTest extends StandInTest {

	@Test
	public void aBalanceOfAnUnknownCustomerIsListed() throws Exception {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("ORGID", "1-ORG");
		row.put("CUSNUM", "AU-404");
		row.put("PD", Year.now() + "-01");
		row.put("STARTDATE", Year.now() + "-01-01");
		row.put("ENDDATE", Year.now() + "-01-31");
		standIn.hold("/eas/TEMPLATE_CUSTBILLAMOUNT", Collections.singletonList(row));
		Page page = (Page) mvc.perform(get("/account/list.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		EasCustAmountV balance = (EasCustAmountV) page.getList().get(0);
		assertEquals("AU-404", balance.getCustomerNo());
		assertEquals("", balance.getApplyerId());
	}
}
