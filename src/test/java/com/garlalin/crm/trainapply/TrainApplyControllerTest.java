/*
 * Exercises the training-application endpoints with the administrator's session: adding with a
 * multipart file, listing, updating, deleting, voiding, and adding while the remote service is
 * stopped. Results are checked through the page model of the list view and through BaseDao reads
 * of TrainApply and ShoppeApplyFile rows, where files belong to an application through applyId.
 * The last test stops the inherited standIn and, in a finally block, opens a new StandIn on the
 * same port, so later tests get a service on that port again.
 */
package com.garlalin.crm.trainapply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.garlalin.crm.StandInTest;
import com.garlalin.crm.entity.ShoppeApplyFile;
import com.garlalin.crm.entity.TrainApply;
import com.garlalin.framework.dao.BaseDao;
import com.garlalin.framework.util.Page;

import java.util.List;

import org.apache.axis.AxisFault;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

import standin.StandIn;

/**
 * Training applications with their files through TrainApplyController, each sent to the OA review
 * service (the stand-in).
 */
public class TrainApplyControllerTest extends StandInTest {

	@Autowired
	private BaseDao dao;

	@Test
	public void keepsAnApplicationWithItsFiles() throws Exception {
		mvc.perform(fileUpload("/trainapply/add.do").file(new MockMultipartFile("file", "plan.txt", null, "plan".getBytes()))
				.session(session).param("title", "TR-1").param("city", "SH").param("applyerId", "1-ADMIN").param("state", "1"));
		Page page = (Page) mvc.perform(get("/trainapply/list.do").session(session)).andReturn().getModelAndView().getModel()
				.get("page");
		// The add response is never read, so the new application's id is found by its title TR-1
		// on the listed page. get throws if the application is not on that page.
		TrainApply t = (TrainApply) page.getList().stream().filter(x -> "TR-1".equals(((TrainApply) x).getTitle()))
				.findFirst().get();
		List<ShoppeApplyFile> files = dao.findEntity("from ShoppeApplyFile where applyId = ?", t.getId(), ShoppeApplyFile.class);
		assertEquals(1, files.size());
		// Sending the existing file's id as fileId, with no new file, is expected to remove that
		// file, leaving none under the application, while the title changes to TR-1b.
		mvc.perform(fileUpload("/trainapply/update.do").session(session).param("id", t.getId()).param("title", "TR-1b")
				.param("applyerId", "1-ADMIN").param("state", "1").param("fileId", files.get(0).getId()));
		assertEquals("TR-1b", ((TrainApply) dao.get(TrainApply.class, t.getId())).getTitle());
		assertEquals(0, dao.findEntity("from ShoppeApplyFile where applyId = ?", t.getId(), ShoppeApplyFile.class).size());
		mvc.perform(get("/trainapply/delete.do").session(session).param("id", t.getId()));
		// delete.do removes the row outright, whereas del.do in the next test keeps it and sets
		// its state to 9.
		assertNull(dao.get(TrainApply.class, t.getId()));
	}

	@Test
	public void voidingSetsTheStateThatTheListLeavesOut() throws Exception {
		TrainApply t = new TrainApply();
		t.setTitle("TR-9");
		t.setApplyerId("1-ADMIN");
		t.setState("1");
		// The application is saved directly through the dao, so after the save t already holds its
		// generated id without a call to the add endpoint.
		dao.save(t);
		mvc.perform(get("/trainapply/del.do").session(session).param("id", t.getId())).andExpect(redirectedUrl("list.do"));
		assertEquals("9", ((TrainApply) dao.get(TrainApply.class, t.getId())).getState());
	}

	@Test
	public void anApplicationThatOaCannotTakeFails() throws Exception {
		// The port is kept before stopping, so that the replacement in finally can be opened on
		// the same port.
		int port = standIn.getPort();
		standIn.stop();
		try {
			// With the service stopped, the add request is expected to end in an AxisFault from
			// the call to it.
			assertTrue(failure(fileUpload("/trainapply/add.do").session(session).param("title", "TR-2")
					.param("applyerId", "1-ADMIN").param("state", "1")) instanceof AxisFault);
		} finally {
			standIn = new StandIn(port);
		}
	}
}
