/*
 * Records deliveries of billed orders in two ways, JSON posts and an uploaded workbook, and checks
 * the listing and export of the seeded billed order. Orders are saved in state 4-1 through
 * BaseDao, and after a delivery the test expects state 5. The DAO is cleared before each read-back
 * so the state comes from the database, not from the entity saved earlier in the same test.
 * Another test reads the seeded order OA-1 from the JSON list and from the first data row of the
 * export.
 */
package com.garlalin.crm.sendAdmin;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.OrderApply;
import com.garlalin.framework.dao.BaseDao;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * Deliveries of billed orders recorded through SendAdminControll: the order is then sent. The
 * seeded dealer's billed order waits for its delivery.
 */
public class SendAdminControllTest extends SignedInTest {

	/**
	 * Saves test orders and reads them back after the requests.
	 */
	@Autowired
	private BaseDao baseDao;

	@Test
	public void recordsTheDeliveryOfAnOrder() throws Exception {
		OrderApply order = new OrderApply();
		order.setNo("SA-T1");
		// State 4-1 is the billed state that a delivery can be recorded against.
		order.setState("4-1");
		baseDao.save(order);
		// The body is a JSON array of deliveries, each naming its order by id.
		mvc.perform(post("/sendAdmin/apply.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.content("[{\"orderId\":\"" + order.getId() + "\",\"expressCompany\":\"SF\",\"expressPhone\":\"95338\",\"courierNumber\":\"SF001\","
						+ "\"totalQuantity\":10,\"totalPackages\":2,\"pingPackages\":1}]"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
		// Without clearing, get could return the entity already held with its old state.
		baseDao.clear();
		assertEquals("5", baseDao.get(OrderApply.class, order.getId()).getState());
	}

	@Test
	public void theDealersBilledOrderIsListedAndExportedForItsDelivery() throws Exception {
		// "orderApplys" is a JSON string, so the seeded order is found by its id text.
		assertThat((String) mvc.perform(get("/sendAdmin/list.do").session(session)).andReturn().getModelAndView().getModel().get("orderApplys"),
				containsString("\"id\":\"OA-1\""));
		byte[] xls = mvc.perform(get("/sendAdmin/exportExcel.do").session(session)).andReturn().getResponse().getContentAsByteArray();
		// Row 0 is the header, so row 1 is the first order, with its number in column 0.
		assertEquals(baseDao.get(OrderApply.class, "OA-1").getNo(),
				WorkbookFactory.create(new ByteArrayInputStream(xls)).getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
	}

	@Test
	public void aDeliveryWithNoUnpackedBoxesIsImported() throws Exception {
		OrderApply order = new OrderApply();
		order.setNo("SA-T2");
		order.setState("4-1");
		order.setOrgId("1-ORG");
		baseDao.save(order);
		org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
		org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet();
		// Row 0 is only a title, and data starts at row 1.
		sheet.createRow(0).createCell(0).setCellValue("title");
		org.apache.poi.ss.usermodel.Row row = sheet.createRow(1);
		// Columns in order: order number, courier company, phone, courier number, total quantity,
		// total packages and the count of unpacked boxes, here 0.
		String[] cells = { "SA-T2", "SF", "95338", "SF002", "10", "2", "0" };
		for (int i = 0; i < cells.length; i++) {
			row.createCell(i).setCellValue(cells[i]);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		wb.write(out);
		// The part must be named "file" to reach the import.
		mvc.perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload("/sendAdmin/batchImport.do")
				.file(new org.springframework.mock.web.MockMultipartFile("file", "d.xls", null, out.toByteArray())).session(session));
		baseDao.clear();
		assertEquals("5", baseDao.get(OrderApply.class, order.getId()).getState());
	}
}
