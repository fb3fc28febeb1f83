package com.garlalin.crm.shop;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Shop;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A shop's detail shows the chain of partners above it, which ShopService reads with Oracle's
 * START WITH / CONNECT BY on H2 through the Oracle stand-in's data source.
 */
public class ShopPartnerChainTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	@Test
	public void aShopsDetailShowsItsPartnerChain() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// Middle hangs under 1-ORG and Dealer under Middle, so the chain walked up from the shop's
		// dealer has three levels.
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, NAME, PARENT_PARTNER_ID) VALUES ('PC-MID', 'PCM', 'Middle', '1-ORG'),"
				+ " ('PC-DLR', 'PCD', 'Dealer', 'PC-MID')");
		jdbc.update("INSERT INTO SHOP (ROW_ID, SHOP_NAME, PARENT_DEALER_ID) VALUES ('PC-SHOP', 'Corner', 'PC-DLR')");
		Shop shop = (Shop) mvc.perform(get("/shop/view.do").session(session).param("id", "PC-SHOP")).andReturn().getModelAndView()
				.getModel().get("shop");
		// Names run from the top of the chain down to the shop's own dealer, joined by --->; the
		// first is the name of 1-ORG.
		assertEquals("Garlalin--->Middle--->Dealer", shop.getParStrAssign());
	}
}
