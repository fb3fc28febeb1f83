/*
 * Works on a partner's forecast under a configuration through the apply endpoints, using the base
 * test's session and refusal helper. The first test posts quantities for one product and month,
 * reads the item JSON from the audit and apply pages, and reviews the forecast. The second calls
 * PredictApplyService.readSheetByExcel directly on a file written with POI. The third counts the
 * entries in POI's temporary directory before and after a template export.
 */
package com.garlalin.crm.predictApply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.PredictApply;
import com.garlalin.crm.predictConfig.PredictConfigControllerTest;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * A partner's forecast under a configuration: the quantities of each product and month, then the
 * review.
 */
public class PredictApplyControllerTest extends StandInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private Cache cache;

	@Autowired
	private PredictApplyService service;

	/**
	 * Sends the application id and the opinion as form parameters, asking for JSON back.
	 */
	private RequestBuilder audit(String id, String opinion) {
		return post("/predictApply/audit.do").session(session).accept(MediaType.APPLICATION_JSON).param("id", id)
				.param("auditOpinion", opinion);
	}

	@Test
	public void keepsAndReviewsAPartnersForecast() throws Exception {
		Product p = new Product();
		p.setNo("PF-P1");
		p.setOrgId("1-ORG");
		dao.save(p);
		cache.initProduct();
		String configId = PredictConfigControllerTest.add(mvc, session, "PF-1", "A").getId();

		// Month values are keyed by month; one is "5" and one is empty, and the apply must still
		// answer with status 200.
		mvc.perform(post("/predictApply/apply.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"configId\":\"" + configId + "\",\"predictApplyItems\":[{\"applyerId\":\"1-ORG\",\"productId\":\"" + p.getId()
						+ "\",\"predictMonths\":{\"2031-02\":\"5\",\"2031-03\":\"\"}}]}")).andExpect(jsonPath("$.status").value("200"));
		Page page = (Page) mvc.perform(get("/predictApply/myApplys.do").session(session).param("configId", configId)).andReturn()
				.getModelAndView().getModel().get("page");
		PredictApply apply = (PredictApply) page.getList().get(0);
		assertEquals("1", apply.getState());
		String items = (String) mvc.perform(get("/predictApply/audit.do").session(session).param("id", apply.getId())).andReturn()
				.getModelAndView().getModel().get("predictApplyItemJson");
		// The audit page's item JSON shows "5" stored as "5.0" and the empty month as "0.0", so an
		// empty quantity is kept as zero and every value is written back as a double.
		assertTrue(items, items.contains("\"2031-02\":\"5.0\"") && items.contains("\"2031-03\":\"0.0\""));
		// The apply page must produce exactly the same item JSON as the audit page.
		mvc.perform(get("/predictApply/apply.do").session(session).param("id", apply.getId()))
				.andExpect(model().attribute("predictApplyItemJson", items));

		// Opinion "9" is refused with code "0010". Opinion "2" is accepted and the stored state
		// becomes "2".
		assertEquals("0010", refusal(audit(apply.getId(), "9")));
		mvc.perform(audit(apply.getId(), "2")).andExpect(jsonPath("$.status").value("200"));
		assertEquals("2", ((PredictApply) dao.get(PredictApply.class, apply.getId())).getState());
	}

	@Test
	public void readsAForecastSheetPastABlankRowWithTheResultsOfFormulas() throws Exception {
		XSSFWorkbook wb = new XSSFWorkbook();
		Row header = wb.createSheet().createRow(0);
		for (int i = 0; i < 7; i++) {
			// Columns 0 to 5 get empty headers, and column 6 carries the month header.
			header.createCell(i).setCellValue(i < 6 ? "" : "1月份");
		}
		// Row 1 holds 5 directly and row 2 is never created. Row 3 holds the formula 2+3, so two
		// data rows surround a blank one.
		wb.getSheetAt(0).createRow(1).createCell(6).setCellValue(5);
		wb.getSheetAt(0).createRow(3).createCell(6).setCellFormula("2+3");
		// evaluateAll() stores each formula's cached result in the file, so a reader that takes
		// cached values finds 5 in row 3.
		wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
		File file = File.createTempFile("forecast", ".xlsx");
		FileOutputStream out = new FileOutputStream(file);
		wb.write(out);
		out.close();
		// The service reads the sheet from its path. Two rows are expected, so the blank row is
		// skipped and reading continues past it, and both rows must hold "5.0" under key "1".
		List<Map<String, Object>> rows = service.readSheetByExcel(file.getPath());
		assertEquals(2, rows.size());
		for (Map<String, Object> row : rows) {
			assertEquals("5.0", ((Map<?, ?>) row.get("predictMonths")).get("1"));
		}
	}

	@Test
	public void theExportedTemplateLeavesNoTemporaryFileBehind() throws Exception {
		String configId = PredictConfigControllerTest.add(mvc, session, "PF-X", "A").getId();
		// Entries in the "poifiles" directory under java.io.tmpdir are counted before the export;
		// a missing directory counts as 0.
		File temp = new File(System.getProperty("java.io.tmpdir"), "poifiles");
		int before = temp.exists() ? temp.list().length : 0;
		// The template must come back with the Excel content type and UTF-8 charset, and the entry
		// count must be unchanged afterwards.
		mvc.perform(get("/predictApply/exportExcelTemplate.do").session(session).param("configId", configId))
				.andExpect(content().contentType("application/vnd.ms-excel;charset=UTF-8"));
		assertEquals(before, temp.list().length);
	}
}
