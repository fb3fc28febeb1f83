/*
 * Saves monthly rates for 2031 through /targetrate/edit.do and asks /target/getTargetRate.do to
 * split a total of 1000 by them. The tests check the split itself, the refusal codes for duplicate
 * or missing rates, and that a dealer's session can neither delete nor overwrite a rate of the
 * organisation. saveRates builds one SAL_TARGET row for a channel, with the same rate in all
 * twelve months, and repeats it rows times in one request; split always asks for the same year and
 * type. Each test uses its own channel name, so rates saved by one test never trip another test's
 * duplicate check.
 */
package com.garlalin.crm.targetrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.TargetRate;
import com.garlalin.framework.dao.BaseDao;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * A year's monthly rates of a channel and target type, and the split of a yearly total by them.
 */
public class TargetRateControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	private RequestBuilder saveRates(String channel, String rate) {
		return saveRates(channel, rate, 1);
	}

	private RequestBuilder saveRates(String channel, String rate, int rows) {
		StringBuilder months = new StringBuilder();
		// Appends the members m1 to m12, each with the same rate text; each member starts with a
		// comma, which works because the target member always comes before them.
		for (int m = 1; m <= 12; m++)
			months.append(",\"m").append(m).append("\":").append(rate);
		String row = "{\"saleChannel\":\"" + channel + "\",\"target\":\"SAL_TARGET\"" + months + "}";
		StringBuilder list = new StringBuilder(row);
		// The loop starts at 1 because the builder already holds the first row, so rows of 2 gives
		// two identical rows in one list.
		for (int r = 1; r < rows; r++)
			list.append(",").append(row);
		return post("/targetrate/edit.do").session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content("{\"year\":2031,\"targetRates\":[" + list + "]}");
	}

	private RequestBuilder split(String channel) {
		return post("/target/getTargetRate.do").session(session).accept(MediaType.APPLICATION_JSON).param("year", "2031")
				.param("channelType", channel).param("targetType", "SAL_TARGET").param("all", "1000");
	}

	@Test
	public void splitsAYearlyTotalByTheMonthlyRates() throws Exception {
		assertNull(refusal(saveRates("TR-1", "8.33")));
		// With 8.33 in every month, 8.33 percent of 1000 gives 83.3 for months one to eleven. The
		// last month gets 1000 minus 11 times 83.3, which is 83.7, so the twelve parts add up to
		// exactly 1000.
		mvc.perform(split("TR-1")).andExpect(jsonPath("$.data[0]").value(83.3)).andExpect(jsonPath("$.data[10]").value(83.3))
				.andExpect(jsonPath("$.data[11]").value(83.7));
	}

	@Test
	public void refusesASecondRateOfAChannelAndType() throws Exception {
		assertNull(refusal(saveRates("TR-2", "5")));
		// Saving the same channel and type again is refused with 5115, just as a single save that
		// lists the pair twice is in the next test.
		assertEquals("5115", refusal(saveRates("TR-2", "5")));
	}

	@Test
	public void refusesTheSameRateTwiceInOneSave() throws Exception {
		assertEquals("5115", refusal(saveRates("TR-4", "5", 2)));
	}

	@Test
	public void refusesToSplitWithoutRates() throws Exception {
		// No test here saves rates for TR-NONE, so the split finds no rates to use.
		assertEquals("9220", refusal(split("TR-NONE")));
	}

	@Test
	public void theDealerNeitherDeletesNorOverwritesARateOfTheOrganisation() throws Exception {
		assertNull(refusal(saveRates("TR-3", "5")));
		// TR-3 is bound to the ? placeholder, and the first matching rate supplies the id that the
		// dealer's requests then target.
		String id = dao.findFirstEntity("from TargetRate where saleChannel = ?", "TR-3", TargetRate.class).getId();
		MockHttpSession dealer = signIn("D001");
		assertTrue(failure(post("/targetrate/edit.do").session(dealer).contentType(MediaType.APPLICATION_JSON)
				.content("{\"year\":2031,\"delIds\":\"" + id + "\",\"targetRates\":[]}")) instanceof SecurityException);
		assertTrue(failure(post("/targetrate/edit.do").session(dealer).contentType(MediaType.APPLICATION_JSON)
				.content("{\"year\":2031,\"targetRates\":[{\"id\":\"" + id + "\",\"saleChannel\":\"TR-3\",\"target\":\"SAL_TARGET\"}]}")) instanceof SecurityException);
		// After both failed requests the rate still exists and still carries partner 1-ORG.
		assertEquals("1-ORG", ((TargetRate) dao.get(TargetRate.class, id)).getPartnerId());
	}
}
