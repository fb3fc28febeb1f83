package com.garlalin.crm.stock;

import static org.junit.Assert.assertEquals;

import com.garlalin.crm.SignedInTest;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The stock that an order form counts its products against is keyed by product number, for a
 * dealer supplier (its stock held) as for the organisation (EAS).
 */
public class StockServiceTest extends SignedInTest {

	@Autowired
	private StockService stockService;

	@Autowired
	private DataSource dataSource;

	@Test
	public void aDealersStockHeldIsReadByProductNumber() {
		// The expected amount is summed straight from the tables over all of 1-DLR's storages for
		// product P-1.
		Double held = new JdbcTemplate(dataSource).queryForObject("SELECT SUM(S.QUANTITY) FROM CX_INT_STANDING S, STORAGE T "
				+ "WHERE S.STORAGE_ID = T.ROW_ID AND S.ORG_ID = '1-DLR' AND S.PRODUCT_ID = 'P-1'", Double.class);
		// The result is keyed by product number, so this holds only while P-1's number is 10001.
		assertEquals(held, stockService.getNewQuantityByOrg("1-DLR", null).get("10001"));
	}
}
