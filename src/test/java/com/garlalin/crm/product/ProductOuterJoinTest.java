/*
 * Calls ProductService directly, without any HTTP request, after seeding rows with JdbcTemplate.
 * It checks dealer-product queries that must keep products lacking a stock or relation row.
 * getStatProduct counts the dealer's products below their minimum stock and gives a total beside
 * the count. getMyProducts answers each dealer product paired with its relation to the customer.
 */
package com.garlalin.crm.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.PartnerProductREL;
import com.garlalin.crm.view.Product;

import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The dealer's products as the Oracle outer joins (+) of ProductService give them, on H2 through
 * the Oracle stand-in's data source.
 */
public class ProductOuterJoinTest extends SignedInTest {

	@Autowired
	private ProductService service;

	@Autowired
	private DataSource dataSource;

	@Test
	public void theDesktopCountsTheProductsBelowTheirMinimumStock() {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NO, NAME) VALUES ('P-OJ1', 'OJ1', 'Held'), ('P-OJ2', 'OJ2', 'Unheld'),"
				+ " ('P-OJ3', 'OJ3', 'Plenty')");
		jdbc.update("INSERT INTO CX_DL_DISTRIBU (ROW_ID, DEALER_ID, PRODUCT_CODE_ID, STOCK_MIN) VALUES ('DL-OJ1', 'D-OJ', 'P-OJ1', 10),"
				+ " ('DL-OJ2', 'D-OJ', 'P-OJ2', 5), ('DL-OJ3', 'D-OJ', 'P-OJ3', 5)");
		// ST-OJ4 holds P-OJ2 but under org D-OJ2, so it must not count toward dealer D-OJ.
		jdbc.update("INSERT INTO CX_INT_STANDING (ROW_ID, ORG_ID, PRODUCT_ID, QUANTITY) VALUES ('ST-OJ1', 'D-OJ', 'P-OJ1', 3),"
				+ " ('ST-OJ3', 'D-OJ', 'P-OJ3', 8), ('ST-OJ4', 'D-OJ2', 'P-OJ2', 9)");
		HintNumber hint = service.getStatProduct("D-OJ");
		// 'Unheld' has no stock of the dealer's and counts with 0 (the other dealer's stock is not its)
		assertEquals(2, hint.getSize());
		// Worked: OJ1 is short by 10 - 3 = 7 and OJ2 by 5 - 0 = 5, while OJ3 holds 8 against its 5
		// and drops out; that gives 2 products and 7 + 5 = 12.
		assertEquals(12d, hint.getCountmin(), 0);
	}

	@Test
	public void aDealersProductsKeepThoseThatTheCustomerHasNoRelationWith() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NO, NAME) VALUES ('P-OJ5', 'OJ5', 'Shown'), ('P-OJ6', 'OJ6', 'Other')");
		jdbc.update("INSERT INTO CX_DL_DISTRIBU (ROW_ID, DEALER_ID, PRODUCT_CODE_ID) VALUES ('DL-OJ5', 'D-OJ5', 'P-OJ5'),"
				+ " ('DL-OJ6', 'D-OJ5', 'P-OJ6')");
		// REL-OJ6 relates OJ6 to another customer, so for customer C-OJ5 that product has no
		// relation of its own.
		jdbc.update("INSERT INTO CX_DISTRIBU_REL (ROW_ID, SUPPLIER_ID, PARTNER_ID, PRODUCT_ID, IS_DISAPLY) VALUES"
				+ " ('REL-OJ5', 'D-OJ5', 'C-OJ5', 'P-OJ5', 'Y'), ('REL-OJ6', 'D-OJ5', 'C-OTHER', 'P-OJ6', 'Y')");
		// all of the dealer's products, not only those related to the customer
		ProductCondition all = new ProductCondition();
		all.setTrueorflase("");
		List<Object[]> products = service.getMyProducts("D-OJ5", "C-OJ5", all);
		assertEquals(2, products.size());
		// OJ5 is asserted first and OJ6 second, so the order the query returns matters.
		assertEquals("OJ5", ((Product) products.get(0)[0]).getNo());
		assertEquals("Y", ((PartnerProductREL) products.get(0)[1]).getIsDisplay());
		assertEquals("OJ6", ((Product) products.get(1)[0]).getNo());
		// OJ6 still comes with a PartnerProductREL object rather than a null element, but its
		// display flag is null.
		assertNull(((PartnerProductREL) products.get(1)[1]).getIsDisplay());
	}
}
