/*
 * Drives the ability screens through MockMvc in the signed-in session. Abilities of a year are
 * posted as JSON and read back from the paged list. They are then given scoring rules and deleted.
 * Refused saves are checked by the code of the AppException that the handler resolves. Each test
 * works in a year of its own, from 2031 to 2035, so abilities saved by other tests in the shared
 * context cannot change the counts it asserts.
 */
package com.garlalin.crm.ability;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.garlalin.crm.BrowserForm;
import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Ability;
import com.garlalin.crm.exception.AppException;
import com.garlalin.framework.util.Page;

import java.util.List;

import org.hamcrest.CoreMatchers;
import org.junit.Test;
import org.springframework.http.MediaType;

/**
 * The abilities of a year that a partner weighs its customers on, and their scoring rules.
 */
public class AbilityControllerTest extends SignedInTest {

	@Test
	@SuppressWarnings("unchecked")
	public void definesTheAbilitiesOfAYearAndTheirRules() throws Exception {
		// The two rates, 60 and 40, add up to a hundred; the weights test below shows that a save
		// whose rates do not is refused with 5118.
		save("/ability/add.do", "{\"year\":2031,\"delIds\":\"\",\"abilityList\":[" + ability("SALES", 60) + "," + ability("SHOPS", 40) + "]}");
		List<Ability> abilities = abilities(2031);
		assertEquals(2, abilities.size());
		// The rule goes on whichever ability the list gives first, and the later delete takes the
		// other one, so the test holds for either order.
		String id = abilities.get(0).getId();
		save("/ability/rule.do", "{\"id\":\"" + id + "\",\"delIds\":\"\",\"abilityRules\":[{\"fromValue\":0,\"toValue\":100,\"score\":10,\"use\":\"Y\"}]}");
		// The rules attribute is matched as text, and the score posted as 10 comes back written as
		// 10.0.
		mvc.perform(get("/ability/rule.do").session(session).param("id", id))
				.andExpect(model().attribute("rules", CoreMatchers.containsString("\"score\":10.0")));
		mvc.perform(get("/ability/delete.do").session(session).param("id", abilities.get(1).getId()));
		assertEquals(1, abilities(2031).size());
	}

	@Test
	public void abilitiesAndTheirRulesAreSavedFromTheirScreens() throws Exception {
		// The add screen's form is submitted with year 2034 and one used ability at rate 100,
		// which alone makes the hundred; the JSON answer must report status 200.
		mvc.perform(new BrowserForm(mvc, session, "/ability/add.do", 0).set("year", "2034").set("abilityList", "[" + ability("SALES", 100) + "]")
				.submit()).andExpect(content().string(CoreMatchers.containsString("\"status\":\"200\"")));
		String id = abilities(2034).get(0).getId();
		// The edit screen for 2034 is submitted with BrowserForm index 1 and no fields set, and
		// must still answer status 200.
		mvc.perform(new BrowserForm(mvc, session, "/ability/edit.do?returnYear=2034", 1).submit())
				.andExpect(content().string(CoreMatchers.containsString("\"status\":\"200\"")));
		mvc.perform(new BrowserForm(mvc, session, "/ability/rule.do?id=" + id, 0).submit());
		mvc.perform(get("/ability/rule.do").session(session).param("id", id))
				.andExpect(model().attribute("rules", CoreMatchers.containsString("\"score\":10.0")));
		// One ability is still listed after the edit and rule submissions, so neither of them
		// added a row for 2034.
		assertEquals(1, abilities(2034).size());
	}

	@Test
	public void weightsOfTheUsedAbilitiesMustMakeAHundred() throws Exception {
		// A single used ability at rate 60 leaves the weights short of a hundred, so the save is
		// refused with 5118 and nothing is stored for 2032.
		assertRefused("{\"year\":2032,\"delIds\":\"\",\"abilityList\":[" + ability("SALES", 60) + "]}", "5118");
		assertEquals(0, abilities(2032).size());
	}

	@Test
	public void aPrototypeIsUsedOnceAYear() throws Exception {
		save("/ability/add.do", "{\"year\":2033,\"delIds\":\"\",\"abilityList\":[" + ability("SALES", 100) + "]}");
		// The second save repeats prototype SALES for 2033 and is refused with 5117.
		assertRefused("{\"year\":2033,\"delIds\":\"\",\"abilityList\":[" + ability("SALES", 100) + "]}", "5117");
	}

	@Test
	public void thePartnersAbilitiesAreListedWhenNoYearIsGiven() throws Exception {
		save("/ability/add.do", "{\"year\":2035,\"delIds\":\"\",\"abilityList\":[" + ability("SALES", 100) + "]}");
		// No year parameter is sent, yet the JSON answer must include the ability saved for 2035.
		mvc.perform(get("/enum/findPartnerAbilitys.do").session(session).accept(MediaType.APPLICATION_JSON))
				.andExpect(content().string(CoreMatchers.containsString("\"year\":2035")));
	}

	/**
	 * Builds the JSON of one used ability with the unit fixed to yuan and the rate as a bare
	 * number.
	 */
	private String ability(String prototype, int rate) {
		return "{\"prototype\":\"" + prototype + "\",\"unit\":\"yuan\",\"rate\":" + rate + ",\"use\":\"Y\"}";
	}

	/**
	 * Fails the test unless the JSON answer contains status 200, so each save that a later step
	 * depends on is checked first.
	 */
	private void save(String url, String json) throws Exception {
		mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON).content(json))
				.andExpect(content().string(CoreMatchers.containsString("\"status\":\"200\"")));
	}

	/**
	 * Posts to the add handler and compares the code of the AppException it resolved with the
	 * expected one.
	 */
	private void assertRefused(String json, String code) throws Exception {
		Exception e = mvc.perform(post("/ability/add.do").session(session).contentType(MediaType.APPLICATION_JSON).content(json))
				.andReturn().getResolvedException();
		assertEquals(code, ((AppException) e).getCode());
	}

	@SuppressWarnings("unchecked")
	private List<Ability> abilities(int year) throws Exception {
		// The list handler puts a Page into the model under the name abilitys, filtered by the
		// year parameter.
		Page page = (Page) mvc.perform(get("/ability/list.do").session(session).param("year", String.valueOf(year)))
				.andReturn().getModelAndView().getModel().get("abilitys");
		return page.getList();
	}
}
