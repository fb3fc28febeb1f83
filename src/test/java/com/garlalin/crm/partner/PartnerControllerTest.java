/*
 * Exercises the partner controller with MockMvc under the signed-in session, using postJson for
 * JSON posts, page for rendered HTML, and POI workbooks, built by importRows or inline, for
 * uploads. apply posts an application under parent 1-ORG in region RG-1 and reads the stored
 * PartnerRecord back by its generated name, so later steps can use its id and keys. Results are
 * checked in model attributes, page text, the import's answer text, or entities loaded through
 * BaseDao. Some tests insert rows by JDBC and reload the parameter cache so the controller sees
 * them.
 */
package com.garlalin.crm.partner;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.PartnerAddressRecord;
import com.garlalin.crm.entity.PartnerRecord;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.view.PartnerAddress;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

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
 * Partner applications through PartnerController: a draft kept, listed and audited.
 */
public class PartnerControllerTest extends SignedInTest {

	/**
	 * Loads the stored records the assertions check.
	 */
	@Autowired
	private BaseDao dao;

	/**
	 * Inserts partners, addresses and parameter rows that have no request to create them here.
	 */
	@Autowired
	private DataSource dataSource;

	/**
	 * Reloaded after parameter rows are inserted by JDBC, so the controller's lookups include
	 * them.
	 */
	@Autowired
	private Cache cache;

	/**
	 * Returns the rendered body as text for HTML assertions.
	 */
	private String page(String url) throws Exception {
		return mvc.perform(get(url).session(session)).andReturn().getResponse().getContentAsString();
	}

