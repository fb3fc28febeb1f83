/*
 * Exercises the personnel endpoints and PersonnelService against the database. It seeds rows with
 * JdbcTemplate where a test needs its own contact or customer. Password changes are posted as JSON
 * and are refused with 0010 unless the old password and the repeated new one match. The partner
 * picker is reached by following links from the edit page and searched both before and after the
 * customer is saved to the person. Other tests open a person's history from the list, read a view
 * page, and call the service's sheet imports directly with the employee held in the session.
 */
package com.garlalin.crm.employee;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.SignedInTest;
import com.garlalin.framework.util.Page;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * A person's password changed through PersonnelController (the old password and the repeated new
 * one must match), the partners he may be given, and his history after an edit, each change
 * opening from it.
 */
public class PersonnelControllerTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	/**
	 * contactId carries the old password and repeatPwd the repeated new one; the id is fixed, so
	 * every call targets the same person.
	 */
	private MockHttpServletRequestBuilder change(String old, String password, String repeat) {
		return post("/employee/upPassword.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"id\":\"1-ADMIN\",\"contactId\":\"" + old + "\",\"password\":\""
						+ password + "\",\"repeatPwd\":\"" + repeat + "\"}");
	}

	@Test
	public void changesThePasswordWhenTheOldOneAndTheRepeatMatch() throws Exception {
		// The first call has a wrong old password and the second a mismatched repeat; the third
		// keeps the password as it was, so later tests can still use it.
		assertEquals("0010", refusal(change("wrong", "admin", "admin")));
		assertEquals("0010", refusal(change("admin", "admin", "other")));
		mvc.perform(change("admin", "admin", "admin")).andExpect(content().string(containsString("\"status\":\"200\"")));
	}

	@Test
	public void thePartnerPickerOfAPersonOffersTheCustomersThatHeIsNotYetGiven() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO CX_AWK_PRTNR_CONTACTLIST_VIEW (ROW_ID, EMPNO, FULLNAME, ORG_ID, PARTNER_ORG_ID) VALUES ('PC-P1', 'PC1', 'PC Person', '1-ORG', '1-ORG')");
		jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, APPLYER_CODE, SUPPLIER_ID, STARTDATE) "
				+ "VALUES ('PC-C1', 'PC-D1', 'PC Dealer', 'PCD1', '1-ORG', DATE '2000-01-01')");
		// Each link call starts from the page at its first argument and yields a URL ending in a
		// query, so name=PCD is appended directly; PCD matches the seeded customer code PCD1.
		String search = link(link("/employee/update.do?orgId=1-ORG&partnerId=1-ORG&id=PC-P1", "getPartners.do?"), "selectPartner.do?") + "name=PCD";
		assertThat(mvc.perform(get(search).session(session).accept(MediaType.APPLICATION_JSON)).andReturn().getResponse().getContentAsString(),
				containsString("\"applyerId\":\"PC-D1\""));
		// Saving the person with the customer in partner gives it to him, so the same search must
		// stop offering PC-D1 afterwards.
		mvc.perform(post("/employee/update.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"PC-P1\",\"empno\":\"PC1\",\"fullname\":\"PC Person\",\"region\":[],\"position\":[],\"personOrgs\":[],"
						+ "\"partner\":[{\"applyerId\":\"PC-D1\"}],\"shop\":[],\"orgId\":\"1-ORG\",\"partnerId\":\"1-ORG\"}"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		assertThat(mvc.perform(get(search).session(session).accept(MediaType.APPLICATION_JSON)).andReturn().getResponse().getContentAsString(),
				not(containsString("PC-D1")));
	}

	@Test
	public void aPersonsHistoryOpensFromTheListAfterAnEdit() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO CX_AWK_PRTNR_CONTACTLIST_VIEW (ROW_ID, EMPNO, FULLNAME, ORG_ID, PARTNER_ORG_ID) VALUES ('PC-P2', 'PC2', 'PC Two', '1-ORG', '1-ORG')");
		jdbc.update("INSERT INTO PARTNER_CONTACT (ROW_ID, PARTNER_ID, CONTACT_NAME, NO, ORG_ID, CREATE_DT) VALUES ('PC-P2', '1-ORG', 'PC Two', 'PC2', '1-ORG', CURRENT_TIMESTAMP)");
		// BrowserForm loads the edit page and submits its own fields with only the phone changed,
		// and that edit is what the history must show.
		mvc.perform(new BrowserForm(mvc, session, "/employee/update.do?orgId=1-ORG&partnerId=1-ORG&id=PC-P2", 0).set("phonenumber", "13900000002").submit())
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		// The history link is taken from the list filtered to number PC2, and the view link below
		// is taken from the history page.
		String history = link("/employee/list.do?orgId=1-ORG&partnerId=1-ORG&no=PC2", "findRecords.do?");
		Page records = (Page) mvc.perform(get(history).session(session)).andReturn().getModelAndView().getModel().get("contacts");
		assertEquals(1, records.getList().size());
		assertThat(mvc.perform(get(link(history, "viewRecords.do?")).session(session)).andReturn().getResponse().getContentAsString(),
				containsString("13900000002"));
	}

	@Test
	public void aPersonsViewShowsHisPhoneTypeAndMail() throws Exception {
		// 1-ZS is not seeded here, so it must already be present; the three cells checked are his
		// type, phone and mail.
		String page = mvc.perform(get("/employee/view.do").session(session).param("id", "1-ZS")).andReturn().getResponse().getContentAsString();
		assertThat(page, containsString("<td>Employee</td>"));
		assertThat(page, containsString("<td>13800000001</td>"));
		assertThat(page, containsString("<td>zhangsan@garlalin.com</td>"));
	}

	@Autowired
	private PersonnelService personnelService;

	@Test
	@SuppressWarnings("rawtypes")
	public void theAccountSheetRefusesAnEmployeeNumberThatNoContactHas() throws Exception {
		// A one-row account sheet whose userid matches no contact row; the service's answer,
		// turned into a string, must carry the refusal text.
		java.util.Map<String, String> row = new java.util.HashMap<String, String>();
		row.put("userid", "PC-NOBODY");
		row.put("username", "PCNOBODY");
		row.put("password", "admin");
		java.util.List<java.util.Map> sheet = new java.util.ArrayList<java.util.Map>();
		sheet.add(row);
		assertThat(String.valueOf(personnelService.validateExcelsheetAccount(sheet, "1-ORG")), containsString("工号不存在"));
	}

	/** Imports a shop manager sheet of one row as the administrator and gives its messages. */
	private java.util.List<com.garlalin.crm.adjuststock.AdjustStockUtil> shopManagerSheet(Object... row) {
		// The sheet is a single row holding the given values in column order, and the importer is
		// the employee kept in the session.
		return personnelService.addFromExcel(java.util.Collections.singletonList(java.util.Arrays.asList(row)),
				(com.garlalin.crm.view.Employee) session.getAttribute("current_employee"));
	}

	@Test
	public void theShopManagerSheetLinksTheManagerToTheShop() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO PARTNER_CONTACT (ROW_ID, PARTNER_ID, CONTACT_NAME, NO, ORG_ID, CREATE_DT) VALUES ('PC-P3', '1-ORG', 'PC Three', 'PC3', '1-ORG', CURRENT_TIMESTAMP)");
		// An empty message list means the row was accepted; the fifth column holds PC3, seeded
		// above, and the check shows S001 stands for shop 1-SHOP.
		assertEquals(0, shopManagerSheet("S001", "East Pharmacy", "", "", "PC3", "").size());
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM CX_STAFF_SHOP WHERE USER_ID = 'PC-P3' AND SHOP_ID = '1-SHOP'", Integer.class).intValue());
	}

	@Test
	public void aContactWhoseEndDateIsStillToComeMayHaveAnAccount() throws Exception {
		// An END_DATE one year ahead keeps the contact current, which getIDAccount reports as one
		// #-joined string.
		new JdbcTemplate(dataSource).update("INSERT INTO PARTNER_CONTACT (ROW_ID, PARTNER_ID, CONTACT_NAME, NO, ORG_ID, P_ORG_ID, PERSON_TYPE, END_DATE, CREATE_DT)"
				+ " VALUES ('PC-P4', '1-ORG', 'PC Four', 'PC4', '1-ORG', '1-ORG', 'Employee', DATEADD('YEAR', 1, CURRENT_TIMESTAMP), CURRENT_TIMESTAMP)");
		assertEquals("PC-P4#1-ORG#生效#Employee", personnelService.getIDAccount("PC4", "1-ORG"));
	}

	@Test
	public void theShopManagerSheetNamesTheColumnOfAnUnknownNumber() throws Exception {
		// The sixth column holds a number that no contact has, and the message names that column
		// for row 0.
		assertEquals("第0行，市场督导不正确。", shopManagerSheet("S001", "East Pharmacy", "", "", "", "PC-NONE").get(0).getMessage());
	}
}
