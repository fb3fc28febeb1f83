/*
 * Runs the ability-data screens through MockMvc in the administrator's session and checks their
 * effect with JdbcTemplate queries on the same data source. Setup seeds two customers of partner
 * 1-ORG and an ability definition for 2041. It does this only once, because the rows stay in the
 * shared database. upload builds an .xls in memory, posts it to add.do for 2041, and returns the
 * rtn string that the controller puts in the model. ids lists the 2041 value rows of 1-ORG.
 */
package com.garlalin.crm.abilitydata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.SignedInTest;

import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;

/**
 * The values of the abilities that the partner's customers reach, imported from a workbook:
 * customer code, name, year, ability prototype, value. The list shows the customers of the
 * reader's regions; another partner can't delete them.
 */
public class AbilityDataControllerTest extends SignedInTest {

	private JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		// Built as soon as the data source is injected, before any @Before method runs.
		jdbc = new JdbcTemplate(dataSource);
	}

	@Before
	public void customersAndAbility() throws Exception {
		// AD-C1 marks that seeding has already run, so later tests do not insert duplicate keys.
		if (jdbc.queryForObject("SELECT COUNT(*) FROM CUSTOMER WHERE ROW_ID = 'AD-C1'", Integer.class) == 0) {
			jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_CODE, SUPPLIER_ID) VALUES ('AD-C1', 'AD-P1', 'AD1', '1-ORG')");
			jdbc.update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_CODE, SUPPLIER_ID) VALUES ('AD-C2', 'AD-P2', 'AD2', '1-ORG')");
			// The ability definition for 2041 is added through the screen's own JSON endpoint, not
			// by SQL.
			mvc.perform(post("/ability/add.do").session(session).contentType(MediaType.APPLICATION_JSON)
					.content("{\"year\":2041,\"delIds\":\"\",\"abilityList\":[{\"prototype\":\"SALES\",\"rate\":100,\"use\":\"Y\"}]}"));
		}
	}

	@Test
	public void importsTheValuesOfTheCustomers() throws Exception {
		// Two rows for the seeded customer codes AD1 and AD2; a clean import answers with "true:".
		String rtn = upload(new String[] { "AD1", "One", "2041", "销售额", "120" }, new String[] { "AD2", "Two", "2041", "销售额", "80" });
		assertTrue(rtn, rtn.contains("true:"));
		List<String> ids = ids();
		assertEquals(2, ids.size());
		// Deleting one of the two value rows leaves one.
		mvc.perform(get("/abilitydata/delete.do").session(session).param("id", ids.get(0)));
		assertEquals(1, ids().size());
	}

	@Test
	public void anotherPartnerDoesNotDeleteAValue() throws Exception {
		// A row of 1-ORG in year 2043, outside what ids() counts.
		jdbc.update("INSERT INTO CX_ABILITY_DATA (ROW_ID, PARTNER_ID, APPLYER_ID, YEAR, VALUE) VALUES ('AD-X1', '1-ORG', 'AD-P1', 2043, 1)");
		// D001 signs in as a different person; the row must still exist afterwards.
		mvc.perform(get("/abilitydata/delete.do").session(signIn("D001")).param("id", "AD-X1"));
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM CX_ABILITY_DATA WHERE ROW_ID = 'AD-X1'", Integer.class));
	}

	@Test
	public void valuesAreKeptFromTheBatchScreen() throws Exception {
		// The ability row that setup created for 2041.
		String ability = jdbc.queryForObject("SELECT ROW_ID FROM ABILITY WHERE YEAR = 2041 AND PARTNER_ID = '1-ORG'", String.class);
		mvc.perform(new BrowserForm(mvc, session, "/abilitydata/batchedit.do", 1)
				.set("abilityData", "[{\"applyerId\":\"AD-P2\",\"abilityId\":\"" + ability + "\",\"year\":2041,\"value\":7}]").submit());
		assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM CX_ABILITY_DATA WHERE APPLYER_ID = 'AD-P2' AND VALUE = 7", Integer.class));
	}

	@Test
	public void aRowOfAnUnknownCustomerStopsTheImport() throws Exception {
		// The second row names a customer code that was never seeded. The answer has to name that
		// code and the first row's prototype in square brackets.
		String rtn = upload(new String[] { "AD1", "One", "2041", "门店数", "5" }, new String[] { "NONE", "", "2041", "销售额", "5" });
		assertTrue(rtn, rtn.contains("[NONE]"));
		assertTrue(rtn, rtn.contains("[门店数]"));
	}

	private String upload(String[]... rows) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		// Row 0 is a header; data starts at row 1.
		sheet.createRow(0).createCell(0).setCellValue("code");
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i + 1);
			for (int j = 0; j < rows[i].length; j++) {
				row.createCell(j).setCellValue(rows[i][j]);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return (String) mvc.perform(fileUpload("/abilitydata/add.do").file(new MockMultipartFile("file", "data.xls", null, out.toByteArray()))
				.param("year", "2041").session(session)).andReturn().getModelAndView().getModel().get("rtn");
	}

	private List<String> ids() {
		return jdbc.queryForList("SELECT ROW_ID FROM CX_ABILITY_DATA WHERE YEAR = 2041 AND PARTNER_ID = '1-ORG'", String.class);
	}
}