	/**
	 * Sends and accepts JSON under the signed-in session and hands back the result for further
	 * expectations.
	 */
	private ResultActions postJson(String url, String json) throws Exception {
		return mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content(json));
	}

	/**
	 * The stored name is N followed by no, and that is how the record is found again, so each test
	 * passes a distinct no; no addresses or contacts are sent.
	 */
	private PartnerRecord apply(String no, String state) throws Exception {
		// The JSON answer must report status "200" as a string before the record is read back.
		postJson("/partner/apply.do", "{\"no\":\"" + no + "\",\"name\":\"N" + no + "\",\"clientAppNo\":\"C" + no
				+ "\",\"parentPartnerId\":\"1-ORG\",\"bigAreaCode\":\"RG-1\",\"applyState\":\"" + state
				+ "\",\"addresses\":[],\"contacts\":[]}")
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		return dao.findFirstEntity("from PartnerRecord where name = ?", "N" + no, PartnerRecord.class);
	}

	@Test
	public void keepsADraftApplicationInTheApplicantsList() throws Exception {
		// State 0 keeps the application as a draft, and it is still listed for type person
		// filtered by name.
		PartnerRecord p = apply("PT1", "0");
		assertEquals("0", p.getApplyState());
		Page page = (Page) mvc.perform(get("/partner/applys.do").session(session).param("type", "person").param("name", "NPT1"))
				.andReturn().getModelAndView().getModel().get("partners");
		assertEquals(1, page.getList().size());
	}

	@Test
	public void anAuditOfTheReadersRegionWithAnUnknownStateRefusesTheApplication() throws Exception {
		// State 1 places the application in the dealing audit list, found there by its number.
		PartnerRecord p = apply("PT2", "1");
		Page page = (Page) mvc.perform(get("/partner/audits.do").session(session).param("auditType", "dealing").param("no", "PT2"))
				.andReturn().getModelAndView().getModel().get("audits");
		assertEquals(1, page.getList().size());
		// Auditing with applyState 7 still answers status 200, but the stored state becomes 3.
		postJson("/partner/audit.do", "{\"id\":\"" + p.getId() + "\",\"applyState\":\"7\",\"opinion\":\"no\"}")
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		assertEquals("3", ((PartnerRecord) dao.get(PartnerRecord.class, p.getId())).getApplyState());
	}

	@Test
	public void theAuditListNeedsAKnownAuditType() throws Exception {
		// With auditType all the model carries an AppException with code 2003 under exception
		// instead of a list.
		AppException e = (AppException) mvc.perform(get("/partner/audits.do").session(session).param("auditType", "all"))
				.andReturn().getModelAndView().getModel().get("exception");
		assertEquals("2003", e.getCode());
	}

	@Test
	public void theApplicationFormPostsTheRegionsThatTheAuditorIsFoundBy() throws Exception {
		// The form must post bigAreaCode and areaCode inputs.
		String form = page("/partner/apply.do");
		assertThat(form, containsString("<input name=\"bigAreaCode\""));
		assertThat(form, containsString("<input name=\"areaCode\""));
	}

	@Test
	public void theRecordsLinkOfAnApplicationFindsItsHistory() throws Exception {
		PartnerRecord p = apply("PT3", "0");
		// The history link carries a different key of the record than its id, and must end with a
		// closing quote on both the list and the view page; following it lists exactly one
		// partner.
		String link = "findRecords.do?id=" + p.getSiebelId();
		assertThat(page("/partner/applys.do?type=person&name=NPT3"), containsString(link + "\""));
		assertThat(page("/partner/view.do?id=" + p.getId()), containsString(link + "\""));
		Page page = (Page) mvc.perform(get("/partner/" + link).session(session)).andReturn().getModelAndView().getModel().get("partners");
		assertEquals(1, page.getList().size());
	}

	@Test
	public void theAddressStockImportSetsTheStoragePlaceOfEachAddress() throws Exception {
		// The import page must offer a multipart form that posts a file field back to the same
		// URL.
		assertThat(page("/partner/inputAddressStocks.do"),
				containsString("<form action=\"inputAddressStocks.do\" method=\"post\" enctype=\"multipart/form-data\"><input type=\"file\" name=\"file\">"));
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		// Seeds an address for 1-ORG and a STORAGE_PLACE parameter with one item, code PTW
		// described as Warehouse PT, then reloads the cache before the upload.
		jdbc.update("INSERT INTO PARTNER_ADDRESS (ROW_ID, ADDRESS, PARTNER_ID) VALUES ('PT-A1', 'Road 1', '1-ORG')");
		jdbc.update("INSERT INTO PARAMETER (ROW_ID, NAME, TYPE, FLAG) VALUES ('PT-SP', 'STORAGE_PLACE', 'STORAGE_PLACE', '1')");
		jdbc.update("INSERT INTO PARAMETER_ITEM (ROW_ID, TYPE, PARENT_ID, VAL, DESCRIPTION, FLAG, ORDER_BY) VALUES ('PT-SP1', 'STORAGE_PLACE', 'PT-SP', 'PTW', 'Warehouse PT', '1', 1)");
		cache.initParameter();
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// Row 0 is a title row; the data row holds the address id in its first cell and the
		// storage code in its second.
		sheet.createRow(0).createCell(0).setCellValue("address id");
		Row row = sheet.createRow(1);
		row.createCell(0).setCellValue("PT-A1");
		row.createCell(1).setCellValue("PTW");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		mvc.perform(fileUpload("/partner/inputAddressStocks.do").file(new MockMultipartFile("file", "a.xls", null, out.toByteArray())).session(session));
		// The address gets the item's description as its harvest warehouse, not the code that was
		// uploaded.
		assertEquals("Warehouse PT", ((PartnerAddress) dao.get(PartnerAddress.class, "PT-A1")).getHarvestWarehouse());
	}

	/** Posts the rows, under a title row, as a workbook to the import at url, answering its result. */
	private String importRows(String url, String[]... rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("title");
		for (int r = 0; r < rows.length; r++) {
			// Data rows start at index 1 under the title, so the first row passed is the one the
			// answers call row 2.
			Row row = sheet.createRow(r + 1);
			for (int c = 0; c < rows[r].length; c++) {
				row.createCell(c).setCellValue(rows[r][c]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return (String) mvc.perform(fileUpload(url).file(new MockMultipartFile("file", "p.xls", null, out.toByteArray())).session(session))
				.andReturn().getModelAndView().getModel().get("rtn");
	}

	@Test
	public void anAddressIsImportedToTheSeededDealersApplication() throws Exception {
		// Fifteen cells name the seeded dealer D001 with text labels for address type and receive
		// time; the stored record is tied to the dealer's application PR-DLR and holds the labels
		// as the codes SHIP and ALLDAY.
		importRows("/partner/partnerAddressImportExcel.do", new String[] { "East Dealer", "D001", "收货地址", "上海", "上海市", "浦东新区", "3 East Road",
				"张三", "赵六", "13800000004", "2020-01-01", "", "2", "全天", "SH01" });
		PartnerAddressRecord a = dao.findFirstEntity("from PartnerAddressRecord where address = ?", "3 East Road", PartnerAddressRecord.class);
		assertEquals("PR-DLR", a.getPartnerId());
		assertEquals("SHIP", a.getAddressTypeCode());
		assertEquals("ALLDAY", a.getReceiveTimeCode());
	}

	@Test
	public void anAddressOfAPartnerWithoutApplicationIsReported() throws Exception {
		// This partner has no application record, so its address is reported against row 2 instead
		// of being stored.
		new JdbcTemplate(dataSource).update("INSERT INTO PARTNER (ROW_ID, NO, NAME) VALUES ('PT-NR', 'PT-NR', 'No Record')");
		String rtn = importRows("/partner/partnerAddressImportExcel.do", new String[] { "No Record", "PT-NR", "收货地址", "上海", "上海市", "浦东新区",
				"4 East Road", "张三", "赵六", "13800000004", "2020-01-01", "", "2", "全天", "SH01" });
		assertThat(rtn, containsString("第2行:不存在的助记编码"));
	}

	@Test
	public void thePartnerImportKnowsTheSalesChannelsOfTheOrganisation() throws Exception {
		// The two rows differ in name and in their fourth cell; only row 3 may carry the
		// sales-channel message, and row 2 must carry none.
		String rtn = importRows("/partner/partnerImportExcel.do",
				new String[] { "North Dealer", "North", "PT-I1", "A级", "Distribution", "East", "East One", "", "", "PT-I1", "", "", "", "上海", "上海市", "" },
				new String[] { "West Dealer", "West", "PT-I2", "Z级", "Distribution", "East", "East One", "", "", "PT-I2", "", "", "", "上海", "上海市", "" });
		assertThat(rtn, not(containsString("第2行")));
		assertThat(rtn, containsString("第3行:销售渠道名称有误"));
	}

	@Test
	public void theExportGivesThePricePlacesInTheirColumn() throws Exception {
		// The first sheet of the export must carry the price-places header at cell index 47, the
		// 48th column, with the first partner row's value below it.
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(mvc.perform(get("/partner/exportExcel.do").session(session)).andReturn()
				.getResponse().getContentAsByteArray())).getSheetAt(0);
		assertEquals("价格小数位", sheet.getRow(0).getCell(47).getStringCellValue());
		assertEquals("2位", sheet.getRow(1).getCell(47).getStringCellValue());
	}
}
