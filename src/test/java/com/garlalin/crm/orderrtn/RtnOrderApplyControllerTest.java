package com.garlalin.crm.orderrtn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.entity.OrderRtnMountChange;
import com.garlalin.crm.entity.OrderRtnStart;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The return amount changes and the opening return balances kept through RtnOrderApplyController,
 * and the return quotas that EAS answers.
 */
public class RtnOrderApplyControllerTest extends StandInTest {

	@Autowired
	private BaseDao dao;

	private Page amountChanges(String type) throws Exception {
		return (Page) mvc.perform(get("/rtnorderapply/amountChange.do").session(session).param("productNo", type))
				.andReturn().getModelAndView().getModel().get("orderApplys");
	}

	@Test
	public void keepsAmountChangesUnderThePartnersNumber() throws Exception {
		mvc.perform(post("/rtnorderapply/saveAmountChange.do").session(session).param("name", "1-ORG")
				.param("type", "AC-T1").param("val", "12.5"));
		List<?> found = amountChanges("AC-T1").getList();
		assertEquals(1, found.size());
		OrderRtnMountChange change = (OrderRtnMountChange) found.get(0);
		assertEquals("GL", change.getNo());
		assertEquals("Garlalin", change.getName());
		mvc.perform(get("/rtnorderapply/deleteAmountChange.do").session(session).param("id", change.getId()));
		assertEquals(0, amountChanges("AC-T1").getList().size());
	}

	@Test
	public void refusesAnAmountThatIsNoNumber() throws Exception {
		mvc.perform(post("/rtnorderapply/saveAmountChange.do").session(session).param("name", "1-ORG")
				.param("type", "AC-T2").param("val", "much"));
		mvc.perform(post("/rtnorderapply/saveAmountChange.do").session(session).param("name", "1-ORG")
				.param("type", "AC-T2"));
		assertEquals(0, amountChanges("AC-T2").getList().size());
	}

	@Test
	public void theDealersReturnQuotaWorkbookDownloadsWhenEasHoldsNone() throws Exception {
		mvc.perform(get("/changePartner.do").session(session).param("id", "1-DLR"));
		byte[] xls = mvc.perform(get("/rtnorderapply/listExcle.do").session(session)).andReturn().getResponse().getContentAsByteArray();
		assertEquals(0, new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheet("退货额度报表").getLastRowNum());
	}

	@Test
	public void editsAnOpeningBalanceKeepingItsOrganisation() throws Exception {
		OrderRtnStart start = new OrderRtnStart();
		start.setId("RS-T1");
		start.setYear("2025");
		start.setCno("C1");
		start.setOrgname("Org");
		start.setOrgid("1-ORG");
		start.setCreated(new Date());
		dao.save(start);
		mvc.perform(post("/rtnorderapply/editOrderRtnStart.do").session(session).param("id", "RS-T1")
				.param("year", "2026").param("cno", "C1").param("cname", "Client").param("balance", "80"));
		OrderRtnStart kept = (OrderRtnStart) dao.get(OrderRtnStart.class, "RS-T1");
		assertEquals("2026", kept.getYear());
		assertEquals("80", kept.getBalance());
		assertEquals("Org", kept.getOrgname());
		mvc.perform(get("/rtnorderapply/deleteOrderRtnStart.do").session(session).param("id", "RS-T1"));
		assertNull(dao.get(OrderRtnStart.class, "RS-T1"));
	}
}
