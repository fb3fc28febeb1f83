package com.garlalin.crm.exception;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;

import org.hamcrest.CoreMatchers;
import org.junit.Test;

/**
 * A refusal shows the text of its code (messages.properties), not the bare code.
 */
public class RefusalTextTest extends SignedInTest {

	/**
	 * Opening the audit list with no audit type is refused; the page must show the message text in
	 * its error paragraph, not the bare code.
	 */
	@Test
	public void aPartnerAuditWithoutItsTypeShowsWhy() throws Exception {
		mvc.perform(get("/partner/audits.do").session(session))
				.andExpect(content().string(CoreMatchers.containsString("<p class=\"error\">经销商编号已存在或审核类型不正确</p>")));
	}
}
