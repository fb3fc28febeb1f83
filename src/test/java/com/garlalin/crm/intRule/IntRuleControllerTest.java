/*
 * Posts order rules and return batches as JSON, opens the list, look and edit pages, and checks
 * stored rows with BaseDao. Customers are seeded with JdbcTemplate under supplier 1-ORG in areas
 * RG-2 and RG-1. A MON_AMT_HIGH rule is accepted once per customer, while TIME_AMT_HIGH may
 * repeat, and delete ends a rule by setting its end date. A dealer session's edit, grid delete and
 * delete leave the rule unchanged. Of three posts of return batches, only one row is stored, and
 * that row is exported to xls.
 */
package com.garlalin.crm.intRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.IntRule;
import com.garlalin.crm.entity.RtnRule;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * Order rules of the customers of the administrator's areas, and the product batches that they
 * may return.
 */
public class IntRuleControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private DataSource dataSource;

	/**
	 * Posts body as JSON in the inherited session and accepts JSON back.
	 */
	private RequestBuilder json(String url, String body) {
		return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).content(body);
	}

	/**
	 * Builds a rule body for one customer and control content, always on ORDER with a value of
	 * 1000 and a fixed start.
	 */
	private String rule(String applyer, String content) {
		return "{\"applyerId\":\"" + applyer + "\",\"controlContent\":\"" + content + "\",\"locusOfControl\":\"ORDER\","
				+ "\"controllingValue\":1000,\"startDate\":\"2020-01-01\"}";
	}

	@Test
	public void aRuleIsKeptOnceForItsCustomerAndEndedOnDelete() throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_CODE, APPLYER_NAME, SUPPLIER_ID, AREA_CODE, BIG_AREA_CODE)"
				+ " VALUES ('CU-IR-1', 'IR-1', 'IR-1', 'Customer IR-1', '1-ORG', 'RG-2', 'RG-1')");
		// An accepted post leaves refusal null: the second MON_AMT_HIGH is refused and both
		// TIME_AMT_HIGH posts are taken, which leaves 3 rules.
		assertNull(refusal(json("/intRule/add.do", rule("IR-1", "MON_AMT_HIGH"))));
		assertEquals("0010", refusal(json("/intRule/add.do", rule("IR-1", "MON_AMT_HIGH"))));
		assertNull(refusal(json("/intRule/add.do", rule("IR-1", "TIME_AMT_HIGH"))));
		assertNull(refusal(json("/intRule/add.do", rule("IR-1", "TIME_AMT_HIGH"))));
		Page page = (Page) mvc.perform(get("/intRule/list.do").session(session).param("applyerId", "IR-1")).andReturn().getModelAndView()
				.getModel().get("page");
		assertEquals(3, page.getList().size());
		// Whichever rule is listed first is used for look, edit and delete.
		String id = ((IntRule) page.getList().get(0)).getId();
		mvc.perform(get("/intRule/look.do").session(session).param("id", id)).andExpect(status().isOk());
		mvc.perform(get("/intRule/edit.do").session(session).param("id", id)).andExpect(status().isOk());
		mvc.perform(get("/intRule/delete.do").session(session).param("id", id));
		// Delete keeps the row and only sets its end date.
		assertNotNull(((IntRule) dao.get(IntRule.class, id)).getEndDate());
	}

	@Test
	public void onlyItsOwnPartnerEditsOrEndsARuleAndItsEditKeepsItListed() throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_CODE, APPLYER_NAME, SUPPLIER_ID, AREA_CODE, BIG_AREA_CODE)"
				+ " VALUES ('CU-IR-4', 'IR-4', 'IR-4', 'Customer IR-4', '1-ORG', 'RG-2', 'RG-1')");
		mvc.perform(json("/intRule/add.do", rule("IR-4", "MON_AMT_HIGH")));
		String id = dao.findEntity("from IntRule where applyerId = ?", "IR-4", IntRule.class).get(0).getId();
		// Prepends the id by dropping the rule body's opening brace, giving
		// {"id":"…","applyerId":"IR-4",…}.
		String edit = "{\"id\":\"" + id + "\"," + rule("IR-4", "MON_AMT_HIGH").substring(1);
		MockHttpSession dealer = signIn("D001");
		// The dealer tries to set the value to 1, to delete through delIds and to delete directly;
		// all three must leave value 1000 and no end date.
		mvc.perform(post("/intRule/edit.do").session(dealer).contentType(MediaType.APPLICATION_JSON).content(edit.replace(":1000,", ":1,")));
		mvc.perform(post("/intRule/editintrule.do").session(dealer).contentType(MediaType.APPLICATION_JSON).content("{\"delIds\":\"" + id + "\",\"intRules\":[]}"));
		mvc.perform(get("/intRule/delete.do").session(dealer).param("id", id));
		IntRule kept = (IntRule) dao.get(IntRule.class, id);
		assertEquals("1000", kept.getControllingValue());
		assertNull(kept.getEndDate());
		// The same edit in the inherited session goes through, and the rule stays listed for its
		// customer with 2000.
		mvc.perform(json("/intRule/edit.do", edit.replace(":1000,", ":2000,")));
		Page page = (Page) mvc.perform(get("/intRule/list.do").session(session).param("applyerId", "IR-4")).andReturn().getModelAndView()
				.getModel().get("page");
		assertEquals("2000", ((IntRule) page.getList().get(0)).getControllingValue());
	}

	@Test
	public void theRuleGridSavesItsRowsWhenNoneIsDeleted() throws Exception {
		// The body has no delIds, and IR-3 is not seeded as a customer in this class.
		mvc.perform(json("/intRule/editintrule.do", "{\"intRules\":[" + rule("IR-3", "MON_AMT_HIGH") + "]}"));
		assertEquals(1, dao.findEntity("from IntRule where applyerId = ?", "IR-3", IntRule.class).size());
	}

	@Test
	public void returnBatchesAreKeptOnceEachAndExported() throws Exception {
		String row = "{\"productId\":\"P-RT\",\"name\":\"B1\",\"startDate\":\"2020-01-01\"}";
		// A request without a start date of its own and with an unnamed batch row is refused with
		// 0010, as is the later one that also lacks that start; only the full request is stored.
		assertEquals("0010", refusal(json("/intRule/addRtnListNew.do",
				"{\"supplierId\":\"IR-2\",\"cxQyAllotRowList\":[{\"productId\":\"P-RT\",\"startDate\":\"2020-01-01\"}]}")));
		assertNull(refusal(json("/intRule/addRtnListNew.do", "{\"supplierId\":\"IR-2\",\"startDate\":\"2020-01-01\",\"cxQyAllotRowList\":[" + row + "]}")));
		assertEquals("0010", refusal(json("/intRule/addRtnListNew.do", "{\"supplierId\":\"IR-2\",\"cxQyAllotRowList\":[" + row + "]}")));
		List<RtnRule> rules = dao.findEntity("from RtnRule where partnerId = ? and batch = ?", new Object[] { "IR-2", "B1" }, RtnRule.class);
		assertEquals(1, rules.size());

		byte[] xls = mvc.perform(get("/intRule/outRtnRule.do").session(session).param("applyerId", "IR-2")).andReturn().getResponse()
				.getContentAsByteArray();
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		// Row 1 is the first row below the header, and its column 3 holds the batch name.
		assertEquals("B1", sheet.getRow(1).getCell(3).getStringCellValue());
		// Filtering on a product with no batches exports a sheet with nothing in row 1.
		xls = mvc.perform(post("/intRule/outRtnRule.do").session(session).param("productid", "P-NONE")).andReturn().getResponse().getContentAsByteArray();
		assertNull(new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0).getRow(1));
	}

	@Test
	public void anImportedReturnRuleNeedsItsProductBatchAndStart() throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		// Only a header cell and one value in column 1 of row 1 are written, so batch and start
		// are missing and the message names the batch column.
		sheet.createRow(0).createCell(0).setCellValue("applyer");
		sheet.createRow(1).createCell(1).setCellValue("PN-RT");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		Object rtn = mvc.perform(fileUpload("/intRule/uploadRtnRule.do").file(new MockMultipartFile("file", "r.xls", null, out.toByteArray()))
				.session(session).accept(MediaType.APPLICATION_JSON)).andReturn().getModelAndView().getModel().get("rtn");
		assertTrue(rtn.toString(), rtn.toString().contains("批次号"));
	}
}
