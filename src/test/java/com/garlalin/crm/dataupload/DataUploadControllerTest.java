/*
 * Uploads licence files through the dataupload endpoints and checks them by enclosure name in the
 * licence list. One test deletes its upload by id and type and expects the name to be gone. The
 * other uploads as a dealer session from signIn and downloads the bytes back. It then expects the
 * inherited session to get a SecurityException from both the download and the image preview.
 * Uploads are told apart only by file name, so each name must stay unique among the listed
 * licences.
 */
package com.garlalin.crm.dataupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.garlalin.crm.SignedInTest;
import com.garlalin.crm.entity.DataUpload;
import com.garlalin.framework.util.Page;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;

/**
 * Documents through DataUploadController: a licence uploaded, listed, then deleted; through
 * DownLoadController a licence is downloaded and shown to the partners whose lists show it only.
 */
public class DataUploadControllerTest extends SignedInTest {

	/**
	 * Counts the list rows whose enclosure name equals name, on the page that licenseList.do
	 * returns for the inherited session.
	 */
	private long count(String name) throws Exception {
		Page page = (Page) mvc.perform(get("/dataupload/licenseList.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		return page.getList().stream().filter(x -> name.equals(((DataUpload) x).getEnclosureName())).count();
	}

	@Test
	public void keepsAnUploadedLicenceUntilDeleted() throws Exception {
		mvc.perform(fileUpload("/dataupload/uploadLicense.do").file(new MockMultipartFile("file", "du1.png", "image/png", "x".getBytes()))
				.session(session).param("enclosureType", "license"));
		assertEquals(1, count("du1.png"));
		Page page = (Page) mvc.perform(get("/dataupload/licenseList.do").session(session)).andReturn().getModelAndView().getModel().get("page");
		DataUpload d = (DataUpload) page.getList().stream().filter(x -> "du1.png".equals(((DataUpload) x).getEnclosureName())).findFirst().get();
		mvc.perform(get("/dataupload/del.do").session(session).param("id", d.getId()).param("type", "license"));
		assertEquals(0, count("du1.png"));
	}

	@Test
	public void aLicenceOfAnotherPartnerIsNeitherDownloadedNorShown() throws Exception {
		MockHttpSession dealer = signIn("D001");
		mvc.perform(fileUpload("/dataupload/uploadLicense.do").file(new MockMultipartFile("file", "du2.png", "image/png", "x".getBytes()))
				.session(dealer).param("enclosureType", "license"));
		Page page = (Page) mvc.perform(get("/dataupload/licenseList.do").session(dealer)).andReturn().getModelAndView().getModel().get("page");
		DataUpload d = (DataUpload) page.getList().stream().filter(x -> "du2.png".equals(((DataUpload) x).getEnclosureName())).findFirst().get();
		// The file was uploaded with the single byte 'x', so the body of a permitted download
		// equals that one-character string.
		assertEquals("x", mvc.perform(get("/dataupload/downLoad.do").session(dealer).param("id", d.getId())).andReturn().getResponse().getContentAsString());
		// The uploading dealer may download, but the inherited session, which belongs to another
		// partner, is refused on both download and preview.
		assertTrue(failure(get("/dataupload/downLoad.do").session(session).param("id", d.getId())) instanceof SecurityException);
		assertTrue(failure(get("/dataupload/previewImage.do").session(session).param("id", d.getId())) instanceof SecurityException);
	}
}
