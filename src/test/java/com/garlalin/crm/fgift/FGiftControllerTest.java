/*
 * Opens free gift balances through /fgift/remainderadd.do for customers seeded by SQL: one whose
 * contract is in force and counted in money, one counted in quantity, and one without a contract.
 * A manual entry through serialAdd.do then moves the money balance, its pages are opened, and the
 * Excel export is read back to find that entry's order number. The quantity case checks how the
 * balance is valued, the "repeat" answer to a second opening and the "false" answer when there is
 * no contract.
 */
package com.garlalin.crm.fgift;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.FreeBalance;
import com.garlalin.framework.dao.BaseDao;

import java.io.ByteArrayInputStream;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Free gift balances: opened from the customer's contract in force, in quantity or in money, and
 * moved by manual entries.
 */
public class FGiftControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private DataSource dataSource;

	/**
	 * Seeds a PARTNER row and a CUSTOMER row of supplier 1-ORG. Given a scale type, it also adds a
	 * contract with 1-ORG in state '1' running from 2000 to 2099, so the contract is in force on
	 * any test date.
	 */
	private void customer(String id, String scaleType) {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PARTNER (ROW_ID, NO, NAME) VALUES (?, ?, ?)", id, id, "Customer " + id);
		jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, SUPPLIER_ID, AREA_CODE, BIG_AREA_CODE)"
				+ " VALUES (?, ?, ?, '1-ORG', 'RG-2', 'RG-1')", "CU-" + id, id, "Customer " + id);
		if (scaleType != null) {
			jdbc.update("INSERT INTO CX_PACT_MAIN (ROW_ID, FIRST__PARTY, SECOND_PARTY, PACT_STATE, FREE_SCALE_TYPE, START_DATE, END_DATE)"
					+ " VALUES (?, '1-ORG', ?, '1', ?, DATE '2000-01-01', DATE '2099-12-31')", "PM-" + id, id, scaleType);
		}
	}

	private FreeBalance balance(String applyerId) {
		return (FreeBalance) dao.findFirstEntity("from FreeBalance where applyerId = ?", new Object[] { applyerId }, FreeBalance.class);
	}

	@Test
	public void aBalanceInMoneyOpensFromTheContractAndTakesEntries() throws Exception {
		customer("FG-1", "AMOUNT");
		mvc.perform(post("/fgift/remainderadd.do").session(session).param("applyerId", "FG-1").param("init", "100"))
				.andExpect(content().string("true"));
		FreeBalance balance = balance("FG-1");
		assertEquals("AMOUNT", balance.getGiftType());
		assertEquals(Double.valueOf(100), balance.getInitAmount());
		mvc.perform(post("/fgift/serialAdd.do").session(session).param("giftBalanceId", balance.getId()).param("orderNo", "FO-1")
				.param("orderGetAmount", "20").param("useAmount", "5").param("useDate", "2020-01-02"));
		balance = (FreeBalance) dao.get(FreeBalance.class, balance.getId());
		// The entry's orderGetAmount of 20 lands in extendAmount and its useAmount of 5 in
		// useAmount.
		assertEquals(Double.valueOf(20), balance.getExtendAmount());
		assertEquals(Double.valueOf(5), balance.getUseAmount());
		for (String url : new String[] { "/fgift/remainderview.do?id=", "/fgift/remainderedit.do?id=", "/fgift/seriallist.do?id=" }) {
			mvc.perform(get(url + balance.getId()).session(session)).andExpect(status().isOk());
		}

		byte[] xls = mvc.perform(get("/fgift/remainderListExcel.do").session(session)).andReturn().getResponse().getContentAsByteArray();
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		boolean found = false;
		// Row 0 is skipped as the header, and cell 14 of each later row is compared with the order
		// number.
		for (int i = 1; i <= sheet.getLastRowNum(); i++) {
			found |= "FO-1".equals(sheet.getRow(i).getCell(14).getStringCellValue());
		}
		assertEquals(true, found);
	}

	@Test
	public void aBalanceInQuantityIsValuedAtTheFreeRateAndNeedsAContract() throws Exception {
		customer("FG-2", "QUANTITY");
		mvc.perform(post("/fgift/remainderadd.do").session(session).param("applyerId", "FG-2").param("init", "10"));
		// Ten units opened in quantity are kept as 40, so each unit is valued at 4 here.
		assertEquals(Double.valueOf(40), balance("FG-2").getInitAmount());
		mvc.perform(post("/fgift/remainderadd.do").session(session).param("applyerId", "FG-2").param("init", "10"))
				.andExpect(content().string("repeat"));
		customer("FG-3", null);
		mvc.perform(post("/fgift/remainderadd.do").session(session).param("applyerId", "FG-3").param("init", "10"))
				.andExpect(content().string("false"));
	}
}
