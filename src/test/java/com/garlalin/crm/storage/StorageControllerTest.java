/*
 * Exercises the storage pages with JSON bodies posted through the signed-in session, and reads the
 * results back from the paged list filtered by storage code. One test adds, renames and deletes a
 * storage, then finds it still listed, renamed and with an invalid date. Another expects refusal
 * codes for a repeated code and for a second default storage. The last expects a bad request when
 * the address is missing.
 */
package com.garlalin.crm.storage;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.Storage;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Storages: kept under a code that is unique within the supplier, with one default storage.
 */
public class StorageControllerTest extends SignedInTest {

	/**
	 * Posts json as the body, with JSON as both the content type and the accepted type. Callers
	 * check the status field of the JSON answer.
	 */
	private ResultActions send(String url, String json) throws Exception {
		return mvc.perform(post(url).session(session).contentType(MediaType.APPLICATION_JSON)
				.accept(MediaType.APPLICATION_JSON).content(json));
	}

	/**
	 * Takes the Page the view is given under "page" for the storages matching the code.
	 */
	private Page list(String code) throws Exception {
		return (Page) mvc.perform(get("/storage/list.do").session(session).param("storageCode", code)).andReturn()
				.getModelAndView().getModel().get("page");
	}

	@Test
	public void keepsEditsAndInvalidatesAStorage() throws Exception {
		send("/storage/add.do", "{\"storageCode\":\"ST-A\",\"storageName\":\"Main\",\"address\":\"Road 1\"}")
				.andExpect(jsonPath("$.status").value("200"));
		// The new storage is read back to learn the id that the add assigned.
		Storage s = (Storage) list("ST-A").getList().get(0);
		send("/storage/edit.do", "{\"id\":\"" + s.getId() + "\",\"supplierId\":\"1-ORG\",\"storageCode\":\"ST-A\",\"storageName\":\"Renamed\",\"address\":\"Road 2\"}")
				.andExpect(jsonPath("$.status").value("200"));
		// Delete is a GET with the id, and its answer is not checked; the listing after it shows
		// the effect.
		mvc.perform(get("/storage/delete.do").session(session).param("id", s.getId()));
		Storage kept = (Storage) list("ST-A").getList().get(0);
		assertEquals("Renamed", kept.getStorageName());
		// A deleted storage stays listed with an invalid date set, so the delete does not remove
		// the row.
		assertEquals(true, kept.getInvalidDate() != null);
	}

	@Test
	public void refusesARepeatedCodeAndASecondDefault() throws Exception {
		send("/storage/add.do", "{\"storageCode\":\"ST-B\",\"storageName\":\"B\",\"address\":\"x\"}");
		// Adding ST-B a second time is refused with code 1201, and only one ST-B remains listed.
		assertEquals("1201", refusal(post("/storage/add.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"storageCode\":\"ST-B\",\"storageName\":\"B2\",\"address\":\"x\"}")));
		assertEquals(1, list("ST-B").getList().size());
		// isAcquiesce Y marks the default storage. Once ST-C has been added as the default, a
		// second default, ST-E, is refused with 1202.
		send("/storage/add.do", "{\"storageCode\":\"ST-C\",\"storageName\":\"C\",\"address\":\"x\",\"isAcquiesce\":\"Y\"}");
		assertEquals("1202", refusal(post("/storage/add.do").session(session).contentType(MediaType.APPLICATION_JSON).accept(MediaType.APPLICATION_JSON)
				.content("{\"storageCode\":\"ST-E\",\"storageName\":\"E\",\"address\":\"x\",\"isAcquiesce\":\"Y\"}")));
	}

	@Test
	public void aStorageNeedsAnAddress() throws Exception {
		send("/storage/add.do", "{\"storageCode\":\"ST-D\",\"storageName\":\"D\"}").andExpect(status().isBadRequest());
	}
}
