/*
 * Posts an OA discount callback whose fields name the applicant by number, once for ADMIN and once
 * for NOBODY. It expects status 200 for the known applicant and -1 for the unknown one.
 */
package com.garlalin.crm.iface;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;

import org.junit.Test;

/**
 * The OA workflow's answer on a discount application, kept through OaIfaceController as a rebate
 * of the applicant that OA names by his number.
 */
public class OaIfaceControllerTest extends SignedInTest {

	private void callBack(String applicant, String expected) throws Exception {
		// Each field is an item, type and val triple. Only applyerNameOa changes between calls;
		// the product type, the money of 100, the money type and the start date stay fixed.
		String fields = "[{\"item\":\"applyerNameOa\",\"type\":\"Text\",\"val\":\"" + applicant + "\"},{\"item\":\"producttype\",\"type\":\"Text\",\"val\":\"PRODUCT\"},"
				+ "{\"item\":\"rebateMoney\",\"type\":\"Text\",\"val\":\"100\"},{\"item\":\"moneyType\",\"type\":\"Text\",\"val\":\"CASH\"},"
				+ "{\"item\":\"startDate\",\"type\":\"Text\",\"val\":\"2026-01-01\"}]";
		mvc.perform(post("/oaiface/discountCallBack.do").session(session)
				.param("jsonStr", "{\"formId\":\"OA-F1\",\"baseInfo\":{\"fdNo\":\"ADMIN\"},\"fields\":" + fields + "}"))
				.andExpect(content().string(containsString(expected)));
	}

	@Test
	public void keepsTheDiscountOfAKnownApplicant() throws Exception {
		callBack("ADMIN", "\"status\":\"200\"");
		callBack("NOBODY", "\"status\":\"-1\"");
	}
}
