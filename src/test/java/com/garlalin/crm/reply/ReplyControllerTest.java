/*
 * Drives ReplyController through MockMvc with the signed-in session of SignedInTest, then reads
 * Reply and ReplyDetails back through BaseDao to check what each request stored. Each test finds
 * its request by a title of its own, RP-1 or RP-2, since add.do answers only "true" and not the
 * new id.
 */
package com.garlalin.crm.reply;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Reply;
import com.garlalin.crm.entity.ReplyDetails;
import com.garlalin.framework.dao.BaseDao;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * Requests for help and their answers through ReplyController; a closed request takes no answer,
 * and a partner that is neither its applyer nor its supplier can neither close nor delete it.
 */
public class ReplyControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	/**
	 * Posts one answer to the request with the given id and expects the response body to be
	 * exactly result: "true" while answers are taken, "false2" for the late answer in the first
	 * test.
	 */
	private void answer(String id, String name, String text, String result) throws Exception {
		mvc.perform(post("/reply/edit.do").session(session).param("id", id).param("name", name).param("content", text))
				.andExpect(content().string(result));
	}

	@Test
	public void keepsARequestWithItsAnswersUntilItIsClosed() throws Exception {
		mvc.perform(post("/reply/add.do").session(session).param("title", "RP-1").param("supplierId", "1-ORG")
				.param("content", "help")).andExpect(content().string("true"));
		Reply r = dao.findFirstEntity("from Reply where title = ?", "RP-1", Reply.class);
		assertEquals("0", r.getFlag());
		// Two answers under different names both go through.
		answer(r.getId(), "Administrator", "first", "true");
		answer(r.getId(), "Someone else", "second", "true");
		// After the two answers the flag has moved from "0" to "1".
		assertEquals("1", ((Reply) dao.get(Reply.class, r.getId())).getFlag());
		// Three detail rows: the two answers and one more, stored by add.do with the request.
		assertEquals(3, dao.findEntity("from ReplyDetails where replyId = ?", r.getId(), ReplyDetails.class).size());
		// Its response is not checked; the late answer below shows its effect.
		mvc.perform(get("/reply/editDetails.do").session(session).param("id", r.getId()).param("flag", "1"));
		answer(r.getId(), "Administrator", "late", "false2");
	}

	@Test
	public void anotherPartnerNeitherClosesNorDeletesARequest() throws Exception {
		mvc.perform(post("/reply/add.do").session(session).param("title", "RP-2").param("supplierId", "1-ORG")
				.param("content", "help")).andExpect(content().string("true"));
		Reply r = dao.findFirstEntity("from Reply where title = ?", "RP-2", Reply.class);
		// signIn gives a separate session as user D001, and the test's own session stays signed
		// in.
		MockHttpSession dealer = signIn("D001");
		mvc.perform(get("/reply/editDetails.do").session(dealer).param("id", r.getId()).param("flag", "1"));
		mvc.perform(get("/reply/delete.do").session(dealer).param("id", r.getId()));
		// The flag is still "0", and dao.get finding the request at all shows that delete.do
		// removed nothing.
		assertEquals("0", ((Reply) dao.get(Reply.class, r.getId())).getFlag());
	}
}
