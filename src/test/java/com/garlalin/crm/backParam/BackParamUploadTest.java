/*
 * Uploads a small PNG with color BP-1, then finds the new record by that color and checks the
 * stored file under the webapp's real path at its newCode. It also checks that the list page links
 * to the picture, that start.do makes the login page show it, and that delete.do removes the file.
 */
package com.garlalin.crm.backParam;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.BackParam;
import com.garlalin.framework.dao.BaseDao;

import java.io.File;
import java.net.URLEncoder;

import org.hamcrest.CoreMatchers;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

/**
 * A login picture is uploaded into the webapp, shows on the login page and is deleted with its file from
 * the list's link.
 */
public class BackParamUploadTest extends SignedInTest {

	@Autowired
	private BaseDao dao;

	@Test
	public void anUploadedLoginPictureShowsAndIsDeleted() throws Exception {
		// The upload's color is the only handle the test has on the new record, so BP-1 must not
		// already be in use.
		mvc.perform(fileUpload("/backParam/uploadPicture.do").file(new MockMultipartFile("file", "bp.png", "image/png", "x".getBytes()))
				.session(session).param("color", "BP-1"));
		BackParam p = dao.findFirstEntity("from BackParam where color = 'BP-1'", BackParam.class);
		File webapp = new File(session.getServletContext().getRealPath("/"));
		// newCode is a path relative to the webapp root, where the upload stored the file.
		File picture = new File(webapp, p.getNewCode());
		assertTrue(picture.getPath(), picture.isFile());
		mvc.perform(get("/backParam/list.do").session(session))
				.andExpect(content().string(CoreMatchers.containsString("&newCode=" + URLEncoder.encode(p.getNewCode(), "UTF-8") + "\"")));
		mvc.perform(get("/backParam/start.do").session(session).param("id", p.getId()));
		// The login page is fetched without the session and must name the picture by its newCode.
		mvc.perform(get("/login.do")).andExpect(content().string(CoreMatchers.containsString("<img src=\"" + p.getNewCode() + "\"")));
		// delete.do is given both the record's id and its newCode, and the file being gone
		// afterwards shows the delete removed it from disk.
		mvc.perform(get("/backParam/delete.do").session(session).param("id", p.getId()).param("newCode", p.getNewCode()));
		assertFalse(picture.exists());
	}
}
