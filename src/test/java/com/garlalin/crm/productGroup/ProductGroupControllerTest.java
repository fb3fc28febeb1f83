/*
 * Adds, updates, views and deletes a product group through the productGroup endpoints. list
 * filters the list screen by name. send posts a JSON form whose product rows travel as a JSON
 * string nested in productJson, with fixed ratio fields appended. The test finds the added group
 * by name, replaces its two products with one, checks the view, then deletes it and expects the
 * name to list nothing.
 */
package com.garlalin.crm.productGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.ProductGroup;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * Product groups: a numbered set of products with their ratios, kept, changed and deleted.
 */
public class ProductGroupControllerTest extends SignedInTest {

	private Page list(String name) throws Exception {
		return (Page) mvc.perform(get("/productGroup/list.do").session(session).param("name", name)).andReturn()
				.getModelAndView().getModel().get("page");
	}

	/**
	 * fields must end in a comma, since it is pasted before ratioType; products must already be
	 * escaped for a JSON string, which is why callers write \\\" in source to get \" in the body.
	 */
	private void send(String url, String fields, String products) throws Exception {
		mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{" + fields + "\"ratioType\":\"quantity\",\"ratio\":\"1\",\"productJson\":\"" + products + "\"}"))
				.andExpect(jsonPath("$.status").value("200"));
	}

	@Test
	public void keepsChangesAndDeletesAGroup() throws Exception {
		// Two products with ratio 50 each and conversion amounts 2 and 1.
		String two = "[{\\\"productId\\\":\\\"PG-P1\\\",\\\"code\\\":\\\"PG1\\\",\\\"name\\\":\\\"Tablets\\\",\\\"ratio\\\":\\\"50\\\",\\\"conversionAmount\\\":2},"
				+ "{\\\"productId\\\":\\\"PG-P2\\\",\\\"code\\\":\\\"PG2\\\",\\\"name\\\":\\\"Powder\\\",\\\"ratio\\\":\\\"50\\\",\\\"conversionAmount\\\":1}]";
		send("/productGroup/add.do", "\"name\":\"PG-GROUP\",", two);
		ProductGroup group = (ProductGroup) list("PG-GROUP").getList().get(0);
		// The group code is generated on add; only its PG prefix is checked.
		assertTrue(group.getCode().startsWith("PG"));
		// The update sends one product in place of two, so the view must show the list replaced
		// rather than merged: one item with conversion amount 3.
		send("/productGroup/update.do", "\"rowId\":\"" + group.getRowId() + "\",\"name\":\"PG-GROUP\",",
				"[{\\\"productId\\\":\\\"PG-P1\\\",\\\"code\\\":\\\"PG1\\\",\\\"name\\\":\\\"Tablets\\\",\\\"ratio\\\":\\\"100\\\",\\\"conversionAmount\\\":3}]");
		ProductGroup kept = (ProductGroup) mvc.perform(get("/productGroup/view.do").session(session).param("id", group.getRowId()))
				.andReturn().getModelAndView().getModel().get("productGroup");
		assertEquals(1, kept.getProductGroupItems().size());
		assertEquals(3.0, kept.getProductGroupItems().get(0).getConversionAmount(), 0);
		mvc.perform(get("/productGroup/del.do").session(session).param("id", group.getRowId()));
		assertEquals(0, list("PG-GROUP").getList().size());
	}
}
