package com.garlalin.crm.org;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The organisation tree's lists of customers and the customer page: the seeded dealer D001 reaches
 * its own customers (the sub-dealer D002 and the shop S001), not the organisation's.
 */
public class OrgControllerTest extends SignedInTest {

	@Test
	public void aDealerReachesItsOwnCustomersOnly() throws Exception {
		MockHttpSession dealer = signIn("D001");
		assertNull(failure(get("/org/list.do").session(dealer).param("orgId", "1-SHOP").param("level", "0")));
		assertNull(failure(get("/org/view.do").session(dealer).param("id", "1-SUB")));
		assertTrue(failure(get("/org/list.do").session(dealer).param("orgId", "1-ORG").param("level", "0")) instanceof SecurityException);
		assertTrue(failure(get("/org/view.do").session(dealer).param("id", "1-DLR")) instanceof SecurityException);
	}
}
