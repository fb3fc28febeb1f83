/*
 * Posts dimension applications as multipart forms and checks them directly in the database through
 * BaseDao and HQL. Two additions are read back ordered by codeNo to check the shown prefix and
 * that the codes differ; then one is updated and the other deleted. del by another signed-in user
 * leaves the state at 0, while the applicant's call redirects to list.do and sets it to 9. delete
 * by another user leaves the row in place. The company prefixes DM-, DL- and DX- keep each test's
 * rows apart.
 */
package com.garlalin.crm.dimension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Dimension;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Shop dimension applications through DimensionController, numbered in turn for the partner; only
 * their applicant voids or deletes them.
 */
public class DimensionControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Every application starts in state 0 and area A; only the company varies, and the tests look
	 * rows up by it.
	 */
	private void add(String company) throws Exception {
		mvc.perform(fileUpload("/dimension/add.do").session(session).param("company", company).param("area", "A")
				.param("state", "0"));
	}

	@Test
	public void numbersEachApplicationAndKeepsItsChanges() throws Exception {
		add("DM-1");
		add("DM-2");
		List<Dimension> ds = dao.findEntity("from Dimension where company like 'DM-%' order by codeNo", Dimension.class);
		assertEquals(2, ds.size());
		assertTrue(ds.get(0).getCodeNo().startsWith("GLswsj"));
		// The query's order by already sorts the codes, so a strict less-than here means the two
		// numbers differ.
		assertTrue(ds.get(0).getCodeNo().compareTo(ds.get(1).getCodeNo()) < 0);
		// update is sent the current codeNo and an empty fileId along with the changed company.
		mvc.perform(fileUpload("/dimension/update.do").session(session).param("id", ds.get(0).getId())
				.param("codeNo", ds.get(0).getCodeNo()).param("company", "DM-1b").param("state", "0").param("fileId", ""));
		assertEquals("DM-1b", ((Dimension) dao.get(Dimension.class, ds.get(0).getId())).getCompany());
		mvc.perform(get("/dimension/delete.do").session(session).param("id", ds.get(1).getId()));
		assertEquals(1, dao.findEntity("from Dimension where company like 'DM-%'", Dimension.class).size());
	}

	@Test
	public void delVoidsOnlyTheApplicantsApplication() throws Exception {
		add("DL-1");
		Dimension d = dao.findFirstEntity("from Dimension where company = ?", "DL-1", Dimension.class);
		mvc.perform(get("/dimension/del.do").session(signIn("D001")).param("id", d.getId()));
		assertEquals("0", ((Dimension) dao.get(Dimension.class, d.getId())).getState());
		mvc.perform(get("/dimension/del.do").session(session).param("id", d.getId())).andExpect(redirectedUrl("list.do"));
		assertEquals("9", ((Dimension) dao.get(Dimension.class, d.getId())).getState());
	}

	@Test
	public void anotherUserDoesNotDeleteAnApplication() throws Exception {
		add("DX-1");
		Dimension d = dao.findFirstEntity("from Dimension where company = ?", "DX-1", Dimension.class);
		mvc.perform(get("/dimension/delete.do").session(signIn("D001")).param("id", d.getId()));
		assertEquals(1, dao.findEntity("from Dimension where company = 'DX-1'", Dimension.class).size());
	}
}
