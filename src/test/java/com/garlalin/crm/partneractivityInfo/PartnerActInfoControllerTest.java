/*
 * Adds hand-entered amounts to a partner's total in an activity, then reads them back through the
 * manual-add list and two workbook exports, all with the signed-in session. list() returns the
 * tracked rows that the list page puts in the model. export() runs a GET with name-value
 * parameters and parses the reply as a workbook to reach its first sheet.
 */
package com.garlalin.crm.partneractivityInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.ManualAddHistoryTrack;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The amounts that are added by hand to what a partner has gathered in an activity.
 */
public class PartnerActInfoControllerTest extends SignedInTest {

	@Test
	public void addsAnAmountByHand() throws Exception {
		// Adds 12.5 for partner GL in activity PI-1; the response is not checked.
		mvc.perform(post("/partnerActInfo/manualAddHistory.do").session(session).param("activityId", "PI-1").param("partnerId", "GL")
				.param("changeValue", "12.5"));
		List<ManualAddHistoryTrack> rows = list("PI-1");
		assertEquals(1, rows.size());
		// A delta of 0 works because 12.5 is exactly representable as a double. The operator is
		// expected to be "1-ORG", a value that does not come from the request parameters.
		assertEquals(12.5, rows.get(0).getChangeValue(), 0);
		assertEquals("1-ORG", rows.get(0).getOperator());
	}

	@Test
	public void anEmptyAmountIsRefused() throws Exception {
		// An empty changeValue must fail to parse, leaving NumberFormatException as the resolved
		// exception, and nothing may be kept for PI-2.
		Exception e = mvc.perform(post("/partnerActInfo/manualAddHistory.do").session(session).param("activityId", "PI-2")
				.param("partnerId", "GL").param("changeValue", "")).andReturn().getResolvedException();
		assertTrue(e instanceof NumberFormatException);
		assertEquals(0, list("PI-2").size());
	}

	@SuppressWarnings("unchecked")
	private List<ManualAddHistoryTrack> list(String activityId) throws Exception {
		// The activity goes in as "actCode", and the rows come from the "partneractInfos" page.
		return ((Page) mvc.perform(get("/partnerActInfo/listManualAdd.do").session(session).param("actCode", activityId)).andReturn()
				.getModelAndView().getModel().get("partneractInfos")).getList();
	}

	/**
	 * params are read as name-value pairs, two at a time, so an odd count throws when params[i +
	 * 1] runs past the end. WorkbookFactory detects the workbook format from the bytes.
	 */
	private Sheet export(String url, String... params) throws Exception {
		MockHttpServletRequestBuilder request = get(url).session(session);
		for (int i = 0; i < params.length; i += 2) {
			request.param(params[i], params[i + 1]);
		}
		return WorkbookFactory.create(new ByteArrayInputStream(mvc.perform(request).andReturn().getResponse().getContentAsByteArray())).getSheetAt(0);
	}

	@Test
	public void theExportsNameThePartnerAsSiebelsAccountsDo() throws Exception {
		// After an amount is added for partner D001, both exports must show "East Dealer" in row
		// 1, column 2, the name belonging to that partner number.
		mvc.perform(post("/partnerActInfo/manualAddHistory.do").session(session).param("activityId", "PI-3").param("partnerId", "D001")
				.param("changeValue", "20"));
		assertEquals("East Dealer", export("/partnerActInfo/listExcel.do", "actCode", "PI-3").getRow(1).getCell(2).getStringCellValue());
		assertEquals("East Dealer", export("/partnerActInfo/exportProductView.do", "id", "PI-3", "actid", "D001").getRow(1).getCell(2)
				.getStringCellValue());
	}
}
