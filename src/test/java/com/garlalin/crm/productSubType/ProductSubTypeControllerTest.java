/*
 * Seeds a sub-type value in S_LST_OF_VAL and its organisation extension row in
 * PRODUCT_TYPE_EXTEND. It then posts discounts to the edit endpoint and reads the sub-type back
 * through look.do. The edit request names both rows: id is the extension row and siebelId the
 * list-of-values row. look.do is asked by the list-of-values id.
 */
package com.garlalin.crm.productSubType;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garlalin.crm.SignedInTest;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Product sub-types: the organisation keeps their discount and whether they are shown.
 */
public class ProductSubTypeControllerTest extends SignedInTest {

	@Autowired
	private DataSource dataSource;

	private ResultActions edit(String discount) throws Exception {
		return mvc.perform(post("/productSubType/edit.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON)
				.content("{\"id\":\"PST-E1\",\"siebelId\":\"PST-L1\",\"discount\":\"" + discount + "\",\"isShow\":\"Y\"}"));
	}

	@Test
	public void keepsTheDiscountOfASubTypeAndRefusesAWord() throws Exception {
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.update("INSERT INTO S_LST_OF_VAL (ROW_ID, TYPE, NAME, VAL, LANG_ID) VALUES ('PST-L1', 'TCBJ_PRODUCT_SUB_TYPE', 'TAB', 'Tablets', 'CHS')");
		jdbc.update("INSERT INTO PRODUCT_TYPE_EXTEND (ROW_ID, SIEBEL_ID, ORG_ID, IS_SHOW) VALUES ('PST-E1', 'PST-L1', '1-ORG', 'Y')");
		edit("0.75").andExpect(jsonPath("$.status").value("200"));
		// A non-numeric discount answers status -1, and the look below shows that 0.75 stays in
		// place.
		edit("much").andExpect(jsonPath("$.status").value("-1"));
		ProductSubType kept = (ProductSubType) mvc.perform(get("/productSubType/look.do").session(session).param("id", "PST-L1"))
				.andReturn().getModelAndView().getModel().get("productSubType");
		assertEquals("0.75", kept.getDiscount());
		// The name comes from the VAL column, 'Tablets', not from NAME, 'TAB'.
		assertEquals("Tablets", kept.getName());
	}
}
