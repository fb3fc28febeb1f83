/*
 * Creates area rebates through /gift/addRebatearea.do and shares them out with allotRebatearea.do.
 * The tests check the area's allotted total and the customer rebate it produces, and that an area
 * cannot be lowered below what is already shared out. They also check that resubmitting the
 * allotment form shown on screen replaces the customer's line instead of adding a new one. Each
 * area is found again by its remark, so every test uses a different remark.
 */
package com.garlalin.crm.freegift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.GiftIntRebatemg;
import com.garlalin.crm.entity.RebateArea;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * Gift rebates of an area, shared out among its customers up to the area's amount.
 */
public class FreeGiftControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private DataSource dataSource;

	private RequestBuilder json(String url, String body) {
		return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).content(body);
	}

	/**
	 * Posts an area of big area RG-1 with an amount of 100 and returns the saved row found by its
	 * remark; the add's own response is not checked.
	 */
	private RebateArea area(String remark) throws Exception {
		mvc.perform(json("/gift/addRebatearea.do", "{\"bigareaId\":\"RG-1\",\"yearmonth\":\"202001\",\"amount\":100,"
				+ "\"startDt\":\"2020-01-01\",\"endDt\":\"2099-12-31\",\"remark\":\"" + remark + "\"}"));
		return (RebateArea) dao.findFirstEntity("from RebateArea where remark = ?", new Object[] { remark }, RebateArea.class);
	}

	/**
	 * Builds the allotment body from the area's id and a one-line list giving a customer and its
	 * amount.
	 */
	private String allot(RebateArea area, String customer, int amount) {
		return "{\"giftRegionIntrebatemgId\":\"" + area.getId() + "\",\"giftIntRebatemgList\":[{\"customerId\":\"" + customer
				+ "\",\"amount\":" + amount + "}]}";
	}

	@Test
	public void anAreaRebateIsSharedOutToItsCustomers() throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, SUPPLIER_ID, AREA_CODE, BIG_AREA_CODE)"
				+ " VALUES ('CU-FR-1', 'FR-1', 'Customer FR-1', '1-ORG', 'RG-2', 'RG-1')");
		RebateArea area = area("FR-A1");
		assertEquals("RG-1", area.getAreaId());
		Page areas = (Page) mvc.perform(get("/gift/rebateareaList.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		assertEquals(area.getId(), ((RebateArea) areas.getList().get(0)).getId());
		mvc.perform(json("/gift/allotRebatearea.do", allot(area, "FR-1", 60)));
		assertEquals(Double.valueOf(60), ((RebateArea) dao.get(RebateArea.class, area.getId())).getAllotAmount());
		Page rebates = (Page) mvc.perform(get("/gift/giftInterbatemgList.do").session(session).param("applyerId", "FR-1")).andReturn()
				.getModelAndView().getModel().get("page");
		GiftIntRebatemg rebate = (GiftIntRebatemg) rebates.getList().get(0);
		assertEquals(Double.valueOf(60), rebate.getRebateMoney());
		assertEquals("GIFT", rebate.getProducttype());
	}

	@Test
	public void anAreaCannotFallBelowWhatIsSharedOut() throws Exception {
		RebateArea area = area("FR-A2");
		// An allotment of 80 fits within the area's 100, so no refusal is expected. Editing the
		// area's amount down to 50, below the 80 already shared out, is expected to be refused
		// with "9224".
		assertNull(refusal(json("/gift/allotRebatearea.do", allot(area, "FR-2", 80))));
		assertEquals("9224", refusal(json("/gift/editRebatearea.do", "{\"id\":\"" + area.getId()
				+ "\",\"bigareaId\":\"RG-1\",\"amount\":50,\"startDt\":\"2020-01-01\"}")));
	}

	@Test
	public void theAllotmentShownOnTheScreenIsSavedAgain() throws Exception {
		new JdbcTemplate(dataSource).update("INSERT INTO CUSTOMER (ROW_ID, APPLYER_ID, APPLYER_NAME, SUPPLIER_ID) VALUES ('CU-FR-3', 'FR-3', 'Customer FR-3', '1-ORG')");
		RebateArea area = area("FR-A3");
		mvc.perform(json("/gift/allotRebatearea.do", allot(area, "FR-3", 30)));
		BrowserForm form = new BrowserForm(mvc, session, "/gift/allotRebatearea.do?id=" + area.getId(), 0);
		// The form carries the saved amount as 30.0. Replacing it with 40 and submitting must
		// update that same line, leaving an allotted total of 40 and a single rebate line.
		mvc.perform(form.set("giftIntRebatemgList", form.value("giftIntRebatemgList").replace(":30.0", ":40")).submit());
		assertEquals(Double.valueOf(40), ((RebateArea) dao.get(RebateArea.class, area.getId())).getAllotAmount());
		assertEquals(1, dao.findEntity("from GiftIntRebatemg where giftRegionIntrebatemgId = ?", area.getId(), GiftIntRebatemg.class).size());
	}
}
