/*
 * Inserts a partner numbered AU-404 and a customer in region RG-1 that has no EXT_CODE. It then
 * serves one EAS balance row for client number AU-404 and checks that the list still shows that
 * row, with an empty applyer id.
 */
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

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * An EAS balance of a client number in the reader's regions that no customer of the program has as
 * its number is listed without one.
 */
public class AccountUnknownCustomerTest extends StandInTest {

	@Autowired
	private DataSource dataSource;

	/**
	 * Runs even when an assertion fails, so the inserted rows never reach other tests in the
	 * shared database.
	 */
	@After
	public void removePartner() {
		new JdbcTemplate(dataSource).update("DELETE FROM CUSTOMER WHERE ROW_ID = 'AU-C1'");
		new JdbcTemplate(dataSource).update("DELETE FROM PARTNER WHERE ROW_ID = 'AU-P1'");
	}

	@Test
	public void aBalanceOfAnUnknownCustomerIsListed() throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO PARTNER (ROW_ID, NO, CLIENT_APP_NO) VALUES ('AU-P1', 'AU-404', 'AU-404')");
		// No EXT_CODE is set, so no customer carries AU-404 as its number.
		new JdbcTemplate(dataSource).update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, SUPPLIER_ID, BIG_AREA_CODE) VALUES ('AU-C1', 'AU-P1', '1-ORG', 'RG-1')");
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("ORGID", "1-ORG");
		row.put("CUSNUM", "AU-404");
		row.put("PD", Year.now() + "-01");
		row.put("STARTDATE", Year.now() + "-01-01");
		row.put("ENDDATE", Year.now() + "-01-31");
		// The row has no amount columns; only its organisation, client number and current-year
		// January period matter here.
		standIn.hold("/eas/TEMPLATE_CUSTBILLAMOUNT", Collections.singletonList(row));
		Page page = (Page) mvc.perform(get("/account/list.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		EasCustAmountV balance = (EasCustAmountV) page.getList().get(0);
		assertEquals("AU-404", balance.getCustomerNo());
		// An unmatched balance gets an empty string, not null, as its applyer id.
		assertEquals("", balance.getApplyerId());
	}
}
