package com.garlalin.crm.intrebatemgnew;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.IntRebatemg;
import com.garlalin.crm.entity.UpdateRecord;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.sql.DataSource;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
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

	private RequestBuilder json(String url, String body) {
		return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).content(body);
	}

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
		assertEquals("0", discount.getState());
		mvc.perform(json("/intrebatemgnew/audit.do", "{\"id\":\"" + discount.getId() + "\"}"));
		assertEquals("1", ((IntRebatemg) dao.get(IntRebatemg.class, discount.getId())).getState());

		byte[] xls = mvc.perform(get("/intrebatemgnew/listExcle.do").session(session).param("applyerId", "RN-1")).andReturn().getResponse()
				.getContentAsByteArray();
		Sheet sheet = WorkbookFactory.create(new ByteArrayInputStream(xls)).getSheetAt(0);
		assertEquals("RN-N1", sheet.getRow(1).getCell(2).getStringCellValue());

		mvc.perform(post("/intrebatemgnew/delete.do").session(session).param("id", discount.getId()).param("updateRemark", "wrong"));
		assertEquals("2", ((IntRebatemg) dao.get(IntRebatemg.class, discount.getId())).getState());
		@SuppressWarnings("unchecked")
		List<UpdateRecord> records = (List<UpdateRecord>) mvc.perform(get("/intrebatemgnew/findRecords.do").session(session)
				.param("id", discount.getId())).andReturn().getModelAndView().getModel().get("updateRecords");
		assertEquals(3, records.size());
	}

	@Test
	public void aDiscountCannotFallBelowWhatIsHeld() throws Exception {
		IntRebatemg discount = enter("RN-2", "RN-N2");
		assertEquals("1401", refusal(json("/intrebatemgnew/edit.do", "{\"id\":\"" + discount.getId()
				+ "\",\"applyerId\":\"RN-2\",\"rebateMoney\":20,\"withheldMoney\":30}")));
	}
}
