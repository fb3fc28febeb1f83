package com.garlalin.crm.shop;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.StandInTest;
import com.garlalin.crm.entity.Shop;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.report.MemberShopCondition;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Shop applications through ShopController: kept and listed, with unique names, audited through
 * Siebel; the kept shops (Siebel's) listed and edited through an application.
 */
public class ShopControllerTest extends StandInTest {

	/**
	 * Used for seeding and for checking columns the pages do not show.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * type=1 in the query, with the parent dealer 1-ORG and empty address and contact lists. Only
	 * the name and client number vary between calls.
	 */
	private ResultActions apply(String name, String clientNo) throws Exception {
		return mvc.perform(post("/shop/apply.do?type=1").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"shopName\":\"" + name + "\",\"outerClientNo\":\"" + clientNo
						+ "\",\"parentDealerId\":\"1-ORG\",\"addresses\":[],\"contactses\":[]}"));
	}

	@Test
	public void keepsAShopApplicationWithANumber() throws Exception {
		apply("ST shop 1", "ST1").andExpect(content().string(containsString("\"status\":\"200\"")));
		Page page = (Page) mvc.perform(get("/shop/myapplys.do").session(session).param("name", "ST shop 1"))
				.andReturn().getModelAndView().getModel().get("shopApplys");
		assertEquals(1, page.getList().size());
		Shop s = (Shop) page.getList().get(0);
		// A new application carries approve state "1" and already has a shop number.
		assertEquals("1", s.getApproveState());
		assertEquals(true, s.getShopNumber().length() > 0);
	}

	@Test
	public void aSubmittedApplicationPassesItsAuditThroughSiebel() throws Exception {
		mvc.perform(new BrowserForm(mvc, session, "/shop/apply.do", 0).set("shopName", "ST-audit").set("areaId", "RG-2").submit());
		// Picks the audit link for this shop from the list of applications still being dealt with.
		String audit = link("/shop/audits.do?auditType=dealing&name=ST-audit", "audit.do?id=");
		// Setting approveState to 2 on the audit form moves the shop to the dealt-with list.
		mvc.perform(new BrowserForm(mvc, session, audit, 0).set("approveState", "2").submit());
		String dealed = mvc.perform(get("/shop/audits.do").session(session).param("auditType", "dealed").param("name", "ST-audit"))
				.andReturn().getResponse().getContentAsString();
		assertThat(dealed, containsString("<td>ST-audit</td><td></td><td>1</td><td>2</td>"));
		assertThat(new JdbcTemplate(dataSource).queryForObject("SELECT SIEBEL_SHOP_ID FROM SHOP WHERE SHOP_NAME = 'ST-audit'",
				String.class), containsString("1-"));
	}

	@Test
	public void theKeptShopsAreSiebelsNotTheApplications() throws Exception {
		// type=0 keeps a draft, which must not show among the kept shops, while the seeded S001
		// does.
		mvc.perform(post("/shop/apply.do?type=0").session(session).contentType(MediaType.APPLICATION_JSON)
				.content("{\"shopName\":\"ST draft\",\"parentDealerId\":\"1-DLR\",\"areaId\":\"RG-2\",\"outerClientNo\":\"\"}"));
		String page = mvc.perform(get("/shop/findShopViews.do").session(session)).andReturn().getResponse().getContentAsString();
		assertThat(page, containsString("<td>S001</td><td>East Pharmacy</td>"));
		assertEquals(false, page.contains("ST draft"));
	}

	@Test
	public void aKeptShopIsEditedTwiceThroughApplicationsForAudit() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO SIEBEL_STORE (ROW_ID, SHOP_NAME, SHOP_NUMBER, PARENT_DEALER_ID, AREA_ID)"
				+ " VALUES ('ST-KEPT', 'ST kept', 'ST100', '1-DLR', 'RG-2')");
		// Editing twice checks that the first application does not alter the kept store: the form
		// still shows no addresses each time.
		for (int i = 0; i < 2; i++) {
			BrowserForm edit = new BrowserForm(mvc, session, "/shop/editShopView.do?id=ST-KEPT", 0);
			assertEquals("[]", edit.value("addresses"));
			// One address reuses the kept address id SA-KEPT and the other has none. Each submit
			// files its own application.
			mvc.perform(edit.set("addresses", "[{\"id\":\"SA-KEPT\",\"addressType\":\"Ship To\",\"adressDetail\":\"1 Kept Road\"},"
					+ "{\"addressType\":\"Bill To\",\"adressDetail\":\"2 Kept Road\"}]").submit())
					.andExpect(content().string(containsString("\"status\":\"200\"")));
		}
		String audits = mvc.perform(get("/shop/audits.do").session(session).param("auditType", "dealing").param("shopNumber", "ST100"))
				.andReturn().getResponse().getContentAsString();
		// The store is found by its number in the applications being dealt with.
		assertThat(audits, containsString("<td>ST100</td><td>ST kept</td><td></td><td>2</td><td>1</td>"));
		String records = mvc.perform(get("/shop/findRecords.do").session(session).param("id", "ST-KEPT"))
				.andReturn().getResponse().getContentAsString();
		// Splitting on the row text gives 3 pieces only when it appears twice, once for each of
		// the two edits.
		assertEquals(3, records.split("<td>ST100</td><td>ST kept</td><td>2</td><td>1</td>").length);
		// Each application keeps its own copy of the SA-KEPT address, so two rows point at it.
		assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM SHOP_ADDRESS WHERE SIEBEL_ADDRESS_ID = 'SA-KEPT'", Integer.class).intValue());
		jdbc.update("DELETE FROM SIEBEL_STORE WHERE ROW_ID = 'ST-KEPT'");
	}

	@Test
	public void aSecondShopOfTheSameNameIsRefused() throws Exception {
		apply("ST shop 2", "ST2");
		// The same name with a different client number is still refused. The controller's
		// exception carries code 8005.
		assertEquals("8005", ((AppException) apply("ST shop 2", "ST3").andReturn().getResolvedException()).getCode());
	}

	@Test
	public void thePointsExcelLinkSendsTheDatesOfTheSearch() throws Exception {
		String page = mvc.perform(get("/shop/shopPoints.do").session(session)).andReturn().getResponse().getContentAsString();
		Date now = new Date();
		// With no dates given, the export link spans from the first of the current month to today.
		// A run on the 15th sends a startDt ending in -01 and an endDt ending in -15.
		assertThat(page, containsString("<a href=\"export.do?startDt=" + new SimpleDateFormat("yyyy-MM-01").format(now) + "&endDt="
				+ new SimpleDateFormat("yyyy-MM-dd").format(now) + "&"));
	}

	@Test
	public void theMemberPointsReportTotalsTheSeededStoresPointsAsWholeNumbers() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// Today as both start and end covers the seeded points of S001, shown as 100.
		String page = mvc.perform(get("/shop/shopPoints.do").session(session).param("startDt", today).param("endDt", today))
				.andReturn().getResponse().getContentAsString();
		assertThat(page, containsString("<td>S001</td><td>East Pharmacy</td><td>100</td>"));
	}

	/**
	 * Builds an .xls with a title row, then one row per promotion mode. The shop name goes in
	 * column 9 as "ST shop " plus the index, and the mode goes in column 15. The import's message
	 * comes back in the model's "rtn" entry.
	 */
	private String importShops(String... sellSchemas) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("title");
		for (int r = 0; r < sellSchemas.length; r++) {
			Row row = sheet.createRow(r + 1);
			row.createCell(9).setCellValue("ST shop " + r);
			row.createCell(15).setCellValue(sellSchemas[r]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return (String) mvc.perform(fileUpload("/shop/shopExcel.do").file(new MockMultipartFile("file", "s.xls", null, out.toByteArray()))
				.session(session)).andReturn().getModelAndView().getModel().get("rtn");
	}

	@Test
	public void theShopImportKnowsThePromotionModes() throws Exception {
		// The first mode is known and the second is not. The message names only the unknown one.
		String rtn = importShops("打折", "Cashback");
		assertThat(rtn, containsString("促销模式 ：[Cashback]不存在"));
		assertThat(rtn, not(containsString("[打折]")));
	}

	@Test
	public void theMemberShopReportReadsTheSeededStoresStatistics() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Page page = (Page) mvc.perform(get("/memberShop/membershop.do").session(session).param("startDate", today).param("endDate", today))
				.andReturn().getModelAndView().getModel().get("memberShop");
		// The first row is the seeded store. Its member count is a string.
		MemberShopCondition store = (MemberShopCondition) page.getList().get(0);
		assertEquals("S001", store.getStoreCode());
		assertEquals("2", store.getMemberCount());
	}

	@Test
	public void theShopStaffReportCountsTheClerksPointsAndMembersOfTheSearchedDays() throws Exception {
		// With no dates the page is just the search form, which has a cDate field.
		String form = mvc.perform(get("/shop/findShopReport.do").session(session)).andReturn().getResponse().getContentAsString();
		assertThat(form, containsString("name=\"cDate\""));
		// This report takes dates as yyyyMMdd, unlike the yyyy-MM-dd used by the other reports.
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		String page = mvc.perform(get("/shop/findShopReport.do").session(session).param("cDate", today).param("eDate", today))
				.andReturn().getResponse().getContentAsString();
		assertThat(page, containsString("<td>S001</td><td>East Pharmacy</td>"));
		assertThat(page, containsString("<td>Wang Wu</td><td>13800000003</td><td>100</td><td>1</td><td>1</td>"));
	}

	@Test
	public void theMemberShopReportLeavesOutTheStoresOfOtherPartners() throws Exception {
		// A statistics row for store MS002 that no partner of the signed-in user owns, so the
		// search by its code must return nothing.
		new JdbcTemplate(dataSource).update("INSERT INTO CX_AWK_STORE_STAT (BH_STOREID, BH_STORENO, BH_STORENAME) VALUES ('MS-SHOP2', 'MS002', 'West Pharmacy')");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Page page = (Page) mvc.perform(get("/memberShop/membershop.do").session(session).param("startDate", today).param("endDate", today)
				.param("storeCode", "MS002")).andReturn().getModelAndView().getModel().get("memberShop");
		assertEquals(0, page.getList().size());
	}
}
