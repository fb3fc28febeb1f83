/*
 * Walks one forecast addition through its life with the signed-in session. A product is saved and
 * the product cache reloaded, a configuration is created through PredictConfigControllerTest.add,
 * and an addition is applied for, viewed on three pages, refused and then accepted on audit, and
 * cancelled. The application is found again by its reason, so the reason string serves as its key
 * throughout.
 */
package com.garlalin.crm.predictAddition;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.cache.Cache;
import com.garlalin.crm.entity.PredictAdditionApply;
import com.garlalin.crm.predictConfig.PredictConfigControllerTest;
import com.garlalin.crm.view.Product;
import com.garlalin.framework.dao.BaseDao;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.RequestBuilder;

/**
 * Additions to a forecast: applied for, then passed, not passed or cancelled.
 */
public class PredictAdditionControllerTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Autowired
	private Cache cache;

	/**
	 * Posts a JSON body and asks for JSON back, carrying the session.
	 */
	private RequestBuilder json(String url, String body) {
		return post(url).session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON).content(body);
	}

	/**
	 * Takes the first application with the given reason; get(0) throws if none exists, so the
	 * reason must be unique in the database.
	 */
	private PredictAdditionApply apply(String reason) {
		return (PredictAdditionApply) dao.findEntity("from PredictAdditionApply where applyReason = ?", new Object[] { reason },
				PredictAdditionApply.class).get(0);
	}

	@Test
	public void reviewsAndCancelsAnAddition() throws Exception {
		Product p = new Product();
		p.setNo("AD-P1");
		p.setOrgId("1-ORG");
		// The product is written straight to the database, and initProduct() reloads the cache so
		// the controller can resolve the new product's id.
		dao.save(p);
		cache.initProduct();
		String configId = PredictConfigControllerTest.add(mvc, session, "AD-1", "B").getId();
		mvc.perform(json("/predictAddition/apply.do", "{\"configId\":\"" + configId + "\",\"applyReason\":\"AD-R1\","
				+ "\"predictAdditionApplyItems\":[{\"productId\":\"" + p.getId() + "\",\"regionId\":\"AD-REG\",\"additionQuantity\":5}]}"));
		PredictAdditionApply a = apply("AD-R1");
		// A fresh application is expected in state "1".
		assertEquals("1", a.getState());
		// The view, audit and apply pages must each put the configuration into the model as
		// "predictConfig".
		for (String page : new String[] { "view", "audit", "apply" })
			mvc.perform(get("/predictAddition/" + page + ".do").session(session).param("id", a.getId()))
					.andExpect(model().attributeExists("predictConfig"));

		// The audit opinion is left as %s for String.format; the adjusted quantity of 4 is below
		// the applied 5.
		String audit = "{\"id\":\"" + a.getId() + "\",\"configId\":\"" + configId + "\",\"applyReason\":\"AD-R1\",\"auditOpinion\":\"%s\","
				+ "\"predictAdditionApplyItems\":[{\"productId\":\"" + p.getId() + "\",\"regionId\":\"AD-REG\",\"additionQuantity\":5,\"adjustQuantity\":4}]}";
		// Opinion "5" is refused with code "0010". Opinion "2" is accepted and sets the state to
		// "2".
		assertEquals("0010", refusal(json("/predictAddition/audit.do", String.format(audit, "5"))));
		mvc.perform(json("/predictAddition/audit.do", String.format(audit, "2")));
		assertEquals("2", apply("AD-R1").getState());

		// Cancelling after the audit moves the state to "5".
		mvc.perform(get("/predictAddition/cancel.do").session(session).param("id", a.getId()));
		assertEquals("5", apply("AD-R1").getState());
	}
}
