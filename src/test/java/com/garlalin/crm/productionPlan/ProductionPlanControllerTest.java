/*
 * Drives the production plan controller with JSON posts that send expects to answer status 200,
 * and finds plans by name through plan, which scans one list page of up to 1000 rows and loads the
 * match from the view page so its items are present. Plans are created with the single item built
 * by item, then edited, approved or deleted. The template test makes a forecast configuration,
 * downloads its workbook, fills it and uploads it again. Approval and export tests get their
 * configurations from PredictConfigControllerTest.add, and the export test stores an item of
 * another organisation to check that both exports refuse it.
 */
package com.garlalin.crm.productionPlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.PredictConfig;
import com.garlalin.crm.entity.ProductionPlan;
import com.garlalin.crm.entity.ProductionPlanItem;
import com.garlalin.crm.predictConfig.PredictConfigControllerTest;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Production plans: made from forecast configurations (a workbook of their products filled in and
 * imported), edited, approved into production, deleted.
 */
public class ProductionPlanControllerTest extends SignedInTest {

	/**
	 * Saves an item of another organisation directly, with no request to do so.
	 */
	@Autowired
	private BaseDao dao;

	/**
	 * Fails the test unless the JSON answer's status is "200".
	 */
	private void send(String url, String json) throws Exception {
		mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content(json)).andExpect(jsonPath("$.status").value("200"));
	}

	/**
	 * A rowsize of 1000 keeps a new plan on the one page scanned; the view's productionPlan of the
	 * first name match is returned, or null when no plan has that name.
	 */
	private ProductionPlan plan(String name) throws Exception {
		for (Object p : ((Page) mvc.perform(get("/productionPlan/list.do").session(session).param("rowsize", "1000")).andReturn()
				.getModelAndView().getModel().get("page")).getList()) {
			if (name.equals(((ProductionPlan) p).getPlanName())) {
				return (ProductionPlan) mvc.perform(get("/productionPlan/view.do").session(session).param("id", ((ProductionPlan) p).getId()))
						.andReturn().getModelAndView().getModel().get("productionPlan");
			}
		}
		return null;
	}

	/**
	 * One item of product PP-P1 with the given quantity, as a JSON array.
	 */
	private String item(int quantity) {
		return "[{\"productId\":\"PP-P1\",\"productNo\":\"PP1\",\"productName\":\"Tablets\",\"productionPlanQuantity\":" + quantity + "}]";
	}

	@Test
	public void keepsEditsAndDeletesAPlan() throws Exception {
		send("/productionPlan/apply.do", "{\"planName\":\"PP-A\",\"planType\":\"A\",\"state\":\"1\",\"items\":" + item(10) + "}");
		ProductionPlan kept = plan("PP-A");
		// A new plan's number starts with SCJH.
		assertTrue(kept.getPlanNo().startsWith("SCJH"));
		// The edit sends the item list again with quantity 12 in place of 10, and the plan must
		// still hold one item.
		send("/productionPlan/edit.do", "{\"id\":\"" + kept.getId() + "\",\"planName\":\"PP-A\",\"state\":\"1\",\"items\":" + item(12) + "}");
		kept = plan("PP-A");
		assertEquals(1, kept.getItems().size());
		assertEquals(12, kept.getItems().get(0).getProductionPlanQuantity().intValue());
		mvc.perform(get("/productionPlan/del.do").session(session).param("id", kept.getId()));
		assertEquals(null, plan("PP-A"));
	}

	@Test
	public void theTemplateListsTheProductsAndAWorkbookOfTwoRowsImports() throws Exception {
		// Two products go in productJson, a JSON string nested in the body, which is why its
		// quotes are escaped twice.
		send("/predictConfig/add.do", "{\"configName\":\"PP-TPL\",\"predictType\":\"A\",\"allowAdjust\":\"1\",\"rollMonth\":3,"
				+ "\"startDate\":\"2031-01-01\",\"endDate\":\"2031-01-31\",\"predictDate\":\"2031-02-01\",\"partnerJson\":\"[]\","
				+ "\"productJson\":\"[{\\\"productId\\\":\\\"P-1\\\",\\\"orderNum\\\":1,\\\"type\\\":\\\"A\\\"},"
				+ "{\\\"productId\\\":\\\"P-2\\\",\\\"orderNum\\\":2,\\\"type\\\":\\\"A\\\"}]\"}");
		String id = ((PredictConfig) ((Page) mvc.perform(get("/predictConfig/list.do").session(session).param("configName", "PP-TPL"))
				.andReturn().getModelAndView().getModel().get("page")).getList().get(0)).getId();
		Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(mvc.perform(get("/productionPlan/exportExcel.do").session(session)
				.param("id", id)).andReturn().getResponse().getContentAsByteArray())).getSheetAt(0);
		// A last row index of 2 means the first row plus one row for each of the two products.
		assertEquals(2, sheet.getLastRowNum());
		for (int r = 1; r <= 2; r++) {
			assertTrue(sheet.getRow(r).getCell(1).getStringCellValue().length() > 0);
			// Fills cells 2 to 7 of each product row with their column index as numbers before the
			// workbook is written back.
			for (int c = 2; c < 8; c++) {
				sheet.getRow(r).createCell(c).setCellValue(c);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		sheet.getWorkbook().write(out);
		String rtn = (String) mvc.perform(fileUpload("/productionPlan/importData.do").file(new MockMultipartFile("file", "plan.xls", null,
				out.toByteArray())).param("configId", id).session(session)).andReturn().getModelAndView().getModel().get("rtn");
		// The answer must report success and contain both 10001 and 10002; on failure the answer
		// itself is shown as the assertion message.
		assertTrue(rtn, rtn.contains("\"type\":\"success\"") && rtn.contains("10001") && rtn.contains("10002"));
	}

	@Test
	public void approvingAPlanPutsItsConfigurationIntoProduction() throws Exception {
		PredictConfig config = PredictConfigControllerTest.add(mvc, session, "PP-CFG", "A");
		// A plan in state 1 tied to the configuration; approving it with state 2 must set the plan
		// to 2 and the configuration to 5.
		send("/productionPlan/apply.do", "{\"planName\":\"PP-B\",\"planType\":\"A\",\"configId\":\"" + config.getId()
				+ "\",\"state\":\"1\",\"items\":" + item(5) + "}");
		send("/productionPlan/approve.do", "{\"id\":\"" + plan("PP-B").getId() + "\",\"state\":\"2\",\"items\":" + item(5) + "}");
		PredictConfig after = (PredictConfig) mvc.perform(get("/predictConfig/view.do").session(session).param("id", config.getId()))
				.andReturn().getModelAndView().getModel().get("predictConfig");
		assertEquals("2", plan("PP-B").getState());
		assertEquals("5", after.getState());
	}

	@Test
	public void thePlanOfAnotherOrganisationIsNotExported() throws Exception {
		PredictConfig config = PredictConfigControllerTest.add(mvc, session, "PP-EXP", "A");
		// The item belongs to plan PP-OTHER in organisation 2-ORG, so both exports of that plan
		// must fail with SecurityException for this session.
		ProductionPlanItem other = new ProductionPlanItem();
		other.setPlanId("PP-OTHER");
		other.setOrgId("2-ORG");
		other.setProductId("P-1");
		dao.save(other);
		assertTrue(failure(get("/productionPlan/exportProductionPlanExcel.do").session(session).param("planId", "PP-OTHER")
				.param("configId", config.getId())) instanceof SecurityException);
		assertTrue(failure(get("/productionPlan/exportExcelApproveNew.do").session(session).param("planId", "PP-OTHER")
				.param("configIds", config.getId())) instanceof SecurityException);
	}
}
