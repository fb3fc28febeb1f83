package com.garlalin.crm.shoppeapply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.ShoppeApply;
import com.garlalin.crm.entity.ShoppeApplyItem;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Applications for shop counters, each with its stores, kept through ShoppeApplyController.
 */
public class ShoppeApplyControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Test
	public void keepsAnApplicationWithItsStores() throws Exception {
		mvc.perform(fileUpload("/shoppeapply/apply.do").session(session).param("remark", "SA-T1").param("state", "1")
				.param("storeCount", "2").param("amount", "300")
				.param("gridItmes", "[{\"storeName\":\"S1\",\"quantity\":1},{\"storeName\":\"S2\",\"quantity\":2}]"));
		ShoppeApply apply = dao.findFirstEntity("from ShoppeApply where remark = ?", "SA-T1", ShoppeApply.class);
		assertEquals("1-ORG", apply.getApplyerId());
		assertEquals(2, dao.findEntity("from ShoppeApplyItem where applyId = ?", apply.getId(), ShoppeApplyItem.class).size());
		Page page = (Page) mvc.perform(get("/shoppeapply/list.do").session(session)).andReturn().getModelAndView()
				.getModel().get("shoppeApplys");
		boolean listed = false;
		for (Object o : page.getList()) {
			listed |= apply.getId().equals(((ShoppeApply) o).getId());
		}
		assertEquals(true, listed);

		ShoppeApplyItem first = dao.findFirstEntity("from ShoppeApplyItem where applyId = ? and storeName = 'S1'",
				apply.getId(), ShoppeApplyItem.class);
		ShoppeApplyItem second = dao.findFirstEntity("from ShoppeApplyItem where applyId = ? and storeName = 'S2'",
				apply.getId(), ShoppeApplyItem.class);
		mvc.perform(fileUpload("/shoppeapply/edit.do").session(session).param("id", apply.getId()).param("remark", "SA-T1")
				.param("fileIds", "").param("itmesIds", second.getId())
				.param("gridItmes", "[{\"id\":\"" + first.getId() + "\",\"storeName\":\"S3\",\"quantity\":1}]"));
		assertEquals("S3", ((ShoppeApplyItem) dao.findEntity("from ShoppeApplyItem where applyId = ?", apply.getId(),
				ShoppeApplyItem.class).get(0)).getStoreName());
		assertEquals(1, dao.findEntity("from ShoppeApplyItem where applyId = ?", apply.getId(), ShoppeApplyItem.class).size());
		mvc.perform(get("/shoppeapply/del.do").session(session).param("id", apply.getId()));
		assertNull(dao.get(ShoppeApply.class, apply.getId()));
	}
}
