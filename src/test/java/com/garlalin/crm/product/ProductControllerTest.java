/*
 * Exercises the partner-product screens. It seeds PRODUCT, CX_DL_DISTRIBU, CX_DISTRIBU_REL and
 * CUSTOMER rows through JdbcTemplate, posts stock limits to Distribusbmit.do, and reads the model
 * entries of the find screens. Seeded rows carry PD-prefixed ids. The ids 1-ORG, 1-DLR and P-1 and
 * the products 10001 and 10002 are used without being inserted here.
 */
package com.garlalin.crm.product;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.PartnerProduct;
import com.garlalin.crm.view.Customer;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.util.Page;

import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The products handed to a partner: listed with their stock limits, which the partner sets.
 */
public class ProductControllerTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	@Test
	public void listsThePartnersProductsAndKeepsTheirStockLimits() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PRODUCT (ROW_ID, NAME, NO, ORG_ID) VALUES ('PD-X1', 'Tablets', 'PD-NO1', '1-ORG')");
		jdbc.update("INSERT INTO CX_DL_DISTRIBU (ROW_ID, DEALER_ID, PRODUCT_CODE_ID) VALUES ('PD-D1', '1-ORG', 'PD-X1')");
		jdbc.update("INSERT INTO CX_DISTRIBU_REL (ROW_ID, SUPPLIER_ID, PARTNER_ID, PRODUCT_ID) VALUES ('PD-R1', '1-ORG', '1-ORG', 'PD-X1')");
		// Limits are sent against the CX_DL_DISTRIBU row id PD-D1, not the product id: min 5, max
		// 50, divide quantity 10.
		mvc.perform(post("/product/Distribusbmit.do").session(session).param("id", "PD-D1").param("min", "5").param("max", "50")
				.param("divideQuantity", "10"));
		Page page = (Page) mvc.perform(get("/product/findMyProduct.do").session(session).param("no", "PD-NO1")).andReturn()
				.getModelAndView().getModel().get("partners");
		assertEquals(1, page.getList().size());
		// Each listed entry is an Object[] whose second element carries the partner's limits; only
		// max and divide quantity are checked back.
		PartnerProduct limits = (PartnerProduct) ((Object[]) page.getList().get(0))[1];
		assertEquals(50, limits.getStockMax(), 0);
		assertEquals(10, limits.getDivideQuantity(), 0);
		// findMyProductR takes the product number under the parameter name 'id', not 'no'.
		List<?> found = (List<?>) mvc.perform(get("/product/findMyProductR.do").session(session)
				.param("id", "PD-NO1")).andReturn().getModelAndView().getModel().get("product");
		assertEquals(1, found.size());
	}

	/**
	 * Joins the numbers of every product on the price list, each followed by a space, so products
	 * 10001 and 10002 give "10001 10002 ".
	 */
	private String prices() throws Exception {
		StringBuilder nos = new StringBuilder();
		for (Object p : ((Page) mvc.perform(get("/product/findMyProductPrice.do").session(session)).andReturn().getModelAndView().getModel()
				.get("partners")).getList()) {
			nos.append(((Product) p).getNo()).append(' ');
		}
		return nos.toString();
	}

	@Test
	public void thePriceListListsTheProductsOfTheOrganisationAndThoseAllottedToTheDealer() throws Exception {
		assertEquals("10001 10002 ", prices());
		// The price list must be the same after the session's current partner is switched to
		// dealer 1-DLR.
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		assertEquals("10001 10002 ", prices());
	}

	@Test
	public void thePartnersOfAProductAreFoundByASingleCustomerCode() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// Two customers of supplier 1-ORG, both related to product P-1 below, so filtering on code
		// PD-C2 must keep exactly one of them.
		jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_CODE, SUPPLIER_ID, STARTDATE, AREA_CODE, BIG_AREA_CODE) VALUES"
				+ " ('CU-PD-2', 'PD-2', 'PD-C2', '1-ORG', DATE '2000-01-01', 'RG-2', 'RG-1'), ('CU-PD-3', 'PD-3', 'PD-C3', '1-ORG', DATE '2000-01-01', 'RG-2', 'RG-1')");
		jdbc.update("INSERT INTO CX_DISTRIBU_REL (ROW_ID, SUPPLIER_ID, PARTNER_ID, PRODUCT_ID) VALUES ('PD-R2', '1-ORG', 'PD-2', 'P-1'), ('PD-R3', '1-ORG', 'PD-3', 'P-1')");
		List<?> rows = ((Page) mvc.perform(get("/product/allotPartners.do").session(session).param("id", "P-1").param("no", "PD-C2"))
				.andReturn().getModelAndView().getModel().get("partners")).getList();
		assertEquals(1, rows.size());
		// Entries here are Object[] too, with the Customer first.
		assertEquals("PD-C2", ((Customer) ((Object[]) rows.get(0))[0]).getApplyerCode());
	}
}
