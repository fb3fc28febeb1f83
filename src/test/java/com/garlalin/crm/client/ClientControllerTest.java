/*
 * Reads partner 1-SHOP through /client/AJAXPartner.do and expects its customer's address text,
 * then makes 1-DLR the current partner through /changePartner.do. After that switch, apply.do must
 * open with no "exception" model attribute, and the view link that the applys.do page gives for
 * CU-SHOP must show the same address.
 */
package com.garlalin.crm.client;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;

import org.junit.Test;

/**
 * A partner's customers through ClientController: the dealer's shop S001, its customer, read with
 * the customer's address.
 */
public class ClientControllerTest extends SignedInTest {

	@Test
	public void theDealersShopIsReadWithItsCustomersAddress() throws Exception {
		assertThat(mvc.perform(get("/client/AJAXPartner.do").session(session).param("id", "1-SHOP")).andReturn().getResponse()
				.getContentAsString(), containsString("2 East Road"));
		// The partner switch is stored in the session, so the requests below run as dealer 1-DLR.
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		assertNull(mvc.perform(get("/client/apply.do").session(session)).andReturn().getModelAndView().getModel().get("exception"));
	}

	@Test
	public void theShopsCustomerOpensWithItsAddress() throws Exception {
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		// The view URL is taken through link from the applys.do page rather than written by hand,
		// so the page must offer the view.do?id=CU-SHOP link.
		assertThat(mvc.perform(get(link("/client/applys.do", "view.do?id=CU-SHOP")).session(session)).andReturn().getResponse()
				.getContentAsString(), containsString("2 East Road"));
	}
}
