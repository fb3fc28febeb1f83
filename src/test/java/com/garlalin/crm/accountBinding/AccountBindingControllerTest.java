package com.garlalin.crm.accountBinding;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.AccountBinding;
import com.garlalin.crm.entity.BrandAccountRelevance;
import com.garlalin.framework.dao.BaseDao;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * Account bindings and account relevances: a group of accounts kept under one code, then deleted.
 */
public class AccountBindingControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	private void save(String url, String list, String account) throws Exception {
		mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"" + list + "\":[{\"personId\":\"1-ADMIN\",\"relevanceAccount\":\"" + account
						+ "\",\"partnerId\":\"1-ORG\"},{\"personId\":\"1-ADMIN\",\"relevanceAccount\":\"" + account + "b\"}]}"))
				.andExpect(content().string(containsString("\"status\":\"200\"")));
	}

	@Test
	public void keepsAGroupOfBoundAccountsUntilDeleted() throws Exception {
		save("/accountBinding/edit.do", "accountBindings", "AB1");
		List<AccountBinding> l = dao.findEntity("from AccountBinding where relevanceAccount like ?", "AB1%", AccountBinding.class);
		assertEquals(2, l.size());
		assertEquals(l.get(0).getRelevanceGroup(), l.get(1).getRelevanceGroup());
		mvc.perform(get("/accountBinding/del.do").session(session).param("relevanceCode", l.get(0).getRelevanceGroup()));
		assertEquals(0, dao.findEntity("from AccountBinding where relevanceAccount like ?", "AB1%", AccountBinding.class).size());
	}

	@Test
	public void keepsAGroupOfRelevantAccountsUntilDeleted() throws Exception {
		save("/accountRelevance/edit.do", "accountRelevances", "AR1");
		List<BrandAccountRelevance> l = dao.findEntity("from BrandAccountRelevance where relevanceAccount like ?", "AR1%",
				BrandAccountRelevance.class);
		assertEquals(2, l.size());
		mvc.perform(get("/accountRelevance/del.do").session(session).param("relevanceCode", l.get(0).getRelevanceGroup()));
		assertEquals(0, dao.findEntity("from BrandAccountRelevance where relevanceAccount like ?", "AR1%",
				BrandAccountRelevance.class).size());
	}
}
