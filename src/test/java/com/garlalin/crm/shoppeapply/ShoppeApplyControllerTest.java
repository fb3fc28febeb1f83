/*
 * Posts multipart forms to ShoppeApplyController and checks the ShoppeApply and ShoppeApplyItem
 * rows through BaseDao. The first test takes one application from apply through list, edit and
 * delete, finding it by its remark SA-T1. The second reads the column names written into the
 * picker page's script and checks that each is a field of a shop found by name.
 */
package com.garlalin.crm.shoppeapply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.garlalin.crm.StandInTest;
import com.garlalin.crm.entity.ShoppeApply;
import com.garlalin.crm.entity.ShoppeApplyItem;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * Applications for shop counters, each with its stores, kept through ShoppeApplyController; the
 * shop picker showing the kept shops that it finds.
 */
public class ShoppeApplyControllerTest extends StandInTest {

	@Autowired
	private BaseDao dao;

	@Test
	public void keepsAnApplicationWithItsStores() throws Exception {
		// The store lines go as a JSON array in gridItmes, spelled as the controller's parameter
		// is.
		mvc.perform(fileUpload("/shoppeapply/apply.do").session(session).param("remark", "SA-T1").param("state", "1")
				.param("storeCount", "2").param("amount", "300")
				.param("gridItmes", "[{\"storeName\":\"S1\",\"quantity\":1},{\"storeName\":\"S2\",\"quantity\":2}]"));
		ShoppeApply apply = dao.findFirstEntity("from ShoppeApply where remark = ?", "SA-T1", ShoppeApply.class);
		// The applyer is the signed-in partner 1-ORG, since the form sends none.
		assertEquals("1-ORG", apply.getApplyerId());
		assertEquals(2, dao.findEntity("from ShoppeApplyItem where applyId = ?", apply.getId(), ShoppeApplyItem.class).size());
		Page page = (Page) mvc.perform(get("/shoppeapply/list.do").session(session)).andReturn().getModelAndView()
				.getModel().get("shoppeApplys");
		// The list may hold other applications, so the test asks only that this one is among them.
		boolean listed = false;
		for (Object o : page.getList()) {
			listed |= apply.getId().equals(((ShoppeApply) o).getId());
		}
		assertEquals(true, listed);

		ShoppeApplyItem first = dao.findFirstEntity("from ShoppeApplyItem where applyId = ? and storeName = 'S1'",
				apply.getId(), ShoppeApplyItem.class);
		ShoppeApplyItem second = dao.findFirstEntity("from ShoppeApplyItem where applyId = ? and storeName = 'S2'",
				apply.getId(), ShoppeApplyItem.class);
		// itmesIds names the S2 line and gridItmes carries the S1 line's id with the new name S3;
		// afterwards one line remains and it reads S3, so the named line is removed and the given
		// one updated in place.
		mvc.perform(fileUpload("/shoppeapply/edit.do").session(session).param("id", apply.getId()).param("remark", "SA-T1")
				.param("fileIds", "").param("itmesIds", second.getId())
				.param("gridItmes", "[{\"id\":\"" + first.getId() + "\",\"storeName\":\"S3\",\"quantity\":1}]"));
		assertEquals("S3", ((ShoppeApplyItem) dao.findEntity("from ShoppeApplyItem where applyId = ?", apply.getId(),
				ShoppeApplyItem.class).get(0)).getStoreName());
		assertEquals(1, dao.findEntity("from ShoppeApplyItem where applyId = ?", apply.getId(), ShoppeApplyItem.class).size());
		mvc.perform(get("/shoppeapply/del.do").session(session).param("id", apply.getId()));
		// dao.get gives null once del.do has removed the application.
		assertNull(dao.get(ShoppeApply.class, apply.getId()));
	}

	@Test
	public void theShopPickerShowsTheFieldsOfTheShopsItFinds() throws Exception {
		// Matches a script array such as ['name','code'].forEach and captures the quoted names
		// inside the brackets.
		Matcher cols = Pattern.compile("\\[('[^\\]]*')\\]\\.forEach").matcher(
				mvc.perform(get("/shoppeapply/intoselectshop.do").session(session)).andReturn().getResponse().getContentAsString());
		assertTrue(cols.find());
		// The first shop of the JSON list found for the name East.
		Map<?, ?> shop = (Map<?, ?>) JSON.parseObject(mvc.perform(get("/shoppeapply/selectshop.do").session(session).param("name", "East")
				.accept(MediaType.APPLICATION_JSON)).andReturn().getResponse().getContentAsString()).getJSONArray("list").get(0);
		// For ['name','code'] this checks shop.get("name") and shop.get("code"), naming the column
		// in any failure message.
		for (String c : cols.group(1).replace("'", "").split(",")) {
			assertNotNull(c, shop.get(c));
		}
	}
}
