/*
 * Drives the competition endpoints with MockMvc through the inherited mvc and session. An
 * application is added as a multipart form with a file and a JSON array of costs. It is then found
 * on the list page by its big area, opened on its look page, and deleted. The second test fills
 * the add and edit screens with BrowserForm and then checks the list. Records are found only by
 * their bigArea or sketch values, and findFirst takes the first match, so those values must not
 * clash with other rows in the list.
 */
package com.garlalin.crm.competition;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.StandInTest;
import com.garlalin.crm.entity.Competition;
import com.garlalin.framework.util.Page;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Competing-product applications through CompetitionController: kept with their costs, listed, then deleted.
 */
public class CompetitionControllerTest extends StandInTest {

	@Test
	public void keepsAnApplicationWithItsCostsUntilDeleted() throws Exception {
		// The json parameter carries exactly one cost row, which is why the look page below must
		// show one cost.
		mvc.perform(fileUpload("/competition/add.do").file(new MockMultipartFile("file", "a.txt", "text/plain", "x".getBytes()))
				.session(session).param("bigArea", "CT1").param("state", "0").param("json", "[{\"feeType\":\"A\",\"cost\":10}]"));
		Page page = (Page) mvc.perform(get("/competition/list.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		Competition c = (Competition) page.getList().stream().filter(x -> "CT1".equals(((Competition) x).getBigArea())).findFirst().get();
		Competition look = (Competition) mvc.perform(get("/competition/look.do").session(session).param("id", c.getId()))
				.andReturn().getModelAndView().getModel().get("competition");
		assertEquals(1, look.getCompetCosts().size());
		mvc.perform(get("/competition/del2.do").session(session).param("id", c.getId()));
		page = (Page) mvc.perform(get("/competition/list.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		// The count is by id rather than by bigArea, so another CT1 row left in the list cannot
		// hide a delete that did nothing.
		assertEquals(0, page.getList().stream().filter(x -> c.getId().equals(((Competition) x).getId())).count());
	}

	@Test
	public void anApplicationEditedOnItsScreenStaysListed() throws Exception {
		mvc.perform(new BrowserForm(mvc, session, "/competition/add.do", 0).set("bigArea", "CT2").submit());
		Competition c = (Competition) list().stream().filter(x -> "CT2".equals(((Competition) x).getBigArea())).findFirst().get();
		mvc.perform(new BrowserForm(mvc, session, "/competition/edit.do?id=" + c.getId(), 0).set("sketch", "Edited").submit());
		assertEquals(1, list().stream().filter(x -> "Edited".equals(((Competition) x).getSketch())).count());
	}

	/**
	 * Returns the rows of the Page that list.do puts in the model when called without paging
	 * parameters.
	 */
	private List<?> list() throws Exception {
		return ((Page) mvc.perform(get("/competition/list.do").session(session)).andReturn().getModelAndView().getModel().get("page")).getList();
	}
}
