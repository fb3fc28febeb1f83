/*
 * Imports a year's product forecast with the shared upload helper of TargetXControllerTest, then
 * reads it back through the apply list filtered by apply number. Each test saves its product
 * directly and reloads the product cache before importing, and one imported row carries a product
 * number followed by twelve monthly values. The tests then delete, submit or refuse the forecast
 * and check what the list shows.
 */
package com.garlalin.crm.predictApply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.AnnualPredictApply;
import com.garlalin.crm.targetx.TargetXControllerTest;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A year's forecast of the products, imported as a row a product number with its twelve months.
 */
public class AnnualPredictControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private Cache cache;

	/**
	 * Header row: a "no" column followed by columns 1 to 12 for the months.
	 */
	private static final String[] HEADER = { "no", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" };

	/**
	 * The forecast year, a state of 1 and the apply number go on the upload URL; the row's monthly
	 * values run from 5 to 16, so the twelfth month holds 16.
	 */
	private String importRow(String no, String productNo) throws Exception {
		return TargetXControllerTest.upload(mvc, session, "/annualPredict/intoExcel.do?predictYear=2031&state=1&no=" + no, "mediaFile", "2031",
				HEADER, new String[] { productNo, "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16" });
	}

	/**
	 * Returns the "page" model attribute of the apply list, filtered by apply number.
	 */
	private Page list(String no) throws Exception {
		return (Page) mvc.perform(get("/annualPredict/applys.do").session(session).param("applyNo", no)).andReturn().getModelAndView()
				.getModel().get("page");
	}

	@Test
	public void keepsAndDeletesAYearsForecast() throws Exception {
		Product p = new Product();
		p.setNo("AP-P1");
		p.setName("Forecast product");
		p.setOrgId("1-ORG");
		dao.save(p);
		// The cache reload lets the import match the product number "AP-P1" to the saved product.
		cache.initProduct();

		// A reply containing "code":"200" marks a successful import; rtn is passed as the message
		// so a failure shows the reply.
		String rtn = importRow("AP-1", "AP-P1");
		assertTrue(rtn, rtn.contains("\"code\":\"200\""));
		AnnualPredictApply apply = (AnnualPredictApply) list("AP-1").getList().get(0);
		assertEquals("2031", apply.getPredictYear());
		// The first item must carry the product number and "16" in its "dec" field, the last of
		// the twelve values.
		mvc.perform(get("/annualPredict/getPredictItems.do").session(session).param("applyId", apply.getId()).param("page", "1"))
				.andExpect(jsonPath("$.list[0].productNo").value("AP-P1")).andExpect(jsonPath("$.list[0].dec").value("16"));

		// Deleting redirects to the list page, and the list for AP-1 is empty afterwards.
		mvc.perform(get("/annualPredict/delete.do").session(session).param("id", apply.getId()))
				.andExpect(redirectedUrl("/annualPredict/applys.do"));
		assertEquals(0, list("AP-1").getList().size());
	}

	@Test
	public void anImportedForecastIsSubmittedFromItsScreen() throws Exception {
		Product p = new Product();
		p.setNo("AP-P3");
		p.setOrgId("1-ORG");
		dao.save(p);
		cache.initProduct();
		importRow("AP-3", "AP-P3");
		String id = ((AnnualPredictApply) list("AP-3").getList().get(0)).getId();
		// Submitting the apply page's form with nothing changed leaves the application in state
		// "2".
		mvc.perform(new BrowserForm(mvc, session, "/annualPredict/apply.do?id=" + id, 1).submit());
		assertEquals("2", ((AnnualPredictApply) list("AP-3").getList().get(0)).getState());
	}

	@Test
	public void refusesAnUnknownProduct() throws Exception {
		// The product number "AP-NONE" matches no product, so the import answers "code":"-1" and
		// nothing is listed under AP-2.
		String rtn = importRow("AP-2", "AP-NONE");
		assertTrue(rtn, rtn.contains("\"code\":\"-1\""));
		assertEquals(0, list("AP-2").getList().size());
	}
}
