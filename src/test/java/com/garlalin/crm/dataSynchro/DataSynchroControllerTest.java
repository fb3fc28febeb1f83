/*
 * Saves two failed synchronisation records in state "0" and sends one to synchro.do and the other
 * to del.do under the signed-in session. It then reads both back from the database and expects the
 * first to end in state "1" and the second in state "2".
 */
package com.garlalin.crm.dataSynchro;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.DataSynchroError;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.util.ClobUtil;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The failed synchronisations that DataSynchroController runs again or puts aside.
 */
public class DataSynchroControllerTest extends SignedInTest {

	@Autowired
	private BaseDao baseDao;

	private String failed() {
		DataSynchroError e = new DataSynchroError();
		e.setState("0");
		e.setUrlType("1");
		e.setUrlParam(ClobUtil.StringToClob("{\"url\":\"http://localhost:8081/csp/channel\"}"));
		baseDao.save(e);
		return e.getId();
	}

	private String state(String id) {
		// The DAO is cleared before get so that the state read is the one the controller stored,
		// not the object kept since save.
		baseDao.clear();
		return baseDao.get(DataSynchroError.class, id).getState();
	}

	@Test
	public void runsAFailureAgainOrPutsItAside() throws Exception {
		String again = failed();
		String aside = failed();
		mvc.perform(get("/dataSynchro/synchro.do").session(session).param("id", again));
		mvc.perform(get("/dataSynchro/del.do").session(session).param("id", aside));
		assertEquals("1", state(again));
		assertEquals("2", state(aside));
	}
}
