package com.garlalin.crm.account;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.view.EasCustAmountV;
import com.garlalin.crm.view.EasCustDocSummaryV;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.time.Year;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Customers' receivables as EAS keeps them: the monthly balances, a month's statement and a
 * document's product lines, read by the SQL that the screens send.
 */
public class AccountControllerTest extends StandInTest {

	@Autowired
	private DataSource dataSource;

	private JdbcTemplate jdbc;

	@Before
	public void customer() throws Exception {
		jdbc = new JdbcTemplate(dataSource);
		// NO and CLIENT_APP_NO both hold C001, the client number that the EAS rows below carry as
		// CUSNUM.
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, CLIENT_APP_NO) VALUES ('AC-P1', 'C001', 'C001')");
		// EXT_CODE C001 ties the customer to the balances, and BIG_AREA_CODE puts it in region
		// RG-1.
		jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, SUPPLIER_ID, EXT_CODE, BIG_AREA_CODE) VALUES ('AC-C1', 'AC-P1', '1-ORG', 'C001', 'RG-1')");
		// This reload runs after the insert, and the one in removeCustomer runs after the delete,
		// so the cache agrees with the table during the test and after it.
		context.getBean(Cache.class).initCustomers();
		// There are three balance rows: one in a fixed month with an opening amount of 100, one in
		// January of the current year with an end amount of 80, and one under another organisation
		// and client number.
		standIn.hold("/eas/TEMPLATE_CUSTBILLAMOUNT", Arrays.asList(
				row("ORGID", "1-ORG", "CUSNUM", "C001", "PD", "2025-03", "STARTDATE", "2025-03-01", "ENDDATE", "2025-03-31", "STARTAMT", 100),
				row("ORGID", "1-ORG", "CUSNUM", "C001", "PD", Year.now() + "-01", "STARTDATE", Year.now() + "-01-01", "ENDDATE", Year.now() + "-01-31", "ENDAMT", 80),
				row("ORGID", "EAS-2", "CUSNUM", "C002", "PD", Year.now() + "-01", "STARTDATE", Year.now() + "-01-01", "ENDDATE", Year.now() + "-01-31")));
	}

	@After
	public void removeCustomer() {
		jdbc.update("DELETE FROM CUSTOMER WHERE ROW_ID = 'AC-C1'");
		jdbc.update("DELETE FROM PARTNER WHERE ROW_ID = 'AC-P1'");
		context.getBean(Cache.class).initCustomers();
	}

	@Test
	public void theCustomersBalancesOfThisYearAreListed() throws Exception {
		// Only the current-year row for C001 is expected, so the count is one and the left amount
		// is its ENDAMT of 80.
		Page page = (Page) mvc.perform(get("/account/list.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		assertEquals(1, page.getCount());
		EasCustAmountV balance = (EasCustAmountV) page.getList().get(0);
		assertEquals("C001", balance.getCustomerNo());
		assertEquals(0, new BigDecimal(80).compareTo(balance.getLeftAmt()));
	}

	@Test
	public void theMonthsStatementIsShownAndExported() throws Exception {
		// Two documents fall in the requested month, an issue of 30 and a receipt of 50; the third
		// is dated in an earlier year and is expected to be left out.
		standIn.hold("/eas/TC_RPT_CRD_ISSREC2", Arrays.asList(
				row("ORGID", "O1", "CUSID", "K1", "BIZDATE", "2025-03-05", "FTYPE", "销售发票", "BILLID", "B1", "BILLNUM", "D1", "ISSAMT", 30, "RECAMT", 0),
				row("ORGID", "O1", "CUSID", "K1", "BIZDATE", "2025-03-09", "FTYPE", "收款单", "BILLID", "B2", "BILLNUM", "D2", "ISSAMT", 0, "RECAMT", 50),
				row("ORGID", "O1", "CUSID", "K1", "BIZDATE", "2024-12-09", "FTYPE", "收款单", "BILLID", "B3", "BILLNUM", "D3", "ISSAMT", 0, "RECAMT", 9)));
		// These rows map the EAS ids K1 and O1 back to client number C001 and organisation 1-ORG.
		standIn.hold("/eas/T_BD_CUSTOMER", Arrays.asList(row("FID", "K1", "FNUMBER", "C001", "FNAME_L2", "Dealer")));
		standIn.hold("/eas/T_ORG_BASEUNIT", Arrays.asList(row("FID", "O1", "FNUMBER", "1-ORG")));
		MockHttpServletRequestBuilder month = get("/account/viewItme.do").session(session).param("applyerId", "AC-P1").param("yearMounth", "2025-03");
		EasCustDocSummaryDto dto = (EasCustDocSummaryDto) mvc.perform(month).andReturn().getModelAndView().getModel().get("dto");
		List<EasCustDocSummaryV> docs = dto.getSummaryList();
		assertEquals(2, docs.size());
		// The second document ends at 80, which is the month's opening 100 plus the 30 issued,
		// less the 50 received.
		assertEquals(0, new BigDecimal(80).compareTo(docs.get(1).getEndAmount()));
		// Only the receipt counts toward the month's received amount of 50.
		assertEquals(0, new BigDecimal(50).compareTo(dto.getMonthReceivedAmt()));
		byte[] sheet = mvc.perform(get("/account/exportExcel.do").session(session).param("applyerId", "AC-P1").param("yearMounth", "2025-03"))
				.andReturn().getResponse().getContentAsByteArray();
		// The export is read with jxl, and column 2, row 3 of its first sheet must hold D2, the
		// second document's number.
		assertEquals("D2", Workbook.getWorkbook(new ByteArrayInputStream(sheet)).getSheet(0).getCell(2, 3).getContents());
	}

	@Test
	public void aDocumentsProductLinesAreShown() throws Exception {
		// Document D1 has two lines, given out of FSEQ order, and D9, which the request does not
		// ask for, has one.
		standIn.hold("/eas/V_CUSTPRODUCTBILL", Arrays.asList(
				row("ORGID", "1-ORG", "BILLNUM", "D1", "FSEQ", 2, "FHELPCODE", "P2", "QTY", 1),
				row("ORGID", "1-ORG", "BILLNUM", "D1", "FSEQ", 1, "FHELPCODE", "P1", "QTY", 4),
				row("ORGID", "1-ORG", "BILLNUM", "D9", "FSEQ", 1, "FHELPCODE", "P9", "QTY", 7)));
		EasCustProductDto dto = (EasCustProductDto) mvc.perform(get("/account/viewProductItem.do").session(session)
				.param("applyerId", "AC-P1").param("yearMounth", "2025-03").param("docNum", "D1")).andReturn().getModelAndView().getModel().get("dto");
		// Only D1's two lines are expected.
		assertEquals(2, dto.getProductList().size());
	}

	/**
	 * The arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException at
	 * the last key, a key that is not a String throws ClassCastException, and a repeated key keeps
	 * its last value.
	 */
	private static Map<String, Object> row(Object... pairs) {
		Map<String, Object> row = new HashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put((String) pairs[i], pairs[i + 1]);
		}
		return row;
	}
}
