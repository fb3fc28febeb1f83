package com.garlalin.crm.shop;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Shop;
import com.garlalin.crm.exception.AppException;
import com.garlalin.crm.report.MemberShopCondition;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.util.NestedServletException;

/**
 * Shop applications through ShopController: kept and listed, with unique names.
 */
public class ShopControllerTest extends SignedInTest {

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
		assertEquals("1", s.getApproveState());
		assertEquals(true, s.getShopNumber().length() > 0);
	}

	@Test
	public void aSecondShopOfTheSameNameIsRefused() throws Exception {
		apply("ST shop 2", "ST2");
		String answer;
		try {
			answer = apply("ST shop 2", "ST3").andReturn().getResponse().getContentAsString();
		} catch (NestedServletException e) {
			answer = ((AppException) e.getCause()).getCode();
		}
		assertEquals(true, answer.contains("8005"));
	}

	@Test
	public void thePointsExcelLinkSendsTheDatesOfTheSearch() throws Exception {
		String page = mvc.perform(get("/shop/shopPoints.do").session(session)).andReturn().getResponse().getContentAsString();
		Date now = new Date();
		assertThat(page, containsString("<a href=\"export.do?startDt=" + new SimpleDateFormat("yyyy-MM-01").format(now) + "&endDt="
				+ new SimpleDateFormat("yyyy-MM-dd").format(now) + "&"));
	}

	@Test
	public void theMemberPointsReportTotalsTheSeededStoresPointsAsWholeNumbers() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String page = mvc.perform(get("/shop/shopPoints.do").session(session).param("startDt", today).param("endDt", today))
				.andReturn().getResponse().getContentAsString();
		assertThat(page, containsString("<td>S001</td><td>East Pharmacy</td><td>100</td>"));
	}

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
		String rtn = importShops("打折", "Cashback");
		assertThat(rtn, containsString("促销模式 ：[Cashback]不存在"));
		assertThat(rtn, not(containsString("[打折]")));
	}

	@Test
	public void theMemberShopReportReadsTheSeededStoresStatistics() throws Exception {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Page page = (Page) mvc.perform(get("/memberShop/membershop.do").session(session).param("startDate", today).param("endDate", today))
				.andReturn().getModelAndView().getModel().get("memberShop");
		MemberShopCondition store = (MemberShopCondition) page.getList().get(0);
		assertEquals("S001", store.getStoreCode());
		assertEquals("2", store.getMemberCount());
	}
}
