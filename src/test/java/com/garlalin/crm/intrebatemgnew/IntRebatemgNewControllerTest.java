/*
 * Exercises the discount screens under /intrebatemgnew through MockMvc. One test enters a discount
 * for a partner seeded with SQL, approves it, exports the list to a spreadsheet, discards it with
 * a remark and reads back the update records of those steps. Another imports a discount from an
 * .xls built in memory and approves it by the uuid that the import answers with. Others total the
 * seeded discounts of dealer 1-DLR on three screens, refuse an amount below what is held, and
 * export totals. The enter and upload helpers and a reload of the partner Cache tie the seeded
 * rows to what the controllers read.
 */
package com.garlalin.crm.intrebatemgnew;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * Discounts of the partners of the administrator's areas: entered, approved and discarded, each
 * step recorded.
 */
public class IntRebatemgNewControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private DataSource dataSource;

	@Autowired
	private Cache cache;

	/**
	 * Only builds the request, with the shared session and JSON in both directions, so callers can
	 * hand it to mvc.perform or to refusal.
	 */
	private RequestBuilder json(String url, String body) {
		return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).content(body);
	}

	/**
	 * Inserts a PARTNER whose ROW_ID and NO both equal partner, in areas RG-1/RG-2, adds a
	 * discount of 100 with nothing held, and returns the first row that list.do shows for that
	 * partner. Each call needs a partner id not used before, since the row is inserted rather than
	 * looked up.
	 */
	private IntRebatemg enter(String partner, String no) throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO PARTNER (ROW_ID, NO, NAME, BIG_AREA_CODE, AREA_CODE) VALUES (?, ?, ?, 'RG-1', 'RG-2')",
				partner, partner, "Partner " + partner);
		mvc.perform(json("/intrebatemgnew/add.do", "{\"applyerId\":\"" + partner + "\",\"rebateNo\":\"" + no + "\",\"producttype\":\"PRODUCT\","
				+ "\"rebateMoney\":100,\"withheldMoney\":0,\"startDate\":\"2020-01-01\"}"));
		Page page = (Page) mvc.perform(get("/intrebatemgnew/list.do").session(session).param("applyerId", partner)).andReturn()
				.getModelAndView().getModel().get("page");
		return (IntRebatemg) page.getList().get(0);
	}

	@Test
	public void aDiscountIsEnteredApprovedAndDiscardedWithARecordOfEachStep() throws Exception {
		IntRebatemg discount = enter("RN-1", "RN-N1");
		// A new discount starts in state 0, and audit.do moves it to state 1.
		assertEquals("0", discount.getState());
		mvc.perform(json("/intrebatemgnew/audit.do", "{\"id\":\"" + discount.getId() + "\"}"));
		assertEquals("1", ((IntRebatemg) dao.get(IntRebatemg.class, discount.getId())).getState());
		// Each of these pages, audit included, is expected to open for the approved discount.
		for (String url : new String[] { "look", "lookapply", "edit", "audit", "viewHistory" }) {
			mvc.perform(get("/intrebatemgnew/" + url + ".do").session(session).param("id", discount.getId())).andExpect(status().isOk());
		}

		// Row 0 of the export is the header, so column 2 of row 1 holds the rebate number RN-N1
		// entered above.
		byte[] xls = mvc.perform(get("/intrebatemgnew/listExcle.do").session(session).param("applyerId", "RN-1")).andReturn().getResponse()
				.getContentAsByteArray();
		Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(xls)).getSheetAt(0);
		assertEquals("RN-N1", sheet.getRow(1).getCell(2).getStringCellValue());

		// Discarding with a remark sets state 2 instead of removing the row. findRecords.do then
		// returns three records, one for each step taken: add, audit and delete.
		mvc.perform(post("/intrebatemgnew/delete.do").session(session).param("id", discount.getId()).param("updateRemark", "wrong"));
		assertEquals("2", ((IntRebatemg) dao.get(IntRebatemg.class, discount.getId())).getState());
		@SuppressWarnings("unchecked")
		List<UpdateRecord> records = (List<UpdateRecord>) mvc.perform(get("/intrebatemgnew/findRecords.do").session(session)
				.param("id", discount.getId())).andReturn().getModelAndView().getModel().get("updateRecords");
		assertEquals(3, records.size());
	}

	/**
	 * Builds a one-sheet .xls with a header in row 0 and cells[i] in column i of row 1, uploads it
	 * as the part named file, and returns the model's rtn as text.
	 */
	private String upload(String... cells) throws Exception {
		HSSFWorkbook wb = new HSSFWorkbook();
		Sheet sheet = wb.createSheet();
		sheet.createRow(0).createCell(0).setCellValue("product type");
		Row row = sheet.createRow(1);
		for (int i = 0; i < cells.length; i++) {
			row.createCell(i).setCellValue(cells[i]);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		wb.write(out);
		return mvc.perform(fileUpload("/intrebatemgnew/intoExcel.do").file(new MockMultipartFile("file", "d.xls", null, out.toByteArray()))
				.session(session)).andReturn().getModelAndView().getModel().get("rtn").toString();
	}

	@Test
	public void importedDiscountsAreApprovedTogether() throws Exception {
		// Partner RN-3 is tied to 1-ORG through MASTER_OU_ID, and initPartners reloads the cache
		// so the import can find the partner by the code given in column 6.
		new JdbcTemplate(dataSource).update("INSERT INTO PARTNER (ROW_ID, NO, NAME, MASTER_OU_ID) VALUES ('RN-3', 'RN-3', 'Partner RN-3', '1-ORG')");
		cache.initPartners();
		// Column 2 holds the approved amount: with abc there the answer carries an error message,
		// while the same row with 70 and a remark in column 7 is accepted.
		assertThat(upload("产品", "现金", "abc", "促销费", "2020-01-01", "", "RN-3", ""), containsString("审批金额不正确"));
		String rtn = upload("产品", "现金", "70", "促销费", "2020-01-01", "", "RN-3", "import");
		// Cuts the uuid out of rtn from just after "true:" up to the next double quote. For rtn
		// {"m":"true:u-1"}, indexOf finds "true:" and +5 skips its five characters. The slice then
		// ends at the closing quote, giving u-1.
		String uuid = rtn.substring(rtn.indexOf("true:") + 5, rtn.indexOf('"', rtn.indexOf("true:")));
		@SuppressWarnings("unchecked")
		List<IntRebatemg> imported = (List<IntRebatemg>) mvc.perform(get("/intrebatemgnew/batchApproveExcel.do").session(session)
				.param("uuid", uuid)).andReturn().getModelAndView().getModel().get("intRebatemgs");
		// The GET lists the imported rows of that uuid; the product type cell in column 0 comes
		// back as the code PRODUCT.
		assertEquals(1, imported.size());
		assertEquals("PRODUCT", imported.get(0).getProducttype());
		// Posting the imported row's id approves it, which stores state 1.
		mvc.perform(post("/intrebatemgnew/batchApproveExcel.do").session(session).param("id", imported.get(0).getId()));
		assertEquals("1", ((IntRebatemg) dao.get(IntRebatemg.class, imported.get(0).getId())).getState());
	}

	/**
	 * Performs the request and reads ky_sum_product from the model as a double; each screen
	 * checked with this helper fills that attribute.
	 */
	private double sum(RequestBuilder request) throws Exception {
		return ((Number) mvc.perform(request).andReturn().getModelAndView().getModel().get("ky_sum_product")).doubleValue();
	}

	@Test
	public void theSeededDiscountIsTotalledExportedAndOfferedToTheDealersOrders() throws Exception {
		// The seeded discounts of 1-DLR total 500 on list.do, and the export's first data row
		// carries the rebate number FL0001.
		assertEquals(500, sum(get("/intrebatemgnew/list.do").session(session).param("applyerId", "1-DLR")), 0);
		byte[] xls = mvc.perform(get("/intrebatemgnew/listExcle.do").session(session).param("applyerId", "1-DLR")).andReturn().getResponse()
				.getContentAsByteArray();
		assertEquals("FL0001", WorkbookFactory.create(new ByteArrayInputStream(xls)).getSheetAt(0).getRow(1).getCell(2).getStringCellValue());
		// changePartner.do switches the session to partner 1-DLR. That is why applys.do, which is
		// sent no applyerId, and the order screen for supplier 1-ORG both total 500.
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		assertEquals(500, sum(get("/intrebatemgnew/applys.do").session(session)), 0);
		assertEquals(500, sum(get("/orderapply/findIntRebatemg.do").session(session).param("supplierId", "1-ORG")), 0);
	}

	@Test
	public void aDiscountCannotFallBelowWhatIsHeld() throws Exception {
		IntRebatemg discount = enter("RN-2", "RN-N2");
		// The body itself claims 30 held against an amount of 20, so the edit is refused with 1401
		// even though the stored discount holds nothing.
		assertEquals("1401", refusal(json("/intrebatemgnew/edit.do", "{\"id\":\"" + discount.getId()
				+ "\",\"applyerId\":\"RN-2\",\"rebateMoney\":20,\"withheldMoney\":30}")));
	}

	@Test
	public void theTotalsAreExportedWithoutAStartDate() throws Exception {
		// No start date is sent, only start_datee set to 2030-01-01. Column 0 of every row, the
		// header included, is joined with spaces and must contain the dealer code D001.
		byte[] xlsx = mvc.perform(get("/intrebatemgnew/exporttotal.do").session(session).param("start_datee", "2030-01-01")).andReturn()
				.getResponse().getContentAsByteArray();
		StringBuilder codes = new StringBuilder();
		for (Row row : WorkbookFactory.create(new ByteArrayInputStream(xlsx)).getSheetAt(0)) {
			codes.append(row.getCell(0).getStringCellValue()).append(' ');
		}
		assertThat(codes.toString(), containsString("D001 "));
	}
}
