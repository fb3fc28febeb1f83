/*
 * Uploads rows through TargetXControllerTest.upload and reads the stored TargetData back through
 * BaseDao, then checks that a dealer session is refused on a row the organisation keeps. HEADER
 * and row() build the upload's header and data rows, which must line up column for column.
 */
package com.garlalin.crm.targetdatae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.TargetData;
import com.garlalin.crm.targetx.TargetXControllerTest;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;

/**
 * The import of the sales people's completed values: a row a person (target type, year, name, the
 * twelve months, unit), the person known from the customers' sales people (the seeded dealer's
 * salesman 张三, E001).
 */
public class TargetDataeControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Sixteen columns: type, year, person, the months 1 to 12 and the unit.
	 */
	private static final String[] HEADER = { "type", "year", "person", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
			"unit" };

	/**
	 * Months 1 to 11 hold their own numbers and December the given text, so an unreadable December
	 * such as "x" shows up in the error as month 12.
	 */
	private String[] row(String person, String december) {
		return new String[] { "销售目标", "2031", person, "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", december, "万元" };
	}

	@Test
	public void importsTheValuesOfKnownPeople() throws Exception {
		String rtn = TargetXControllerTest.upload(mvc, session, "/targetdatae/add.do", "file", "2031", HEADER, row("张三", "12"));
		// A successful import answers with text containing "true:"; the same text is the failure
		// message.
		assertTrue(rtn, rtn.contains("true:"));
		List<TargetData> saved = dao.findEntity("from TargetData where userId = ? and year = 2031", new Object[] { "E001" }, TargetData.class);
		assertEquals(1, saved.size());
		// The type text "销售目标" is stored as SAL_TARGET.
		assertEquals("SAL_TARGET", saved.get(0).getType());
		// M12 takes the December cell, 12.
		assertEquals(12.0, saved.get(0).getM12(), 0);

		rtn = TargetXControllerTest.upload(mvc, session, "/targetdatae/add.do", "file", "2031", HEADER, row("Nobody TE", "x"));
		// An unknown person with a non-number December is reported with the name and "12月".
		assertTrue(rtn, rtn.contains("Nobody TE") && rtn.contains("12月"));
	}

	@Test
	public void theDealerNeitherOpensNorChangesNorDeletesARowOfTheOrganisation() throws Exception {
		// Keeps one row for TE-U1 with 50 in month 1 through the organisation's session.
		mvc.perform(post("/targetdatae/editTarget.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.content("{\"delIds\":\"\",\"targetDatae\":[{\"userId\":\"TE-U1\",\"type\":\"SAL_TARGET\",\"year\":2031,\"m1\":50}]}"));
		String id = dao.findFirstEntity("from TargetData where userId = ?", "TE-U1", TargetData.class).getId();
		MockHttpSession dealer = signIn("D001");
		assertTrue(failure(get("/targetdatae/delete.do").session(dealer).param("id", id)) instanceof SecurityException);
		assertTrue(failure(get("/targetdatae/edit.do").session(dealer).param("id", id)) instanceof SecurityException);
		// Even a post naming the organisation as applyer and supplier, with 77 in month 1, is
		// refused.
		assertTrue(failure(post("/targetdatae/edit.do").session(dealer).contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + id
				+ "\",\"applyerId\":\"1-ORG\",\"supplierId\":\"1-ORG\",\"userId\":\"TE-U1\",\"type\":\"SAL_TARGET\",\"year\":2031,\"m1\":77}")) instanceof SecurityException);
		// Month 1 is still 50, so none of the three requests changed the row.
		assertEquals(50.0, ((TargetData) dao.get(TargetData.class, id)).getM1(), 0);
	}
}
